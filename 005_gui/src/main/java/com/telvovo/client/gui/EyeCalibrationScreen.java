package com.telvovo.client.gui;

import com.telvovo.client.net.EyeClientNet;
import com.telvovo.client.render.layer.EyeAnimationState;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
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
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Calibration screen: a live player preview on the left, and on the right the target selector,
 * a preset palette next to a custom HSV picker, the height/position sliders and the Done and
 * Eyedropper buttons.
 *
 * Everything is sized from {@link #f_96543_}/{@link #f_96544_} and laid out left-to-right.
 */
public class EyeCalibrationScreen extends Screen {

    /** Preset swatch colors (opaque ARGB). */
    private static final int[] PALETTE_COLORS = {
            0xFFFFFFFF, 0xFF000000,
            0xFF9A9A9A, 0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D,
            0xFFFFE55C, 0xFF7CD86B, 0xFF3DDC97, 0xFF4BC4FF,
            0xFF4B7BFF, 0xFF9B5CFF, 0xFFFF5CD3, 0xFF8B5A2B,
            0xFF19191E, 0xFFFAFAFA
    };

    private final Screen parent;
    private EyeCalibration calibration;

    private enum Target { BASE, PUPIL, SKIN_PATCH }
    private Target target = Target.BASE;

    /** Live preview eye model plus the procedural animation state driving it. */
    private EyeLayerRenderer.EyeParts previewEyeParts;
    private final EyeAnimationState previewAnimationState = new EyeAnimationState(System.currentTimeMillis());

    // Layout slots, computed in init() from the current GUI size.
    private int previewLeft, previewTop, previewSize;
    private int paletteLeft, paletteTop, swatchSize, swatchGap, swatchesPerRow;
    private int pickerLeft, pickerTop, svSize, hueBarWidth;

    // HSV picker working state.
    private float pickerHue, pickerSat, pickerVal;
    private boolean eyedropperActive;

    public EyeCalibrationScreen(Screen parent) {
        super(Component.m_237113_("TelvoVo"));
        this.parent = parent;
        this.calibration = EyeCalibrationStorage.load();
    }

    @Override
    protected void m_7856_() {
        // Baked only on the first layout; later layouts keep the same parts.
        if (previewEyeParts == null) previewEyeParts = EyeLayerRenderer.bake();

        final int pad = 6;
        final int titleH = 32;

        // ---- Player preview: a square stage on the left, vertically centered.
        previewSize = Math.max(40, Math.min(160, Math.min(f_96543_ / 3, f_96544_ - titleH - 64)));
        previewLeft = pad;
        previewTop = Math.max(titleH - 4, (f_96544_ - previewSize) / 2);

        // ---- Right-hand panel laid out as two columns (palette | custom picker) that both fit.
        // The panel occupies [panelLeft, panelRight) from the preview to the right edge.
        final int panelLeft = previewLeft + previewSize + 12;
        final int panelRight = f_96543_ - pad;
        // The 150 floor applies even when less space remains, so on narrow screens the panel can
        // extend past panelRight.
        final int panelWidth = Math.max(150, panelRight - panelLeft);

        final int gap = 10;
        // The picker column takes about 42% of the panel; the palette has a fixed 4 swatches per row.
        final int pickerColW = Math.max(52, Math.min(122, (panelWidth - gap) * 42 / 100));
        final int paletteColW = panelWidth - gap - pickerColW;

        this.swatchesPerRow = 4;
        this.swatchGap = 6;
        // Ceiling division: 16 colors at 4 per row gives (16 + 3) / 4 = 4 rows.
        final int rows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        // Example: a 111 px palette column with 6 px gaps gives (111 - 18) / 4 = 23 px swatches.
        final int swatchByWidth = (paletteColW - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow;
        final int swatchByHeight = (f_96544_ - pad * 2 - 138) / rows - swatchGap;
        // Kept between 7 and 28 px whichever limit, width or height, is tighter.
        this.swatchSize = Math.max(7, Math.min(28, Math.min(swatchByWidth, swatchByHeight)));
        final int paletteGridW = swatchesPerRow * (swatchSize + swatchGap) - swatchGap;

        this.hueBarWidth = 12;
        final int svByWidth = pickerColW - hueBarWidth - 8;
        final int svByHeight = f_96544_ - pad * 2 - 169;
        this.svSize = Math.max(36, Math.min(100, Math.min(svByWidth, svByHeight)));
        final int paletteGridH = rows * (swatchSize + swatchGap);
        // The picker column needs svSize + 31: 6 offset, the square, 8 gap, and the 17 px bordered
        // preview swatch.
        final int pickerH = Math.max(paletteGridH, svSize + 31);

        // Vertically center the swatch grid + picker pair within the panel.
        final int sectionH = 34 + pickerH + 112; // selector + widgets + sliders/buttons below
        this.paletteLeft = panelLeft;
        // The lower bound keeps the selector row (paletteTop - 34) from rising above the title
        // area.
        this.paletteTop = Math.max(34 + titleH,
                Math.min((f_96544_ - sectionH) / 2 + 34, f_96544_ - pad - (sectionH - 34)));

        this.pickerLeft = paletteLeft + paletteGridW + gap;
        this.pickerTop = paletteTop + 6;

        // ---- Target selector buttons above the panel, sized to span the panel's width.
        final int selY = paletteTop - 34;
        final int selGap = 4;
        final int selW = Math.max(20, (panelWidth - selGap * 2) / 3);
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.target.base"),
                        b -> setTarget(Target.BASE))
                .m_252987_(paletteLeft, selY, selW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.target.pupil"),
                        b -> setTarget(Target.PUPIL))
                .m_252987_(paletteLeft + selW + selGap, selY, selW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.target.skin"),
                        b -> setTarget(Target.SKIN_PATCH))
                .m_252987_(paletteLeft + (selW + selGap) * 2, selY, selW, 20).m_253136_());

        // Must run before the first frame so the crosshair and hue mark show the stored color of
        // the selected target.
        syncPickerFromTarget();

        // ---- Bottom row under the grid/picker: sliders, then Done + Eyedropper side by side.
        final int bottomY = paletteTop + pickerH + 10;
        // Slider position is (value - min) / (max - min); for example, an eyeHeight of 1.75 starts
        // at 0.5.
        m_142416_(new LabeledSlider(paletteLeft, bottomY, panelWidth, 20, "telvovo.slider.height",
                0.5f, 3.0f, calibration.eyeHeight,
                v -> applyCalibration(calibration.withHeight(v))));
        m_142416_(new LabeledSlider(paletteLeft, bottomY + 24, panelWidth, 20, "telvovo.slider.position",
                -7.0f, -1.0f, calibration.leftEyeY,
                v -> applyCalibration(calibration.withEyeY(v))));

        final int btnY = bottomY + 48;
        final int doneW = Math.min(70, panelWidth / 3);
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.button.done"),
                        b -> m_7379_())
                .m_252987_(paletteLeft, btnY, doneW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.button.eyedropper"),
                        b -> eyedropperActive = true)
                .m_252987_(paletteLeft + doneW + 4, btnY, panelWidth - doneW - 4, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280653_(f_96547_, Component.m_237115_("telvovo.config.title"),
                f_96543_ / 2, 16, 0xFFFFFF);

        renderPlayerPreview(guiGraphics);
        renderPalette(guiGraphics);
        renderCustomPicker(guiGraphics);

        if (eyedropperActive) {
            guiGraphics.m_280430_(f_96547_, Component.m_237115_("telvovo.eyedropper.hint"),
                    mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    /** The "Any color" picker: a saturation/value square, a hue bar, and a preview of the result. */
    private void renderCustomPicker(GuiGraphics g) {
        g.m_280430_(f_96547_, Component.m_237115_("telvovo.picker.anycolor"),
                pickerLeft, pickerTop - 12, 0xAAAAAA);

        // Saturation/value square: x = saturation, y = (1 - value), tinted by the current hue.
        final int sx = pickerLeft, sy = pickerTop;
        for (int i = 0; i < svSize; i++) {
            // svSize is at least 36, so svSize - 1 is never zero; columns 0..svSize-1 span
            // saturation 0..1 inclusive.
            final float s = (float) i / (svSize - 1);
            final int top = hsvToRgb(pickerHue, s, 1f);
            // Each column fades from full value at the top to black at the bottom, which is why y
            // encodes 1 - value.
            g.m_280024_(sx + i, sy, sx + i + 1, sy + svSize, top, 0xFF000000);
        }
        // Border around the square.
        g.m_280509_(sx - 1, sy - 1, sx + svSize + 1, sy, 0xFF000000);
        g.m_280509_(sx - 1, sy + svSize, sx + svSize + 1, sy + svSize + 1, 0xFF000000);
        g.m_280509_(sx - 1, sy, sx, sy + svSize, 0xFF000000);
        g.m_280509_(sx + svSize, sy, sx + svSize + 1, sy + svSize, 0xFF000000);
        // Crosshair at the current s/v.
        int cx = sx + Math.round(pickerSat * (svSize - 1));
        int cy = sy + Math.round((1f - pickerVal) * (svSize - 1));
        g.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, 0xFF000000);
        g.m_280509_(cx - 1, cy, cx + 2, cy + 1, 0xFFFFFFFF);

        // Hue bar to the right of the square.
        final int hx = sx + svSize + 8;
        for (int i = 0; i < svSize; i++) {
            // Hue 1 converts to the same red as hue 0, so both ends of the bar look alike.
            final float h = (float) i / (svSize - 1);
            g.m_280509_(hx, sy + i, hx + hueBarWidth, sy + i + 1, hsvToRgb(h, 1f, 1f));
        }
        int hy = sy + Math.round(pickerHue * (svSize - 1));
        g.m_280509_(hx - 2, hy - 1, hx + hueBarWidth + 2, hy + 2, 0xFF000000);
        g.m_280509_(hx - 1, hy, hx + hueBarWidth + 1, hy + 1, 0xFFFFFFFF);

        // Live preview swatch of the composed color, under the square.
        final int prevTop = sy + svSize + 8;
        final int prevColor = hsvToRgb(pickerHue, pickerSat, pickerVal);
        g.m_280509_(sx - 1, prevTop - 1, hx + hueBarWidth + 1, prevTop + 17, 0xFF000000);
        g.m_280509_(sx, prevTop, hx + hueBarWidth, prevTop + 16, prevColor);
    }

    /** Renders a 3D preview of the player with the calibrated eyes in a scissored stage (left). */
    private void renderPlayerPreview(GuiGraphics g) {
        Minecraft mc = f_96541_;
        AbstractClientPlayer player = mc.f_91074_;
        ResourceLocation skin;
        boolean slim;
        if (player != null) {
            skin = player.m_108560_();
            // Comparing from the literal keeps a null model name on the wide model.
            slim = "slim".equals(player.m_108564_());
        } else {
            // With no player loaded, the default skin is chosen from the session's UUID.
            UUID id = mc.m_91094_().m_240411_();
            skin = DefaultPlayerSkin.m_118627_(id);
            slim = "slim".equals(DefaultPlayerSkin.m_118629_(id));
        }

        ModelPart root = mc.m_167973_().m_171103_(
                slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_);
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(root, slim);
        model.f_102610_ = false;          // adult proportions
        model.f_102817_ = false;          // not crouching

        // Drive the preview eyes from the same procedural gaze and eyelid loops as the real render.
        long now = System.currentTimeMillis();
        // Sways within plus or minus 18 degrees, with one full cycle about every 5.65 s (2π × 900
        // ms).
        float swayDeg = 18f * (float) Math.sin(now / 900.0);
        float[] gaze = EyeLayerRenderer.updateGaze(previewAnimationState, now, calibration.wanderRangeX, calibration.wanderRangeY);
        float[] lids = EyeLayerRenderer.updateEyelids(previewAnimationState, now);

        // Stage bounds (x0,y0,x1,y1) — also the scissor region. The model center is placed at the
        // square's center.
        int x0 = previewLeft, y0 = previewTop;
        int x1 = previewLeft + previewSize, y1 = previewTop + previewSize;
        float centerX = x0 + previewSize / 2f;
        float centerY = y0 + previewSize / 2f;
        // Example: a 120 px stage gives 50 px per model unit.
        float modelScale = previewSize / 2.4f;

        g.m_280588_(x0, y0, x1, y1);
        // Every pose push in this method has a matching pop below; keep them balanced.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(centerX, centerY, 100);
        // Scale into GUI space, then orient the model upright and let it sway slowly.
        g.m_280168_().m_85841_(modelScale, modelScale, -modelScale);
        g.m_280168_().m_252880_(0f, 0.9f, 0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(180f));
        g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(swayDeg));
        g.m_280168_().m_85841_(-1f, -1f, 1f);
        g.m_280168_().m_252880_(0f, -1.501f, 0f);

        Lighting.m_166384_();
        MultiBufferSource.BufferSource buffers = g.m_280091_();
        VertexConsumer skinBuf = buffers.m_6299_(RenderType.m_110458_(skin));
        model.m_7695_(g.m_280168_(), skinBuf, 0xF000F0, OverlayTexture.f_118083_,
                1f, 1f, 1f, 1f);

        // Eyes are drawn in the head part's transform.
        g.m_280168_().m_85836_();
        model.m_5585_().m_104299_(g.m_280168_());
        EyeLayerRenderer.renderEyes(g.m_280168_(), buffers, 0xF000F0, previewEyeParts,
                calibration, gaze[0], gaze[1], lids[0], lids[1] > 0.5f);
        g.m_280168_().m_85849_();

        g.m_280262_();
        Lighting.m_84931_();
        g.m_280168_().m_85849_();
        g.m_280618_();
    }

    /** The 16-swatch grid plus its section label. */
    private void renderPalette(GuiGraphics g) {
        String targetKey = switch (target) {
            case BASE -> "telvovo.painting.base";
            case PUPIL -> "telvovo.painting.pupil";
            case SKIN_PATCH -> "telvovo.painting.skin";
        };
        g.m_280430_(f_96547_, Component.m_237115_(targetKey), paletteLeft, paletteTop - 12, 0xAAAAAA);

        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            int c = PALETTE_COLORS[i];
            // Selection outline + swatch.
            g.m_280509_(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                    isCurrentColor(c) ? 0xFFFFFFFF : 0xFF555555);
            g.m_280509_(x, y, x + swatchSize, y + swatchSize, c);
        }
    }

    /** True when {@code argb} is the current color of the editor target. */
    private boolean isCurrentColor(int argb) {
        int current = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
        };
        return current == argb;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Eyedropper: sample whatever is under the cursor.
        if (eyedropperActive) {
            // Cleared before sampling so the mode lasts one click, even when the read fails; the
            // click is always consumed.
            eyedropperActive = false;
            int sampled = sampleScreenColor(mouseX, mouseY);
            // A successful sample always has alpha FF, so 0 can only mean the read failed; in that
            // case nothing is applied.
            if (sampled != 0) applyColor(sampled);
            return true;
        }

        // Palette swatches.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            // Half-open bounds that exclude the gaps and the outline, so a click between swatches
            // falls through.
            if (mouseX >= x && mouseX < x + swatchSize
                    && mouseY >= y && mouseY < y + swatchSize) {
                applyColor(PALETTE_COLORS[i]);
                return true;
            }
        }

        // Custom picker (square or hue bar): start a drag/set hue+sv.
        if (handlePicker(mouseX, mouseY)) return true;

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging on the picker (keep updating while held).
        if (handlePicker(mouseX, mouseY)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** Applies a click/drag on the SV square or hue bar; returns true if handled. */
    private boolean handlePicker(double mouseX, double mouseY) {
        final int sx = pickerLeft, sy = pickerTop;
        final int hx = sx + svSize + 8;

        if (mouseX >= sx && mouseX < sx + svSize && mouseY >= sy && mouseY < sy + svSize) {
            // The hit box is half-open, so x can reach just under sx + svSize. Divided by svSize -
            // 1 that can exceed 1 (svSize 100, offset 99.5 gives 1.005); applyPickerColor clamps
            // it.
            pickerSat = (float) ((mouseX - sx) / (double) (svSize - 1));
            pickerVal = 1f - (float) ((mouseY - sy) / (double) (svSize - 1));
            applyPickerColor();
            return true;
        }
        if (mouseX >= hx && mouseX < hx + hueBarWidth && mouseY >= sy && mouseY < sy + svSize) {
            pickerHue = (float) ((mouseY - sy) / (double) (svSize - 1));
            applyPickerColor();
            return true;
        }
        return false;
    }

    /** Clamps the working HSV and writes it to the selected target. */
    private void applyPickerColor() {
        // Clamping is required because fractional mouse coordinates at the far edge of the square
        // or bar land slightly past 1.
        pickerSat = Math.max(0f, Math.min(1f, pickerSat));
        pickerVal = Math.max(0f, Math.min(1f, pickerVal));
        pickerHue = Math.max(0f, Math.min(1f, pickerHue));
        applyColorToTarget(hsvToRgb(pickerHue, pickerSat, pickerVal));
    }

    // ---- Target / color application -------------------------------------------------------------

    private void setTarget(Target t) {
        this.target = t;
        syncPickerFromTarget();
    }

    /** Mirrors the selected target's current color into the working HSV channels. */
    private void syncPickerFromTarget() {
        int current = switch (target) {
            case BASE -> calibration.baseColor;
            case PUPIL -> calibration.pupilColor;
            case SKIN_PATCH -> calibration.skinPatchColor;
        };
        float[] hsv = rgbToHsv(current);
        pickerHue = hsv[0];
        pickerSat = hsv[1];
        pickerVal = hsv[2];
    }

    /** Applies a color and resyncs the picker. */
    private void applyColor(int argb) {
        applyColorToTarget(argb);
        // Resyncing here, but not after picker drags, matters: RGBtoHSB reports hue 0 for any
        // gray, so a round trip while saturation or value is 0 would snap the hue bar back to red.
        syncPickerFromTarget();
    }

    /** Writes an opaque color into the currently selected target channel. */
    private void applyColorToTarget(int argb) {
        // Alpha is forced to FF so the exact int compare in isCurrentColor matches the opaque
        // palette entries.
        int full = 0xFF_000000 | (argb & 0x00_FFFFFF);
        calibration = switch (target) {
            case BASE -> calibration.withColors(full, calibration.pupilColor, calibration.skinPatchColor);
            case PUPIL -> calibration.withColors(calibration.baseColor, full, calibration.skinPatchColor);
            case SKIN_PATCH -> calibration.withColors(calibration.baseColor, calibration.pupilColor, full);
        };
        // Every palette click and every drag event saves to storage, not just the last one.
        applyCalibration(calibration);
    }

    /** Samples the on-screen color under (mx,my) as opaque ARGB, or 0 if not resolvable. */
    private int sampleScreenColor(double mx, double my) {
        try {
            double scale = f_96541_.m_91268_().m_85449_();
            RenderTarget fb = f_96541_.m_91385_();
            int px = (int) Math.round(mx * scale);
            // Example: GUI scale 2, framebuffer height 1080, my 100 gives py = 1080 - 200 = 880.
            int py = (int) Math.round(fb.f_83916_ - my * scale); // GL origin is bottom-left
            // Clamped so a click on the last GUI pixel row or column cannot read outside the
            // framebuffer.
            px = Math.max(0, Math.min(fb.f_83915_ - 1, px));
            py = Math.max(0, Math.min(fb.f_83916_ - 1, py));
            // One RGBA pixel needs 4 bytes; the finally frees it even when the read throws.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                fb.m_83956_();
                GL11.glReadPixels(px, py, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                fb.m_83963_();
                // The alpha byte is ignored; the result is forced opaque.
                int r = buf.get(0) & 0xFF, gC = buf.get(1) & 0xFF, b = buf.get(2) & 0xFF;
                return 0xFF_000000 | (r << 16) | (gC << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable t) {
            // Any failure, including a missing window or framebuffer, reports 0 ("nothing
            // picked").
            return 0;
        }
    }

    // ---- HSV helpers (java.awt handles the actual conversion) ------------------------------

    /** HSV (h,s,v in 0..1) to an opaque ARGB int. */
    private static int hsvToRgb(float h, float s, float v) {
        int rgb = Color.HSBtoRGB(h, s, v);
        return 0xFF_000000 | (rgb & 0x00_FFFFFF);
    }

    /** RGB ARGB int to {h, s, v} in 0..1. */
    private static float[] rgbToHsv(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Passing null makes RGBtoHSB return a new array, so each call gets its own.
        return Color.RGBtoHSB(r, g, b, null);
    }

    // ---- Persistence ----------------------------------------------------------------------

    private void applyCalibration(EyeCalibration cal) {
        this.calibration = cal;
        // Apply locally immediately so the change is visible right away.
        if (f_96541_.f_91074_ != null) {
            // Only registered when a player exists; otherwise the change is just saved.
            EyeCalibration.register(f_96541_.f_91074_.m_20148_(), calibration);
        }
        // Persist locally.
        EyeCalibrationStorage.save(calibration);
    }

    @Override
    public void m_7379_() {
        // Persist one last time and send the calibration to the server.
        EyeCalibrationStorage.save(calibration);
        // The server only receives the calibration on close; edits before that are local and saved
        // locally.
        EyeClientNet.sendUpdate(calibration);
        f_96541_.m_91152_(parent);
    }

    // ---- Custom Slider ----

    private static final class LabeledSlider extends AbstractSliderButton {
        private final String labelKey;
        private final float min, max;
        private final Consumer<Float> onChange;

        LabeledSlider(int x, int y, int w, int h, String labelKey, float min, float max,
                      float current, Consumer<Float> onChange) {
            // Out-of-range stored values start at the nearest end; min must be below max.
            super(x, y, w, h, Component.m_237119_(), clamp01((current - min) / (max - min)));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // Sets the label at construction so the text shows before the first move.
            this.m_5695_();
        }

        private static double clamp01(double v) {
            return Math.max(0d, Math.min(1d, v));
        }

        private float currentValue() {
            return (float) (min + (max - min) * f_93577_);
        }

        @Override
        protected void m_5695_() {
            // Formatting to 2 decimal places to avoid insanely long floating points in the UI
            this.m_93666_(Component.m_237115_(labelKey).m_130946_(": " + String.format("%.2f", currentValue())));
        }

        @Override
        protected void m_5697_() {
            // Runs on every change, and each run saves the calibration.
            onChange.accept(currentValue());
        }
    }
}
