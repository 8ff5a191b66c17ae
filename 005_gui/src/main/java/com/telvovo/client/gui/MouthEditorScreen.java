/*
 * A screen where the player paints an 8x5 grid of cells over the lower rows of their own 8x8 face,
 * as drawn from their skin, using a 16-colour palette, an eyedropper, a clear button and a done
 * button. The init override computes the layout once and stores it in fields. Render, click, drag
 * and eyedropper code all read those fields, so hit testing matches what is drawn. Each edit
 * replaces the design field with the value returned by withCell or withoutCell. Closing saves the
 * design locally, applies it for the player, sends it only if it differs from the starting design,
 * and returns to the parent screen.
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Mouth painting editor. The mouth texture of a 64x64 skin is overlaid on the
 * player's own face (layer 1 + layer 2 of the head, arranged as the head is
 * seen from the front). Only the bottom 8x5 block is paintable; the top 3 rows
 * of the 8x8 front face (the eyes) are shown for context but cannot be edited.
 */
public class MouthEditorScreen extends Screen {

    /**
     * Sixteen colours at four per row make four palette rows. Index i sits at row i / 4 and column
     * i % 4 in rendering and in both hit tests.
     */
    private static final int[] PALETTE_COLORS = new int[]{
            0xFFFFFFFF, 0xFF000000, 0xFF9A9A9A,
            0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D, 0xFFFFE55C,
            0xFF7CD86B, 0xFF3DDC97, 0xFF4BC4FF,
            0xFF4B7BFF, 0xFF9B5CFF, 0xFFFF5CD3,
            0xFF8B5A2B, 0xFF661F1F, 0xFF19191E
    };

    private final Screen parent;
    private final UUID playerId;
    /**
     * The design the screen opened with. It is compared only at close, to decide whether a network
     * update is sent.
     */
    private final MouthDesign original;
    private MouthDesign design;

    /**
     * Equal to one palette entry, so that swatch is outlined as selected from the start.
     */
    private int selectedColor = 0xFF661F1F;
    /**
     * Armed by the eyedropper button and cleared by the very next press, whatever it lands on.
     */
    private boolean eyedropperActive;
    /** Set by the press the eyedropper took until its release, so that press can't paint. */
    private boolean samplingPress;

    /**
     * Stays null when no profile is available, and the face is then drawn without skin layers.
     */
    private ResourceLocation skinTexture;

    private int faceX;
    private int faceY;
    /**
     * Side length in GUI pixels of one skin texel on the enlarged face.
     */
    private int cell;
    private int paletteLeft;
    private int paletteTop;
    private int swatchSize;
    private int swatchGap;
    private int swatchesPerRow;
    private int panelWidth;

    public MouthEditorScreen(Screen parent) {
        super(Component.m_237115_("telvovo.mouth.title"));
        this.parent = parent;
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the id is null, and the design is loaded from local storage instead
        // of the per-player store.
        this.playerId = mc.f_91074_ != null ? mc.f_91074_.m_20148_() : null;
        MouthDesign initial = playerId != null ? MouthDesignStore.get(playerId) : MouthDesign.EMPTY;
        // An empty result from the store also falls back to the locally saved design.
        if (initial.isEmpty()) {
            initial = MouthDesignStorage.load();
        }
        this.original = initial;
        this.design = initial;
    }

    @Override
    protected void m_7856_() {
        Minecraft mc = this.f_96541_;
        GameProfile profile = mc.m_91094_().m_92548_();
        if (profile != null) {
            skinTexture = mc.m_91109_().m_240306_(profile);
        }

        int margin = 12;
        panelWidth = 116;
        // Example for a 427x240 screen: availWidth = 427 - 116 - 36 = 275 and availHeight = 180,
        // so the cell is min(34, 22) = 22, faceSize is 176, faceX = 12 + 49 = 61, and faceY =
        // max(40, 32) = 40.
        int availWidth = this.f_96543_ - panelWidth - margin * 3;
        int availHeight = this.f_96544_ - 60;

        // The cell size is clamped to 12..40, so on tiny screens the face can be wider than the
        // available area. The Math.max(0, ...) then pins it to the left margin.
        cell = Math.max(12, Math.min(40, Math.min(availWidth / 8, availHeight / 8)));
        int faceSize = cell * 8;
        faceX = margin + Math.max(0, (availWidth - faceSize) / 2);
        faceY = Math.max(40, (this.f_96544_ - faceSize) / 2);

        int panelLeft = faceX + faceSize + margin;
        // If the panel would run past the right margin, it is pulled left so its right edge sits
        // exactly one margin from the screen edge.
        if (panelLeft + panelWidth > this.f_96543_ - margin) {
            panelLeft = this.f_96543_ - margin - panelWidth;
        }
        swatchesPerRow = 4;
        swatchGap = 6;
        // With a 116-pixel panel this gives (116 - 18) / 4 = 24 pixels per swatch.
        swatchSize = Math.max(12, (panelWidth - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow);
        paletteLeft = panelLeft;
        paletteTop = faceY;

        // Ceiling division, so a partial last row still counts. Sixteen colours give 4 rows, a
        // height of 4 * 30 - 6 = 114, and buttons at paletteTop + 126.
        int rows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int paletteHeight = rows * (swatchSize + swatchGap) - swatchGap;
        int buttonTop = paletteTop + paletteHeight + 12;

        // This button only arms the eyedropper. The sampling happens on the next mouse press.
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.button.eyedropper"), b -> eyedropperActive = true)
                .m_252987_(panelLeft, buttonTop, panelWidth, 20).m_253136_());
        // Clearing does not close the screen. The empty design is still saved and sent when Done
        // is pressed.
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.mouth.clear"), b -> design = MouthDesign.EMPTY)
                .m_252987_(panelLeft, buttonTop + 26, (panelWidth - 6) / 2, 20).m_253136_());
        // (116 - 6) / 2 = 55. The Done button takes the remaining width after the 6-pixel gap, so
        // an odd panel width still fills the row.
        int halfWidth = (panelWidth - 6) / 2;
        m_142416_(Button.m_253074_(Component.m_237115_("telvovo.button.done"), b -> m_7379_())
                .m_252987_(panelLeft + halfWidth + 6, buttonTop + 26, panelWidth - halfWidth - 6, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        renderFace(guiGraphics, mouseX, mouseY);
        renderPalette(guiGraphics);
        // The limit of 40 is the 8x5 paintable grid.
        guiGraphics.m_280430_(this.f_96547_, Component.m_237110_("telvovo.mouth.counter",
                design.count(), 40), paletteLeft, faceY - 12, 0xAAAAAA);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("telvovo.mouth.hint"),
                faceX, faceY + cell * 8 + 6, 0xAAAAAA);
        if (eyedropperActive) {
            // The hint is drawn next to the cursor, so it follows the mouse while armed.
            guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("telvovo.eyedropper.hint"),
                    mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    private void renderFace(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int faceSize = cell * 8;
        guiGraphics.m_280509_(faceX - 1, faceY - 1, faceX + faceSize + 1, faceY + faceSize + 1, 0xFF101216);

        if (skinTexture != null) {
            // Base head (layer 1) and hat overlay (layer 2), both at the front face.
            guiGraphics.m_280411_(skinTexture, faceX, faceY, faceSize, faceSize, 8f, 8f, 8, 8, 64, 64);
            guiGraphics.m_280411_(skinTexture, faceX, faceY, faceSize, faceSize, 40f, 8f, 8, 8, 64, 64);
        }

        // Painting starts three cells down, below the eye rows, and covers the remaining five rows
        // of the face.
        int regionTop = faceY + 3 * cell;
        int regionHeight = 5 * cell;
        for (int v = 0; v < 5; v++) {
            for (int u = 0; u < 8; u++) {
                int x = faceX + u * cell;
                int y = regionTop + v * cell;
                int painted = design.colorAt(u, v);
                // A colour of 0 means unpainted, and the skin shows through there.
                if (painted != 0) {
                    guiGraphics.m_280509_(x, y, x + cell, y + cell, painted);
                }
                boolean hover = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
                // Each cell gets a faint outline, brightened to opaque white under the cursor.
                drawBorder(guiGraphics, x, y, cell, cell, hover ? 0xFFFFFFFF : 0x33FFFFFF);
            }
        }
        drawBorder(guiGraphics, faceX, regionTop, faceSize, regionHeight, 0xFFB0B0B0);
    }

    private void renderPalette(GuiGraphics guiGraphics) {
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            guiGraphics.m_280509_(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                    PALETTE_COLORS[i] == selectedColor ? 0xFFFFFFFF : 0xFF555555);
            guiGraphics.m_280509_(x, y, x + swatchSize, y + swatchSize, PALETTE_COLORS[i]);
        }
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        // All four strips lie inside the w by h box, so the border covers its outermost pixel
        // ring.
        guiGraphics.m_280509_(x, y, x + w, y + 1, color);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        guiGraphics.m_280509_(x, y, x + 1, y + h, color);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While armed, the press is consumed here regardless of button, so it never reaches the
        // palette, the grid or the widgets. samplingPress then blocks drag painting until the
        // button is released.
        if (eyedropperActive) {
            eyedropperActive = false;
            samplingPress = true;
            int picked = pickColor(mouseX, mouseY);
            // A result of 0 leaves the current colour selected.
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
        // Only presses outside the palette and the grid reach the superclass, which handles the
        // buttons.
        if (paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging while the eyedropper is armed or its press is held must not paint.
        if (!eyedropperActive && !samplingPress && paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends the sampling press, re-enabling drag painting.
        samplingPress = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Paints (or erases with right click) the cell under the cursor. */
    private boolean paintAt(double mouseX, double mouseY, int button) {
        int regionTop = faceY + 3 * cell;
        // Floor rather than a cast keeps positions left of or above the grid negative. With a cell
        // of 22 and mouseX = faceX - 5, floor(-0.23) gives -1 and is rejected, while a cast would
        // give 0 and paint column 0.
        int u = (int) Math.floor((mouseX - faceX) / cell);
        int v = (int) Math.floor((mouseY - regionTop) / cell);
        if (u < 0 || u >= 8 || v < 0 || v >= 5) {
            return false;
        }
        // Button 1 erases. Any other button paints with the selected colour.
        if (button == 1) {
            design = design.withoutCell(u, v);
        } else {
            design = design.withCell(u, v, selectedColor);
        }
        return true;
    }

    /** Returns a palette color, a painted cell's color, or samples the screen where the cursor is. */
    private int pickColor(double mouseX, double mouseY) {
        // Palette swatches are checked first, so picking a swatch returns its exact stored value.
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
        int u = (int) Math.floor((mouseX - faceX) / cell);
        int v = (int) Math.floor((mouseY - regionTop) / cell);
        if (u >= 0 && u < 8 && v >= 0 && v < 5) {
            int painted = design.colorAt(u, v);
            if (painted != 0) {
                return painted;
            }
            // Transparent mouth cell: sample what is rendered at the cell's center.
            double screenX = faceX + u * cell + cell / 2.0;
            double screenY = regionTop + v * cell + cell / 2.0;
            // A failed read gives 0, which the click handler treats as "keep the current color".
            return sampleScreenColor(screenX, screenY);
        }

        // Outside both the palette and the grid, the pixel under the cursor is read directly.
        return sampleScreenColor(mouseX, mouseY);
    }

    /** Reads the rendered color at a GUI-space position, or 0 on failure. */
    private int sampleScreenColor(double mouseX, double mouseY) {
        try {
            double guiScale = f_96541_.m_91268_().m_85449_();
            RenderTarget framebuffer = f_96541_.m_91385_();
            // GUI coordinates are scaled to framebuffer pixels, and Y is flipped because GL rows
            // count from the bottom. With scale 2 and height 480, mouseY = 100 maps to row 280.
            int framebufferX = (int) Math.round(mouseX * guiScale);
            int framebufferY = (int) Math.round(framebuffer.f_83916_ - mouseY * guiScale);
            // Clamping keeps the read inside the framebuffer even for positions at or past its
            // edges.
            framebufferX = Math.max(0, Math.min(framebuffer.f_83915_ - 1, framebufferX));
            framebufferY = Math.max(0, Math.min(framebuffer.f_83916_ - 1, framebufferY));

            // A native 4-byte buffer holds one RGBA pixel and is freed in the finally block on
            // every path.
            ByteBuffer pixel = MemoryUtil.memAlloc(4);
            try {
                // The framebuffer is bound so the read targets it, then unbound again after the
                // read.
                framebuffer.m_83956_();
                GL11.glReadPixels(framebufferX, framebufferY, 1, 1, GL11.GL_RGBA,
                        GL11.GL_UNSIGNED_BYTE, pixel);
                framebuffer.m_83963_();

                int red = pixel.get(0) & 255;
                int green = pixel.get(1) & 255;
                int blue = pixel.get(2) & 255;
                // Alpha is forced to opaque, so a black pixel yields 0xFF000000 rather than 0 and
                // is still accepted as a pick.
                return 0xFF000000 | (red << 16) | (green << 8) | blue;
            } finally {
                MemoryUtil.memFree(pixel);
            }
        } catch (Throwable ignored) {
            return 0;
        }
    }

    @Override
    public void m_7379_() {
        // The design is saved locally on every close, even when unchanged. Only the network send
        // is skipped when it equals the starting design.
        MouthDesignStorage.save(design);
        if (playerId != null) {
            MouthDesignStore.applyRemote(playerId, design);
        }
        if (!design.equalsDesign(original)) {
            MouthClientNet.sendUpdate(design);
        }
        // Control returns to the screen that opened the editor.
        f_96541_.m_91152_(parent);
    }
}
