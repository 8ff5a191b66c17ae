// Stand-in for Minecraft 1.21.1's GuiGraphics: paints fills, gradients, text and the quads of
// flushed 3D draws into an image (GUI pixels times the window's GUI scale) that can be saved as PNG.
// There are no skin images here, so a blit paints a flat placeholder colour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private static final int PLACEHOLDER_SKIN = 0xFFB98A6B;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight, int scale) {
        image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new java.awt.Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        g.setPaint(new GradientPaint(0, y1, new java.awt.Color(colorFrom, true), 0, y2, new java.awt.Color(colorTo, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        texts.add(text);
        // As in the game, a colour with no alpha bits is drawn opaque.
        g.setColor(new java.awt.Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        g.drawString(text, x, y + 8);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text) / 2, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        fill(x, y, x + width, y + height, PLACEHOLDER_SKIN);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(null);
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Paints the buffered quads, far ones first, as flat faces in their colours. */
    public void flush() {
        List<MultiBufferSource.Quad> quads = new ArrayList<>(bufferSource.quads());
        // A larger z is nearer, as in the game's GUI projection. A mod layer's faces lie just off the
        // model's, closer than a mean depth can tell apart, so they are painted after the model.
        quads.sort(Comparator.comparing((MultiBufferSource.Quad q) -> !isSkin(q))
                .thenComparingDouble(q -> q.corners()[2] + q.corners()[5] + q.corners()[8] + q.corners()[11]));
        for (MultiBufferSource.Quad q : quads) {
            float[] c = q.corners();
            Polygon polygon = new Polygon();
            for (int i = 0; i < 4; i++) polygon.addPoint(Math.round(c[i * 3]), Math.round(c[i * 3 + 1]));
            g.setColor(new java.awt.Color(isSkin(q) ? PLACEHOLDER_SKIN : q.color(), true));
            g.fillPolygon(polygon);
        }
        bufferSource.endBatch();
    }

    /** Skins are the game's own textures; they have no image here. */
    private static boolean isSkin(MultiBufferSource.Quad q) {
        return q.type().texture().getNamespace().equals("minecraft");
    }

    /** Every string drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    public BufferedImage image() {
        return image;
    }

    public void save(Path png) throws IOException {
        flush();
        Files.createDirectories(png.toAbsolutePath().getParent());
        ImageIO.write(image, "png", png.toFile());
    }
}
