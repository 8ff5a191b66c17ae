package com.telvovo.client.render.layer;

import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.mouth.MouthDesign;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/**
 * Renders eyes and a simple voice-driven mouth as an overlay in front of the
 * head. Each eye is built from a skin-tone patch, a white base plate and a
 * pupil; the renderer positions and resizes these parts so the pupils follow
 * the head's yaw/pitch and the plates shrink while blinking.
 *
 * <p>Animation state survives across frames in a per-player ConcurrentHashMap.
 */
public class EyeLayerRenderer extends class_3887<class_742, class_591<class_742>> {
    private static final class_2960 EYE_TEXTURE = class_2960.method_60655("telvovo", "textures/entity/player/eyes.png");

    private static final float BASE_WIDTH = 2.0f;
    private static final float BASE_HEIGHT = 1.0f;
    private static final float PUPIL_WIDTH = 1.0f;
    private static final float PUPIL_HEIGHT = 1.0f;

    private static final float FACE_PLANE_Z = -4.0f;
    private static final float SKIN_PATCH_FORWARD_OFFSET = 0.05f;
    private static final float FORWARD_OFFSET = 0.1f;
    private static final float PUPIL_FORWARD_OFFSET = 0.1f;

    /** Edge length of the unit mouth cube that is scaled to the mouth size. */
    private static final float MOUTH_BASE = 1.0f;
    /** Mouth width range from closed to fully open. */
    private static final float MOUTH_MIN_WIDTH = 2.0f;
    private static final float MOUTH_MAX_WIDTH = 3.0f;
    /** Mouth height range in voxels from closed to fully open. */
    private static final float MOUTH_MIN_HEIGHT = 0.4f;
    private static final float MOUTH_MAX_HEIGHT = 2.2f;
    /** Fraction of extra open height rendered as a visible top teeth band. */
    private static final float TEETH_FRACTION = 0.4f;
    /** At lowest mouth slider value, render smaller relative to top-of-face setting. */
    private static final float MOUTH_LOW_SHRINK = 0.25f;
    /** Visible inner-upper color used by the lighter top band of the mouth. */
    private static final int TEETH_COLOR = 0xFFF5F5F5;
    private static final float MOUTH_GRID_ORIGIN_X = -4.0f;
    private static final float MOUTH_GRID_ORIGIN_Y = -5.0f;

    /** 12 possible gaze directions in unit-circle-ish ratio (x = -1..1 left-right, y = -1..1 low-high). */
    private static final float[][] GAZE_DIRECTIONS = {
            // Horizontal
            { -1.0f,  0.0f }, {  1.0f,  0.0f },
            // Top diagonals
            { -0.8f,  0.7f }, {  0.8f,  0.7f },
            // Top
            {  0.0f,  1.0f }, {-0.4f,  0.9f }, { 0.4f,  0.9f },
            // Bottom
            {  0.0f, -1.0f }, {-0.7f, -0.7f }, { 0.7f, -0.7f },
            // Mirrored bottom diagonals at lower depth
            { -0.9f, -0.45f}, {  0.9f, -0.45f}
    };

    /** Time it takes the gaze to glide between two random directions. */
    private static final long GAZE_TRANSITION_MILLIS = 200L;

    /** Blink duration and how far the eye stays open at the deepest point of a blink. */
    private static final long BLINK_DURATION_MILLIS = 140L;
    private static final float BLINK_OPEN_AMOUNT = 0.08f;

    /** Player head rotation cap used to normalize yaw/pitch into a [-1, 1] factor for the gaze neutral zone. */
    private static final float HEAD_YAW_RANGE_DEG = 30.0f;
    private static final float HEAD_PITCH_RANGE_DEG = 60.0f;


    /** How long a random squint or frowned-eyebrow look lasts. */
    private static final long EXPRESSION_TRANSITION_MILLIS = 220L;
    private static final long EXPRESSION_HOLD_MILLIS = 1500L;
    private static final float FROWN_OPEN_AMOUNT = 0.45f;
    private static final float PEER_OPEN_AMOUNT = 0.4f;

    /**
     * Static, so state is shared by every renderer instance and keyed by player UUID. A new entry
     * is created with the current time the first time a player renders.
     */
    private static final Map<UUID, EyeAnimationState> ANIMATION_STATES = new ConcurrentHashMap<>();

    /**
     * One EyeParts instance is shared by every player this layer draws, so each render call must
     * reassign every position, scale and visibility field it relies on, or values from the
     * previous player leak through.
     */
    private final EyeParts parts;

    public EyeLayerRenderer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
        this.parts = bake();
    }

    public static EyeParts bake() {
        return new EyeParts(createLayerDefinition().method_32109());
    }

    public static class_5607 createLayerDefinition() {
        class_5609 mesh = new class_5609();
        class_5610 root = mesh.method_32111();

        float baseHalfW = BASE_WIDTH / 2f;
        float baseHalfH = BASE_HEIGHT / 2f;
        // Every cube is centred on its origin in x and y and starts at z 0, so the part offset set
        // at render time is the cube's centre, and the y and x scales resize it symmetrically.
        root.method_32117("left_eye_base", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1), class_5603.field_27701);
        root.method_32117("right_eye_base", class_5606.method_32108()
                .method_32101(6, 0).method_32097(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1), class_5603.field_27701);

        float pupilHalfW = PUPIL_WIDTH / 2f;
        float pupilHalfH = PUPIL_HEIGHT / 2f;
        root.method_32117("left_pupil", class_5606.method_32108()
                .method_32101(12, 0)
                .method_32097(-pupilHalfW, -pupilHalfH, 0, PUPIL_WIDTH, PUPIL_HEIGHT, 1), class_5603.field_27701);
        root.method_32117("right_pupil", class_5606.method_32108()
                .method_32101(16, 0)
                .method_32097(-pupilHalfW, -pupilHalfH, 0, PUPIL_WIDTH, PUPIL_HEIGHT, 1), class_5603.field_27701);

        root.method_32117("left_skin_patch", class_5606.method_32108()
                .method_32101(0, 2).method_32097(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1), class_5603.field_27701);
        root.method_32117("right_skin_patch", class_5606.method_32108()
                .method_32101(6, 2).method_32097(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1), class_5603.field_27701);

        float mouthHalf = 0.5f;
        root.method_32117("mouth", class_5606.method_32108()
                .method_32101(12, 0)
                .method_32097(-mouthHalf, -mouthHalf, 0, 1, 1, 1), class_5603.field_27701);
        root.method_32117("mouth_teeth", class_5606.method_32108()
                .method_32101(12, 0)
                .method_32097(-mouthHalf, -mouthHalf, 0, 1, 1, 1), class_5603.field_27701);
        root.method_32117("mouth_pixel", class_5606.method_32108()
                .method_32101(12, 0)
                .method_32097(-mouthHalf, -mouthHalf, 0, 1, 1, 0.02f), class_5603.field_27701);

        // Texture offsets above must fit this 32 by 16 texture.
        return class_5607.method_32110(mesh, 32, 16);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                         class_742 player, float limbSwing, float limbSwingAmount,
                         float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // When this check is true, nothing is drawn and no animation state is created.
        if (player.method_5767()) return;

        EyeCalibration calibration = EyeCalibration.forUuid(player.method_5667());
        long now = System.currentTimeMillis();
        EyeAnimationState state = ANIMATION_STATES.computeIfAbsent(player.method_5667(),
                id -> new EyeAnimationState(now));

        // Normalize head yaw/pitch to [-1, 1] so the pupils can be pulled toward
        // where the head is currently pointing.
        float headYawNorm = Math.max(-1f, Math.min(1f, netHeadYaw / HEAD_YAW_RANGE_DEG));
        float headPitchNorm = Math.max(-1f, Math.min(1f, headPitch / HEAD_PITCH_RANGE_DEG));

        // Blinking runs on its own timers, independent of the head's orientation.
        float openAmount = updateBlinkOnly(state, now);
        // Pupils follow the head direction at half strength.
        float gazeX = -headYawNorm * 0.5f;
        // 50% pupil vertical drift with head pitch, scaled by the calibration
        // eye height so the pupil always stays within the eye bounds.
        float gazeY = headPitchNorm * 0.5f * calibration.eyeHeight;

        // The mouth follows the player's speaking level and is only enabled
        // when a voice provider is available.
        boolean mouthEnabled = VoiceIntegration.hasProvider();
        float mouthOpen = mouthEnabled ? SpeakingTracker.mouthOpen(player.method_5667(), now) : 0f;

        // Must stay paired with the pop at the end. The transform applied from the parent model is
        // meant to affect only this layer.
        poseStack.method_22903();

        ((class_591) (Object) method_17165())
                .method_2838().method_22703(poseStack);

        renderEyes(poseStack, bufferSource, packedLight, parts, calibration,
                gazeX, gazeY, openAmount, false);

        if (mouthEnabled) {
            // Pixel-art decals paint first so the mouth interior always covers
            // any decal cells that overlap it.
            MouthDesign design = MouthDesignStore.get(player.method_5667());
            if (!design.isEmpty()) renderMouthDesign(poseStack, bufferSource, packedLight, parts, design);
            renderMouth(poseStack, bufferSource, packedLight, parts, calibration, mouthOpen);
        }

        poseStack.method_22909();

    }

    public static void renderEyes(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                                   EyeParts parts, EyeCalibration calibration,
                                   float gazeX, float gazeY, float openAmount, boolean topAnchored) {

        // Layers step forward from the face plane at -4: skin patch -4.05, plate -4.1, pupil -4.2.
        // Each layer sits slightly in front of the one below it, so they do not fight for depth.
        float skinPatchZ = FACE_PLANE_Z - SKIN_PATCH_FORWARD_OFFSET;
        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float pupilZ = baseZ - PUPIL_FORWARD_OFFSET;

        // With BASE_HEIGHT 1 this equals eyeHeight, so an eyeHeight of 1.5 draws 1.5-tall plates
        // and patches.
        float heightScale = calibration.eyeHeight / BASE_HEIGHT;

        parts.leftSkinPatch.field_3657 = calibration.leftEyeX;
        parts.leftSkinPatch.field_3656 = calibration.leftEyeY;
        parts.leftSkinPatch.field_3655 = skinPatchZ;
        parts.leftSkinPatch.field_37939 = heightScale;
        parts.rightSkinPatch.field_3657 = calibration.rightEyeX;
        parts.rightSkinPatch.field_3656 = calibration.rightEyeY;
        parts.rightSkinPatch.field_3655 = skinPatchZ;
        parts.rightSkinPatch.field_37939 = heightScale;

        applyEyelid(parts.leftEyeBase, calibration.leftEyeX, calibration.leftEyeY, baseZ,
                BASE_HEIGHT, heightScale, openAmount, topAnchored);
        applyEyelid(parts.rightEyeBase, calibration.rightEyeX, calibration.rightEyeY, baseZ,
                BASE_HEIGHT, heightScale, openAmount, topAnchored);

        // The pupil narrows to 70% of its width as the eye closes and its height is capped
        // by the visible slit. bandCenter places it at the eye center (topAnchored = false)
        // or in the middle of the visible band of a partially closed, top-anchored eye;
        // the gaze then shifts it within that band.
        float fullPupilWidth = PUPIL_WIDTH;
        float h = calibration.eyeHeight;

        // This maps openAmount 0.18..1 onto 0..1. For example, openAmount 0.59 gives openT 0.5 and
        // a pupil width of 0.85.
        float openT = Math.max(0f, Math.min(1f, (openAmount - 0.18f) / 0.82f));
        float pupilWidth = fullPupilWidth * (0.7f + 0.3f * openT); // full width at rest, 70% fully closed

        float slitHeight = h * openAmount;
        float pupilHeight = Math.min(pupilWidth, slitHeight); // visible band, capped to a square

        float pupilHalf = pupilHeight / 2f;
        // This matches the centre shift that applyEyelid gives a top-anchored plate when
        // BASE_HEIGHT is 1, so the pupil stays inside the narrowed plate.
        float bandCenter = topAnchored ? h * (1f - openAmount) / 2f : 0f;
        float bandHalf = h * openAmount / 2f;
        float gazeRoom = Math.max(0f, bandHalf - pupilHalf);

        // The pupil centre is first clamped to the visible band and then to the full eye. With
        // eyeHeight 1 and fully open, pupilHeight 1 leaves gazeRoom 0, so the pupil cannot move
        // vertically. With eyeHeight 2 the room is 0.5.
        float pupilRelY = bandCenter + Math.max(-gazeRoom, Math.min(gazeRoom, gazeY));
        // Guards against bandCenter pushing the pupil past the eye's full height.
        float pupilLimit = Math.max(0f, 0.5f * h - pupilHalf);
        pupilRelY = Math.max(-pupilLimit, Math.min(pupilLimit, pupilRelY));

        // This uses the same 0.18 threshold as openT, so the pupil disappears exactly as its width
        // reaches the 70% floor.
        boolean pupilVisible = openAmount > 0.18f;

        float pupilHalfW = pupilWidth / 2f;
        // 1.0 is half of BASE_WIDTH, so a full-width pupil (half 0.5) can move at most 0.5 and
        // stays inside the 2-wide plate.
        float gazeLimitX = Math.max(0f, 1.0f - pupilHalfW);
        float pupilRelX = Math.max(-gazeLimitX, Math.min(gazeLimitX, gazeX));
        setPupil(parts.leftPupil, calibration.leftEyeX + pupilRelX, calibration.leftEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilVisible);
        setPupil(parts.rightPupil, calibration.rightEyeX + pupilRelX, calibration.rightEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilVisible);

        class_4588 vertexConsumer = bufferSource.getBuffer(
                class_1921.method_23578(EYE_TEXTURE));

        parts.leftSkinPatch.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.skinPatchColor);
        parts.rightSkinPatch.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.skinPatchColor);
        parts.leftEyeBase.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.baseColor);
        parts.rightEyeBase.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.baseColor);
        parts.leftPupil.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.pupilColor);
        parts.rightPupil.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.pupilColor);
    }

    public static void renderMouth(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                                    EyeParts parts, EyeCalibration calibration,
                                    float openLevel) {

        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float open = Math.max(0f, Math.min(1f, openLevel));
        float mouthYSpan = 5f;
        // mouthY from -5 to 0 maps to lowNorm 0..1. For example, mouthY -2.5 gives lowNorm 0.5 and
        // lowFactor 0.875. The width is not affected by this shrink.
        float lowNorm = mouthYSpan == 0 ? 0f : (calibration.mouthY - (-5f)) / mouthYSpan;
        lowNorm = Math.max(0f, Math.min(1f, lowNorm));
        float lowFactor = 1f - MOUTH_LOW_SHRINK * lowNorm;

        float scale = calibration.mouthScale;
        float width = (MOUTH_MIN_WIDTH + (MOUTH_MAX_WIDTH - MOUTH_MIN_WIDTH) * open) * scale;
        float closedHeight = MOUTH_MIN_HEIGHT * scale * lowFactor;
        float height = (MOUTH_MIN_HEIGHT + (MOUTH_MAX_HEIGHT - MOUTH_MIN_HEIGHT) * open) * scale * lowFactor;
        // Only the height added by opening becomes teeth. At open 1 with scale 1 and lowFactor 1:
        // height 2.2, closed 0.4, teeth 0.72, dark 1.48.
        float teethHeight = Math.max(0f, height - closedHeight) * TEETH_FRACTION;
        float darkHeight = height - teethHeight;

        // The teeth band is centred at topY + teeth/2 and the dark band directly after it, so
        // together they fill exactly height, centred on mouthY.
        float topY = calibration.mouthY - height / 2f;

        class_630 mouth = parts.mouth;
        mouth.field_3657 = 0f;
        mouth.field_3656 = topY + teethHeight + darkHeight / 2f;
        mouth.field_3655 = baseZ;
        mouth.field_37938 = width / MOUTH_BASE;
        mouth.field_37939 = darkHeight / BASE_HEIGHT;
        mouth.field_37940 = 1f;
        mouth.field_3665 = true;

        class_630 teeth = parts.mouthTeeth;
        // At open 0 the teeth height is exactly 0. The threshold also skips slivers too thin to
        // draw cleanly.
        boolean teethVisible = teethHeight > 0.02f;
        teeth.field_3665 = teethVisible;
        if (teethVisible) {
            teeth.field_3657 = 0f;
            teeth.field_3656 = topY + teethHeight / 2f;
            teeth.field_3655 = baseZ;
            teeth.field_37938 = width / MOUTH_BASE;
            teeth.field_37939 = teethHeight / BASE_HEIGHT;
            teeth.field_37940 = 1f;
        }

        class_4588 vertexConsumer = bufferSource.getBuffer(
                class_1921.method_23578(EYE_TEXTURE));

        mouth.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, calibration.mouthColor);
        if (teethVisible) {
            teeth.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, TEETH_COLOR);
        }
    }

    public static void renderMouthDesign(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                                          EyeParts parts, MouthDesign design) {
        float z = FACE_PLANE_Z - 0.02f;

        class_630 pixel = parts.mouthPixel;
        pixel.field_3655 = z;
        // The scale is set on every call because the part is shared and only position changes
        // inside the loop.
        pixel.field_37938 = 1f;
        pixel.field_37939 = 1f;
        pixel.field_37940 = 1f;
        pixel.field_3665 = true;

        class_4588 vertexConsumer = bufferSource.getBuffer(
                class_1921.method_23578(EYE_TEXTURE));

        for (int i = 0; i < design.count(); i++) {
            // Cell (col, row) is centred in its unit square. Cell (0, 0) lands at (-3.5, -4.5).
            pixel.field_3657 = MOUTH_GRID_ORIGIN_X + design.colAt(i) + 0.5f;
            pixel.field_3656 = MOUTH_GRID_ORIGIN_Y + design.rowAt(i) + 0.5f;
            pixel.method_22699(poseStack, vertexConsumer, packedLight,
                    class_4608.field_21444, design.argbAt(i));
        }
    }

    private static void setPupil(class_630 part, float x, float y, float z,
                                  float xScale, float yScale, boolean visible) {
        part.field_3657 = x;
        part.field_3656 = y;
        part.field_3655 = z;
        part.field_37938 = xScale;
        part.field_37939 = yScale;
        part.field_3665 = visible;
    }

    /**
     * Scales the eye plate vertically and reanchors it. Top-anchored shifts the plate down
     * as the visible band shrinks (used when squinting / briefly closing); centered keeps the
     * plate centered on the eye position.
     */
    private static void applyEyelid(class_630 part, float x, float y, float z,
                                     float partHeight, float heightScale, float openAmount,
                                     boolean topAnchored) {
        part.field_3657 = x;
        // Shifting the centre by heightScale*(1-openAmount)/2 keeps the plate's y - height/2 edge
        // fixed while its height shrinks. For example, heightScale 1 and openAmount 0.45 shift it
        // by 0.275.
        part.field_3656 = topAnchored ? y + partHeight * heightScale / 2f * (1f - openAmount) : y;
        part.field_3655 = z;
        part.field_37939 = heightScale * openAmount;
    }

    /**
     * Returns the current gaze offset (x, y in voxel space) and updates state
     * for the next frame. The pupil glides between random pre-set directions
     * every {@code gazeHoldMillis}, so each player looks at a different place
     * over time.
     */
    public static float[] updateGaze(EyeAnimationState state, long now, float rangeX, float rangeY) {
        // A new target is chosen only after the current hold expires. The old target becomes the
        // start point, so movement is continuous.
        if (now - state.gazeStartMillis > state.gazeHoldMillis) {
            // Pick a new gaze target
            state.gazeFromX = state.gazeToX;
            state.gazeFromY = state.gazeToY;
            float[] dir = GAZE_DIRECTIONS[ThreadLocalRandom.current().nextInt(GAZE_DIRECTIONS.length)];
            state.gazeToX = dir[0] * rangeX;
            state.gazeToY = dir[1] * rangeY;
            state.gazeStartMillis = now;
            state.gazeHoldMillis = EyeAnimationState.randomHold();
        }

        float t = (now - state.gazeStartMillis) / (float) GAZE_TRANSITION_MILLIS;
        t = Math.min(1f, Math.max(0f, t));
        // Ease-in-out so the pupil doesn't strobe between targets
        t = t * t * (3f - 2f * t);

        float x = state.gazeFromX + (state.gazeToX - state.gazeFromX) * t;
        float y = state.gazeFromY + (state.gazeToY - state.gazeFromY) * t;
        return new float[] { x, y };
    }

    /** Pure blink update — the eye open-state is independent of head orientation.
     *  Returns the open amount only (no expression, no top-anchor). */
    public static float updateBlinkOnly(EyeAnimationState state, long now) {
        float openAmount = 1f;

        // Long.MIN_VALUE marks "not blinking". A blink starts on the first frame at or after
        // nextBlinkMillis, even if that frame arrives late.
        if (state.blinkStartMillis == Long.MIN_VALUE && now >= state.nextBlinkMillis) {
            state.blinkStartMillis = now;
        }
        if (state.blinkStartMillis != Long.MIN_VALUE) {
            long elapsed = now - state.blinkStartMillis;
            // The last frame of a blink returns fully open and schedules the next blink from this
            // frame's time.
            if (elapsed >= BLINK_DURATION_MILLIS) {
                state.blinkStartMillis = Long.MIN_VALUE;
                state.nextBlinkMillis = now + EyeAnimationState.randomBlinkDelay();
            } else {
                float t = elapsed / (float) BLINK_DURATION_MILLIS;
                // This is a triangle wave: 0 at the start and end of the blink, 1 halfway through.
                // At 35 ms, t is 0.25 and close is 0.5, giving openAmount 1 - 0.5*0.92 = 0.54. The
                // pupil is hidden only for about 15 ms around the midpoint, where openAmount is at
                // or below 0.18.
                float closeAmount = 1f - Math.abs(t - 0.5f) * 2f;
                openAmount = 1f - closeAmount * (1f - BLINK_OPEN_AMOUNT);
            }
        }

        return openAmount;
    }

    /** Combined update: blink merges with the expression eyelid (PEER / FROWN).
     *  Returns {@code float[2]}: {@code [openAmount, topFlag]}. */
    public static float[] updateEyelids(EyeAnimationState state, long now) {
        float[] expr = updateExpression(state, now);

        float openAmount = expr[0];
        float topFlag = expr[1];

        if (state.blinkStartMillis == Long.MIN_VALUE && now >= state.nextBlinkMillis) {
            state.blinkStartMillis = now;
        }
        if (state.blinkStartMillis != Long.MIN_VALUE) {
            long elapsed = now - state.blinkStartMillis;
            if (elapsed >= BLINK_DURATION_MILLIS) {
                state.blinkStartMillis = Long.MIN_VALUE;
                state.nextBlinkMillis = now + EyeAnimationState.randomBlinkDelay();
            } else {
                float t = elapsed / (float) BLINK_DURATION_MILLIS;
                float closeAmount = 1f - Math.abs(t - 0.5f) * 2f;
                float blinkOpen = 1f - closeAmount * (1f - BLINK_OPEN_AMOUNT);
                // A blink only takes over when it is more closed than the expression. It then
                // clears topFlag, so the deepest part of a blink closes centred even during a
                // FROWN.
                if (blinkOpen < openAmount) {
                    openAmount = blinkOpen;
                    topFlag = 0f;
                }
            }
        }

        return new float[] { openAmount, topFlag };
    }

    /** Random expression cycle: once due, the eyes ease into one of two partly closed looks
     *  (PEER: centered narrowing, FROWN: top-anchored narrowing), hold it for
     *  {@link #EXPRESSION_HOLD_MILLIS} and ease back open. Returns
     *  {@code float[2]}: {@code [openAmount, topFlag]} — topFlag 1f when FROWN
     *  (top-anchor the eye during shrink), 0f otherwise. */
    private static float[] updateExpression(EyeAnimationState state, long now) {
        if (state.expressionStartMillis == Long.MIN_VALUE && now >= state.nextExpressionMillis) {
            state.expressionStartMillis = now;
            state.expressionIsFrown = ThreadLocalRandom.current().nextBoolean();
        }
        // While no expression is running, the eye is fully open and centred.
        if (state.expressionStartMillis == Long.MIN_VALUE) return new float[] { 1f, 0f };

        float depth = state.expressionIsFrown ? FROWN_OPEN_AMOUNT : PEER_OPEN_AMOUNT;
        float topFlag = state.expressionIsFrown ? 1f : 0f;
        long elapsed = now - state.expressionStartMillis;
        // The whole cycle takes 220 + 1500 + 220 = 1940 ms, after which the next expression is
        // scheduled.
        long totalDuration = EXPRESSION_TRANSITION_MILLIS * 2 + EXPRESSION_HOLD_MILLIS;
        if (elapsed >= totalDuration) {
            state.expressionStartMillis = Long.MIN_VALUE;
            state.nextExpressionMillis = now + EyeAnimationState.randomExpressionDelay();
            return new float[] { 1f, 0f };
        }

        if (elapsed < EXPRESSION_TRANSITION_MILLIS) {
            float t = smoothstep(elapsed / (float) EXPRESSION_TRANSITION_MILLIS);
            // Eases from 1 down to the expression depth: 0.45 for FROWN, 0.4 for PEER.
            return new float[] { 1f + (depth - 1f) * t, topFlag };
        }
        if (elapsed < EXPRESSION_TRANSITION_MILLIS + EXPRESSION_HOLD_MILLIS) {
            return new float[] { depth, topFlag };
        }
        float t = smoothstep((elapsed - EXPRESSION_TRANSITION_MILLIS - EXPRESSION_HOLD_MILLIS) / (float) EXPRESSION_TRANSITION_MILLIS);
        return new float[] { depth + (1f - depth) * t, topFlag };
    }

    private static float smoothstep(float t) {
        t = Math.min(1f, Math.max(0f, t));
        return t * t * (3f - 2f * t);
    }

    public static final class EyeParts {
        public final class_630 leftEyeBase;
        public final class_630 rightEyeBase;
        public final class_630 leftPupil;
        public final class_630 rightPupil;
        public final class_630 leftSkinPatch;
        public final class_630 rightSkinPatch;
        public final class_630 mouth;
        public final class_630 mouthTeeth;
        public final class_630 mouthPixel;

        public EyeParts(class_630 root) {
            this.leftEyeBase = root.method_32086("left_eye_base");
            this.rightEyeBase = root.method_32086("right_eye_base");
            this.leftPupil = root.method_32086("left_pupil");
            this.rightPupil = root.method_32086("right_pupil");
            this.leftSkinPatch = root.method_32086("left_skin_patch");
            this.rightSkinPatch = root.method_32086("right_skin_patch");
            this.mouth = root.method_32086("mouth");
            this.mouthTeeth = root.method_32086("mouth_teeth");
            this.mouthPixel = root.method_32086("mouth_pixel");
        }
    }
}
