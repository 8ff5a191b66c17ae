// Stand-in for Minecraft 1.21.1's AbstractSliderButton: a click or drag sets value (0..1) from
// the mouse's x across the track, as the game does.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, (mouseX - (getX() + 4)) / (width - 8)));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills stand in for the game's slider sprites: a black track and a light grey
        // 8-pixel handle placed at value times (width - 8).
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int handle = getX() + (int) (value * (width - 8));
        guiGraphics.fill(handle, getY(), handle + 8, getY() + height, 0xFFC0C0C0);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, 0xFFFFFF);
    }

    /**
     * Empty here, unlike the game, which narrates the slider's label and usage.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {}
}
