/*
 * Drives MouthEditorScreen with Plasmo Voice installed, painting an 8x5 grid by clicking cells and
 * palette swatches. Results are read back from screenshots, MouthDesignStorage, MouthDesignStore
 * and ServerMouthDesigns, plus the sync packets sent to another player. The tests share one
 * launched game; each saves a starting design and opens the editor, and any joined world is left
 * after each test. Cell and swatch centres come from the fixed layout in the class comment, and a
 * cell's colour is read by comparing its pixel with a face pixel above the grid.
 */
package com.telvovo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.mouth.ServerMouthDesigns;
import com.telvovo.network.MouthSyncPayload;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * The mouth editor, with Plasmo Voice as the voice mod. At the stand-in's 427x240 the face's
 * cells are 22 px with the editable 8x5 grid's top left at (61, 106), and the palette's 24 px
 * swatches sit 30 px apart from (249, 40).
 */
class MouthEditorScreenTest {

    private static final int RED = 0xFFFF4B4B;
    private static final int BLUE = 0xFF4BC4FF;
    /**
     * The colour a left click paints before any swatch has been picked.
     */
    private static final int DEFAULT = 0xFF661F1F;

    private static StandIn game;
    private static Minecraft mc;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch("plasmovoice");
        mc = game.client();
    }

    @AfterEach
    void leaveWorld() {
        if (mc.level != null) game.leaveWorld();
    }

    @Test
    void paintedDesignIsSavedAppliedAndSentOnlyWhenChanged() throws Exception {
        MouthDesignStorage.save(MouthDesign.EMPTY);
        UUID me = game.joinWorld().getUUID();
        ServerPlayer alex = game.addPlayer("Alex");
        PauseScreen pause = new PauseScreen(true);
        mc.setScreen(pause);
        // The mouth button sits 24 px below the pause screen's eye button at height/4 + 8, so + 34
        // lands 10 px into it.
        game.click(pause.width / 2 + 110, pause.height / 4 + 8 + 34, 0);
        assertInstanceOf(MouthEditorScreen.class, mc.screen);
        swatch(0, 1);
        cell(2, 1, 0);
        cell(3, 1, 0);
        OnScreen.click(game, "Done");

        // The expected result: cells (2,1) and (3,1) painted red on an empty design.
        MouthDesign painted = MouthDesign.EMPTY.withCell(2, 1, RED).withCell(3, 1, RED);
        assertSame(pause, mc.screen);
        assertTrue(painted.equalsDesign(MouthDesignStorage.load()));
        assertTrue(painted.equalsDesign(MouthDesignStore.get(me)));
        assertTrue(painted.equalsDesign(ServerMouthDesigns.get(me)));
        // A second player receives exactly one MouthSyncPayload for the change.
        assertEquals(1, syncsTo(alex));

        // Opened again, it shows the stored design; Done with no change sends nothing.
        game.click(pause.width / 2 + 110, pause.height / 4 + 8 + 34, 0);
        // colour reads the screenshot, so this checks what the reopened editor draws, not only
        // what was stored.
        assertEquals(RED, colour(2, 1));
        OnScreen.click(game, "Done");
        // The count stays at 1, because Done with no change sends nothing.
        assertEquals(1, syncsTo(alex));
    }

    @Test
    void leftClickAndDragPaintRightClickAndDragEraseAndClearEmpties() throws Exception {
        open(MouthDesign.EMPTY);
        // No swatch has been picked yet, so this paints DEFAULT.
        cell(0, 0, 0);
        // The drag paints its start and end cells, (1,0) and (5,4); with (0,0), (7,4) and (6,4)
        // that makes the 5/40 below.
        game.drag(cellX(1), cellY(0), cellX(5), cellY(4), 0);
        swatch(1, 2);
        cell(7, 4, 2); // the middle button paints too
        cell(6, 4, 0);
        game.click(cellX(0), cellY(0) - 22, 0); // a face row above the grid
        assertEquals(DEFAULT, colour(0, 0));
        assertEquals(DEFAULT, colour(5, 4));
        assertEquals(BLUE, colour(7, 4));
        // (0,1) lies between the drag's ends but was not painted.
        assertEquals(0, colour(0, 1));
        // The painted-cell count out of 40 cells, read from the text drawn on screen.
        assertTrue(shown("5/40"));

        // The right button erases a cell.
        cell(0, 0, 1);
        // A right drag erases its start and end, (7,4) and (6,4), leaving (1,0) and (5,4) for
        // 2/40.
        game.drag(cellX(7), cellY(4), cellX(6), cellY(4), 1);
        assertEquals(0, colour(0, 0));
        assertEquals(0, colour(6, 4));
        assertEquals(0, colour(7, 4));
        assertTrue(shown("2/40"));

        OnScreen.click(game, "Clear");
        assertTrue(shown("0/40"));
        OnScreen.click(game, "Done");
        // Clear then Done saves a design with no painted cells.
        assertTrue(MouthDesignStorage.load().isEmpty());
    }

    @Test
    void eyedropperTakesASwatchThenAPaintedCellAndKeepsTheColourWhereItFindsNothing() throws Exception {
        open(MouthDesign.EMPTY.withCell(4, 0, BLUE));
        OnScreen.click(game, "Eyedropper");
        // With the eyedropper on, clicking a swatch takes its colour, red, which the next left
        // click paints.
        swatch(0, 1);
        cell(0, 0, 0);
        assertEquals(RED, colour(0, 0));
        OnScreen.click(game, "Eyedropper");
        // Takes blue from the painted cell (4,0), and the next click paints it onto (1,0).
        cell(4, 0, 0);
        cell(1, 0, 0);
        assertEquals(BLUE, colour(1, 0));
        // A blank cell, then a point off the face: no GL context, so the screen gives no colour.
        OnScreen.click(game, "Eyedropper");
        cell(2, 0, 0);
        // The sampling click leaves (2,0) unpainted.
        assertEquals(0, colour(2, 0));
        OnScreen.click(game, "Eyedropper");
        game.click(5, 5, 0);
        cell(3, 0, 0);
        // Blue, the colour held before the eyedropper found nothing, is still the one painted.
        assertEquals(BLUE, colour(3, 0));
    }

    @Test
    void editorOpensWithTheStoredDesignElseTheSavedOne() throws Exception {
        MouthDesignStorage.save(MouthDesign.EMPTY.withCell(0, 0, RED));
        // With no world loaded the editor opens on the saved design.
        mc.setScreen(new MouthEditorScreen(null));
        assertEquals(RED, colour(0, 0));
        UUID me = game.joinWorld().getUUID();
        // In a world, the store's design for this player wins over the saved one, so (0,0) is
        // blank and (1,0) is blue.
        MouthDesignStore.applyRemote(me, MouthDesign.EMPTY.withCell(1, 0, BLUE));
        mc.setScreen(new MouthEditorScreen(null));
        assertEquals(0, colour(0, 0));
        assertEquals(BLUE, colour(1, 0));
    }

    private static void open(MouthDesign saved) {
        MouthDesignStorage.save(saved);
        mc.setScreen(new MouthEditorScreen(null));
    }

    private static int cellX(int col) {
        // Centre of a 22 px cell: grid origin x = 61 plus half a cell, 11; cellY does the same
        // from y = 106.
        return 61 + col * 22 + 11;
    }

    private static int cellY(int row) {
        return 106 + row * 22 + 11;
    }

    private static void cell(int col, int row, int button) {
        game.click(cellX(col), cellY(row), button);
    }

    private static void swatch(int col, int row) {
        // Swatches are 24 px at a 30 px pitch from (249, 40), so + 12 hits a swatch's centre.
        game.click(249 + col * 30 + 12, 40 + row * 30 + 12, 0);
    }

    /** The colour the editor shows painted on a grid cell, 0 when the cell shows the face. */
    private static int colour(int col, int row) throws Exception {
        BufferedImage png = OnScreen.screenshot(game, "mouth-editor");
        // The screenshot is at GUI scale 2, so GUI coordinates are doubled; the face pixel one
        // cell above (0,0) is the unpainted reference.
        int face = png.getRGB(cellX(0) * 2, (cellY(0) - 22) * 2); // a face row above the grid
        int shown = png.getRGB(cellX(col) * 2, cellY(row) * 2);
        // A cell that matches the face is reported as 0, meaning unpainted.
        return shown == face ? 0 : shown;
    }

    private static boolean shown(String text) throws Exception {
        // Checks the text drawn on screen, not the pixels.
        return game.screenshot(Path.of("target/screens/mouth-editor.png")).texts().contains(text);
    }

    private static long syncsTo(ServerPlayer player) {
        // Counts the MouthSyncPayload packets the server has sent on this player's connection.
        return player.connection.sent().stream().filter(p -> p instanceof MouthSyncPayload).count();
    }
}
