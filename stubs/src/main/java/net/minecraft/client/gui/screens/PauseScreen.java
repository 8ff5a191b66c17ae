// Stand-in for Minecraft 1.21.1's PauseScreen: "Back to Game" closes it; the other vanilla buttons
// are drawn only.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> minecraft.setScreen(null)).bounds(width / 2 - 102, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> {}).bounds(width / 2 - 102, y + 96, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), b -> {}).bounds(width / 2 - 102, y + 120, 204, 20).build());
    }
}
