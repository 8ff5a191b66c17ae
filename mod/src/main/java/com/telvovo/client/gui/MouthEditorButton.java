/*
 * A Minecraft GUI button that runs the supplied callback when pressed, draws a bordered box
 * holding a red mouth with a white teeth strip, and lightens when hovered or focused.
 */
package com.telvovo.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MouthEditorButton extends AbstractButton {
	private final Runnable onPress;

	public MouthEditorButton(int x, int y, int width, int height, Runnable onPress) {
		super(x, y, width, height, Component.translatable("telvovo.button.mouth"));
		this.onPress = onPress;
	}

	@Override
	public void onPress() {
		onPress.run();
	}

	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		int bg = isHoveredOrFocused() ? 0xFF3A4A5E : 0xFF2D3A4A;
		int border = isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF808080;
		// The border fill is one pixel larger on each side, and the background drawn over it
		// leaves a one-pixel outline.
		guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, border);
		guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, bg);

		int centerX = getX() + width / 2;
		int centerY = getY() + height / 2;
		// The mouth scales with the button but has minimum sizes. For example, a 20x20 button
		// gives a 10x6 mouth with 2-pixel teeth.
		int mouthW = Math.max(8, width - 10);
		int mouthH = Math.max(3, height / 3);
		int left = centerX - mouthW / 2;
		int top = centerY - mouthH / 2;
		guiGraphics.fill(left, top, left + mouthW, top + mouthH, 0xFF661F1F);
		int teethH = Math.max(1, mouthH / 3);
		// The teeth are inset one pixel on each side along the mouth's top edge.
		guiGraphics.fill(left + 1, top, left + mouthW - 1, top + teethH, 0xFFF5F5F5);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
		this.defaultButtonNarrationText(narrationElementOutput);
	}
}
