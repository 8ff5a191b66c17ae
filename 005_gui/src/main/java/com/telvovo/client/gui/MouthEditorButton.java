/*
 * A button widget that runs a caller-supplied callback when pressed and paints itself as a framed
 * box holding a small mouth icon. Every shape is recomputed each frame from the widget's position
 * and size, and the hover state switches both the background and border colors.
 */
package com.telvovo.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MouthEditorButton extends AbstractButton {
    private final Runnable onPress;

    public MouthEditorButton(int x, int y, int width, int height, Runnable onPress) {
        super(x, y, width, height, Component.m_237115_("telvovo.button.mouth"));
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        this.onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Soft button background
        int bgColor = this.m_198029_() ? 0xFF3A4A5E : 0xFF2D3A4A;
        int borderColor = this.m_198029_() ? 0xFFFFFFFF : 0xFF808080;
        
        g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + this.f_93618_ + 1, m_252907_() + this.f_93619_ + 1, borderColor);
        // Overdraws the larger border rectangle, leaving a one-pixel frame.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + this.f_93618_, m_252907_() + this.f_93619_, bgColor);

        int cx = m_252754_() + this.f_93618_ / 2;
        int cy = m_252907_() + this.f_93619_ / 2;
        
        // Draw a simple mouth shape to indicate the Mouth Editor
        int w = Math.max(8, this.f_93618_ - 10);
        // The mouth takes a third of the button height, at least 3 pixels; a 20-pixel-high button
        // gives 6.
        int h = Math.max(3, this.f_93619_ / 3);
        
        // The dark red mouth shape
        int mx = cx - w / 2;
        int my = cy - h / 2;
        g.m_280509_(mx, my, mx + w, my + h, 0xFF661F1F);
        
        // The white teeth
        int teethH = Math.max(1, h / 3);
        // Teeth fill the top third of the mouth, inset one pixel per side; with a 6-pixel mouth
        // that is 2 pixels.
        g.m_280509_(mx + 1, my, mx + w - 1, my + teethH, 0xFFF5F5F5);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        this.m_168802_(narrationElementOutput);
    }
}
