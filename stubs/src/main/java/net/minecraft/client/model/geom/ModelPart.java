// Stand-in for Minecraft 1.21.1's ModelPart: a posed, scaled group of cuboids whose faces are
// sent to a VertexConsumer as quads in the pose stack's space.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(poseStack, consumer, packedLight, packedOverlay, 0xFFFFFFFF);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) {
            cube.compile(poseStack.last(), consumer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** One box in pixels (1/16 block), with its texture corner for the UVs. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                       float u0, float v0, float u1, float v1) {

        // Corner indices of each face (x, y, z bits) and its normal.
        private static final int[][] FACES = {
                {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        private static final float[][] NORMALS = {
                {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            for (int f = 0; f < FACES.length; f++) {
                Vector3f normal = normalMatrix.transform(new Vector3f(NORMALS[f]));
                for (int k = 0; k < 4; k++) {
                    int corner = FACES[f][k];
                    Vector3f p = matrix.transformPosition(new Vector3f(
                            ((corner & 4) != 0 ? maxX : minX) / 16.0F,
                            ((corner & 2) != 0 ? maxY : minY) / 16.0F,
                            ((corner & 1) != 0 ? maxZ : minZ) / 16.0F));
                    // Every face here gets the same UV rectangle, running from the texture corner
                    // across the box's width and height. Minecraft instead unfolds each box, so
                    // each face maps its own region of the skin.
                    consumer.addVertex(p.x, p.y, p.z, color, k < 2 ? u0 : u1, k % 3 == 0 ? v0 : v1,
                            overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
