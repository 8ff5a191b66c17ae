/*
 * An immutable set of per-player face settings: eye positions, wander ranges, packed colours, eye
 * size, mouth position, colour and scale, and animation speed. STREAM_CODEC sends the fourteen
 * fields over the network. The with* methods return a new copy with one field or group changed. A
 * static concurrent map from player UUID to calibration serves lookups, and any player who is not
 * registered gets the shared DEFAULT.
 */
package com.telvovo.client.render.layer;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;

public final class EyeCalibration {

    /**
     * Encoding and decoding are purely positional: six floats, three ints, two floats, one int,
     * then two floats, for 56 bytes in total. The reads work because Java evaluates constructor
     * arguments left to right. Adding, removing or reordering a field means changing the writer,
     * the reader and the constructor together.
     */
    public static final StreamCodec<ByteBuf, EyeCalibration> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeFloat(value.leftEyeX);
                buf.writeFloat(value.leftEyeY);
                buf.writeFloat(value.rightEyeX);
                buf.writeFloat(value.rightEyeY);
                buf.writeFloat(value.wanderRangeX);
                buf.writeFloat(value.wanderRangeY);
                buf.writeInt(value.baseColor);
                buf.writeInt(value.pupilColor);
                buf.writeInt(value.skinPatchColor);
                buf.writeFloat(value.eyeHeight);
                buf.writeFloat(value.mouthY);
                buf.writeInt(value.mouthColor);
                buf.writeFloat(value.mouthScale);
                buf.writeFloat(value.animationSpeed);
            },
            buf -> new EyeCalibration(
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readInt(),
                    buf.readFloat(),
                    buf.readFloat()
            )
    );

    public static final int DEFAULT_BASE_COLOR = 0xfffafafa;
    public static final int DEFAULT_PUPIL_COLOR = 0xff19191e;
    public static final int DEFAULT_SKIN_PATCH_COLOR = 0xffe0ac80;
    public static final float DEFAULT_EYE_HEIGHT = 1.0F;
    public static final float DEFAULT_MOUTH_Y = -0.5F;
    public static final int DEFAULT_MOUTH_COLOR = 0xff661f1f;
    public static final float DEFAULT_MOUTH_SCALE = 1.0F;
    public static final float DEFAULT_ANIMATION_SPEED = 1.0F;

    /**
     * Neither the constructor nor the with* copies apply these bounds, so keeping values in range
     * is up to the callers. DEFAULT's eye y of -3 lies inside [-7, -1].
     */
    public static final float MIN_EYE_HEIGHT = 0.5F;
    public static final float MAX_EYE_HEIGHT = 3.0F;
    public static final float MIN_EYE_Y = -7.0F;
    public static final float MAX_EYE_Y = -1.0F;
    public static final float MIN_MOUTH_Y = -5.0F;
    public static final float MAX_MOUTH_Y = 0.0F;
    public static final float MIN_MOUTH_SCALE = 0.5F;
    public static final float MAX_MOUTH_SCALE = 2.0F;
    public static final float MIN_ANIMATION_SPEED = 0.05F;
    public static final float MAX_ANIMATION_SPEED = 3.0F;

    /**
     * Places the eyes at x = +2 (left) and -2 (right), both at y = -3, with a wander range of 0.5
     * by 0.6.
     */
    public static final EyeCalibration DEFAULT = new EyeCalibration(
            2.0F, -3.0F,
            -2.0F, -3.0F,
            0.5F, 0.6F,
            DEFAULT_BASE_COLOR, DEFAULT_PUPIL_COLOR, DEFAULT_SKIN_PATCH_COLOR,
            DEFAULT_EYE_HEIGHT, DEFAULT_MOUTH_Y, DEFAULT_MOUTH_COLOR, DEFAULT_MOUTH_SCALE,
            DEFAULT_ANIMATION_SPEED
    );

    /**
     * A ConcurrentHashMap lets lookups and registrations come from different threads. It rejects
     * null keys and values, so forUuid(null), register with a null argument, or unregister(null)
     * throws NullPointerException.
     */
    private static final Map<UUID, EyeCalibration> OVERRIDES = new ConcurrentHashMap<>();

    public final float leftEyeX;
    public final float leftEyeY;
    public final float rightEyeX;
    public final float rightEyeY;
    public final float wanderRangeX;
    public final float wanderRangeY;
    public final int baseColor;
    public final int pupilColor;
    public final int skinPatchColor;

    /** Size multiplier for the eye geometry. Range [0.5, 3.0]. */
    public final float eyeHeight;

    /** Vertical position of the mouth in model-space units. Range [-5, 0]. */
    public final float mouthY;

    /** Base color of the mouth. */
    public final int mouthColor;

    /** Uniform scale multiplier for the mouth geometry. Range [0.5, 2.0]. */
    public final float mouthScale;

    /** Animation playback speed multiplier. 1.0 = normal speed. Range [0.05, 3.0]. */
    public final float animationSpeed;

    public EyeCalibration(
            float leftEyeX,
            float leftEyeY,
            float rightEyeX,
            float rightEyeY,
            float wanderRangeX,
            float wanderRangeY,
            int baseColor,
            int pupilColor,
            int skinPatchColor,
            float eyeHeight,
            float mouthY,
            int mouthColor,
            float mouthScale,
            float animationSpeed
    ) {
        this.leftEyeX = leftEyeX;
        this.leftEyeY = leftEyeY;
        this.rightEyeX = rightEyeX;
        this.rightEyeY = rightEyeY;
        this.wanderRangeX = wanderRangeX;
        this.wanderRangeY = wanderRangeY;
        this.baseColor = baseColor;
        this.pupilColor = pupilColor;
        this.skinPatchColor = skinPatchColor;
        this.eyeHeight = eyeHeight;
        this.mouthY = mouthY;
        this.mouthColor = mouthColor;
        this.mouthScale = mouthScale;
        this.animationSpeed = animationSpeed;
    }

    public EyeCalibration withColors(int newBaseColor, int newPupilColor, int newSkinPatchColor) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, newBaseColor, newPupilColor, newSkinPatchColor, eyeHeight, mouthY, mouthColor, mouthScale, animationSpeed);
    }

    public EyeCalibration withHeight(float newEyeHeight) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, newEyeHeight, mouthY, mouthColor, mouthScale, animationSpeed);
    }

    /**
     * Writes the same value to both eyes' y, so the two eyes always end up level. Example:
     * withEyeY(-4) on DEFAULT gives both eyes y = -4 and keeps x at +2 and -2.
     */
    public EyeCalibration withEyeY(float newEyeY) {
        return new EyeCalibration(leftEyeX, newEyeY, rightEyeX, newEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, eyeHeight, mouthY, mouthColor, mouthScale, animationSpeed);
    }

    public EyeCalibration withMouthY(float newMouthY) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, eyeHeight, newMouthY, mouthColor, mouthScale, animationSpeed);
    }

    public EyeCalibration withMouthColor(int newMouthColor) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, eyeHeight, mouthY, newMouthColor, mouthScale, animationSpeed);
    }

    public EyeCalibration withMouthScale(float newMouthScale) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, eyeHeight, mouthY, mouthColor, newMouthScale, animationSpeed);
    }

    public EyeCalibration withAnimationSpeed(float newAnimationSpeed) {
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY, baseColor, pupilColor, skinPatchColor, eyeHeight, mouthY, mouthColor, mouthScale, newAnimationSpeed);
    }

    public static EyeCalibration forUuid(UUID playerId) {
        // Unregistered players all receive the same DEFAULT instance. That is harmless only
        // because the instance is immutable.
        return OVERRIDES.getOrDefault(playerId, DEFAULT);
    }

    public static void register(UUID playerId, EyeCalibration calibration) {
        // Replaces any earlier entry for the same UUID.
        OVERRIDES.put(playerId, calibration);
    }

    public static void unregister(UUID playerId) {
        OVERRIDES.remove(playerId);
    }

    public static void clear() {
        // After this, every lookup falls back to DEFAULT until players are registered again.
        OVERRIDES.clear();
    }
}
