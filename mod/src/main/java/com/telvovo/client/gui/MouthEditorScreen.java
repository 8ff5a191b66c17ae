/*
 * Lets the player paint colours onto a band of cells over a zoomed view of their own skin's face,
 * then saves and shares the result on close. The constructor picks the starting design, either
 * from the client store for the current player or from local storage. init works out every layout
 * field from the screen size, and render and the mouse handlers both read those fields, so init
 * must run before either. Each edit replaces the design field with the value returned by withCell
 * or withoutCell. onClose saves the design, applies it to the store and sends it only when it
 * differs from the starting design.
 */
package com.telvovo.client.gui;

import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.net.MouthClientNet;
import com.telvovo.mouth.MouthDesign;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * The mouth editor: a zoomed-in front view of the 8x8 face where any face cell within the block
 * rows 3-7 can have a colour painted on it. Left-drag paints, right-drag erases, the eyedropper
 * samples a colour (from the palette, the face, or the screen). Closing saves the design locally,
 * applies it to the client store and sends it to the server if it changed.
 */
public class MouthEditorScreen extends Screen {

    /**
     * Sixteen opaque colours, laid out four per row, so the palette has four rows; the default
     * selectedColor is one of them, so its swatch starts highlighted.
     */
    private static final int[] PALETTE_COLORS = {
        0xFFFFFFFF, 0xFF000000,
        0xFF9A9A9A, 0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D, 0xFFFFE55C, 0xFF7CD86B,
        0xFF3DDC97, 0xFF4BC4FF, 0xFF4B7BFF, 0xFF9B5CFF, 0xFFFF5CD3, 0xFF8B5A2B,
        0xFF661F1F, 0xFF19191E
    };

    private final Screen parent;
    private final UUID playerId;
    /**
     * Kept unchanged so onClose can tell whether anything was edited.
     */
    private final MouthDesign original;
    private MouthDesign design;

    private int selectedColor = 0xFF661F1F;
    /**
     * Armed by the eyedropper button; the next mouseClicked consumes it whatever it hits.
     */
    private boolean eyedropperActive;
    /** Set by the press the eyedropper took until its release, so that press can't paint. */
    private boolean samplingPress;
    private ResourceLocation skinTexture;

    /**
     * All layout fields are zero until init runs, and init recomputes them on every resize.
     */
    private int faceX, faceY, cell;
    private int paletteLeft, paletteTop, swatchSize, swatchGap, swatchesPerRow, panelWidth;

    public MouthEditorScreen(Screen parent) {
        super(Component.translatable("telvovo.mouth.title"));
        this.parent = parent;
        Minecraft mc = Minecraft.getInstance();
        // With no player in a world there is no id, so the store is skipped both here and in
        // onClose.
        this.playerId = mc.player != null ? mc.player.getUUID() : null;
        MouthDesign initial = playerId != null ? MouthDesignStore.get(playerId) : MouthDesign.EMPTY;
        // An empty store entry and the no-player case both fall back to the design last saved
        // locally.
        if (initial.isEmpty()) {
            initial = MouthDesignStorage.load(); // nothing in the store: fall back to the last saved design
        }
        this.original = initial;
        this.design = initial;
    }

    @Override
    protected void init() {
        GameProfile profile = this.minecraft.getGameProfile();
        if (profile != null) {
            PlayerSkin skin = this.minecraft.getSkinManager().getInsecureSkin(profile);
            this.skinTexture = skin.texture();
        }

        int margin = 12;
        panelWidth = 116;
        int availW = this.width - panelWidth - margin * 3;
        int availH = this.height - 60;
        // Cell size is the largest of 8 cells that fits both ways, clamped to 12..40. For example,
        // at 480x270, availW = 480-116-36 = 328 and availH = 210, so min(41, 26) = 26 and faceSize
        // = 208.
        cell = Math.max(12, Math.min(40, Math.min(availW / 8, availH / 8)));
        int faceSize = 8 * cell;
        // Centres the face in the space left of the panel; with the example above, faceX = 12 +
        // (328-208)/2 = 72, and the max(0, …) keeps it at the margin when the 12-pixel minimum
        // cell overflows.
        faceX = margin + Math.max(0, (availW - faceSize) / 2);
        faceY = Math.max(40, (this.height - faceSize) / 2);

        int panelX = faceX + faceSize + margin;
        // Pulls the panel left so its right edge stays one margin inside the screen.
        if (panelX + panelWidth > this.width - margin) {
            panelX = this.width - margin - panelWidth;
        }

        swatchesPerRow = 4;
        swatchGap = 6;
        // (116 - 18) / 4 = 24-pixel swatches; with four rows the palette is 4*30 - 6 = 114 pixels
        // tall, which places the buttons below it.
        swatchSize = Math.max(12, (panelWidth - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow);
        paletteLeft = panelX;
        paletteTop = faceY;
        int paletteRows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int paletteH = paletteRows * (swatchSize + swatchGap) - swatchGap;

        int y = paletteTop + paletteH + 12;
        this.addRenderableWidget(Button.builder(Component.translatable("telvovo.button.eyedropper"),
            b -> eyedropperActive = true).bounds(panelX, y, panelWidth, 20).build());
        y += 26;
        int halfW = (panelWidth - 6) / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("telvovo.mouth.clear"),
            b -> design = MouthDesign.EMPTY).bounds(panelX, y, halfW, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("telvovo.button.done"),
            b -> this.onClose()).bounds(panelX + halfW + 6, y, panelWidth - halfW - 6, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Everything drawn after this call lands on top of what Screen.render draws, including the
        // buttons.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        renderFace(g, mouseX, mouseY);
        renderPalette(g);

        // MAX_PIXELS is the whole editable area, 8 columns by 5 rows.
        g.drawString(this.font, Component.translatable("telvovo.mouth.counter",
            design.count(), MouthDesign.MAX_PIXELS), paletteLeft, faceY - 12, 0xAAAAAA);
        g.drawString(this.font, Component.translatable("telvovo.mouth.hint"),
            faceX, faceY + 8 * cell + 6, 0xAAAAAA);

        if (eyedropperActive) {
            g.drawString(this.font, Component.translatable("telvovo.eyedropper.hint"),
                mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    private void renderFace(GuiGraphics g, int mouseX, int mouseY) {
        int faceSize = 8 * cell;
        g.fill(faceX - 1, faceY - 1, faceX + faceSize + 1, faceY + faceSize + 1, 0xFF101216);

        // Draw the whole 8x8 head face (front + accessory layers). Painted cells composite over it.
        if (skinTexture != null) {
            // Scales an 8x8 texel area of the 64x64 skin up to faceSize; the second blit is drawn
            // after the first so the overlay layer sits on top.
            g.blit(skinTexture, faceX, faceY, faceSize, faceSize, 8.0F, 8.0F, 8, 8, 64, 64);
            g.blit(skinTexture, faceX, faceY, faceSize, faceSize, 40.0F, 8.0F, 8, 8, 64, 64);
        }

        // Highlight the editable rows (face-grid rows 3-7).
        int regionTop = faceY + MouthDesign.FACE_ROW_OFFSET * cell;
        int regionH = MouthDesign.GRID_H * cell;

        for (int row = 0; row < MouthDesign.GRID_H; row++) {
            for (int col = 0; col < MouthDesign.GRID_W; col++) {
                int x = faceX + col * cell;
                int y = regionTop + row * cell;
                // A colour of 0 means the cell is unpainted, so the skin stays visible there.
                int c = design.colorAt(col, row);
                if (c != 0) {
                    g.fill(x, y, x + cell, y + cell, c);
                }
                boolean hover = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
                // The hovered cell gets an opaque white outline and the rest a faint translucent
                // one; the region frame drawn after the loop goes over these borders.
                drawBorder(g, x, y, cell, cell, hover ? 0xFFFFFFFF : 0x33FFFFFF);
            }
        }
        // Frame around the editable region so the user knows what to paint.
        drawBorder(g, faceX, regionTop, faceSize, regionH, 0xFFB0B0B0);
    }

    private void renderPalette(GuiGraphics g) {
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            // A 2-pixel ring turns white only on exact equality, so a colour sampled from the
            // screen that isn't in the palette highlights no swatch.
            g.fill(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                PALETTE_COLORS[i] == selectedColor ? 0xFFFFFFFF : 0xFF555555);
            g.fill(x, y, x + swatchSize, y + swatchSize, PALETTE_COLORS[i]);
        }
    }

    /**
     * Draws four 1-pixel strips inside the given rectangle, so the border does not enlarge it.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    // --- Input ---------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The eyedropper click is always consumed, so it never reaches the palette, painting or
        // the buttons; a pick of 0 leaves the previous colour selected.
        if (eyedropperActive) {
            eyedropperActive = false;
            samplingPress = true;
            int picked = pickColor(mouseX, mouseY);
            if (picked != 0) {
                selectedColor = picked;
            }
            return true;
        }
        // This hit test repeats the swatch geometry of renderPalette and pickColor, so all three
        // must change together.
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
        if (paintAt(mouseX, mouseY, button)) {
            return true;
        }
        // Clicks outside the swatches and the grid fall through here, which is how the buttons
        // receive them.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging never paints while the eyedropper is armed or its press is held, so the
        // sampling click can't alter the design.
        if (!eyedropperActive && !samplingPress && paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on release of any button, which ends the eyedropper press and lets later drags
        // paint again.
        samplingPress = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private boolean paintAt(double mouseX, double mouseY, int button) {
        int regionTop = faceY + MouthDesign.FACE_ROW_OFFSET * cell;
        // floor, not a cast, keeps points left of or above the grid out: with cell 26, mouseX =
        // faceX - 5 gives floor(-0.19) = -1 and is rejected, where a cast would give 0 and paint
        // column 0.
        int col = (int) Math.floor((mouseX - faceX) / cell);
        int row = (int) Math.floor((mouseY - regionTop) / cell);
        if (col < 0 || col >= MouthDesign.GRID_W || row < 0 || row >= MouthDesign.GRID_H) {
            return false;
        }
        // Button 1 (right) erases; every other button paints with the selected colour.
        if (button == 1) {
            design = design.withoutCell(col, row);
        } else {
            design = design.withCell(col, row, selectedColor);
        }
        return true;
    }

    /** Samples a colour under the cursor for the eyedropper. */
    private int pickColor(double mouseX, double mouseY) {
        // Swatches are tested first so clicking one yields its exact palette value.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            if (mouseX >= x && mouseX < x + swatchSize && mouseY >= y && mouseY < y + swatchSize) {
                return PALETTE_COLORS[i];
            }
        }
        int regionTop = faceY + MouthDesign.FACE_ROW_OFFSET * cell;
        int col = (int) Math.floor((mouseX - faceX) / cell);
        int row = (int) Math.floor((mouseY - regionTop) / cell);
        if (col >= 0 && col < MouthDesign.GRID_W && row >= 0 && row < MouthDesign.GRID_H) {
            int painted = design.colorAt(col, row);
            if (painted != 0) {
                return painted; // sample a colour already on the face
            }
            // Blank cell: sample what is drawn on screen at the cell's centre.
            double sx = faceX + col * cell + cell / 2.0;
            double sy = regionTop + row * cell + cell / 2.0;
            return sampleScreenColor(sx, sy);
        }
        // Outside the palette and the grid, the pixel directly under the cursor is used.
        return sampleScreenColor(mouseX, mouseY);
    }

    /**
     * Reads the opaque colour of the framebuffer under a GUI-space point, or returns 0 when it
     * can't be sampled (a read is always opaque, so 0 is never a colour, while -1 is white).
     */
    private int sampleScreenColor(double mouseX, double mouseY) {
        try {
            double guiScale = this.minecraft.getWindow().getGuiScale();
            RenderTarget target = this.minecraft.getMainRenderTarget();
            int fbX = (int) Math.round(mouseX * guiScale);
            // OpenGL rows count from the bottom, so Y is flipped: with a target 1080 high, scale 2
            // and mouseY 100, fbY = 1080 - 200 = 880.
            int fbY = (int) Math.round(target.height - mouseY * guiScale);
            // Clamping keeps the 1x1 read inside the framebuffer even for points at or past its
            // edge.
            fbX = Math.max(0, Math.min(target.width - 1, fbX));
            fbY = Math.max(0, Math.min(target.height - 1, fbY));
            // glReadPixels writes into native memory, so the buffer is allocated off-heap and
            // freed in the finally block.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                target.bindRead();
                GL11.glReadPixels(fbX, fbY, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                target.unbindRead();
                int r = buf.get(0) & 0xFF;
                int g = buf.get(1) & 0xFF;
                int b = buf.get(2) & 0xFF;
                // The bytes arrive in R, G, B, A order and are repacked as ARGB with alpha forced
                // to 0xFF; bytes 0x12, 0x34, 0x56 give 0xFF123456.
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable t) {
            // Any failure yields 0, which pickColor's caller treats as "nothing picked".
            return 0;
        }
    }

    @Override
    public void onClose() {
        // The design is saved locally on every close, even when it is unchanged.
        MouthDesignStorage.save(design);
        if (playerId != null) {
            // Puts the design into the same client store the constructor read from, under this
            // player's id.
            MouthDesignStore.applyRemote(playerId, design);
        }
        // Only a design that differs from the one at open is sent, so opening and closing without
        // edits sends nothing.
        if (!design.equalsDesign(original)) {
            MouthClientNet.sendUpdate(design);
        }
        this.minecraft.setScreen(parent);
    }
}
