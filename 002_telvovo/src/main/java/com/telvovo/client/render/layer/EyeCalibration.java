/*
 * Holds a player's eye and mouth settings as an immutable value: eye positions, wander ranges,
 * colors, eye height, and mouth position, color and scale. It also keeps a static registry keyed
 * by UUID. Callers read a value through forUuid, which falls back to the shared DEFAULT, and
 * derive variants through the with methods. STREAM_CODEC turns an instance into thirteen values on
 * a ByteBuf and back. The registry is a concurrent map, so its four static methods may be called
 * from different threads.
 */
package com.telvovo.client.render.layer;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_9139;

public final class EyeCalibration {
    /**
     * The first lambda writes the fields in declaration order: nine floats and four ints, 52 bytes
     * in all. The second reads them back in that same order. Java evaluates constructor arguments
     * left to right, so each read fills the parameter that matches its write. Reordering either
     * side, or adding a field to only one side, shifts every later value.
     */
    public static final class_9139<ByteBuf, EyeCalibration> STREAM_CODEC = class_9139.method_56437(
        (buf, calibration) -> {
            buf.writeFloat(calibration.leftEyeX);
            buf.writeFloat(calibration.leftEyeY);
            buf.writeFloat(calibration.rightEyeX);
            buf.writeFloat(calibration.rightEyeY);
            buf.writeFloat(calibration.wanderRangeX);
            buf.writeFloat(calibration.wanderRangeY);
            buf.writeInt(calibration.baseColor);
            buf.writeInt(calibration.pupilColor);
            buf.writeInt(calibration.skinPatchColor);
            buf.writeFloat(calibration.eyeHeight);
            buf.writeFloat(calibration.mouthY);
            buf.writeInt(calibration.mouthColor);
            buf.writeFloat(calibration.mouthScale);
        },
        buf -> new EyeCalibration(
            buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(),
            buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readInt(),
            buf.readFloat()
        )
    );

    public static final int DEFAULT_BASE_COLOR = 0xFFFAFAFA;
    public static final int DEFAULT_PUPIL_COLOR = 0xFF19191E;
    public static final int DEFAULT_SKIN_PATCH_COLOR = 0xFFE0AC80;
    public static final float DEFAULT_EYE_HEIGHT = 1.0f;

    public static final float DEFAULT_MOUTH_Y = -0.5f;
    public static final int DEFAULT_MOUTH_COLOR = 0xFF661F1F;
    public static final float DEFAULT_MOUTH_SCALE = 1.0f;

    /**
     * Nothing in this class applies these bounds, so callers that need values in range must clamp
     * them before building or deriving an instance.
     */
    public static final float MIN_EYE_HEIGHT = 0.5f;
    public static final float MAX_EYE_HEIGHT = 3.0f;
    public static final float MIN_EYE_Y = -7.0f;
    public static final float MAX_EYE_Y = -1.0f;
    public static final float MIN_MOUTH_Y = -5.0f;
    public static final float MAX_MOUTH_Y = 0.0f;
    public static final float MIN_MOUTH_SCALE = 0.5f;
    public static final float MAX_MOUTH_SCALE = 2.0f;

    /**
     * Places the left eye at x 2 and the right eye at x -2, mirrored about zero. Both eyes sit at
     * y -3, which lies between MIN_EYE_Y and MAX_EYE_Y.
     */
    public static final EyeCalibration DEFAULT = new EyeCalibration(
        2.0f, -3.0f, -2.0f, -3.0f,
        0.5f, 0.6f,
        DEFAULT_BASE_COLOR, DEFAULT_PUPIL_COLOR, DEFAULT_SKIN_PATCH_COLOR,
        DEFAULT_EYE_HEIGHT,
        DEFAULT_MOUTH_Y,
        DEFAULT_MOUTH_COLOR,
        DEFAULT_MOUTH_SCALE
    );

    /**
     * Per-player values that take the place of DEFAULT in forUuid. ConcurrentHashMap rejects null
     * keys and values, so register with a null argument throws NullPointerException.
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

    public final float eyeHeight;
    public final float mouthY;
    public final int mouthColor;
    public final float mouthScale;

    /**
     * Stores every argument exactly as given. Every field is final, so an instance never changes
     * after construction.
     */
    public EyeCalibration(
        float leftEyeX, float leftEyeY,
        float rightEyeX, float rightEyeY,
        float wanderRangeX, float wanderRangeY,
        int baseColor, int pupilColor, int skinPatchColor,
        float eyeHeight,
        float mouthY,
        int mouthColor,
        float mouthScale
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
    }

    /**
     * Like each with method, this builds a fresh instance instead of changing this one. DEFAULT
     * and any registered values therefore stay as they are.
     */
    public EyeCalibration withColors(int newBaseColor, int newPupilColor, int newSkinPatchColor) {
        return new EyeCalibration(
            this.leftEyeX, this.leftEyeY, this.rightEyeX, this.rightEyeY,
            this.wanderRangeX, this.wanderRangeY,
            newBaseColor, newPupilColor, newSkinPatchColor, this.eyeHeight,
            this.mouthY,
            this.mouthColor,
            this.mouthScale
        );
    }

    public EyeCalibration withHeight(float newEyeHeight) {
        return new EyeCalibration(
            this.leftEyeX, this.leftEyeY, this.rightEyeX, this.rightEyeY,
            this.wanderRangeX, this.wanderRangeY,
            this.baseColor, this.pupilColor, this.skinPatchColor, newEyeHeight,
            this.mouthY,
            this.mouthColor,
            this.mouthScale
        );
    }

    /**
     * Writes one value into both leftEyeY and rightEyeY, so eyes that began at different heights
     * end up level. For example, DEFAULT.withEyeY(-4) gives both eyes y -4 and keeps x at 2 and
     * -2.
     */
    public EyeCalibration withEyeY(float newEyeY) {
        return new EyeCalibration(
            this.leftEyeX, newEyeY, this.rightEyeX, newEyeY,
            this.wanderRangeX, this.wanderRangeY,
            this.baseColor, this.pupilColor, this.skinPatchColor, this.eyeHeight,
            this.mouthY,
            this.mouthColor,
            this.mouthScale
        );
    }

    public EyeCalibration withMouthY(float newMouthY) {
        return new EyeCalibration(
            this.leftEyeX, this.leftEyeY, this.rightEyeX, this.rightEyeY,
            this.wanderRangeX, this.wanderRangeY,
            this.baseColor, this.pupilColor, this.skinPatchColor, this.eyeHeight,
            newMouthY,
            this.mouthColor,
            this.mouthScale
        );
    }

    public EyeCalibration withMouthColor(int newMouthColor) {
        return new EyeCalibration(
            this.leftEyeX, this.leftEyeY, this.rightEyeX, this.rightEyeY,
            this.wanderRangeX, this.wanderRangeY,
            this.baseColor, this.pupilColor, this.skinPatchColor, this.eyeHeight,
            this.mouthY,
            newMouthColor,
            this.mouthScale
        );
    }

    public EyeCalibration withMouthScale(float newMouthScale) {
        return new EyeCalibration(
            this.leftEyeX, this.leftEyeY, this.rightEyeX, this.rightEyeY,
            this.wanderRangeX, this.wanderRangeY,
            this.baseColor, this.pupilColor, this.skinPatchColor, this.eyeHeight,
            this.mouthY,
            this.mouthColor,
            newMouthScale
        );
    }

    /**
     * Every player without an entry receives the same DEFAULT object. A null id throws
     * NullPointerException from the concurrent map.
     */
    public static EyeCalibration forUuid(UUID playerId) {
        return OVERRIDES.getOrDefault(playerId, DEFAULT);
    }

    /**
     * Replaces any earlier value stored for the same player.
     */
    public static void register(UUID playerId, EyeCalibration calibration) {
        OVERRIDES.put(playerId, calibration);
    }

    /**
     * Does nothing for an id that has no entry. Afterwards forUuid returns DEFAULT for that id.
     */
    public static void unregister(UUID playerId) {
        OVERRIDES.remove(playerId);
    }

    /**
     * Drops every override, so each player falls back to DEFAULT.
     */
    public static void clear() {
        OVERRIDES.clear();
    }
}
