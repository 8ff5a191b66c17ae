/*
 * Lays out an 8-column face preview, a four-wide palette and eyedropper, Clear and Done buttons
 * from field_22789 and field_22790. Presses and drags are resolved in a fixed order: an armed
 * eyedropper takes the next press, then palette swatches, then the 8x5 paint grid, then the
 * superclass. Each edit reassigns design to the value withCell or withoutCell returns. The layout
 * fields are written only in method_25426, and drawing and every hit test read them. Closing
 * compares design with the one loaded at construction to decide whether a network update is sent.
 */
package com.telvovo.client.gui;

import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.net.MouthClientNet;
import com.telvovo.mouth.MouthDesign;
import com.mojang.authlib.GameProfile;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_8685;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Paints a mouth design onto the lower five rows of an 8x8 preview of the player's own face.
 * On Done the design is saved locally and sent to the server when it changed.
 */
public class MouthEditorScreen extends class_437 {
    /**
     * Sixteen swatches, laid out row-major four per row by both renderPalette and the hit tests,
     * which must use the same arithmetic.
     */
    private static final int[] PALETTE_COLORS = {
        0xFFFFFFFF, 0xFF000000, 0xFF9A9A9A, 0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D,
        0xFFFFE55C, 0xFF7CD86B, 0xFF3DDC97, 0xFF4BC4FF, 0xFF4B7BFF, 0xFF9B5CFF,
        0xFFFF5CD3, 0xFF8B5A2B, 0xFF661F1F, 0xFF19191E
    };

    private final class_437 parent;
    private final UUID playerId;
    /**
     * Snapshot of the design at construction; method_25419 sends an update only when the edited
     * design no longer matches it.
     */
    private final MouthDesign original;

    private MouthDesign design;
    /**
     * Starts equal to one palette entry, so a swatch is highlighted from the first frame; a colour
     * picked from the screen may match no swatch and then none is highlighted.
     */
    private int selectedColor = 0xFF661F1F;
    private boolean eyedropperActive;
    /** Set by the press the eyedropper took until its release, so that press can't paint. */
    private boolean samplingPress;

    private class_2960 skinTexture;

    private int faceX;
    private int faceY;
    private int cell;
    private int paletteLeft;
    private int paletteTop;
    private int swatchSize;
    private int swatchGap;
    private int swatchesPerRow;
    private int panelWidth;

    public MouthEditorScreen(class_437 parent) {
        super(class_2561.method_43471("telvovo.mouth.title"));
        this.parent = parent;

        class_310 mc = class_310.method_1551();
        this.playerId = mc.field_1724 != null ? mc.field_1724.method_5667() : null;
        // Without a player there is no id, so EMPTY is used and the check below falls through to
        // the locally stored design; an empty design in the store falls back the same way.
        MouthDesign initial = playerId != null ? MouthDesignStore.get(playerId) : MouthDesign.EMPTY;
        if (initial.isEmpty()) {
            initial = MouthDesignStorage.load();
        }
        this.original = initial;
        this.design = initial;
    }

    @Override
    protected void method_25426() {
        class_310 mc = this.field_22787;
        GameProfile profile = mc.method_53462();
        if (profile != null) {
            class_8685 skin = mc.method_1582().method_52862(profile);
            this.skinTexture = skin.comp_1626();
        }

        int margin = 12;
        this.panelWidth = 116;
        // Width left after the panel and three margins (left, between, right); e.g. a width of 480
        // gives 480-116-36=328, and a height of 270 gives 210.
        int availWidth = this.field_22789 - this.panelWidth - margin * 3;
        int availHeight = this.field_22790 - 60;
        // Cell size is the smaller fit of eight cells, clamped to 12..40; with 328 and 210 that is
        // min(41, 26)=26, so the face is 208 pixels square.
        this.cell = Math.max(12, Math.min(40, Math.min(availWidth / 8, availHeight / 8)));
        int faceSize = this.cell * 8;

        // Centres the face in the free width: 12+(328-208)/2=72; faceY is max(40, 31)=40 in the
        // same example, keeping the face below the title.
        this.faceX = margin + Math.max(0, (availWidth - faceSize) / 2);
        this.faceY = Math.max(40, (this.field_22790 - faceSize) / 2);

        int panelLeft = faceX + faceSize + margin;
        // When the face is wide, the panel is pulled back inside the right margin, which can make
        // it overlap the face.
        if (panelLeft + panelWidth > this.field_22789 - margin) {
            panelLeft = this.field_22789 - margin - panelWidth;
        }

        this.swatchesPerRow = 4;
        this.swatchGap = 6;
        // (116-18)/4 = 24 pixels per swatch, never below 12.
        this.swatchSize = Math.max(12, (panelWidth - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow);
        this.paletteLeft = panelLeft;
        this.paletteTop = faceY;

        // Ceiling division: (16+3)/4 = 4 rows, and 4*30-6 = 114 pixels tall because the last row
        // has no trailing gap.
        int paletteRows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int paletteHeight = paletteRows * (swatchSize + swatchGap) - swatchGap;

        int eyedropperY = paletteTop + paletteHeight + 12;
        // The button only arms the eyedropper; the sampling itself happens on the next press in
        // method_25402.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("telvovo.button.eyedropper"),
            b -> this.eyedropperActive = true
        ).method_46434(panelLeft, eyedropperY, panelWidth, 20).method_46431());

        int actionY = eyedropperY + 26;
        int halfWidth = (panelWidth - 6) / 2;
        // Clearing leaves original untouched, so Done still sends the empty design when the screen
        // opened with a non-empty one.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("telvovo.mouth.clear"),
            b -> this.design = MouthDesign.EMPTY
        ).method_46434(panelLeft, actionY, halfWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("telvovo.button.done"),
            b -> this.method_25419()
        ).method_46434(panelLeft + halfWidth + 6, actionY, panelWidth - halfWidth - 6, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.method_27534(this.field_22793, this.field_22785,
            this.field_22789 / 2, 12, 0xFFFFFF);

        renderFace(guiGraphics, mouseX, mouseY);
        renderPalette(guiGraphics);

        // 40 is the grid capacity, 8 columns by 5 rows.
        guiGraphics.method_27535(this.field_22793,
            class_2561.method_43469("telvovo.mouth.counter", design.count(), 40),
            paletteLeft, faceY - 12, 0xAAAAAA);

        guiGraphics.method_27535(this.field_22793,
            class_2561.method_43471("telvovo.mouth.hint"),
            faceX, faceY + cell * 8 + 6, 0xAAAAAA);

        if (eyedropperActive) {
            guiGraphics.method_27535(this.field_22793,
                class_2561.method_43471("telvovo.eyedropper.hint"),
                mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    private void renderFace(class_332 guiGraphics, int mouseX, int mouseY) {
        int faceSize = cell * 8;
        // A frame one pixel larger on each side, drawn first so the skin and grid paint over it.
        guiGraphics.method_25294(faceX - 1, faceY - 1, faceX + faceSize + 1, faceY + faceSize + 1, 0xFF101216);
        if (skinTexture != null) {
            // Face layer, then the hat overlay on top
            guiGraphics.method_25293(skinTexture,
                faceX, faceY, faceSize, faceSize, 8f, 8f, 8, 8, 64, 64);
            guiGraphics.method_25293(skinTexture,
                faceX, faceY, faceSize, faceSize, 40f, 8f, 8, 8, 64, 64);
        }

        // The paintable region covers the lower five rows of the face
        int regionTop = faceY + 3 * cell;
        int regionHeight = 5 * cell;

        // Painted colour 0 is treated as an unpainted cell, so the skin shows through; every cell
        // still gets a grid border.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 8; col++) {
                int x = faceX + col * cell;
                int y = regionTop + row * cell;
                int painted = design.colorAt(col, row);
                if (painted != 0) {
                    guiGraphics.method_25294(x, y, x + cell, y + cell, painted);
                }
                // Half-open bounds, so a pointer on a shared edge highlights only one cell.
                boolean hover = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
                drawBorder(guiGraphics, x, y, cell, cell, hover ? 0xFFFFFFFF : 0x33FFFFFF);
            }
        }
        drawBorder(guiGraphics, faceX, regionTop, faceSize, regionHeight, 0xFFB0B0B0);
    }

    private void renderPalette(class_332 guiGraphics) {
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            // Outer square 2 pixels larger, white only for the swatch whose value equals
            // selectedColor.
            guiGraphics.method_25294(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                PALETTE_COLORS[i] == selectedColor ? 0xFFFFFFFF : 0xFF555555);
            guiGraphics.method_25294(x, y, x + swatchSize, y + swatchSize, PALETTE_COLORS[i]);
        }
    }

    /**
     * Four one-pixel strips drawn inside x..x+w and y..y+h, so a border never extends past the
     * rectangle it frames.
     */
    private void drawBorder(class_332 guiGraphics, int x, int y, int w, int h, int color) {
        guiGraphics.method_25294(x, y, x + w, y + 1, color);
        guiGraphics.method_25294(x, y + h - 1, x + w, y + h, color);
        guiGraphics.method_25294(x, y, x + 1, y + h, color);
        guiGraphics.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any press while armed is consumed here before buttons or the grid see it, and
        // samplingPress keeps the following drag from painting until method_25406 clears it.
        if (eyedropperActive) {
            eyedropperActive = false;
            samplingPress = true;
            int picked = pickColor(mouseX, mouseY);
            // Zero means nothing could be picked, so the previous colour stays selected.
            if (picked != 0) {
                selectedColor = picked;
            }
            return true;
        }
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            if (mouseX >= x && mouseX < x + swatchSize && mouseY >= y && mouseY < y + swatchSize) {
                selectedColor = PALETTE_COLORS[i];
                return true;
            }
        }
        // Falls through to the superclass only when the press missed the palette and the grid,
        // which is how the buttons get their presses.
        if (paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Drags repaint every cell the pointer crosses with the button that is held, so right-drag
     * erases a stroke.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging does not paint while the eyedropper is armed or its press is held.
        if (!eyedropperActive && !samplingPress && paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Clears the flag on any release, ending the eyedropper's hold on dragging.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        samplingPress = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    /** Right button erases a cell, any other button paints it with the selected color. */
    private boolean paintAt(double mouseX, double mouseY, int button) {
        int regionTop = faceY + 3 * cell;
        // Math.floor rather than a cast keeps points just left of or above the grid at -1;
        // truncation would turn -5/26 into 0 and paint column 0.
        int col = (int) Math.floor((mouseX - faceX) / cell);
        int row = (int) Math.floor((mouseY - regionTop) / cell);
        if (col >= 0 && col < 8 && row >= 0 && row < 5) {
            // Button 1 erases; every other button value paints.
            if (button == 1) {
                design = design.withoutCell(col, row);
            } else {
                design = design.withCell(col, row, selectedColor);
            }
            return true;
        }
        return false;
    }

    /** Returns the color under the cursor, or 0 when nothing could be picked. */
    private int pickColor(double mouseX, double mouseY) {
        // Palette swatches are checked first, so picking a swatch returns its exact value without
        // reading pixels.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            if (mouseX >= x && mouseX < x + swatchSize && mouseY >= y && mouseY < y + swatchSize) {
                return PALETTE_COLORS[i];
            }
        }

        int regionTop = faceY + 3 * cell;
        int col = (int) Math.floor((mouseX - faceX) / cell);
        int row = (int) Math.floor((mouseY - regionTop) / cell);
        if (col >= 0 && col < 8 && row >= 0 && row < 5) {
            int painted = design.colorAt(col, row);
            if (painted != 0) {
                return painted;
            }
            // An unpainted cell is sampled at its centre, away from the grid border drawn on its
            // edges.
            double centerX = faceX + col * cell + cell / 2.0;
            double centerY = regionTop + row * cell + cell / 2.0;
            return sampleScreenColor(centerX, centerY);
        }

        // Outside the palette and grid, whatever is drawn under the cursor is sampled.
        return sampleScreenColor(mouseX, mouseY);
    }

    /** Reads one pixel from the main framebuffer; returns 0, never an opaque sample, on failure. */
    private int sampleScreenColor(double mouseX, double mouseY) {
        try {
            // GUI coordinates are multiplied by the value method_4495 returns to reach framebuffer
            // pixels, then rounded.
            double guiScale = this.field_22787.method_22683().method_4495();
            class_276 target = this.field_22787.method_1522();
            int fbX = (int) Math.round(mouseX * guiScale);
            // Framebuffer rows start at the bottom
            int fbY = (int) Math.round(target.field_1481 - mouseY * guiScale);
            // Clamping keeps the one-pixel read inside the target even when the pointer is past
            // its edge.
            fbX = Math.max(0, Math.min(target.field_1482 - 1, fbX));
            fbY = Math.max(0, Math.min(target.field_1481 - 1, fbY));

            // Four bytes hold one RGBA pixel; the inner finally frees them even when the read
            // throws.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                target.method_35610();
                GL11.glReadPixels(fbX, fbY, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                target.method_1242();
                int r = buf.get(0) & 0xFF;
                int g = buf.get(1) & 0xFF;
                int b = buf.get(2) & 0xFF;
                // Alpha is forced opaque, so every successful sample is non-zero and cannot be
                // mistaken for the failure value.
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable t) {
            return 0;
        }
    }

    @Override
    public void method_25419() {
        // Saved locally and applied to the store even when unchanged; only the network send below
        // depends on a change.
        MouthDesignStorage.save(design);
        if (playerId != null) {
            MouthDesignStore.applyRemote(playerId, design);
        }
        // equalsDesign against the construction snapshot, so a design edited and then restored
        // sends nothing.
        if (!design.equalsDesign(original)) {
            MouthClientNet.sendUpdate(design);
        }
        this.field_22787.method_1507(parent);
    }
}
