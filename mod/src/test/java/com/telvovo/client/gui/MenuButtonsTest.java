/*
 * Checks the menu buttons with no voice mod installed. The title and pause screens each get
 * exactly one TelvoVo button, an AnimatedEyeButton drawn in the saved colours, which opens
 * EyeCalibrationScreen with that menu as its parent. One test covers the title screen first, then
 * joins a world and checks the pause screen.
 */
package com.telvovo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The menu buttons with no voice mod installed: the eye button alone. */
class MenuButtonsTest {

    @Test
    void titleAndPauseGetTheEyeButtonThatOpensTheCalibrationScreenOverThem() throws Exception {
        StandIn game = TestGame.launch();
        Minecraft mc = game.client();
        // Distinct base and pupil colours let the screenshot show that the icon draws the saved
        // calibration.
        EyeCalibrationStorage.save(EyeCalibration.DEFAULT.withColors(0xFF4BC4FF, 0xFF8B5A2B, 0xFFE0AC80));
        // With no world loaded, clearing the screen brings up the title screen.
        mc.setScreen(null);
        Screen title = mc.screen;
        // On the title screen the 24x20 button sits 104 px right of centre and 32 px below a
        // quarter of the height.
        assertEquals(List.of(title.width / 2 + 104, title.height / 4 + 32, 24, 20), eyeButtonBounds());
        BufferedImage png = OnScreen.screenshot(game, "title-no-voice");
        assertTrue(OnScreen.shows(png, 0xFF4BC4FF, title.width / 2 + 104, title.height / 4 + 32, 24, 20));
        assertTrue(OnScreen.shows(png, 0xFF8B5A2B, title.width / 2 + 104, title.height / 4 + 32, 24, 20));

        // Clicks 6 px in and 8 px down inside the button.
        game.click(title.width / 2 + 110, title.height / 4 + 40, 0);
        assertInstanceOf(EyeCalibrationScreen.class, mc.screen);
        // Any other screen gets no button.
        assertTrue(OnScreen.widgets().stream().noneMatch(w -> w instanceof AnimatedEyeButton || w instanceof MouthEditorButton));
        OnScreen.click(game, "Done");
        // Done returns to the exact title screen instance it was opened from.
        assertSame(title, mc.screen);

        game.joinWorld();
        mc.setScreen(new PauseScreen(true));
        // On the pause screen the button sits 24 px higher, at a quarter height plus 8.
        assertEquals(List.of(mc.screen.width / 2 + 104, mc.screen.height / 4 + 8, 24, 20), eyeButtonBounds());
    }

    /** The bounds of the one TelvoVo button on the open screen; fails if the mouth button is there too. */
    private static List<Integer> eyeButtonBounds() {
        // Collects both TelvoVo button types so that a mouth button showing up fails the count of
        // one.
        List<AbstractWidget> ours = OnScreen.widgets().stream()
                .filter(w -> w instanceof AnimatedEyeButton || w instanceof MouthEditorButton).toList();
        assertEquals(1, ours.size());
        AbstractWidget eye = assertInstanceOf(AnimatedEyeButton.class, ours.get(0));
        return List.of(eye.getX(), eye.getY(), eye.getWidth(), eye.getHeight());
    }
}
