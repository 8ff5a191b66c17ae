// Stand-in for Minecraft 1.21.1's MultiBufferSource. Its BufferSource keeps every finished quad
// with its render type, corners and colour, so a run can see what was drawn, where and how.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final List<Quad> quads = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            float[] corners = new float[12];
            int[] count = {0};
            return (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> {
                int i = count[0]++;
                corners[i * 3] = x;
                corners[i * 3 + 1] = y;
                corners[i * 3 + 2] = z;
                if (count[0] == 4) {
                    quads.add(new Quad(type, corners.clone(), color));
                    count[0] = 0;
                }
            };
        }

        /** The quads drawn since the last endBatch, in drawing order. */
        public List<Quad> quads() {
            return quads;
        }

        public void endBatch() {
            quads.clear();
        }
    }

    /** One drawn face: x, y, z of its four corners in order, and its ARGB colour. */
    record Quad(RenderType type, float[] corners, int color) {

        public float minX() {
            return Math.min(Math.min(corners[0], corners[3]), Math.min(corners[6], corners[9]));
        }

        public float maxX() {
            return Math.max(Math.max(corners[0], corners[3]), Math.max(corners[6], corners[9]));
        }

        public float minY() {
            return Math.min(Math.min(corners[1], corners[4]), Math.min(corners[7], corners[10]));
        }

        public float maxY() {
            return Math.max(Math.max(corners[1], corners[4]), Math.max(corners[7], corners[10]));
        }
    }
}
