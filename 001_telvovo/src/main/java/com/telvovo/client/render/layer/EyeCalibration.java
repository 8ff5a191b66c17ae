package com.telvovo.client.render.layer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Eye placement calibration: per-eye X/Y, gaze wander range
 * ({@code wanderRangeX} / {@code wanderRangeY}), eye colors, a shared
 * {@code eyeHeight}, and the mouth Y / tint / scale.
 */
public final class EyeCalibration {

    /**
     * Colors are packed 32-bit ints. Every default color carries 0xFF in its top byte.
     */
    public static final int   DEFAULT_BASE_COLOR       = 0xFFFAFAFA;
    public static final int   DEFAULT_PUPIL_COLOR      = 0xFF19191E;
    public static final int   DEFAULT_SKIN_PATCH_COLOR = 0xFFE0AC80;
    public static final float DEFAULT_EYE_HEIGHT       = 1.0f;
    public static final float DEFAULT_MOUTH_Y          = -0.5f;
    public static final int   DEFAULT_MOUTH_COLOR      = 0xFF661F1F;
    public static final float DEFAULT_MOUTH_SCALE      = 1.0f;

    /** Minimum eye height. */
    public static final float MIN_EYE_HEIGHT = 0.5f;
    /** Maximum eye height. */
    public static final float MAX_EYE_HEIGHT = 3.0f;
    /** Eye Y bounds (model units). */
    public static final float MIN_EYE_Y = -7f;
    public static final float MAX_EYE_Y = -1f;

    /** Mouth Y bounds. */
    public static final float MIN_MOUTH_Y = -5f;
    public static final float MAX_MOUTH_Y =  0f;

    /** Smallest mouth scale. */
    public static final float MIN_MOUTH_SCALE = 0.5f;
    /** Largest mouth scale. */
    public static final float MAX_MOUTH_SCALE = 2.0f;

    /** Writes this calibration to the buffer. */
    public void write(FriendlyByteBuf buf) {
        // This write order is the wire format, and read() must consume fields in exactly this
        // order. There are 9 floats and 4 ints of 4 bytes each, so 52 bytes per calibration.
        buf.writeFloat(leftEyeX);
        buf.writeFloat(leftEyeY);
        buf.writeFloat(rightEyeX);
        buf.writeFloat(rightEyeY);
        buf.writeFloat(wanderRangeX);
        buf.writeFloat(wanderRangeY);
        buf.writeInt(baseColor);
        buf.writeInt(pupilColor);
        buf.writeInt(skinPatchColor);
        buf.writeFloat(eyeHeight);
        buf.writeFloat(mouthY);
        buf.writeInt(mouthColor);
        buf.writeFloat(mouthScale);
    }

    /** Reads a calibration previously written by {@link #write(FriendlyByteBuf)}. */
    public static EyeCalibration read(FriendlyByteBuf buf) {
        // Reads mirror write() field for field. Nothing is clamped to the MIN_/MAX_ bounds, so
        // values come back exactly as sent.
        float leftEyeX     = buf.readFloat();
        float leftEyeY     = buf.readFloat();
        float rightEyeX    = buf.readFloat();
        float rightEyeY    = buf.readFloat();
        float wanderX      = buf.readFloat();
        float wanderY      = buf.readFloat();
        int   baseColor    = buf.readInt();
        int   pupilColor   = buf.readInt();
        int   skinColor    = buf.readInt();
        float eyeHeight    = buf.readFloat();
        float mouthY       = buf.readFloat();
        int   mouthColor   = buf.readInt();
        float mouthScale   = buf.readFloat();
        return new EyeCalibration(leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderX, wanderY,
                baseColor, pupilColor, skinColor, eyeHeight, mouthY, mouthColor, mouthScale);
    }

    /**
     * Symmetric layout: eyes at X = 2 and -2, both at Y = -3, which lies inside
     * MIN_EYE_Y..MAX_EYE_Y. Mouth Y -0.5 lies inside MIN_MOUTH_Y..MAX_MOUTH_Y.
     */
    public static final EyeCalibration DEFAULT =
            new EyeCalibration(2.0f, -3.0f, -2.0f, -3.0f, 0.5f, 0.6f, DEFAULT_BASE_COLOR,
                    DEFAULT_PUPIL_COLOR, DEFAULT_SKIN_PATCH_COLOR, DEFAULT_EYE_HEIGHT,
                    DEFAULT_MOUTH_Y, DEFAULT_MOUTH_COLOR, DEFAULT_MOUTH_SCALE);

    /**
     * ConcurrentHashMap rejects null keys and values. A null UUID or calibration passed to
     * register, unregister or forUuid throws NullPointerException.
     */
    private static final Map<UUID, EyeCalibration> OVERRIDES = new ConcurrentHashMap<>();

    public final float leftEyeX;
    public final float leftEyeY;
    public final float rightEyeX;
    public final float rightEyeY;
    public final float wanderRangeX;
    public final float wanderRangeY;
    public final int   baseColor;
    public final int   pupilColor;
    public final int   skinPatchColor;
    public final float eyeHeight;
    public final float mouthY;
    public final int   mouthColor;
    public final float mouthScale;

    /**
     * Every field is final and primitive, so an instance never changes and DEFAULT can be shared
     * freely. No range check or clamping is applied to the arguments.
     */
    public EyeCalibration(float leftEyeX, float leftEyeY,
                          float rightEyeX, float rightEyeY,
                          float wanderRangeX, float wanderRangeY,
                          int baseColor, int pupilColor, int skinPatchColor,
                          float eyeHeight,
                          float mouthY, int mouthColor, float mouthScale) {
        this.leftEyeX        = leftEyeX;
        this.leftEyeY        = leftEyeY;
        this.rightEyeX       = rightEyeX;
        this.rightEyeY       = rightEyeY;
        this.wanderRangeX    = wanderRangeX;
        this.wanderRangeY    = wanderRangeY;
        this.baseColor       = baseColor;
        this.pupilColor      = pupilColor;
        this.skinPatchColor  = skinPatchColor;
        this.eyeHeight       = eyeHeight;
        this.mouthY          = mouthY;
        this.mouthColor      = mouthColor;
        this.mouthScale      = mouthScale;
    }

    /** Returns a copy with new colors but unchanged geometry. */
    public EyeCalibration withColors(int baseColor, int pupilColor, int skinPatchColor) {
        // mouthColor is not part of this set and is carried over unchanged.
        return new EyeCalibration(this.leftEyeX, this.leftEyeY,
                this.rightEyeX, this.rightEyeY,
                this.wanderRangeX, this.wanderRangeY,
                baseColor, pupilColor, skinPatchColor,
                this.eyeHeight,
                this.mouthY, this.mouthColor, this.mouthScale);
    }

    /** Returns a copy with a new eye height but unchanged everything else. */
    public EyeCalibration withHeight(float eyeHeight) {
        return new EyeCalibration(this.leftEyeX, this.leftEyeY,
                this.rightEyeX, this.rightEyeY,
                this.wanderRangeX, this.wanderRangeY,
                this.baseColor, this.pupilColor, this.skinPatchColor,
                eyeHeight,
                this.mouthY, this.mouthColor, this.mouthScale);
    }

    /** Returns a copy with both eyes moved to a new shared Y. */
    public EyeCalibration withEyeY(float eyeY) {
        // Both eyes get the same Y, so any height difference between the left and right eye is
        // lost.
        return new EyeCalibration(this.leftEyeX, eyeY,
                this.rightEyeX, eyeY,
                this.wanderRangeX, this.wanderRangeY,
                this.baseColor, this.pupilColor, this.skinPatchColor,
                this.eyeHeight,
                this.mouthY, this.mouthColor, this.mouthScale);
    }

    /** Returns a copy with a new mouth Y; everything else unchanged. */
    public EyeCalibration withMouthY(float mouthY) {
        return new EyeCalibration(this.leftEyeX, this.leftEyeY,
                this.rightEyeX, this.rightEyeY,
                this.wanderRangeX, this.wanderRangeY,
                this.baseColor, this.pupilColor, this.skinPatchColor,
                this.eyeHeight,
                mouthY, this.mouthColor, this.mouthScale);
    }

    /** Returns a copy with a new mouth tint; everything else unchanged. */
    public EyeCalibration withMouthColor(int mouthColor) {
        return new EyeCalibration(this.leftEyeX, this.leftEyeY,
                this.rightEyeX, this.rightEyeY,
                this.wanderRangeX, this.wanderRangeY,
                this.baseColor, this.pupilColor, this.skinPatchColor,
                this.eyeHeight,
                this.mouthY, mouthColor, this.mouthScale);
    }

    /** Returns a copy with a new mouth scale; everything else unchanged. */
    public EyeCalibration withMouthScale(float mouthScale) {
        return new EyeCalibration(this.leftEyeX, this.leftEyeY,
                this.rightEyeX, this.rightEyeY,
                this.wanderRangeX, this.wanderRangeY,
                this.baseColor, this.pupilColor, this.skinPatchColor,
                this.eyeHeight,
                this.mouthY, mouthColor, mouthScale);
    }

    /** Resolves the calibration to use for the given player. */
    public static EyeCalibration forUuid(UUID uuid) {
        // Returns the shared DEFAULT instance, not a copy, for a player without an override.
        return OVERRIDES.getOrDefault(uuid, DEFAULT);
    }

    /** Registers a per-player calibration override. Later overrides replace earlier ones. */
    public static void register(UUID uuid, EyeCalibration calibration) {
        OVERRIDES.put(uuid, calibration);
    }

    /** Removes a per-player calibration override, if present. */
    public static void unregister(UUID uuid) {
        OVERRIDES.remove(uuid);
    }

    /** Clears all overrides. */
    public static void clear() {
        OVERRIDES.clear();
    }
}
