package com.telvovo.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * One cuboid the eye layer drew, read back from a rendered frame into head-model pixels: its
 * colour, centre and front-face size. Values are rounded to 1/1000 px so frames compare as lists.
 */
public record FaceBox(int color, float x, float y, float width, float height) {

    /** The stand-in's living renderer lifts the model by 1.501 blocks and flips it on x and y. */
    private static final float MODEL_TOP = 1.501f * 16;

    /** The eye layer's cuboids (texture namespace telvovo), six quads each, in drawing order. */
    public static List<FaceBox> of(List<MultiBufferSource.Quad> quads) {
        List<MultiBufferSource.Quad> face = quads.stream()
                .filter(q -> q.type().texture().getNamespace().equals("telvovo")).toList();
        List<FaceBox> boxes = new ArrayList<>();
        for (int i = 0; i + 6 <= face.size(); i += 6) {
            // The fifth face of a cuboid is its front, facing out of the head.
            MultiBufferSource.Quad front = face.get(i + 4);
            boxes.add(new FaceBox(front.color(),
                    round(-(front.minX() + front.maxX()) * 8),
                    round(MODEL_TOP - (front.minY() + front.maxY()) * 8),
                    round((front.maxX() - front.minX()) * 16),
                    round((front.maxY() - front.minY()) * 16)));
        }
        return boxes;
    }

    public static List<FaceBox> ofColor(List<FaceBox> boxes, int color) {
        return boxes.stream().filter(b -> b.color() == color).toList();
    }

    private static float round(float v) {
        // + 0f turns -0 into 0, which records would otherwise tell apart.
        return Math.round(v * 1000) / 1000f + 0f;
    }
}
