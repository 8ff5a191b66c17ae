package com.telvovo.client.gui;

import com.telvovo.client.render.layer.EyeAnimationState;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Small button that draws two tiny pixel eyes, animated with the eye layer's
 * gaze and eyelid logic and coloured from the stored calibration.
 */
public class AnimatedEyeButton extends AbstractButton {

    private final Runnable onPress;
    /**
     * Each button keeps its own animation state, started from its construction time.
     */
    private final EyeAnimationState animationState = new EyeAnimationState(System.currentTimeMillis());
    /**
     * Read once when built; later stored changes appear only after refreshCalibration().
     */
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
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Background and border, brighter when hovered
        int bgColor = m_198029_() ? 0xFF3A4A5E : 0xFF2D3A4A;
        int borderColor = m_198029_() ? 0xFFFFFFFF : 0xFF808080;
        // The border rectangle is 1 px larger on every side, so it must be drawn first for the
        // background to leave a 1 px frame.
        m_93172_(poseStack, f_93620_ - 1, f_93621_ - 1, f_93620_ + f_93618_ + 1, f_93621_ + f_93619_ + 1, borderColor);
        m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, bgColor);

        // Tick the animation system and compute current gaze + eye opening
        long nowMs = System.currentTimeMillis();
        float[] gaze = EyeLayerRenderer.updateGaze(animationState, nowMs, 1.0f, 1.0f);
        float[] lid = EyeLayerRenderer.updateEyelids(animationState, nowMs);
        float openAmount = lid[0];
        // lid[0] is the opening fraction; lid[1] above 0.5 counts as asleep.
        boolean sleeping = lid[1] > 0.5f;

        // Pixel eyes: 6 wide × 6 tall each, 3 px gap between, centred in the button
        int eyeW = 6;
        int eyeH = 6;
        int eyeGap = 3;
        int pairW = eyeW * 2 + eyeGap;          // 15 px
        // With integer division, (24 - 15) / 2 = 4 leaves 4 px on the left and 5 px on the right.
        int startX = f_93620_ + (f_93618_ - pairW) / 2;   // ~4 px on each side of a 24 px button
        int centerY = f_93621_ + f_93619_ / 2;            // mid-line

        drawEye(poseStack, startX, centerY, eyeW, eyeH, gaze[0], gaze[1], openAmount, sleeping);
        drawEye(poseStack, startX + eyeW + eyeGap, centerY, eyeW, eyeH, gaze[0], gaze[1], openAmount, sleeping);
    }

    private void drawEye(PoseStack poseStack, int left, int centerY, int eyeW, int eyeH,
                         float gazeX, float gazeY, float openAmount,
                         boolean sleeping) {
        int top    = centerY - eyeH / 2;
        int bottom = centerY + eyeH / 2;
        // The band is never thinner than 1 px, so a closed eye still shows a line; openAmount 0.5
        // gives round(3.0) = 3 px.
        int height = Math.max(1, Math.round(eyeH * openAmount));

        // Shrink the eye toward the chosen anchor (bottom edge when sleeping, centered otherwise)
        int eyeTop    = sleeping ? bottom - height : centerY - height / 2;
        int eyeBottom = eyeTop + height;

        // Whole eye band in base color
        m_93172_(poseStack, left, eyeTop, left + eyeW, eyeBottom, calibration.baseColor);

        // Pupil — only meaningful when the eye is at least slightly open
        if (openAmount <= 0.18f) {
            return;
        }

        int pupilSize = Math.max(1, eyeW / 3);   // 2 px

        // Pupil centre starts at the middle of the visible band
        int bandCenterY = (eyeTop + eyeBottom) / 2;

        // Horizontal room is (6 - 2) / 2 = 2 px; gazeX 1 puts the pupil at left + 4, flush with
        // the right edge.
        int gazeShiftX = Math.round(gazeX * (eyeW - pupilSize) / 2.0f);
        // At full height this is 2 px; a 3 px band gives (3 - 2) / 2 = 0, so the pupil cannot move
        // vertically.
        int gazeRoomY  = Math.max(0, (height - pupilSize) / 2);
        int gazeShiftY = Math.round(gazeY * gazeRoomY);

        int pupilX = left + (eyeW - pupilSize) / 2 + gazeShiftX;
        int pupilY = bandCenterY - pupilSize / 2 + gazeShiftY;

        // Keep the pupil inside the full eye bounds
        pupilY = Math.max(top, Math.min(bottom - pupilSize, pupilY));

        m_93172_(poseStack, pupilX, pupilY, pupilX + pupilSize, pupilY + pupilSize, calibration.pupilColor);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        m_168802_(narrationElementOutput);
    }
}
