/*
 * Provides a screen for painting an 8 by 5 grid of cells over the lower part of the player's face,
 * choosing colours from a fixed palette or sampling them with an eyedropper. The constructor picks
 * the starting design, m_7856_ computes the layout fields that the render, click and hit-test
 * methods all reuse, and each mouse press is tried as an eyedropper sample, then a palette pick,
 * then a paint, in that order. Each edit reassigns the design field with the value returned by
 * withCell or withoutCell. m_7379_ saves, publishes and returns to the parent screen.
 */
package com.telvovo.client.gui;

import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.net.MouthClientNet;
import com.telvovo.mouth.MouthDesign;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

public class MouthEditorScreen extends Screen {

    /**
     * Sixteen entries laid out four per row, so four rows; renderPalette, m_6375_ and pickColor
     * each repeat the same index-to-position arithmetic, so changing the layout means changing all
     * three.
     */
    private static final int[] PALETTE_COLORS = {
            0xFFFFFFFF, 0xFF000000,
            0xFF9A9A9A, 0xFFE0AC80, 0xFFFF4B4B, 0xFFFF9D3D,
            0xFFFFE55C, 0xFF7CD86B, 0xFF3DDC97, 0xFF4BC4FF,
            0xFF4B7BFF, 0xFF9B5CFF, 0xFFFF5CD3, 0xFF8B5A2B,
            0xFF661F1F, 0xFF19191E
    };

    private final Screen parent;
    private final UUID playerId;
    /**
     * Captured once in the constructor; m_7379_ compares against it so that an unchanged design is
     * not sent.
     */
    private final MouthDesign original;
    private MouthDesign design;

    /**
     * Starts equal to a palette entry, so one swatch already shows the highlight ring before any
     * choice is made.
     */
    private int selectedColor = 0xFF661F1F;
    /**
     * Armed by the eyedropper button and cleared by the very next press, which then samples
     * instead of painting or hitting a widget.
     */
    private boolean eyedropperActive;
    /** Set by the press the eyedropper took until its release, so that press can't paint. */
    private boolean samplingPress;

    private ResourceLocation skinTexture;

    /**
     * Layout written by m_7856_ and read by rendering and hit testing; the values are only
     * meaningful after it has run.
     */
    private int faceX;
    private int faceY;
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
        // With no player, playerId stays null, and both this lookup and the store update in
        // m_7379_ are skipped.
        this.playerId = mc.f_91074_ != null ? mc.f_91074_.m_20148_() : null;
        MouthDesign initial = playerId != null ? MouthDesignStore.get(playerId) : MouthDesign.EMPTY;
        // An empty stored design falls back to the copy on disk, which is itself EMPTY when
        // nothing was saved or loading failed.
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
            // If no profile is found, skinTexture stays null and renderFace draws only the
            // backdrop and grid.
            this.skinTexture = mc.m_91109_().m_240306_(profile);
        }

        int margin = 12;
        this.panelWidth = 116;
        int availWidth = this.f_96543_ - this.panelWidth - margin * 3;
        int availHeight = this.f_96544_ - 60;
        // Cell size fits the 8-cell face into the smaller of the two spaces, clamped to 12..40.
        // Example: a 427 by 240 screen gives availWidth 275 and availHeight 180, so min(34, 22)
        // gives cell 22 and faceSize 176.
        this.cell = Math.max(12, Math.min(40, Math.min(availWidth / 8, availHeight / 8)));
        int faceSize = this.cell * 8;
        // Centres the face in the space left of the panel; continuing the example, faceX is 12 +
        // 49 = 61 and faceY is max(40, 32) = 40.
        this.faceX = margin + Math.max(0, (availWidth - faceSize) / 2);
        this.faceY = Math.max(40, (this.f_96544_ - faceSize) / 2);

        int panelLeft = this.faceX + faceSize + margin;
        // Pulls the panel back inside the right margin when the face is wide; in the example
        // panelLeft 249 plus 116 fits within 415, so it is unchanged.
        if (panelLeft + this.panelWidth > this.f_96543_ - margin) {
            panelLeft = this.f_96543_ - margin - this.panelWidth;
        }

        this.swatchesPerRow = 4;
        this.swatchGap = 6;
        // With a 116-wide panel and three gaps of 6, each swatch is 98 / 4 = 24 pixels.
        this.swatchSize = Math.max(12, (this.panelWidth - swatchGap * (swatchesPerRow - 1)) / swatchesPerRow);
        this.paletteLeft = panelLeft;
        this.paletteTop = this.faceY;

        // Ceiling division, so a partly filled last row still counts; 16 colours give 4 rows and a
        // height of 4 * 30 - 6 = 114.
        int paletteRows = (PALETTE_COLORS.length + swatchesPerRow - 1) / swatchesPerRow;
        int paletteHeight = paletteRows * (swatchSize + swatchGap) - swatchGap;
        int eyedropperY = this.paletteTop + paletteHeight + 12;
        // Placed 12 below the palette, at y 166 in the example, with the action row 26 lower
        // still.
        this.m_142416_(new Button(panelLeft, eyedropperY, this.panelWidth, 20,
                Component.m_237115_("telvovo.button.eyedropper"), b -> this.eyedropperActive = true));

        int actionY = eyedropperY + 26;
        int halfWidth = (this.panelWidth - 6) / 2;
        // Clear only reassigns the working design; nothing reaches disk or the store until
        // m_7379_.
        this.m_142416_(new Button(panelLeft, actionY, halfWidth, 20,
                Component.m_237115_("telvovo.mouth.clear"), b -> this.design = MouthDesign.EMPTY));
        this.m_142416_(new Button(panelLeft + halfWidth + 6, actionY, this.panelWidth - halfWidth - 6, 20,
                Component.m_237115_("telvovo.button.done"), b -> this.m_7379_()));
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);

        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);

        this.renderFace(poseStack, mouseX, mouseY);
        this.renderPalette(poseStack);
        // 40 equals the 8 by 5 cells of the editable region.
        this.m_93243_(poseStack, this.f_96547_,
                Component.m_237110_("telvovo.mouth.counter", new Object[]{design.count(), 40}),
                this.paletteLeft, this.faceY - 12, 0xAAAAAA);

        this.m_93243_(poseStack, this.f_96547_, Component.m_237115_("telvovo.mouth.hint"),
                this.faceX, this.faceY + cell * 8 + 6, 0xAAAAAA);

        if (this.eyedropperActive) {
            this.m_93243_(poseStack, this.f_96547_, Component.m_237115_("telvovo.eyedropper.hint"),
                    mouseX + 10, mouseY - 4, 0xFFFFFF00);
        }
    }

    private void renderFace(PoseStack poseStack, int mouseX, int mouseY) {
        int faceSize = cell * 8;
        // A dark frame one pixel larger than the face on every side shows through wherever no
        // texture is drawn.
        this.m_93172_(poseStack, faceX - 1, faceY - 1, faceX + faceSize + 1, faceY + faceSize + 1, 0xFF101216);
        if (this.skinTexture != null) {
            RenderSystem.m_157427_(GameRenderer::m_172817_);
            RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.m_157456_(0, this.skinTexture);
            // Draws two 8 by 8 regions of a 64 by 64 texture over the same square, the second on
            // top of the first.
            this.m_93160_(poseStack, faceX, faceY, faceSize, faceSize, 8.0F, 8.0F, 8, 8, 64, 64);
            RenderSystem.m_157456_(0, this.skinTexture);
            this.m_93160_(poseStack, faceX, faceY, faceSize, faceSize, 40.0F, 8.0F, 8, 8, 64, 64);
        }

        // the editable mouth area is the lower 5 rows of the 8x8 face
        int regionTop = faceY + 3 * cell;
        int regionHeight = 5 * cell;

        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 8; col++) {
                int x = faceX + col * cell;
                int y = regionTop + row * cell;
                int painted = design.colorAt(col, row);
                // A colour of 0 means the cell is unpainted, so the skin beneath stays visible.
                if (painted != 0) {
                    this.m_93172_(poseStack, x, y, x + cell, y + cell, painted);
                }
                boolean hover = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
                drawBorder(poseStack, x, y, cell, cell, hover ? 0xFFFFFFFF : 0x33FFFFFF);
            }
        }

        // Outlines the whole editable region after the cells so its edge draws over their faint
        // borders.
        drawBorder(poseStack, faceX, regionTop, faceSize, regionHeight, 0xFFB0B0B0);
    }

    private void renderPalette(PoseStack poseStack) {
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            // A 2-pixel ring drawn first, white only for the swatch equal to selectedColor; a
            // sampled colour not in the palette highlights none.
            this.m_93172_(poseStack, x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                    PALETTE_COLORS[i] == selectedColor ? 0xFFFFFFFF : 0xFF555555);
            this.m_93172_(poseStack, x, y, x + swatchSize, y + swatchSize, PALETTE_COLORS[i]);
        }
    }

    /**
     * Draws four 1-pixel strips inside the w by h rectangle, so the border never extends past it.
     */
    private void drawBorder(PoseStack poseStack, int x, int y, int w, int h, int color) {
        this.m_93172_(poseStack, x, y, x + w, y + 1, color);
        this.m_93172_(poseStack, x, y + h - 1, x + w, y + h, color);
        this.m_93172_(poseStack, x, y, x + 1, y + h, color);
        this.m_93172_(poseStack, x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The armed press is consumed whatever it lands on, including the Done and Clear buttons,
        // and samplingPress then blocks painting by drag until release.
        if (eyedropperActive) {
            this.eyedropperActive = false;
            this.samplingPress = true;
            int picked = pickColor(mouseX, mouseY);
            // pickColor returns 0 on a failed read, and that leaves the current colour unchanged.
            if (picked != 0) {
                this.selectedColor = picked;
            }
            return true;
        }

        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int row = i / swatchesPerRow;
            int col = i % swatchesPerRow;
            int x = paletteLeft + col * (swatchSize + swatchGap);
            int y = paletteTop + row * (swatchSize + swatchGap);
            if (mouseX >= x && mouseX < x + swatchSize && mouseY >= y && mouseY < y + swatchSize) {
                this.selectedColor = PALETTE_COLORS[i];
                return true;
            }
        }

        if (paintAt(mouseX, mouseY, button)) {
            return true;
        }
        // Falls through to the superclass only when nothing here used the press, which is how the
        // buttons receive clicks.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging does not paint while the eyedropper is armed or its press is held.
        if (!eyedropperActive && !samplingPress && paintAt(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared on every release, so only the single press that sampled is kept from painting.
        this.samplingPress = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private boolean paintAt(double mouseX, double mouseY, int button) {
        int regionTop = faceY + 3 * cell;
        // Floor rather than a plain cast keeps positions just left of or above the region
        // negative; a cast would turn -0.5 into 0 and paint column 0.
        int col = (int) Math.floor((mouseX - faceX) / cell);
        int row = (int) Math.floor((mouseY - regionTop) / cell);
        if (col < 0 || col >= 8 || row < 0 || row >= 5) {
            return false;
        }
        // right click erases, any other button paints
        if (button == 1) {
            design = design.withoutCell(col, row);
        } else {
            design = design.withCell(col, row, selectedColor);
        }
        return true;
    }

    /**
     * Resolves in order: a palette swatch gives its exact colour, a painted cell gives its stored
     * colour, an unpainted cell is sampled at its centre, and anywhere else is sampled under the
     * cursor.
     */
    private int pickColor(double mouseX, double mouseY) {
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
            // Sampling the centre avoids reading the cell's own border line drawn by renderFace.
            double centerX = faceX + col * cell + cell / 2.0;
            double centerY = regionTop + row * cell + cell / 2.0;
            return sampleScreenColor(centerX, centerY);
        }

        return sampleScreenColor(mouseX, mouseY);
    }

    /**
     * Converts GUI coordinates to framebuffer pixels and reads one pixel. Example: at guiScale 2
     * on a 480-high target, mouseY 10 gives fbY 480 - 20 = 460.
     */
    private int sampleScreenColor(double mouseX, double mouseY) {
        try {
            double guiScale = this.f_96541_.m_91268_().m_85449_();
            RenderTarget target = this.f_96541_.m_91385_();
            // framebuffer rows start at the bottom
            int fbX = (int) Math.round(mouseX * guiScale);
            int fbY = (int) Math.round(target.f_83916_ - mouseY * guiScale);
            // Clamping keeps the read inside the target even when the cursor sits on the outermost
            // edge.
            fbX = Math.max(0, Math.min(target.f_83915_ - 1, fbX));
            fbY = Math.max(0, Math.min(target.f_83916_ - 1, fbY));

            // Off-heap buffer for glReadPixels; the finally block frees it even if the read
            // throws.
            ByteBuffer buf = MemoryUtil.memAlloc(4);
            try {
                // The read happens between m_83956_ and m_83963_ on the main target.
                target.m_83956_();
                GL11.glReadPixels(fbX, fbY, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
                target.m_83963_();
                int r = buf.get(0) & 0xFF;
                int g = buf.get(1) & 0xFF;
                int b = buf.get(2) & 0xFF;
                // Alpha from the read is ignored and forced opaque, so any successful sample is
                // nonzero and distinct from the 0 failure value.
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            } finally {
                MemoryUtil.memFree(buf);
            }
        } catch (Throwable t) {
            return 0; // never a sample, which is opaque; -1 would be white
        }
    }

    @Override
    public void m_7379_() {
        // The design is saved to disk every time, even when it is unchanged.
        MouthDesignStorage.save(design);
        if (playerId != null) {
            MouthDesignStore.applyRemote(playerId, design);
        }
        // Sent only when it differs from the design captured at construction, so leaving without
        // edits sends nothing.
        if (!design.equalsDesign(original)) {
            MouthClientNet.sendUpdate(design);
        }
        this.f_96541_.m_91152_(parent);
    }
}
