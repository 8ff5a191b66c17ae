/*
 * Small button that draws two animated eyes, reusing EyeLayerRenderer's gaze and eyelid updates,
 * coloured with the saved eye calibration. The constructor loads the calibration once, and
 * refreshCalibration reloads it after it changes on disk. Each frame draws a border and
 * background, advances the shared animation state with the current time, centres two eyes and
 * draws them through drawEye.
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

public class AnimatedEyeButton extends AbstractButton {

    private final Runnable onPress;
    private final EyeAnimationState animationState;
    /**
     * Not final, so refreshCalibration can swap in newly saved colours.
     */
    private EyeCalibration calibration;

    public AnimatedEyeButton(int x, int y, int width, int height, Runnable onPress) {
        super(x, y, width, height, Component.literal("TelvoVo"));
        this.onPress = onPress;
        // Seeds the animation timing with the creation time.
        this.animationState = new EyeAnimationState(System.currentTimeMillis());
        this.calibration = EyeCalibrationStorage.load();
    }

    @Override
    public void onPress() {
        onPress.run();
    }

    public void refreshCalibration() {
        this.calibration = EyeCalibrationStorage.load();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int bgColor = this.isHoveredOrFocused() ? 0xFF3A4A5E : 0xFF2D3A4A;
        int borderColor = this.isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF808080;

        // The border is filled one pixel outside the widget bounds, then the background is painted
        // over its interior.
        guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, borderColor);
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, bgColor);

        long now = System.currentTimeMillis();
        float[] gaze = EyeLayerRenderer.updateGaze(animationState, now, 1.0f, 1.0f);
        float[] lids = EyeLayerRenderer.updateEyelids(animationState, now);
        float lidOpenness = lids[0];
        // The second lid value chooses the blink direction: above 0.5 the lid closes from the top.
        boolean closeFromTop = lids[1] > 0.5f;

        int eyeWidth = 6;
        int eyeHeight = 6;
        int eyeGap = 3;
        int totalEyeWidth = eyeWidth * 2 + eyeGap;
        // Two 6-pixel eyes with a 3-pixel gap span 15 pixels; in a 24-wide button the left eye
        // starts at x + 4.
        int centerX = getX() + (width - totalEyeWidth) / 2;
        int centerY = getY() + height / 2;

        drawEye(guiGraphics, centerX, centerY, eyeWidth, eyeHeight, gaze[0], gaze[1], lidOpenness, closeFromTop);
        drawEye(guiGraphics, centerX + eyeWidth + eyeGap, centerY, eyeWidth, eyeHeight, gaze[0], gaze[1], lidOpenness, closeFromTop);
    }

    private void drawEye(GuiGraphics guiGraphics, int eyeX, int centerY, int eyeWidth, int eyeHeight, float gazeX, float gazeY, float openness, boolean closeFromTop) {
        int restTop = centerY - eyeHeight / 2;
        int restBottom = centerY + eyeHeight / 2;
        // At least one pixel stays visible; openness 0.5 gives round(3.0) = 3 rows.
        int visibleHeight = Math.max(1, Math.round(eyeHeight * openness));
        // Closing from the top keeps the bottom edge fixed and lowers the top; otherwise the eye
        // shrinks evenly about its centre.
        int top = closeFromTop ? (restBottom - visibleHeight) : (centerY - visibleHeight / 2);
        int bottom = top + visibleHeight;

        guiGraphics.fill(eyeX, top, eyeX + eyeWidth, bottom, calibration.baseColor);

        // The pupil is skipped when the eye is nearly shut; for a 6-pixel eye this is only one row
        // (6 × 0.18 rounds to 1).
        if (openness <= 0.18f) return;

        int pupilSize = Math.max(1, eyeWidth / 3);
        int pupilCenterY = (top + bottom) / 2;
        // With a 6-wide eye the pupil is 2 pixels and may move 2 pixels either way, so a gazeX of
        // 1.0 shifts it fully right.
        float maxGazeOffsetX = (eyeWidth - pupilSize) / 2.0f;
        int gazeOffsetX = Math.round(gazeX * maxGazeOffsetX);
        // Vertical travel shrinks with the visible height; a fully open 6-row eye allows (6 - 2) /
        // 2 = 2 pixels.
        int maxGazeOffsetY = Math.max(0, (visibleHeight - pupilSize) / 2);
        int gazeOffsetY = Math.round(gazeY * maxGazeOffsetY);

        int pupilX = eyeX + (eyeWidth - pupilSize) / 2 + gazeOffsetX;
        int pupilY = pupilCenterY - pupilSize / 2 + gazeOffsetY;
        // Keeps the pupil inside the eye's resting box even when the lid has moved the visible
        // area.
        pupilY = Math.max(restTop, Math.min(restBottom - pupilSize, pupilY));
        guiGraphics.fill(pupilX, pupilY, pupilX + pupilSize, pupilY + pupilSize, calibration.pupilColor);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
