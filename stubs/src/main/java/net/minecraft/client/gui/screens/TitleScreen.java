// Stand-in for Minecraft 1.21.1's TitleScreen: the title and the vanilla button column (their
// actions are not part of the stand-in).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Buttons here do nothing when pressed, and a gradient with a text title replaces Minecraft's
 * panorama and logo; Minecraft's buttons open screens or quit.
 */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> {}).bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Multiplayer"), b -> {}).bounds(width / 2 - 100, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Mods"), b -> {}).bounds(width / 2 - 100, y + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> {}).bounds(width / 2 - 100, y + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), b -> {}).bounds(width / 2 + 2, y + 84, 98, 20).build());
    }

    @Override
    protected void renderBackground(GuiGraphics guiGraphics) {
        guiGraphics.fillGradient(0, 0, width, height, 0xFF3B6FB6, 0xFF7FB0E0);
        guiGraphics.fill(0, height * 3 / 4, width, height, 0xFF5B8C3A);
        guiGraphics.drawCenteredString(font, Component.literal("MINECRAFT"), width / 2, 30, 0xFFFFFF);
    }
}
