package com.telvovo.client.render.head;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * One-shot capture of the head's pose during the player render.
 *
 * <p>The head part is armed; when that exact part (matched by identity) is rendered, its pose and
 * normal matrices are stored. The mouth renderer then {@link #consume}s the pose.
 */
public final class HeadPoseCapture {

    /**
     * This is shared static state, holding one armed part and one pending capture at a time.
     */
    private static ModelPart armedHead;
    private static boolean valid;
    private static final Matrix4f pose = new Matrix4f();
    private static final Matrix3f normal = new Matrix3f();

    private HeadPoseCapture() {}

    /** Arms the capture for the given model part. */
    public static void arm(ModelPart head) {
        armedHead = head;
    }

    public static void disarm() {
        // Disarming leaves an already captured pose valid until it is consumed.
        armedHead = null;
    }

    /** Grabs the pose only for the armed head part. */
    public static void tryCapture(ModelPart part, Matrix4f partPose, Matrix3f partNormal) {
        // Identity comparison, so only the armed instance matches.
        if (armedHead == null || part != armedHead) {
            return;
        }
        // set copies the values, so later changes to the caller's matrices don't alter the stored
        // pose.
        pose.set(partPose);
        normal.set(partNormal);
        valid = true;
    }

    /**
     * Reads the captured pose and invalidates it, so each capture is consumed exactly once.
     * Returns {@code false} if no head render was captured since the last read.
     */
    public static boolean consume(Matrix4f outPose, Matrix3f outNormal) {
        if (!valid) {
            return false;
        }
        outPose.set(pose);
        outNormal.set(normal);
        // Cleared here so a frame that never renders the head can't reuse an earlier pose.
        valid = false;
        return true;
    }
}
