package com.telvovo.client.gui;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import standin.StandIn;

/** What a player does with the open screen: find a widget by its label, click it, look at it. */
final class OnScreen {

    private OnScreen() {}

    /** The widget whose label is text, or a slider whose label is "text: value". */
    static AbstractWidget widget(String text) {
        return widgets().stream()
                .filter(w -> w.getMessage().getString().equals(text) || w.getMessage().getString().startsWith(text + ":"))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + text));
    }

    static List<AbstractWidget> widgets() {
        return Minecraft.getInstance().screen.children().stream().map(AbstractWidget.class::cast).toList();
    }

    static void click(StandIn game, String text) {
        AbstractWidget w = widget(text);
        game.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** Saves the open screen as target/screens/name.png and returns the picture. */
    static BufferedImage screenshot(StandIn game, String name) throws Exception {
        return game.screenshot(Path.of("target/screens", name + ".png")).image();
    }

    /** Whether the picture shows color anywhere in the GUI rectangle (x, y, w, h); the PNG is at GUI scale 2. */
    static boolean shows(BufferedImage png, int color, int x, int y, int w, int h) {
        for (int px = x * 2; px < (x + w) * 2; px++) {
            for (int py = y * 2; py < (y + h) * 2; py++) {
                if (png.getRGB(px, py) == color) return true;
            }
        }
        return false;
    }
}
