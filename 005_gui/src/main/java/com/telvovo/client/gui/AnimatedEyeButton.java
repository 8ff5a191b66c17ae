/*
 * A button that draws a pair of small square eyes on a framed background, colored from a
 * calibration loaded at construction and reloaded by refreshCalibration. Each draw reads the
 * current time and asks EyeLayerRenderer for gaze and eyelid values from this button's own
 * animation state. Both eyes then get the same values, so they blink and look together. Pressing
 * the button runs the supplied callback.
 */
package com.telvovo.client.gui;

import com.telvovo.client.render.layer.EyeAnimationState;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Pixel-art eye-pair button colored by the player's saved calibration.
 * The eyes blink and shift their gaze over time.
 */
public class AnimatedEyeButton extends AbstractButton {

    private final Runnable onPress;
    private final EyeAnimationState animationState = new EyeAnimationState(System.currentTimeMillis());
    private EyeCalibration calibration = EyeCalibrationStorage.load();

    public AnimatedEyeButton(int x, int y, int width, int height, Runnable onPress) {
        super(x, y, width, height, Component.m_237113_("TelvoVo"));
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.run();
    }

    public void refreshCalibration() {
        calibration = EyeCalibrationStorage.load();
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hovering switches to a lighter background and a white border.
        int bg = m_198029_() ? 0xFF3A4A5E : 0xFF2D3A4A;
        int border = m_198029_() ? 0xFFFFFFFF : 0xFF808080;

        // The border fill is one pixel larger on each side and must come first; the background
        // drawn over it leaves a one-pixel frame.
        guiGraphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, border);
        guiGraphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);

        long now = System.currentTimeMillis();
        float[] gaze = EyeLayerRenderer.updateGaze(animationState, now, 1.0f, 1.0f);
        float[] lids = EyeLayerRenderer.updateEyelids(animationState, now);
        float open = lids[0];
        // The second lid value is read as a flag: above 0.5 means the lid closes towards the
        // bottom edge.
        boolean topAnchored = lids[1] > 0.5f;

        int eyeW = 6;
        int eyeH = 6;
        int gap = 3;
        // Two 6-pixel eyes and a 3-pixel gap give 15 pixels; in a 20-wide button, startX is 2
        // pixels in from the left.
        int totalW = eyeW * 2 + gap;
        int startX = m_252754_() + (f_93618_ - totalW) / 2;
        int centerY = m_252907_() + f_93619_ / 2;

        drawEye(guiGraphics, startX, centerY, eyeW, eyeH, gaze[0], gaze[1], open, topAnchored);
        drawEye(guiGraphics, startX + eyeW + gap, centerY, eyeW, eyeH, gaze[0], gaze[1], open, topAnchored);
    }

    private void drawEye(GuiGraphics guiGraphics, int left, int centerY, int eyeW, int eyeH,
                         float gazeX, float gazeY, float open, boolean topAnchored) {
        int fullTop = centerY - eyeH / 2;
        int fullBottom = centerY + eyeH / 2;
        // Height of the visible eye band; when top-anchored the lid closes towards the bottom edge
        int drawnH = Math.max(1, Math.round(eyeH * open));
        int top = topAnchored ? fullBottom - drawnH : centerY - drawnH / 2;
        int bottom = top + drawnH;
        guiGraphics.m_280509_(left, top, left + eyeW, bottom, calibration.baseColor);

        // A nearly closed eye shows only its colored band, with no pupil.
        if (open <= 0.18f) return;

        int pupilSize = Math.max(1, eyeW / 3);
        int bandCenterY = (top + bottom) / 2;
        // With eyeW 6 the pupil is 2, so gazeX 1.0 shifts it round(1.0 * 4 / 2) = 2 pixels right.
        int gazeShiftX = Math.round(gazeX * (eyeW - pupilSize) / 2.0f);
        // Vertical room shrinks as the lid closes: a 6-pixel band with a 2-pixel pupil allows 2
        // pixels each way.
        int gazeRoomY = Math.max(0, (drawnH - pupilSize) / 2);
        int gazeShiftY = Math.round(gazeY * gazeRoomY);
        int pupilX = left + (eyeW - pupilSize) / 2 + gazeShiftX;
        int pupilY = bandCenterY - pupilSize / 2 + gazeShiftY;
        // Keeps the pupil inside the full-size eye box even when the band is shifted to the
        // bottom.
        pupilY = Math.max(fullTop, Math.min(fullBottom - pupilSize, pupilY));
        guiGraphics.m_280509_(pupilX, pupilY, pupilX + pupilSize, pupilY + pupilSize, calibration.pupilColor);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
