// Stand-in for Minecraft 1.21.1's VertexConsumer: receives one finished vertex at a time.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay,
                   int packedLight, float normalX, float normalY, float normalZ);
}
