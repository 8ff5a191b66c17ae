/*
 * Runs the screen for editing the local player's eye calibration, with a live animated player
 * preview on the left and the colour and shape controls on the right. init sizes the preview,
 * swatch grid, HSV picker and slider stack from the window, then adds the buttons and sliders.
 * render and the mouse handlers reuse those same layout fields to draw and to hit-test. Every
 * colour or slider change goes through applyCalibration, which stores the new calibration and
 * saves it. onClose saves once more, sends the calibration to the network layer and returns to the
 * parent screen.
 */
package com.telvovo.client.gui;

import com.telvovo.client.net.EyeClientNet;
import com.telvovo.client.render.layer.EyeAnimationState;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.telvovo.client.voice.VoiceIntegration;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * The in-game TelvoVo screen. It shows a live preview on the left while you
 * reshape and recolour the eyes on the right.
 *
 * The whole layout is computed from the current screen dimensions in
 * {@link #init} (called again on resize/rescale).
 */
public class EyeCalibrationScreen extends Screen {

    /** Curated palette shown as a one-click swatch grid. */
    private static final int[] PALETTE_COLORS = {
            0xFFFFFFFF, 0xFF000000,
            0xFF9A9A9A, 0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D, 0xFFFFE55C, 0xFF7CD86B,
            0xFF3DDC97, 0xFF4BC4FF, 0xFF4B7BFF, 0xFF9B5CFF, 0xFFFF5CD3, 0xFF8B5A2B,
            0xFF19191E, 0xFFFAFAFA
    };

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Always replaced as a whole by applyCalibration and never changed in place here. Slider
     * callbacks and colour edits read this field at the moment they run, so each change builds on
     * the previous one.
     */
    private EyeCalibration calibration;
    /** Which colour the palette is currently painting. */
    private enum Target { BASE, PUPIL, SKIN_PATCH, MOUTH }
    /**
     * Starts at BASE and survives resizes, because init only reads it. renderPalette,
     * isCurrentColor, syncPickerFromTarget and applyColorToTarget all use it to pick the same one
     * of the four colour fields.
     */
    private Target target = Target.BASE;

    /**
     * Baked the first time init runs and kept afterwards, so a resize does not bake the eye parts
     * again.
     */
    private EyeLayerRenderer.EyeParts previewEyeParts;
    /**
     * Seeded with the time the screen was built; updateGaze and updateEyelids advance it each
     * frame to animate the preview.
     */
    private final EyeAnimationState previewAnimationState = new EyeAnimationState(System.currentTimeMillis());

    // ----- layout, recomputed in init() so any window size works -----
    private int previewLeft;
    private int previewTop;
    private int previewSize;

    private int paletteLeft;
    private int paletteTop;
    private int swatchSize;
    private int swatchGap;
    private int swatchesPerRow;

    private int pickerLeft;
    private int pickerTop;
    private int svSize;
    private int hueBarWidth;

    /** Custom colour picker state (HSV). */
    private float pickerHue;
    private float pickerSat;
    private float pickerVal;

    /** When true, the next click samples a rendered screen pixel. */
    private boolean eyedropperActive = false;

    /**
     * Loads the saved calibration, so the preview and the controls start from the stored values.
     */
    public EyeCalibrationScreen(Screen parent) {
        super(Component.literal("TelvoVo"));
        this.parent = parent;
        this.calibration = EyeCalibrationStorage.load();
    }

    /**
     * init runs again after a resize and rebuilds the widgets, so every size here is derived from
     * width and height. Example at 640x360 with a voice provider: previewSize = min(256, 280) =
     * 256 and previewTop = 52.
     */
    @Override
    protected void init() {
        if (previewEyeParts == null) {
            previewEyeParts = EyeLayerRenderer.bake();
        }

        final int margin = 6;
        final int titleClear = 32; // keep the palette below the title

        // ----- preview: left portion, bounded by width and the free height -----
        previewSize = Math.max(40, Math.min(280, Math.min(width * 2 / 5, height - 80)));
        previewLeft = margin;
        previewTop = Math.max(28, (height - previewSize) / 2);

        // ----- right column geometry -----
        int rightX = previewLeft + previewSize + 12;
        // With the 640x360 example, rightX = 6 + 256 + 12 = 274 and rightW = 640 - 6 - 274 = 360.
        int rightW = Math.max(150, width - margin - rightX);
        int colGap = 10;
        // About 42% of the column goes to the custom picker, the rest to the palette.
        int pickerColW = Math.max(52, Math.min(122, (rightW - colGap) * 42 / 100));
        int palColW = rightW - colGap - pickerColW;

        // Palette swatch grid: fixed four per row, swatch size fitted to the space.
        swatchesPerRow = 4;
        swatchGap = 6;
        // Rounds up, so a partial last row still gets a row: (16 + 3) / 4 = 4 rows.
        int rows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int sizeByW = (palColW - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow;
        int sizeByH = (height - 2 * margin - 138) / rows - swatchGap;
        // Example: sizeByW = (228 - 18) / 4 = 52 and sizeByH = 210 / 4 - 6 = 46, so the swatch is
        // capped at 28 and swatchesW = 4 * 34 - 6 = 130.
        swatchSize = Math.max(7, Math.min(28, Math.min(sizeByW, sizeByH)));
        int swatchesW = swatchesPerRow * (swatchSize + swatchGap) - swatchGap;

        // Custom picker: S/V square + hue strip + preview, adaptive to height.
        hueBarWidth = 12;
        int svByW = pickerColW - hueBarWidth - 8;
        int svByH = height - 2 * margin - 169;
        // The floor of 36 keeps svSize - 1 positive, which the picker divides by. Example:
        // min(102, 179) = 102, capped to 100.
        svSize = Math.max(36, Math.min(100, Math.min(svByW, svByH)));

        // ----- the Y stack is built top-down and separated by fixed gaps -----
        int pickerH = svSize + 31;
        int palH = rows * (swatchSize + swatchGap);
        int paletteH = Math.max(palH, pickerH);
        boolean providerLoaded = VoiceIntegration.hasProvider();
        int sliderBlocks = providerLoaded ? 4 : 2;   // height / vertical / [mouth, size]
        int bottomRows = sliderBlocks + 1;           // sliders + the Done/eyedropper row
        int belowPalette = 8 + bottomRows * 20 + 16; // gap + rows + margin
        int blockH = 34 + paletteH + belowPalette;
        int idealTop = (height - blockH) / 2 + 34;
        // Example with a provider: belowPalette = 8 + 5 * 20 + 16 = 124, blockH = 294, idealTop =
        // 33 + 34 = 67 and maxTop = 360 - 6 - 260 = 94.
        int maxTop = height - margin - (paletteH + belowPalette);

        paletteLeft = rightX;
        // Aims for idealTop but not above 60, so the title stays clear. maxTop wins when space is
        // short, and 28 is the final floor. Example: max(60, 67) = 67, min(94, 67) = 67, result
        // 67.
        paletteTop = Math.max(28, Math.min(maxTop, Math.max(titleClear + 28, idealTop)));
        // Uses the real swatch width, not palColW, so the picker sits 10 pixels after the last
        // swatch column (414 in the example) rather than at the edge of the palette's share.
        pickerLeft = paletteLeft + swatchesW + colGap;   // start right next to the palette
        pickerTop = paletteTop + 6;

        // ----- target toggle row (above the palette) -----
        int btnY = paletteTop - 34;
        int tGap = 4;
        int tCount = providerLoaded ? 4 : 3;
        int tW = Math.max(20, (rightW - tGap * (tCount - 1)) / tCount);
        addRenderableWidget(
                Button.builder(Component.translatable("telvovo.target.base"), b -> setTarget(Target.BASE))
                        .bounds(paletteLeft, btnY, tW, 20).build());
        addRenderableWidget(
                Button.builder(Component.translatable("telvovo.target.pupil"), b -> setTarget(Target.PUPIL))
                        .bounds(paletteLeft + tW + tGap, btnY, tW, 20).build());
        addRenderableWidget(
                Button.builder(Component.translatable("telvovo.target.skin"), b -> setTarget(Target.SKIN_PATCH))
                        .bounds(paletteLeft + (tW + tGap) * 2, btnY, tW, 20).build());
        // The mouth target exists only with a voice provider, matching the mouth sliders below and
        // the mouth drawn in the preview.
        if (providerLoaded) {
            addRenderableWidget(
                    Button.builder(Component.translatable("telvovo.target.mouth"), b -> setTarget(Target.MOUTH))
                            .bounds(paletteLeft + (tW + tGap) * 3, btnY, tW, 20).build());
        }

        // Needed after a rebuild so the picker markers show the current target's colour and not a
        // stale one.
        syncPickerFromTarget();

        // ----- sliders in the bottom block -----
        final int sliderH = 16;
        final int sliderStep = 20;
        // The sliders start 8 pixels below whichever of palette and picker is taller, then step
        // down 20 pixels each. Example: 67 + 136 + 8 = 211.
        int y = paletteTop + paletteH + 8;
        final int labelColW = rightW;

        // Each slider starts at the calibration's current value and writes back through
        // applyCalibration on every move.
        addRenderableWidget(new LabeledSlider(paletteLeft, y, labelColW, sliderH,
                "telvovo.slider.height", EyeCalibration.MIN_EYE_HEIGHT, EyeCalibration.MAX_EYE_HEIGHT, calibration.eyeHeight,
                value -> applyCalibration(calibration.withHeight(value))));
        y += sliderStep;
        addRenderableWidget(new LabeledSlider(paletteLeft, y, labelColW, sliderH,
                "telvovo.slider.position", EyeCalibration.MIN_EYE_Y, EyeCalibration.MAX_EYE_Y, calibration.leftEyeY,
                value -> applyCalibration(calibration.withEyeY(value))));
        y += sliderStep;
        if (providerLoaded) {
            addRenderableWidget(new LabeledSlider(paletteLeft, y, labelColW, sliderH,
                    "telvovo.slider.mouth", EyeCalibration.MIN_MOUTH_Y, EyeCalibration.MAX_MOUTH_Y, calibration.mouthY,
                    value -> applyCalibration(calibration.withMouthY(value))));
            y += sliderStep;
            addRenderableWidget(new LabeledSlider(paletteLeft, y, labelColW, sliderH,
                    "telvovo.slider.mouthsize", EyeCalibration.MIN_MOUTH_SCALE, EyeCalibration.MAX_MOUTH_SCALE, calibration.mouthScale,
                    value -> applyCalibration(calibration.withMouthScale(value))));
            y += sliderStep;
        }

        // ----- action row -----
        int doneW = Math.min(70, labelColW / 3);
        addRenderableWidget(Button.builder(Component.translatable("telvovo.button.done"), b -> onClose())
                .bounds(paletteLeft, y, doneW, sliderH).build());
        // This only arms the flag. The click that presses the button has already been handled, so
        // the next click anywhere is the one that samples a pixel.
        addRenderableWidget(Button.builder(Component.translatable("telvovo.button.eyedropper"), b -> eyedropperActive = true)
                .bounds(paletteLeft + doneW + 4, y, labelColW - doneW - 4, sliderH).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn first, so the title, preview, palette and picker drawn after them
        // appear on top.
        super.render(g, mouseX, mouseY, partialTick);

        // Title clear of the preview's top edge.
        g.drawCenteredString(font, Component.translatable("telvovo.config.title"),
                previewLeft + previewSize / 2, Math.max(2, previewTop - 14), 0xFFFFFF);

        renderPlayerPreview(g);
        renderPalette(g);
        renderCustomPicker(g);

        if (eyedropperActive) {
            // The hint follows the cursor while the eyedropper is armed.
            g.drawString(font, Component.translatable("telvovo.eyedropper.hint"), mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    /** Saturation/value square + hue strip + result preview. */
    private void renderCustomPicker(GuiGraphics g) {
        g.drawString(font, Component.translatable("telvovo.picker.anycolor"), pickerLeft, pickerTop - 12, 0xAAAAAA);

        // Saturation (x) / Value (y) square for the current hue.
        int sx = pickerLeft, sy = pickerTop;
        // Drawn as one-pixel columns, each a vertical gradient from the full-value colour down to
        // black. x therefore gives saturation from 0 to 1, and y gives value, which is 1 at the
        // top.
        for (int i = 0; i < svSize; i++) {
            float s = (float) i / (svSize - 1);
            int col = hsvToRgb(pickerHue, s, 1f);
            g.fillGradient(sx + i, sy, sx + i + 1, sy + svSize, col, 0xFF000000);
        }
        // Four one-pixel black strips frame the square just outside its bounds.
        g.fill(sx - 1, sy - 1, sx + svSize + 1, sy, 0xFF000000);
        g.fill(sx - 1, sy + svSize, sx + svSize + 1, sy + svSize + 1, 0xFF000000);
        g.fill(sx - 1, sy, sx, sy + svSize, 0xFF000000);
        g.fill(sx + svSize, sy, sx + svSize + 1, sy + svSize, 0xFF000000);
        // This is the inverse of the mapping in handlePicker. Example: pickerSat 0.5 with svSize
        // 100 gives cx = sx + round(49.5) = sx + 50.
        int cx = sx + Math.round(pickerSat * (svSize - 1));
        int cy = sy + Math.round((1f - pickerVal) * (svSize - 1));
        // A 5x3 black block with a 3x1 white bar inside it forms the marker.
        g.fill(cx - 2, cy - 1, cx + 3, cy + 2, 0xFF000000);
        g.fill(cx - 1, cy, cx + 2, cy + 1, 0xFFFFFFFF);

        // Hue strip.
        int hx = sx + svSize + 8;
        for (int i = 0; i < svSize; i++) {
            float h = (float) i / (svSize - 1);
            g.fill(hx, sy + i, hx + hueBarWidth, sy + i + 1, hsvToRgb(h, 1f, 1f));
        }
        int hy = sy + Math.round(pickerHue * (svSize - 1));
        g.fill(hx - 2, hy - 1, hx + hueBarWidth + 2, hy + 2, 0xFF000000);
        g.fill(hx - 1, hy, hx + hueBarWidth + 1, hy + 1, 0xFFFFFFFF);

        // Live preview of the chosen colour.
        int prevY = sy + svSize + 8;
        int chosen = hsvToRgb(pickerHue, pickerSat, pickerVal);
        g.fill(sx - 1, prevY - 1, hx + hueBarWidth + 1, prevY + 17, 0xFF000000);
        g.fill(sx, prevY, hx + hueBarWidth, prevY + 16, chosen);
    }

    private void renderPlayerPreview(GuiGraphics g) {
        // Returning here, before the scissor is enabled, leaves no enable or disable calls out of
        // step.
        GameProfile profile = this.minecraft.getGameProfile();
        if (profile == null) {
            return;
        }
        // The skin's model type picks the slim or regular layer. The model is built again on every
        // frame.
        PlayerSkin skin = this.minecraft.getSkinManager().getInsecureSkin(profile);
        boolean slim = skin.model() == PlayerSkin.Model.SLIM;
        ResourceLocation tex = skin.texture();
        ModelPart playerRoot = this.minecraft.getEntityModels().bakeLayer(
                slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER);
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(playerRoot, slim);
        model.young = false;
        model.crouching = false;

        long now = System.currentTimeMillis();
        // The body sways between -18 and +18 degrees, with a period of about 2π·900 ms ≈ 5.7 s.
        float bodyYaw = 18f * (float) Math.sin(now / 900.0);
        // Gaze wanders within the calibration's ranges, so changes to those ranges show in the
        // preview at once.
        float[] gaze = EyeLayerRenderer.updateGaze(previewAnimationState, now,
                calibration.wanderRangeX, calibration.wanderRangeY);
        float[] lids = EyeLayerRenderer.updateEyelids(previewAnimationState, now);

        // Example: a 256-pixel preview gives a scale of about 106.7.
        float entityScale = previewSize / 2.4f; // body fits within the box
        float cx = previewLeft + previewSize / 2.0f;
        float cy = previewTop + previewSize / 2.0f;

        // Scissor so the eyes can never spill out of the preview into the palette.
        g.enableScissor(previewLeft, previewTop, previewLeft + previewSize, previewTop + previewSize);

        // The outer pose is centred in the box at z = 100. The 180° Z turn and the later (-1, -1,
        // 1) scale undo each other except for the yaw applied between them. The final translate
        // moves the model down by its model-space offset.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 100.0);
        g.pose().scale(entityScale, entityScale, -entityScale);
        g.pose().translate(0.0f, 0.9f, 0.0f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(180.0f));
        g.pose().mulPose(Axis.YP.rotationDegrees(bodyYaw));
        g.pose().scale(-1.0f, -1.0f, 1.0f);
        g.pose().translate(0.0f, -1.501f, 0.0f);

        // Inventory-style lighting is used for the model and is switched back to 3D-item lighting
        // after the flush.
        Lighting.setupForEntityInInventory();
        MultiBufferSource.BufferSource buffer = g.bufferSource();
        VertexConsumer skinConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(tex));
        // 0xF000F0 is full packed light, with no overlay and a white tint.
        model.renderToBuffer(g.pose(), skinConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF);

        // The mouth value oscillates between 0.45 and 0.65, with a period of about 2.5 s.
        double mt = 0.55 + 0.10 * Math.sin(now / 400.0);
        g.pose().pushPose();
        // Applying the head's transform makes the eyes and mouth follow the head's pose.
        model.getHead().translateAndRotate(g.pose());
        EyeLayerRenderer.renderEyes(g.pose(), buffer, 0xF000F0,
                previewEyeParts, calibration, gaze[0], gaze[1],
                lids[0], lids[1] > 0.5f);
        if (VoiceIntegration.hasProvider()) {
            EyeLayerRenderer.renderMouth(g.pose(), buffer, 0xF000F0,
                    previewEyeParts, calibration, (float) mt);
        }
        g.pose().popPose();
        // Flushing here draws the buffered skin, eyes and mouth while the scissor and inventory
        // lighting are still active.
        g.flush();
        Lighting.setupFor3DItems();
        g.pose().popPose();

        g.disableScissor();
    }

    private void renderPalette(GuiGraphics g) {
        // The label above the grid names the colour that a click will change.
        String targetKey = switch (target) {
            case BASE -> "telvovo.painting.base";
            case PUPIL -> "telvovo.painting.pupil";
            case SKIN_PATCH -> "telvovo.painting.skin";
            case MOUTH -> "telvovo.painting.mouth";
        };
        g.drawString(font, Component.translatable(targetKey), paletteLeft, paletteTop - 12, 0xAAAAAA);

        // This grid maths must match mouseClicked exactly, or the drawn swatches and the clickable
        // areas will drift apart. A white 2-pixel border marks the swatch equal to the target's
        // colour.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int r = i / swatchesPerRow;
            int c = i % swatchesPerRow;
            int sx = paletteLeft + c * (swatchSize + swatchGap);
            int sy = paletteTop + r * (swatchSize + swatchGap);
            int color = PALETTE_COLORS[i];
            g.fill(sx - 2, sy - 2, sx + swatchSize + 2, sy + swatchSize + 2,
                    isCurrentColor(color) ? 0xFFFFFFFF : 0xFF555555);
            g.fill(sx, sy, sx + swatchSize, sy + swatchSize, color);
        }
    }

    /**
     * Compares the full ARGB value. Colours are always stored opaque and every palette entry has
     * alpha FF, so a picked swatch matches afterwards.
     */
    private boolean isCurrentColor(int color) {
        int current = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
            case MOUTH -> calibration.mouthColor;
        };
        return current == color;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The flag is cleared first, so each arming samples once. The click is consumed wherever
        // it lands, and a 0 result changes nothing.
        if (eyedropperActive) {
            eyedropperActive = false;
            int sampled = sampleScreenColor(mouseX, mouseY);
            if (sampled != 0) {
                applyColor(sampled);
            }
            return true;
        }

        // Palette swatches.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int r = i / swatchesPerRow;
            int c = i % swatchesPerRow;
            int sx = paletteLeft + c * (swatchSize + swatchGap);
            int sy = paletteTop + r * (swatchSize + swatchGap);
            if (mouseX >= sx && mouseX < sx + swatchSize && mouseY >= sy && mouseY < sy + swatchSize) {
                applyColor(PALETTE_COLORS[i]);
                return true;
            }
        }

        // Custom picker: click to set, and dragging (below) keeps updating.
        if (handlePicker(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Picker updates happen only while the cursor is over the square or strip. Dragging past
        // their edges stops updating.
        if (handlePicker(mouseX, mouseY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** Routes a point over the custom picker. Returns true if it landed on it. */
    private boolean handlePicker(double mx, double my) {
        int sx = pickerLeft, sy = pickerTop;
        int hx = sx + svSize + 8;
        // Maps the pixel offset onto 0 to 1. A fractional position inside the last pixel can
        // exceed 1 (sx + 99.5 with svSize 100 gives 1.005), which applyPickerColor clamps.
        if (mx >= sx && mx < sx + svSize && my >= sy && my < sy + svSize) {
            pickerSat = (float) ((mx - sx) / (svSize - 1));
            pickerVal = 1f - (float) ((my - sy) / (svSize - 1));
            applyPickerColor();
            return true;
        }
        if (mx >= hx && mx < hx + hueBarWidth && my >= sy && my < sy + svSize) {
            pickerHue = (float) ((my - sy) / (svSize - 1));
            applyPickerColor();
            return true;
        }
        return false;
    }

    /**
     * This calls applyColorToTarget rather than applyColor. Converting the colour back from 8-bit
     * RGB would set hue to 0 for greys and black, and the hue marker would jump.
     */
    private void applyPickerColor() {
        pickerSat = Math.max(0f, Math.min(1f, pickerSat));
        pickerVal = Math.max(0f, Math.min(1f, pickerVal));
        pickerHue = Math.max(0f, Math.min(1f, pickerHue));
        applyColorToTarget(hsvToRgb(pickerHue, pickerSat, pickerVal));
    }

    /**
     * Re-reads the picker state so the markers show the newly selected field's colour.
     */
    private void setTarget(Target newTarget) {
        this.target = newTarget;
        syncPickerFromTarget();
    }

    /** Loads the current target's colour into the HSV picker. */
    private void syncPickerFromTarget() {
        int c = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
            case MOUTH -> calibration.mouthColor;
        };
        float[] hsv = rgbToHsv(c);
        pickerHue = hsv[0];
        pickerSat = hsv[1];
        pickerVal = hsv[2];
    }

    /**
     * Used by the palette and the eyedropper, which set RGB directly, so the picker is then
     * re-synced to show the new colour.
     */
    private void applyColor(int rgb) {
        applyColorToTarget(rgb);
        syncPickerFromTarget();
    }

    /** Recolours only the currently-selected target, leaving the others alone. */
    private void applyColorToTarget(int rgb) {
        // Forces alpha to FF while keeping the RGB bits, which isCurrentColor relies on. The mouth
        // colour goes through its own setter.
        int opaque = 0xFF000000 | (rgb & 0x00FFFFFF);
        EyeCalibration updated = switch (target) {
            case BASE -> calibration.withColors(opaque, calibration.pupilColor, calibration.skinPatchColor);
            case PUPIL -> calibration.withColors(calibration.baseColor, opaque, calibration.skinPatchColor);
            case SKIN_PATCH -> calibration.withColors(calibration.baseColor, calibration.pupilColor, opaque);
            case MOUTH -> calibration.withMouthColor(opaque);
        };
        applyCalibration(updated);
    }

    // --------------------------------------------------------------- sampling

    /** Samples the rendered screen pixel under the cursor from the GL framebuffer. */
    private int sampleScreenColor(double mouseX, double mouseY) {
        try {
            double guiScale = this.minecraft.getWindow().getGuiScale();
            RenderTarget mainTarget = this.minecraft.getMainRenderTarget();
            int px = (int) Math.round(mouseX * guiScale);
            int py = (int) Math.round(mainTarget.height - mouseY * guiScale);
            px = Math.max(0, Math.min(mainTarget.width - 1, px));
            py = Math.max(0, Math.min(mainTarget.height - 1, py));

            // A 4-byte off-heap buffer holds one RGBA pixel and is freed in finally, even if the
            // read throws.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                mainTarget.bindRead();
                GL11.glReadPixels(px, py, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                mainTarget.unbindRead();
                int r = buf.get(0) & 0xFF;
                int g = buf.get(1) & 0xFF;
                int b = buf.get(2) & 0xFF;
                // The read alpha is dropped and forced to FF.
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable ignored) {
            // Any failure, including GL errors, comes back as 0, which mouseClicked treats as "no
            // sample". A read is always opaque, so 0 is never a colour, while -1 is white.
            return 0;
        }
    }

    // --------------------------------------------------------------- HSV helpers

    private static int hsvToRgb(float h, float s, float v) {
        // HSBtoRGB's alpha is masked and set to FF again, so the result is always opaque.
        int rgb = Color.HSBtoRGB(h, s, v);
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * The alpha byte is ignored. RGBtoHSB allocates a new three-element array because null is
     * passed.
     */
    private static float[] rgbToHsv(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return Color.RGBtoHSB(r, g, b, null);
    }

    // ------------------------------------------------------------------ logic

    private void applyCalibration(EyeCalibration updated) {
        calibration = updated;
        if (this.minecraft.player != null) {
            EyeCalibration.register(this.minecraft.player.getUUID(), calibration);
        }
        EyeCalibrationStorage.save(calibration);
    }

    /**
     * Saves again so the stored file matches what is sent, then goes back to the parent screen.
     */
    @Override
    public void onClose() {
        EyeCalibrationStorage.save(calibration);
        EyeClientNet.sendUpdate(calibration);
        this.minecraft.setScreen(parent);
    }

    /**
     * Maps the slider's 0-to-1 position linearly onto [min, max] and reports each new value
     * through onChange.
     */
    private static final class LabeledSlider extends AbstractSliderButton {
        private final String labelKey;
        private final float min;
        private final float max;
        private final Consumer<Float> onChange;

        LabeledSlider(int x, int y, int width, int height, String labelKey, float min, float max,
                      float current, Consumer<Float> onChange) {
            // The starting position is the current value normalised and clamped. Example: min 0,
            // max 2, current 0.5 gives 0.25.
            super(x, y, width, height, Component.empty(), clamp01((current - min) / (max - min)));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            updateMessage();
        }

        private static double clamp01(double v) {
            return Math.max(0.0, Math.min(1.0, v));
        }

        private float currentValue() {
            return (float) (min + (max - min) * this.value);
        }

        @Override
        protected void updateMessage() {
            // The label shows the mapped value with two decimals after its translated name, using
            // the default locale's number format.
            setMessage(Component.translatable(labelKey).append(": " + String.format("%.2f", currentValue())));
        }

        @Override
        protected void applyValue() {
            // Called by the slider base class when the position changes. It passes the mapped
            // value, not the raw 0-to-1 position.
            onChange.accept(currentValue());
        }
    }
}
