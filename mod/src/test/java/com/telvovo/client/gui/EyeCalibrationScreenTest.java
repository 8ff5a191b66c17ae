/*
 * Drives EyeCalibrationScreen through clicks and drags in one launched game without a voice mod.
 * It checks what each control writes to EyeCalibrationStorage and, when in a world, what
 * EyeCalibration.forUuid and ServerEyeCalibrations return. The game and client are shared statics;
 * each test saves a starting calibration and opens the screen, and after each test any joined
 * world is left. Widget positions are computed from the Base button's corner using the layout in
 * the class comment.
 */
package com.telvovo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.eye.ServerEyeCalibrations;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * The eye calibration screen, also as the mods list opens it, with no voice mod. At the
 * stand-in's 427x240 the palette's 16 px swatches sit 22 px apart, 34 px below the target row,
 * and the 59 px picker square starts 10 px right of the four swatch columns; the hue strip is
 * 8 px right of the square.
 */
class EyeCalibrationScreenTest {

    /**
     * Pitch between palette swatch origins in GUI pixels: a 16 px swatch plus a 6 px gap.
     */
    private static final int SWATCH = 22;
    /**
     * Side of the saturation/value square, so offset SQUARE - 1 is its last pixel row or column.
     */
    private static final int SQUARE = 59;

    /**
     * Shared by every test in the class, since the game is launched once in launch().
     */
    private static StandIn game;
    private static Minecraft mc;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch();
        mc = game.client();
    }

    @AfterEach
    void leaveWorld() {
        // Only tests that joined a world leave it, so the next test starts with no level loaded.
        if (mc.level != null) game.leaveWorld();
    }

    @Test
    void swatchRecoloursSavesAndRegistersAndDoneSendsAndReturns() throws Exception {
        UUID me = game.joinWorld().getUUID();
        // Starts from a non-default height and distinct colours so the assertions can tell which
        // field the swatch changed.
        EyeCalibrationStorage.save(EyeCalibration.DEFAULT.withHeight(2.0f).withColors(0xFFFAFAFA, 0xFF4B7BFF, 0xFFE0AC80));
        PauseScreen pause = new PauseScreen(true);
        mc.setScreen(pause);
        // The pause screen's eye button is 24x20 at (width/2 + 104, height/4 + 8), so this click
        // lands 6 px in and 10 px down.
        game.click(pause.width / 2 + 110, pause.height / 4 + 18, 0);
        assertInstanceOf(EyeCalibrationScreen.class, mc.screen);
        // Order on screen: the three target buttons, the two sliders labelled with their current
        // values, then Done and Eyedropper; OnScreen finds widgets by these labels.
        assertEquals(List.of("Base", "Pupil", "Skin", "Eye height: 2.00", "Eye position: -3.00", "Done", "Eyedropper"),
                OnScreen.widgets().stream().map(w -> w.getMessage().getString()).toList());

        // Base is the selected target when the screen opens, so only the base colour changes.
        swatch(0, 1); // the red one
        EyeCalibration expected = EyeCalibration.DEFAULT.withHeight(2.0f).withColors(0xFFFF4B4B, 0xFF4B7BFF, 0xFFE0AC80);
        assertCalibration(expected, EyeCalibrationStorage.load());
        // The UUID lookup already sees the new colour before Done is pressed.
        assertCalibration(expected, EyeCalibration.forUuid(me));
        // The preview's eyes show the new base and the saved pupil.
        BufferedImage png = OnScreen.screenshot(game, "calibration");
        // Both colours must appear somewhere in the 160x160 GUI region at (6, 40).
        assertTrue(OnScreen.shows(png, 0xFFFF4B4B, 6, 40, 160, 160));
        assertTrue(OnScreen.shows(png, 0xFF4B7BFF, 6, 40, 160, 160));

        // With no GL context the eyedropper samples nothing: its click, here on a swatch, changes nothing.
        OnScreen.click(game, "Eyedropper");
        swatch(0, 0);
        assertCalibration(expected, EyeCalibrationStorage.load());

        OnScreen.click(game, "Done");
        // Done returns to the screen that opened the calibration, here the same pause screen
        // instance.
        assertSame(pause, mc.screen);
        // The server-side copy is checked after Done, which sends the calibration.
        assertCalibration(expected, ServerEyeCalibrations.get(me));
    }

    @Test
    void paletteRecoloursOnlyTheSelectedTargetAndItsGapsDoNothing() {
        open();
        OnScreen.click(game, "Pupil");
        swatch(1, 2); // 0xFF4BC4FF
        OnScreen.click(game, "Skin");
        swatch(1, 3); // 0xFF8B5A2B
        AbstractWidget base = OnScreen.widget("Base");
        // x + 18 falls in the 6 px gap between column 0 (x to x + 16) and column 1 (from x + 22);
        // y + 36 is inside the first row.
        game.click(base.getX() + 18, base.getY() + 36, 0); // between the first two swatches
        // y + 32 is 2 px above the first row's top at y + 34, on the frame rather than the swatch.
        game.click(base.getX() + 2, base.getY() + 34 - 2, 0); // on a swatch's frame
        // Base keeps its default, while pupil and skin each hold the swatch picked under their own
        // target.
        assertCalibration(EyeCalibration.DEFAULT.withColors(EyeCalibration.DEFAULT_BASE_COLOR, 0xFF4BC4FF, 0xFF8B5A2B),
                EyeCalibrationStorage.load());
    }

    @Test
    void pickerSquareSetsSaturationAndValueAndTheStripSetsHueByClickOrDrag() {
        open();
        AbstractWidget base = OnScreen.widget("Base");
        // The four columns end at 4 * 22 - 6 = 82 px past Base's left edge, and a 10 px gap
        // follows, so the square starts at x + 92.
        int left = base.getX() + 4 * SWATCH - 6 + 10;
        // The square's top is 6 px below the palette's first row at y + 34, i.e. y + 40.
        int top = base.getY() + 34 + 6;
        game.click(left + SQUARE - 1, top, 0); // full saturation and value at hue 0
        assertEquals(0xFFFF0000, EyeCalibrationStorage.load().baseColor);
        // x + SQUARE + 8 is the strip's left edge and + 6 falls inside it; 29 of its 58 px rows
        // down is hue 180, so full red turns to cyan 0xFF00FFFF.
        game.click(left + SQUARE + 8 + 6, top + (SQUARE - 1) / 2.0, 0); // half way down the hue strip
        assertEquals(0xFF00FFFF, EyeCalibrationStorage.load().baseColor);
        // The drag ends on the right edge half way down, full saturation at half value: 255 * 0.5
        // rounds to 0x80 in green and blue.
        game.drag(left, top, left + SQUARE - 1, top + (SQUARE - 1) / 2.0, 0); // to half value
        assertEquals(0xFF008080, EyeCalibrationStorage.load().baseColor);
        // From the strip's bottom to its top brings hue back to 0 while the half value stays,
        // giving 0xFF800000.
        game.drag(left + SQUARE + 8 + 6, top + SQUARE - 1, left + SQUARE + 8 + 6, top, 0); // up the strip, back to red
        assertEquals(0xFF800000, EyeCalibrationStorage.load().baseColor);
        // The picker recolours only the selected target; the pupil keeps its default.
        assertEquals(EyeCalibration.DEFAULT_PUPIL_COLOR, EyeCalibrationStorage.load().pupilColor);
    }

    @Test
    void slidersMapTheirTrackOntoEyeHeightAndPosition() {
        open();
        AbstractWidget height = OnScreen.widget("Eye height");
        // A click near the track's left end gives the height's minimum, 0.5.
        game.click(height.getX() + 4, height.getY() + 8, 0);
        assertEquals(0.5f, EyeCalibrationStorage.load().eyeHeight);
        // Dragging to the right end gives the maximum, 3.0.
        game.drag(height.getX() + 4, height.getY() + 8, height.getX() + height.getWidth() - 4, height.getY() + 8, 0);
        assertEquals(3.0f, EyeCalibrationStorage.load().eyeHeight);
        AbstractWidget position = OnScreen.widget("Eye position");
        // The middle of the position track sets both eyes to -4.0, and the earlier height of 3.0
        // is kept.
        game.click(position.getX() + position.getWidth() / 2.0, position.getY() + 8, 0);
        EyeCalibration saved = EyeCalibrationStorage.load();
        assertEquals(-4.0f, saved.leftEyeY);
        assertEquals(-4.0f, saved.rightEyeY);
        assertEquals(3.0f, saved.eyeHeight);
        // The slider's label is rewritten with the new value to two decimals.
        assertEquals("Eye position: -4.00", OnScreen.widget("Eye position").getMessage().getString());
    }

    @Test
    void modsListConfigButtonOpensTheCalibrationScreenWhoseDoneReturnsToTheModsList() {
        // An empty anonymous Screen serves as the mods list the factory should return to.
        Screen modsList = new Screen(Component.literal("Mods")) {};
        // The mod registers an IConfigScreenFactory extension, which a mods list's config button
        // calls with itself as parent.
        IConfigScreenFactory factory = game.mod("telvovo").getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        mc.setScreen(factory.createScreen(game.mod("telvovo"), modsList));
        assertInstanceOf(EyeCalibrationScreen.class, mc.screen);
        OnScreen.click(game, "Done");
        assertSame(modsList, mc.screen);
    }

    private static void open() {
        // Resets the saved calibration so each test starts from the defaults.
        EyeCalibrationStorage.save(EyeCalibration.DEFAULT);
        mc.setScreen(new EyeCalibrationScreen(null));
    }

    /** Clicks the palette's swatch in the given column and row. */
    private static void swatch(int col, int row) {
        AbstractWidget base = OnScreen.widget("Base");
        // + 8 is the centre of a 16 px swatch; the palette's first row is 34 px below Base's top.
        game.click(base.getX() + col * SWATCH + 8, base.getY() + 34 + row * SWATCH + 8, 0);
    }

    private static void assertCalibration(EyeCalibration expected, EyeCalibration actual) {
        // Compares colours, height and left eye Y only; the right eye and the mouth fields are not
        // checked here.
        assertEquals(List.of(expected.baseColor, expected.pupilColor, expected.skinPatchColor, expected.eyeHeight, expected.leftEyeY),
                List.of(actual.baseColor, actual.pupilColor, actual.skinPatchColor, actual.eyeHeight, actual.leftEyeY));
    }
}
