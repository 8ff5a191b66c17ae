/*
 * Checks the parts that appear with a voice mod installed, here the voicechat id. The title screen
 * gets a MouthEditorButton below the eye button that opens MouthEditorScreen, and
 * EyeCalibrationScreen gains a Mouth target and mouth sliders. Both tests share one launched game.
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
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** With a voice mod installed: the mouth button and the calibration screen's mouth parts. */
class VoiceMenuTest {

    private static StandIn game;
    private static Minecraft mc;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch("voicechat");
        mc = game.client();
    }

    @Test
    void titleGetsTheMouthButtonBelowTheEyeButtonAndItOpensTheMouthEditor() throws Exception {
        // With no world loaded, clearing the screen brings up the title screen.
        mc.setScreen(null);
        Screen title = mc.screen;
        int x = title.width / 2 + 104;
        // The eye button's corner on the title screen; the mouth button is the same size, 24 px
        // lower.
        int y = title.height / 4 + 32;
        AbstractWidget mouth = OnScreen.widgets().stream().filter(w -> w instanceof MouthEditorButton).findFirst().orElseThrow();
        assertEquals(List.of(x, y + 24, 24, 20), List.of(mouth.getX(), mouth.getY(), mouth.getWidth(), mouth.getHeight()));
        BufferedImage png = OnScreen.screenshot(game, "title-voice");
        // The mouth icon: its lip colour and its teeth.
        assertTrue(OnScreen.shows(png, 0xFF661F1F, x, y + 24, 24, 20));
        // The search area is the mouth button's 24x20 rectangle.
        assertTrue(OnScreen.shows(png, 0xFFF5F5F5, x, y + 24, 24, 20));

        // (x + 12, y + 34) is the mouth button's centre: 12 px in, and 10 px below its top at y +
        // 24.
        game.click(x + 12, y + 34, 0);
        assertInstanceOf(MouthEditorScreen.class, mc.screen);
        OnScreen.click(game, "Done");
        assertSame(title, mc.screen);
    }

    @Test
    void calibrationScreenPaintsTheMouthAndItsSlidersSetMouthPositionAndSize() {
        // Starts from the default calibration so the base colour can be checked as untouched.
        EyeCalibrationStorage.save(EyeCalibration.DEFAULT);
        mc.setScreen(new EyeCalibrationScreen(null));
        AbstractWidget base = OnScreen.widget("Base");
        // Selecting Mouth makes the palette recolour the mouth instead of the base.
        OnScreen.click(game, "Mouth");
        // The first swatch (white) sits at the palette's top left, 34 px below the target row.
        game.click(base.getX() + 2, base.getY() + 36, 0);
        AbstractWidget position = OnScreen.widget("Mouth position");
        // The left end of the Mouth position track gives its minimum, -5.0.
        game.click(position.getX() + 4, position.getY() + 8, 0);
        AbstractWidget size = OnScreen.widget("Mouth size");
        // The right end of the Mouth size track gives its maximum, 2.0.
        game.click(size.getX() + size.getWidth() - 4, size.getY() + 8, 0);

        EyeCalibration saved = EyeCalibrationStorage.load();
        assertEquals(0xFFFFFFFF, saved.mouthColor);
        // The base keeps its default, showing the swatch went to the mouth only.
        assertEquals(EyeCalibration.DEFAULT.baseColor, saved.baseColor);
        assertEquals(-5.0f, saved.mouthY);
        assertEquals(2.0f, saved.mouthScale);
    }
}
