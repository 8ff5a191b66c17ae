package com.telvovo.client.gui;

import com.telvovo.client.net.EyeClientNet;
import com.telvovo.client.render.layer.EyeAnimationState;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.telvovo.client.voice.VoiceIntegration;
import com.mojang.authlib.GameProfile;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8685;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Screen for tuning the eye calibration: a live player preview, a color palette, a custom HSV
 * picker and an eyedropper for the base, pupil, skin patch and (with a voice provider) mouth colors,
 * plus sliders for eye height/position and mouth position/size. Changes apply live and are saved;
 * closing the screen also sends them to the server.
 */
public class EyeCalibrationScreen extends class_437 {

    /** Colors offered in the palette grid. */
    private static final int[] PALETTE_COLORS = {-1, -16777216, -6645094, -2052992, -46261, -25283, -6820, -8595349,
            -12723049, -11811585, -11830273, -6595329, -41773, -7644629, -15132386, -328966};

    /** What the picked color currently applies to. */
    private enum Target {
        BASE, PUPIL, SKIN_PATCH, MOUTH
    }

    private final class_437 parent;
    private EyeCalibration calibration;
    private Target target = Target.BASE;

    /** Baked eye meshes used by the preview. */
    private EyeLayerRenderer.EyeParts previewEyeParts;
    /** Keeps the gaze/blink state animating inside the preview. */
    private final EyeAnimationState previewAnimationState = new EyeAnimationState(System.currentTimeMillis());

    // Layout (computed in init, then applied to widgets).
    private int previewLeft, previewTop, previewSize;
    private int paletteLeft, paletteTop, swatchesPerRow, swatchSize, swatchGap;
    private int pickerLeft, pickerTop, svSize, hueBarWidth; // custom HSV picker

    // HSV picker state (h/s/v in [0,1]); kept in sync with the currently selected [target].
    private float pickerHue, pickerSat, pickerVal;

    /** Next click on the screen samples the color under the cursor. */
    private boolean eyedropperActive;

    public EyeCalibrationScreen(class_437 parent) {
        super(class_2561.method_43470("TelvoVo"));
        this.parent = parent;
        this.calibration = EyeCalibrationStorage.load();
    }

    /**
     * Layout is recomputed from the current screen size each time this runs. The null check keeps
     * the baked meshes across re-runs.
     */
    @Override
    protected void method_25426() {
        if (previewEyeParts == null) {
            previewEyeParts = EyeLayerRenderer.bake();
        }

        int margin = 6;
        int titleClear = 32;

        // --- Layout: player model left, detached control columns right. ---
        previewSize = Math.max(40, Math.min(280, Math.min(this.field_22789 * 2 / 5, this.field_22790 - 80)));
        // On an 854×480 screen, previewSize = min(280, 341, 400) = 280 and previewTop = max(28,
        // 100) = 100.
        previewLeft = margin;
        previewTop = Math.max(28, (this.field_22790 - previewSize) / 2);

        // Continuing the example: panelLeft = 298 and panelWidth = 550. That gives pickerColW =
        // min(122, 540*42/100 = 226) = 122 and paletteColW = 418.
        int panelLeft = previewLeft + previewSize + 12;
        int panelWidth = Math.max(150, this.field_22789 - margin - panelLeft);
        int columnGap = 10;
        int pickerColW = Math.max(52, Math.min(122, (panelWidth - columnGap) * 42 / 100));
        int paletteColW = panelWidth - columnGap - pickerColW;

        // Palette sized to fit both width and height so it never clips the screen edges.
        swatchesPerRow = 4;
        swatchGap = 6;
        // Ceiling division: 16 colors at 4 per row give 4 rows, and a 17th would add a fifth.
        int paletteRows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int swatchByWidth = (paletteColW - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow;
        int swatchByHeight = (this.field_22790 - 2 * margin - 138) / paletteRows - swatchGap;
        // In the example, the width fit gives 100 and the height fit 330/4 - 6 = 76, so the cap of
        // 28 wins. The floor of 7 overrides both fits.
        swatchSize = Math.max(7, Math.min(28, Math.min(swatchByWidth, swatchByHeight)));
        int paletteWidth = swatchesPerRow * (swatchSize + swatchGap) - swatchGap;

        // Custom HSV picker: saturation/value square + vertical hue bar, sized to content height.
        hueBarWidth = 12;
        // In the example, svByWidth = 102 against a height fit of 299, so svSize = 100.
        int svByWidth = pickerColW - hueBarWidth - 8;
        int svByHeight = this.field_22790 - 2 * margin - 169;
        svSize = Math.max(36, Math.min(100, Math.min(svByWidth, svByHeight)));

        // --- Vertically center the whole content block in the gap under the title. ---
        int paletteGridH = paletteRows * (swatchSize + swatchGap);
        // svSize + 31 is the picker's full height: 6 below paletteTop, the square, an 8 gap and
        // the 17-pixel outlined swatch. paletteGridH includes one trailing gap.
        int columnsH = Math.max(paletteGridH, svSize + 31);
        boolean mouthEnabled = VoiceIntegration.hasProvider();
        int sliderCount = mouthEnabled ? 4 : 2;
        int rowH = 16; // sliders and Done/Eyedropper row
        int step = 20;
        int belowColumns = 8 + sliderCount * step + 16; // gap + sliders( + Done row)
        int blockH = 34 + columnsH + belowColumns; // target buttons above + columns + below
        // The 34-pixel target row is added back, so paletteTop marks where the columns start, not
        // the whole block. At 854×480 with no provider: columnsH = max(136, 131) = 136,
        // belowColumns = 64, blockH = 234, center = 123 + 34 = 157.
        int center = (this.field_22790 - blockH) / 2 + 34;
        int maxTop = this.field_22790 - margin - (columnsH + belowColumns);
        paletteLeft = panelLeft;
        // Fitting the bottom (maxTop) beats the title clearance of 60, but paletteTop never goes
        // above 28. In the example maxTop = 480 - 6 - 200 = 274, so paletteTop = 157.
        paletteTop = Math.max(28, Math.min(maxTop, Math.max(titleClear + 28, center)));
        pickerLeft = paletteLeft + paletteWidth + columnGap;
        pickerTop = paletteTop + 6;

        // Target selector row sits just above the palette.
        int targetButtonsY = paletteTop - 34;
        // The row sits 34 above paletteTop: 20 for the buttons plus 14 for the target label drawn
        // at paletteTop - 12.
        int targetGap = 4;
        int targetCount = mouthEnabled ? 4 : 3;
        int targetButtonWidth = Math.max(20, (panelWidth - targetGap * (targetCount - 1)) / targetCount);
        method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.target.base"),
                b -> setTarget(Target.BASE)).method_46434(paletteLeft, targetButtonsY, targetButtonWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.target.pupil"),
                b -> setTarget(Target.PUPIL))
                .method_46434(paletteLeft + targetButtonWidth + targetGap, targetButtonsY, targetButtonWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.target.skin"),
                b -> setTarget(Target.SKIN_PATCH))
                .method_46434(paletteLeft + (targetButtonWidth + targetGap) * 2, targetButtonsY, targetButtonWidth, 20).method_46431());
        if (mouthEnabled) {
            method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.target.mouth"),
                    b -> setTarget(Target.MOUTH))
                    .method_46434(paletteLeft + (targetButtonWidth + targetGap) * 3, targetButtonsY, targetButtonWidth, 20).method_46431());
        }
        // Loads the selected target's stored color into the picker so its cursors match on
        // opening.
        syncPickerFromTarget();

        // --- Sliders and Done / Eyedropper under the columns ---
        int bottomY = paletteTop + columnsH + 8;
        method_37063(new LabeledSlider(paletteLeft, bottomY, panelWidth, rowH,
                "telvovo.slider.height", 0.5f, 3.0f, calibration.eyeHeight,
                v -> applyCalibration(calibration.withHeight(v))));
        method_37063(new LabeledSlider(paletteLeft, bottomY + step, panelWidth, rowH,
                "telvovo.slider.position", -7.0f, -1.0f, calibration.leftEyeY,
                v -> applyCalibration(calibration.withEyeY(v))));

        // Without a voice provider the action row follows the two eye sliders; otherwise it moves
        // down two rows.
        int actionY = bottomY + step * 2;
        if (mouthEnabled) {
            method_37063(new LabeledSlider(paletteLeft, bottomY + step * 2, panelWidth, rowH,
                    "telvovo.slider.mouth", -5.0f, 0.0f, calibration.mouthY,
                    v -> applyCalibration(calibration.withMouthY(v))));
            method_37063(new LabeledSlider(paletteLeft, bottomY + step * 3, panelWidth, rowH,
                    "telvovo.slider.mouthsize", 0.5f, 2.0f, calibration.mouthScale,
                    v -> applyCalibration(calibration.withMouthScale(v))));
            actionY = bottomY + step * 4;
        }
        int doneWidth = Math.min(70, panelWidth / 3);
        method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.button.done"),
                b -> method_25419()).method_46434(paletteLeft, actionY, doneWidth, rowH).method_46431());
        // This only arms the eyedropper; the sample is taken on the next click.
        method_37063(class_4185.method_46430(class_2561.method_43471("telvovo.button.eyedropper"),
                b -> eyedropperActive = true).method_46434(paletteLeft + doneWidth + 4, actionY, panelWidth - doneWidth - 4, rowH).method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("telvovo.config.title"),
                previewLeft + previewSize / 2, Math.max(2, previewTop - 14), 0xFFFFFF);

        renderPlayerPreview(guiGraphics);
        renderPalette(guiGraphics);
        renderCustomPicker(guiGraphics);

        if (eyedropperActive) {
            guiGraphics.method_27535(this.field_22793, class_2561.method_43471("telvovo.eyedropper.hint"),
                    mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    /** Draws the HSV square (brightness-vs-saturation at the current hue) and the vertical hue bar. */
    private void renderCustomPicker(class_332 guiGraphics) {
        guiGraphics.method_27535(this.field_22793, class_2561.method_43471("telvovo.picker.anycolor"),
                pickerLeft, pickerTop - 12, 0xAAAAAA);

        // Saturation (x) × brightness (y) square for the current hue, with a black outline.
        int svX = pickerLeft;
        // Each column is one pixel wide, a gradient from full brightness at the top to black.
        // Dividing by svSize - 1 makes the first column exactly 0 and the last exactly 1; svSize
        // is at least 36.
        int svY = pickerTop;
        for (int dx = 0; dx < svSize; dx++) {
            float sat = (float) dx / (svSize - 1);
            int topColor = hsvToRgb(pickerHue, sat, 1.0f);
            guiGraphics.method_25296(svX + dx, svY, svX + dx + 1, svY + svSize, topColor, 0xFF000000);
        }
        guiGraphics.method_25294(svX - 1, svY - 1, svX + svSize + 1, svY, 0xFF000000);
        guiGraphics.method_25294(svX - 1, svY + svSize, svX + svSize + 1, svY + svSize + 1, 0xFF000000);
        guiGraphics.method_25294(svX - 1, svY, svX, svY + svSize, 0xFF000000);
        guiGraphics.method_25294(svX + svSize, svY, svX + svSize + 1, svY + svSize, 0xFF000000);
        // Square cursor: black ring with white center.
        int cursorX = svX + Math.round(pickerSat * (svSize - 1));
        // This is the inverse of handlePicker: value 1 on the top row, 0 on the bottom.
        int cursorY = svY + Math.round((1.0f - pickerVal) * (svSize - 1));
        guiGraphics.method_25294(cursorX - 2, cursorY - 1, cursorX + 3, cursorY + 2, 0xFF000000);
        guiGraphics.method_25294(cursorX - 1, cursorY, cursorX + 2, cursorY + 1, 0xFFFFFFFF);

        // Vertical hue bar at full saturation/brightness.
        int hueX = svX + svSize + 8;
        for (int dy = 0; dy < svSize; dy++) {
            // Hue runs from 0 at the top to 1 at the bottom. HSBtoRGB uses only the fractional
            // part of hue, so both ends draw the same red.
            float hue = (float) dy / (svSize - 1);
            guiGraphics.method_25294(hueX, svY + dy, hueX + hueBarWidth, svY + dy + 1, hsvToRgb(hue, 1.0f, 1.0f));
        }
        int hueMarkY = svY + Math.round(pickerHue * (svSize - 1));
        guiGraphics.method_25294(hueX - 2, hueMarkY - 1, hueX + hueBarWidth + 2, hueMarkY + 2, 0xFF000000);
        guiGraphics.method_25294(hueX - 1, hueMarkY, hueX + hueBarWidth + 1, hueMarkY + 1, 0xFFFFFFFF);

        // Preview swatch of the exact current custom color.
        int previewY = svY + svSize + 8;
        int currentColor = hsvToRgb(pickerHue, pickerSat, pickerVal);
        guiGraphics.method_25294(svX - 1, previewY - 1, hueX + hueBarWidth + 1, previewY + 17, 0xFF000000);
        guiGraphics.method_25294(svX, previewY, hueX + hueBarWidth, previewY + 16, currentColor);
    }

    /**
     * Draws the local player's model, swaying, with animated eyes and, when a voice provider is
     * present, the mouth, clipped to the preview area.
     */
    private void renderPlayerPreview(class_332 guiGraphics) {
        // Returning here happens before the clip and matrix push, so nothing needs unwinding.
        GameProfile profile = this.field_22787.method_53462();
        if (profile == null) {
            return;
        }
        class_8685 skin = this.field_22787.method_1582().method_52862(profile);
        boolean slim = skin.comp_1629() == class_8685.class_7920.field_41122;
        class_2960 skinTexture = skin.comp_1626();
        class_630 root = this.field_22787.method_31974()
                .method_32072(slim ? class_5602.field_27581 : class_5602.field_27577);
        class_591<class_742> playerModel = new class_591<>(root, slim);
        playerModel.field_3448 = false;
        playerModel.field_3400 = false;

        long now = System.currentTimeMillis();
        // Swings ±18 degrees, one full cycle every 2π·900 ≈ 5655 ms.
        float sway = (float) Math.sin(now / 900.0) * 18.0f;
        float[] gaze = EyeLayerRenderer.updateGaze(previewAnimationState, now,
                calibration.wanderRangeX, calibration.wanderRangeY);
        float[] lids = EyeLayerRenderer.updateEyelids(previewAnimationState, now);
        float centerX = previewLeft + previewSize / 2.0f;
        float centerY = previewTop + previewSize / 2.0f;
        float size = previewSize / 2.4f;

        // Place, scale and turn the model inside the clipped preview area.
        guiGraphics.method_44379(previewLeft, previewTop, previewLeft + previewSize, previewTop + previewSize);
        // This push is matched by the last pop below, and the clip set just before it by the final
        // call. Keep them paired or later drawing inherits this transform and clip.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_22904(centerX, centerY, 100.0);
        guiGraphics.method_51448().method_22905(size, size, -size);
        guiGraphics.method_51448().method_46416(0.0f, 0.9f, 0.0f);
        guiGraphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(180.0f));
        guiGraphics.method_51448().method_22907(class_7833.field_40716.rotationDegrees(sway));
        guiGraphics.method_51448().method_22905(-1.0f, -1.0f, 1.0f);
        guiGraphics.method_51448().method_46416(0.0f, -1.501f, 0.0f);

        class_308.method_34742();
        class_4597.class_4598 bufferSource = guiGraphics.method_51450();
        class_4588 bodyBuffer = bufferSource.getBuffer(class_1921.method_23578(skinTexture));
        // 15728880 = full-bright packed light
        playerModel.method_2828(guiGraphics.method_51448(), bodyBuffer,
                15728880, class_4608.field_21444, 0xFFFFFFFF);

        // Oscillates between 0.45 and 0.65 with a period of about 2513 ms.
        float mouthPulse = (float) (0.55 + 0.10 * Math.sin(now / 400.0));
        // Scopes the head-part transform to the eyes and mouth, leaving the body transform in
        // place after the pop.
        guiGraphics.method_51448().method_22903();
        playerModel.method_2838().method_22703(guiGraphics.method_51448());
        EyeLayerRenderer.renderEyes(guiGraphics.method_51448(), bufferSource, 15728880,
                previewEyeParts, calibration, gaze[0], gaze[1], lids[0], lids[1] > 0.5f);
        if (VoiceIntegration.hasProvider()) {
            EyeLayerRenderer.renderMouth(guiGraphics.method_51448(), bufferSource, 15728880,
                    previewEyeParts, calibration, mouthPulse);
        }
        guiGraphics.method_51448().method_22909();

        guiGraphics.method_51452();
        class_308.method_24211();
        guiGraphics.method_51448().method_22909();
        guiGraphics.method_44380();
    }

    private void renderPalette(class_332 guiGraphics) {
        String targetKey = switch (target) {
            case BASE -> "telvovo.painting.base";
            case PUPIL -> "telvovo.painting.pupil";
            case SKIN_PATCH -> "telvovo.painting.skin";
            case MOUTH -> "telvovo.painting.mouth";
        };
        guiGraphics.method_27535(this.field_22793, class_2561.method_43471(targetKey),
                paletteLeft, paletteTop - 12, 0xAAAAAA);
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int column = i % swatchesPerRow;
            int row = i / swatchesPerRow;
            int x = paletteLeft + column * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            int color = PALETTE_COLORS[i];
            // This is an exact ARGB comparison. Colors set through this screen always carry alpha
            // 0xFF.
            boolean isCurrent = isCurrentColor(color);
            // Two-pixel outline: white for the selected color, gray otherwise.
            guiGraphics.method_25294(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                    isCurrent ? 0xFFFFFFFF : 0xFF555555);
            guiGraphics.method_25294(x, y, x + swatchSize, y + swatchSize, color);
        }
    }

    private boolean isCurrentColor(int color) {
        int current = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
            case MOUTH -> calibration.mouthColor;
        };
        return current == color;
    }

    /**
     * Click order is eyedropper, swatches, picker, then widgets via super; the first match
     * consumes the click.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Eyedropper mode: the next click reads the color back from the screen.
        if (eyedropperActive) {
            eyedropperActive = false; // consume so widgets underneath don't also react
            int sampled = sampleScreenColor(mouseX, mouseY);
            if (sampled != 0) {
                applyColor(sampled);
            }
            return true;
        }
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int column = i % swatchesPerRow;
            int row = i / swatchesPerRow;
            int x = paletteLeft + column * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            // The hit area is only the swatch itself, not its 2-pixel outline or the gap.
            if (mouseX >= x && mouseX < x + swatchSize && mouseY >= y && mouseY < y + swatchSize) {
                applyColor(PALETTE_COLORS[i]);
                return true;
            }
        }
        if (handlePicker(mouseX, mouseY)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging over the square or hue bar updates the color live. Other drags fall through to
        // super.
        if (handlePicker(mouseX, mouseY)) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /** Square and hue-bar click/drag handling for the custom HSV picker. */
    private boolean handlePicker(double mouseX, double mouseY) {
        int svX = pickerLeft;
        int svY = pickerTop;
        int hueX = svX + svSize + 8;
        if (mouseX >= svX && mouseX < svX + svSize && mouseY >= svY && mouseY < svY + svSize) {
            // mouseX can approach svX + svSize, so sat can slightly exceed 1: with svSize 100, an
            // offset of 99.5 gives 1.005. applyPickerColor clamps it before use.
            pickerSat = (float) ((mouseX - svX) / (svSize - 1));
            pickerVal = 1.0f - (float) ((mouseY - svY) / (svSize - 1));
            applyPickerColor();
            return true;
        }
        if (mouseX >= hueX && mouseX < hueX + hueBarWidth && mouseY >= svY && mouseY < svY + svSize) {
            pickerHue = (float) ((mouseY - svY) / (svSize - 1));
            applyPickerColor();
            return true;
        }
        return false;
    }

    /** Applies the current HSV picker state to the selected target. */
    private void applyPickerColor() {
        pickerSat = Math.max(0.0f, Math.min(1.0f, pickerSat));
        pickerVal = Math.max(0.0f, Math.min(1.0f, pickerVal));
        pickerHue = Math.max(0.0f, Math.min(1.0f, pickerHue));
        // Unlike applyColor, this does not re-derive the picker from the stored RGB. Hue therefore
        // survives dragging to zero saturation or brightness, where RGB-to-HSB conversion would
        // snap it to 0.
        applyColorToTarget(hsvToRgb(pickerHue, pickerSat, pickerVal));
    }

    /** Switches which part the colors apply to, loading that part's color into the picker. */
    private void setTarget(Target newTarget) {
        target = newTarget;
        syncPickerFromTarget();
    }

    /** Re-derives the HSV picker state from the currently selected target's stored color. */
    private void syncPickerFromTarget() {
        int color = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
            case MOUTH -> calibration.mouthColor;
        };
        float[] hsv = rgbToHsv(color);
        pickerHue = hsv[0];
        pickerSat = hsv[1];
        pickerVal = hsv[2];
    }

    /** Applies a chosen color (RGB, alpha forced opaque) to the currently selected target and
     *  keeps the custom picker in sync with the exact color chosen. */
    private void applyColor(int color) {
        applyColorToTarget(color);
        // Re-deriving snaps the picker to the chosen color; for grays and black the hue resets to
        // 0.
        syncPickerFromTarget();
    }

    /** Stores [color] into the selected target and live-applies the new calibration. */
    private void applyColorToTarget(int color) {
        // Alpha is forced opaque whatever the source, e.g. 0x00123456 is stored as 0xFF123456.
        int argb = 0xFF000000 | (color & 0xFFFFFF);
        calibration = switch (target) {
            case BASE -> calibration.withColors(argb, calibration.pupilColor, calibration.skinPatchColor);
            case PUPIL -> calibration.withColors(calibration.baseColor, argb, calibration.skinPatchColor);
            case SKIN_PATCH -> calibration.withColors(calibration.baseColor, calibration.pupilColor, argb);
            case MOUTH -> calibration.withMouthColor(argb);
        };
        applyCalibration(calibration);
    }

    /** Reads one pixel from the rendered frame at the clicked screen position (eyedropper). Returns
     *  the sampled color, or 0 (never an opaque sample) if the framebuffer can't be read. */
    private int sampleScreenColor(double mouseX, double mouseY) {
        // GL rows count from the bottom, so Y is flipped after scaling. With field_1481 = 1080,
        // scale 2 and mouseY 100, fbY = 1080 - 200 = 880.
        try {
            double guiScale = this.field_22787.method_22683().method_4495();
            class_276 framebuffer = this.field_22787.method_1522();
            int fbX = (int) Math.round(mouseX * guiScale);
            int fbY = (int) Math.round(framebuffer.field_1481 - mouseY * guiScale);
            // Clamping keeps the read inside the framebuffer when rounding lands one past the
            // edge.
            fbX = Math.max(0, Math.min(framebuffer.field_1482 - 1, fbX));
            fbY = Math.max(0, Math.min(framebuffer.field_1481 - 1, fbY));
            // Four bytes hold one RGBA pixel; the finally block frees them even if the read
            // throws.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                // The framebuffer is bound only around the read and unbound before the bytes are
                // decoded.
                framebuffer.method_35610();
                GL11.glReadPixels(fbX, fbY, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                framebuffer.method_1242();
                // The alpha byte at index 3 is ignored, and the result is always opaque.
                int r = buf.get(0) & 0xFF;
                int g = buf.get(1) & 0xFF;
                int b = buf.get(2) & 0xFF;
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable t) {
            return 0; // never let the eyedropper crash the config screen
        }
    }

    /**
     * Always returns opaque ARGB.
     */
    private static int hsvToRgb(float h, float s, float v) {
        int rgb = Color.HSBtoRGB(h, s, v);
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    /**
     * Drops alpha and returns {hue, saturation, brightness}, each in 0..1.
     */
    private static float[] rgbToHsv(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return Color.RGBtoHSB(r, g, b, null);
    }

    /** Updates the calibration live for the local player and saves it to disk. */
    private void applyCalibration(EyeCalibration updated) {
        calibration = updated;
        // Saving below runs even when field_1724 is null, so edits persist either way.
        if (this.field_22787.field_1724 != null) {
            EyeCalibration.register(this.field_22787.field_1724.method_5667(), calibration);
        }
        EyeCalibrationStorage.save(calibration);
    }

    @Override
    public void method_25419() {
        // Persist on close and sync to other players on the server.
        EyeCalibrationStorage.save(calibration);
        EyeClientNet.sendUpdate(calibration);
        this.field_22787.method_1507(parent);
    }

    /** Slider that maps its 0..1 value to a [min, max] range and notifies [onChange]. */
    private static final class LabeledSlider extends class_357 {
        private final String labelKey;
        private final float min;
        private final float max;
        private final Consumer<Float> onChange;

        LabeledSlider(int x, int y, int width, int height, String labelKey,
                      float min, float max, float current, Consumer<Float> onChange) {
            // The starting position is clamped: eyeHeight 4.0 on 0.5..3.0 gives 1.4 and is shown
            // at 1.0. The stored value stays unchanged until the slider moves.
            super(x, y, width, height, class_2561.method_43473(), clamp01((current - min) / (max - min)));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // Sets the label once so it shows before the first change.
            method_25346();
        }

        private static double clamp01(double v) {
            return Math.max(0.0, Math.min(1.0, v));
        }

        private float currentValue() {
            // For example, the position slider (-7..-1) at 0.5 gives -4.00.
            return (float) (min + (max - min) * this.field_22753);
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43471(labelKey).method_27693(": " + String.format("%.2f", currentValue())));
        }

        @Override
        protected void method_25344() {
            // Fires on every change, so the calibration is rebuilt and saved at each step.
            onChange.accept(currentValue());
        }
    }
}
