package com.telvovo.client.render.layer;

import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.mouth.MouthDesign;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Render layer drawing a pair of stylized eyes and, when a voice provider is
 * present, a voice-reactive mouth on a player's face. Invisible players are
 * skipped. The mouth is drawn as the player's custom
 * {@link com.telvovo.client.mouth.MouthDesignStore} pixels (if any) followed by
 * a simple rectangle whose size tracks the open level from
 * {@link SpeakingTracker}; as it opens it splits into a light teeth band on
 * top and a darker band below. Everything is placed relative to the player
 * model's head pose.
 *
 * <p>Eye animations:</p>
 * <ul>
 *   <li>An occasional <b>expression</b> (a top-anchored "frown" or a centred
 *       "peer") that eases in, holds for ~1.5s and eases out, expressed as an
 *       open fraction (0 = closed, 1 = fully open).</li>
 *   <li>A <b>blink</b> on a random schedule.</li>
 *   <li>The pupil is clamped to stay inside the visible aperture.</li>
 * </ul>
 */
public class EyeLayerRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation EYE_TEXTURE = new ResourceLocation("telvovo", "textures/entity/player/eyes.png");
    private static final float BASE_WIDTH = 2.0F;
    private static final float BASE_HEIGHT = 1.0F;
    private static final float PUPIL_WIDTH = 1.0F;
    private static final float PUPIL_HEIGHT = 1.0F;
    private static final float FACE_PLANE_Z = -4.0F;
    private static final float SKIN_PATCH_FORWARD_OFFSET = 0.05F;
    private static final float FORWARD_OFFSET = 0.1F;
    private static final float PUPIL_FORWARD_OFFSET = 0.1F;

    // Mouth: a unit cube that is resized and moved into place every frame.
    private static final float MOUTH_BASE = 1.0F;
    private static final float MOUTH_MIN_WIDTH = 2.0F;
    private static final float MOUTH_MAX_WIDTH = 3.0F;
    private static final float MOUTH_MIN_HEIGHT = 0.4F;
    private static final float MOUTH_MAX_HEIGHT = 2.2F;
    private static final float TEETH_FRACTION = 0.4F;
    private static final float MOUTH_LOW_SHRINK = 0.25F;
    private static final int TEETH_COLOR = 0xFFF5F5F5;

    // Origin of the custom mouth design's pixel grid, in face pixels.
    private static final float MOUTH_GRID_ORIGIN_X = -4.0F;
    private static final float MOUTH_GRID_ORIGIN_Y = -5.0F;

    // Random gaze targets: 12 directions, eased over 200ms.
    // X: -1 = left, +1 = right; Y: -1 / +1 are the two vertical extremes.
    private static final float[][] GAZE_DIRECTIONS = {
            {-1.0F, 0.0F}, {1.0F, 0.0F}, {-0.8F, 0.7F}, {0.8F, 0.7F},
            {0.0F, 1.0F}, {-0.4F, 0.9F}, {0.4F, 0.9F}, {0.0F, -1.0F},
            {-0.7F, -0.7F}, {0.7F, -0.7F}, {-0.9F, -0.45F}, {0.9F, -0.45F}
    };
    private static final long GAZE_TRANSITION_MILLIS = 200L;

    // Blink: eye y-scale goes 1 -> 0.08 -> 1 over 140ms.
    private static final long BLINK_DURATION_MILLIS = 140L;
    private static final float BLINK_OPEN_AMOUNT = 0.08F;

    // Head yaw / pitch (degrees) that map to the full gaze offset.
    private static final float HEAD_YAW_RANGE_DEG = 30.0F;
    private static final float HEAD_PITCH_RANGE_DEG = 60.0F;

    // Occasional expression, picked at random per occurrence:
    //   - FROWN: eye narrowed to FROWN_OPEN_AMOUNT, top-anchored
    //   - PEER:  eye narrowed to PEER_OPEN_AMOUNT, centred
    // Ramp in, hold, ramp out, then the next occurrence is scheduled after a gap.
    private static final long EXPRESSION_TRANSITION_MILLIS = 220L;
    private static final long EXPRESSION_HOLD_MILLIS = 1500L;
    private static final float FROWN_OPEN_AMOUNT = 0.45F;
    private static final float PEER_OPEN_AMOUNT = 0.40F;

    /** Per-player animation state, keyed by UUID. */
    private static final Map<UUID, EyeAnimationState> ANIMATION_STATES = new ConcurrentHashMap<>();

    private final EyeParts parts;

    public EyeLayerRenderer(final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        this.parts = bake();
    }

    public static EyeParts bake() {
        // Each call builds a fresh part tree, so every renderer owns its own mutable parts.
        return new EyeParts(createLayerDefinition().m_171564_());
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float baseHalfW = BASE_WIDTH / 2.0F;
        float baseHalfH = BASE_HEIGHT / 2.0F;
        // The cubes are centred on x and y so that scaling shrinks them about their centre. Depth
        // runs from 0 to 1 in z.
        root.m_171599_("left_eye_base", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-baseHalfW, -baseHalfH, 0.0F, BASE_WIDTH, BASE_HEIGHT, 1.0F), PartPose.f_171404_);
        root.m_171599_("right_eye_base", CubeListBuilder.m_171558_().m_171514_(6, 0)
                .m_171481_(-baseHalfW, -baseHalfH, 0.0F, BASE_WIDTH, BASE_HEIGHT, 1.0F), PartPose.f_171404_);
        float pupilHalfW = PUPIL_WIDTH / 2.0F;
        float pupilHalfH = PUPIL_HEIGHT / 2.0F;
        root.m_171599_("left_pupil", CubeListBuilder.m_171558_().m_171514_(12, 0)
                .m_171481_(-pupilHalfW, -pupilHalfH, 0.0F, PUPIL_WIDTH, PUPIL_HEIGHT, 1.0F), PartPose.f_171404_);
        root.m_171599_("right_pupil", CubeListBuilder.m_171558_().m_171514_(16, 0)
                .m_171481_(-pupilHalfW, -pupilHalfH, 0.0F, PUPIL_WIDTH, PUPIL_HEIGHT, 1.0F), PartPose.f_171404_);
        root.m_171599_("left_skin_patch", CubeListBuilder.m_171558_().m_171514_(0, 2)
                .m_171481_(-baseHalfW, -baseHalfH, 0.0F, BASE_WIDTH, BASE_HEIGHT, 1.0F), PartPose.f_171404_);
        root.m_171599_("right_skin_patch", CubeListBuilder.m_171558_().m_171514_(6, 2)
                .m_171481_(-baseHalfW, -baseHalfH, 0.0F, BASE_WIDTH, BASE_HEIGHT, 1.0F), PartPose.f_171404_);
        float mouthHalf = MOUTH_BASE / 2.0F;
        root.m_171599_("mouth", CubeListBuilder.m_171558_().m_171514_(12, 0)
                .m_171481_(-mouthHalf, -mouthHalf, 0.0F, MOUTH_BASE, MOUTH_BASE, 1.0F), PartPose.f_171404_);
        root.m_171599_("mouth_teeth", CubeListBuilder.m_171558_().m_171514_(12, 0)
                .m_171481_(-mouthHalf, -mouthHalf, 0.0F, MOUTH_BASE, MOUTH_BASE, 1.0F), PartPose.f_171404_);
        // A single, very thin face pixel; baked once and repositioned per design pixel.
        root.m_171599_("mouth_pixel", CubeListBuilder.m_171558_().m_171514_(12, 0)
                .m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 0.02F), PartPose.f_171404_);
        // All UV offsets used above must fall within this 32x16 texture.
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Returning before any state lookup means invisible players get no animation entry. Their
        // overdue blink simply starts on the first visible frame.
        if (player.m_20145_()) {
            return;
        }

        EyeCalibration calibration = EyeCalibration.forUuid(player.m_20148_());
        long now = System.currentTimeMillis();
        // The state is static and keyed by UUID, so it survives across frames and is shared by
        // every instance of this layer. The first sighting schedules everything from now.
        EyeAnimationState state = ANIMATION_STATES.computeIfAbsent(player.m_20148_(), id -> new EyeAnimationState(now));
        // For example, a yaw of 15 degrees gives 0.5, which gives a gazeX of -0.25. Anything
        // beyond ±30 degrees is clamped to the full offset.
        float headYawNorm = Math.max(-1F, Math.min(1F, netHeadYaw / HEAD_YAW_RANGE_DEG));
        float headPitchNorm = Math.max(-1F, Math.min(1F, headPitch / HEAD_PITCH_RANGE_DEG));
        // Blink only; no expressions here.
        float openAmount = updateBlinkOnly(state, now);

        // Pupils drift against head yaw and follow head pitch, the vertical
        // offset scaled by the calibrated eye height.
        float gazeX = -headYawNorm * 0.5F;
        float gazeY = headPitchNorm * 0.5F * calibration.eyeHeight;

        boolean mouthEnabled = VoiceIntegration.hasProvider();
        // The tracker is consulted only when a voice provider exists. Otherwise the mouth stays
        // closed at 0 and is not drawn.
        float mouthOpen = mouthEnabled ? SpeakingTracker.mouthOpen(player.m_20148_(), now) : 0.0F;

        pose.m_85836_();
        this.m_117386_().m_5585_().m_104299_(pose);
        renderEyes(pose, buffers, light, this.parts, calibration, gazeX, gazeY, openAmount, false);
        // The custom design is drawn first, then the voice rectangle on top of it.
        if (mouthEnabled) {
            MouthDesign design = MouthDesignStore.get(player.m_20148_());
            // Empty designs are skipped, so only the voice rectangle is drawn.
            if (!design.isEmpty()) {
                renderMouthDesign(pose, buffers, light, this.parts, design);
            }
            renderMouth(pose, buffers, light, this.parts, calibration, mouthOpen);
        }
        pose.m_85849_();
    }

    public static void renderEyes(PoseStack pose, MultiBufferSource buffers, int light, EyeParts parts, EyeCalibration calibration, float gazeX, float gazeY, float openAmount, boolean anchorTop) {
        // Layers from back to front: skin patch, eye base (scaled by openAmount), pupil.
        float skinPatchZ = FACE_PLANE_Z - SKIN_PATCH_FORWARD_OFFSET;
        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float pupilZ = baseZ - PUPIL_FORWARD_OFFSET;
        // BASE_HEIGHT is 1, so this equals the calibrated eye height, and the unit cubes are
        // stretched to it.
        float heightScale = calibration.eyeHeight / BASE_HEIGHT;

        parts.leftSkinPatch.f_104200_ = calibration.leftEyeX;
        parts.leftSkinPatch.f_104201_ = calibration.leftEyeY;
        parts.leftSkinPatch.f_104202_ = skinPatchZ;
        parts.leftSkinPatch.f_233554_ = heightScale;

        parts.rightSkinPatch.f_104200_ = calibration.rightEyeX;
        parts.rightSkinPatch.f_104201_ = calibration.rightEyeY;
        parts.rightSkinPatch.f_104202_ = skinPatchZ;
        parts.rightSkinPatch.f_233554_ = heightScale;

        applyEyelid(parts.leftEyeBase, calibration.leftEyeX, calibration.leftEyeY, baseZ, BASE_HEIGHT, heightScale, openAmount, anchorTop);
        applyEyelid(parts.rightEyeBase, calibration.rightEyeX, calibration.rightEyeY, baseZ, BASE_HEIGHT, heightScale, openAmount, anchorTop);

        // Pupil size:
        //   - width grows slightly with openness,
        //   - height follows the aperture, capped at the width.
        float h = calibration.eyeHeight;
        // This maps openAmount 0.18..1 onto 0..1, so the pupil starts to widen only above the same
        // threshold that hides it. For example, openAmount 0.59 gives openT 0.5 and a pupil width
        // of 0.85.
        float openT = Math.max(0F, Math.min(1F, (openAmount - 0.18F) / 0.82F));
        float pupilWidth = PUPIL_WIDTH * (0.7F + 0.3F * openT) ; // 70% .. 100% of the base width
        float slitHeight = h * openAmount;                        // visible aperture height
        float pupilHeight = Math.min(pupilWidth, slitHeight);     // never taller than wide
        float pupilHalf = pupilHeight / 2F;

        // Pupil vertical position: the gaze offset is clamped so the pupil stays
        // inside the visible band, which is shifted down when top-anchored.
        float bandCenter = anchorTop ? (h * (1F - openAmount)) / 2F : 0F;
        float bandHalf = h * openAmount / 2F;
        // When the pupil is taller than the band there is no room left, so the gaze is clamped to
        // zero offset rather than going negative.
        float gazeRoom = Math.max(0F, bandHalf - pupilHalf);
        float pupilRelY = bandCenter + Math.max(-gazeRoom, Math.min(gazeRoom, gazeY));
        // Also keep the pupil inside the full eye height.
        float pupilLimit = Math.max(0F, (0.5F * h) - pupilHalf);
        pupilRelY = Math.max(-pupilLimit, Math.min(pupilLimit, pupilRelY));

        // Hide the pupil once the eye is nearly closed.
        boolean pupilActive = openAmount > 0.18F;

        // Horizontal gaze, clamped so the pupil stays within the base width.
        float pupilHalfW = pupilWidth / 2F;
        // The 1 is half of BASE_WIDTH, so the pupil edge never passes the eye edge. A full-width
        // pupil of 1 can move at most 0.5 either way.
        float gazeLimitX = Math.max(0F, 1F - pupilHalfW);
        float pupilRelX = Math.max(-gazeLimitX, Math.min(gazeLimitX, gazeX));
        setPupil(parts.leftPupil, calibration.leftEyeX + pupilRelX, calibration.leftEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilActive);
        setPupil(parts.rightPupil, calibration.rightEyeX + pupilRelX, calibration.rightEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilActive);

        VertexConsumer vertexConsumer = buffers.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        tint(parts.leftSkinPatch, pose, vertexConsumer, light, calibration.skinPatchColor);
        tint(parts.rightSkinPatch, pose, vertexConsumer, light, calibration.skinPatchColor);
        tint(parts.leftEyeBase, pose, vertexConsumer, light, calibration.baseColor);
        tint(parts.rightEyeBase, pose, vertexConsumer, light, calibration.baseColor);
        tint(parts.leftPupil, pose, vertexConsumer, light, calibration.pupilColor);
        tint(parts.rightPupil, pose, vertexConsumer, light, calibration.pupilColor);
    }

    public static void renderMouth(PoseStack pose, MultiBufferSource buffers, int light, EyeParts parts, EyeCalibration calibration, float openLevel) {
        // A simple voice-reactive rectangle: it grows with the open level and,
        // once open, splits into a light teeth band (top) and a darker band (bottom).
        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float open = Math.max(0F, Math.min(1F, openLevel));

        // Mouths placed lower on the face are made slightly flatter.
        float mouthYSpan = 5.0F;
        // The mouth height maps onto 0..1 over the face pixels -5..0. For example, mouthY -5 keeps
        // full height, while mouthY 0 or lower gives lowFactor 0.75, a quarter flatter.
        float lowNorm = mouthYSpan == 0.0F ? 0.0F : (calibration.mouthY - (-5.0F)) / mouthYSpan;
        lowNorm = Math.max(0.0F, Math.min(1.0F, lowNorm));
        float lowFactor = 1.0F - MOUTH_LOW_SHRINK * lowNorm;
        float scale = calibration.mouthScale;

        // Grow linearly from the minimum size toward the maximum as the open
        // level climbs from 0 to 1. The low-face shrink applies to the height only.
        float width = (MOUTH_MIN_WIDTH + (MOUTH_MAX_WIDTH - MOUTH_MIN_WIDTH) * open) * scale;
        float closedHeight = MOUTH_MIN_HEIGHT * scale * lowFactor;
        float height = (MOUTH_MIN_HEIGHT + (MOUTH_MAX_HEIGHT - MOUTH_MIN_HEIGHT) * open) * scale * lowFactor;

        // The teeth band takes a fraction of the height gained beyond the closed height.
        float teethHeight = Math.max(0F, height - closedHeight) * TEETH_FRACTION;
        float darkHeight = height - teethHeight;

        // The two bands stack downward from this edge and together fill exactly the height, so the
        // whole mouth stays centred on mouthY.
        float topY = calibration.mouthY - (height / 2.0F);

        // Dark band below the teeth.
        ModelPart mouth = parts.mouth;
        mouth.f_104200_ = 0.0F;
        mouth.f_104201_ = topY + teethHeight + darkHeight / 2.0F;
        mouth.f_104202_ = baseZ;
        mouth.f_233553_ = width / MOUTH_BASE;
        mouth.f_233554_ = darkHeight / MOUTH_BASE;
        mouth.f_233555_ = 1.0F;
        mouth.f_104207_ = true;

        ModelPart teeth = parts.mouthTeeth;
        // At open 0 the teeth height is exactly 0. The small threshold also hides a barely visible
        // sliver just after the mouth starts to open.
        boolean teethVisible = teethHeight > 0.02F;
        teeth.f_104207_ = teethVisible;
        if (teethVisible) {
            teeth.f_104200_ = 0.0F;
            teeth.f_104201_ = topY + teethHeight / 2.0F;
            teeth.f_104202_ = baseZ;
            teeth.f_233553_ = width / MOUTH_BASE;
            teeth.f_233554_ = teethHeight / MOUTH_BASE;
            teeth.f_233555_ = 1.0F;
        }

        VertexConsumer vertexConsumer = buffers.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        // mouthColor tints only the dark band; teeth use a fixed light colour.
        tint(mouth, pose, vertexConsumer, light, calibration.mouthColor);
        if (teethVisible) {
            tint(teeth, pose, vertexConsumer, light, TEETH_COLOR);
        }
    }

    /**
     * Draws the player's custom mouth design as a grid of single face pixels,
     * each tinted with its own ARGB colour.
     */
    public static void renderMouthDesign(PoseStack pose, MultiBufferSource buffers, int light, EyeParts parts, MouthDesign design) {
        // This sits just off the face plane, at -4.02, behind the voice rectangle at -4.1, so the
        // rectangle always covers the design where they overlap.
        float z = FACE_PLANE_Z - 0.02F;
        ModelPart pixel = parts.mouthPixel;
        pixel.f_104202_ = z;
        // The pixel part is shared mutable state, so its scale is reset on every call rather than
        // trusting whatever was last written.
        pixel.f_233553_ = 1.0F;
        pixel.f_233554_ = 1.0F;
        pixel.f_233555_ = 1.0F;
        pixel.f_104207_ = true;
        VertexConsumer vertexConsumer = buffers.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        for (int i = 0; i < design.count(); i++) {
            // The + 0.5 centres the unit pixel in its grid cell. For example, column 0 lands at
            // -3.5.
            pixel.f_104200_ = MOUTH_GRID_ORIGIN_X + design.colAt(i) + 0.5F;
            pixel.f_104201_ = MOUTH_GRID_ORIGIN_Y + design.rowAt(i) + 0.5F;
            tint(pixel, pose, vertexConsumer, light, design.argbAt(i));
        }
    }

    private static void tint(ModelPart part, PoseStack pose, VertexConsumer vertexConsumer, int light, int color) {
        // The top byte is alpha. For TEETH_COLOR the alpha is 1 and each channel is 245 / 255,
        // about 0.96.
        float alpha = ((color >>> 24) & 0xFF) / 255.0F;
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        part.m_104306_(pose, vertexConsumer, light, OverlayTexture.f_118083_, red, green, blue, alpha);
    }

    private static void setPupil(ModelPart part, float x, float y, float z, float xScale, float yScale, boolean visible) {
        part.f_104200_ = x;
        part.f_104201_ = y;
        part.f_104202_ = z;
        part.f_233553_ = xScale;
        part.f_233554_ = yScale;
        part.f_104207_ = visible;
    }

    /**
     * Positions a unit eyelid {@code part}. {@code openAmount} in [0,1] is the
     * fraction of the eye height that stays visible. With {@code anchorTop} the
     * part shrinks toward its lower edge (the lid closes from the top); otherwise
     * it shrinks about its centre.
     */
    private static void applyEyelid(ModelPart part, float x, float y, float z, float partHeight, float heightScale, float openAmount, boolean anchorTop) {
        part.f_104200_ = x;
        // With anchorTop the lid is pushed down by the closed share of the eye height, so its
        // lower edge stays put. For example, partHeight 1, heightScale 1.2 and openAmount 0.45
        // give an offset of 1.2 / 2 * 0.55 = 0.33.
        part.f_104201_ = anchorTop ? y + (partHeight * heightScale) / 2.0F * (1.0F - openAmount) : y;
        part.f_104202_ = z;
        part.f_233554_ = heightScale * openAmount;
    }

    /**
     * Advances the random gaze: once the current hold expires, picks a new
     * random direction and eases toward it with a smoothstep transition.
     *
     * @return {gazeX, gazeY}, the direction scaled by {@code rangeX} / {@code rangeY}
     */
    public static float[] updateGaze(EyeAnimationState state, long now, float rangeX, float rangeY) {
        // A new target starts from the previous target, not from the current eased position. The
        // same direction may be drawn again, in which case the eye holds still.
        if (now - state.gazeStartMillis > state.gazeHoldMillis) {
            state.gazeFromX = state.gazeToX;
            state.gazeFromY = state.gazeToY;
            float[] dir = GAZE_DIRECTIONS[ThreadLocalRandom.current().nextInt(GAZE_DIRECTIONS.length)];
            state.gazeToX = dir[0] * rangeX;
            state.gazeToY = dir[1] * rangeY;
            state.gazeStartMillis = now;
            state.gazeHoldMillis = EyeAnimationState.randomHold();
        }
        // After 200 ms t stays at 1, so the gaze rests on the target for the rest of the hold.
        float t = (now - state.gazeStartMillis) / (float) GAZE_TRANSITION_MILLIS;
        t = Math.min(1F, Math.max(0F, t));
        t = t * t * (3F - 2F * t); // smoothstep
        float x = state.gazeFromX + (state.gazeToX - state.gazeFromX) * t;
        float y = state.gazeFromY + (state.gazeToY - state.gazeFromY) * t;
        return new float[] { x, y };
    }

    /**
     * Blink-only openness, without expressions.
     *
     * @return the eye y-scale factor in [BLINK_OPEN_AMOUNT..1]
     */
    public static float updateBlinkOnly(EyeAnimationState state, long now) {
        float openAmount = 1.0F;
        // Long.MIN_VALUE marks that no blink is running. A new blink starts only once the
        // scheduled time has passed, and the next one is scheduled only when the current blink
        // ends.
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
                // This is a triangle over the blink: t = 0 gives 0, t = 0.5 gives 1 (fully shut)
                // and t = 1 gives 0. For example, t = 0.25 gives an openAmount of 1 - 0.5 * 0.92 =
                // 0.54.
                float closeAmount = 1.0F - Math.abs(t - 0.5F) * 2.0F;
                openAmount = 1.0F - closeAmount * (1.0F - BLINK_OPEN_AMOUNT);
            }
        }
        return openAmount;
    }

    /**
     * Advances the random expression and the blink.
     *
     * @return {openAmount, anchorTop} where openAmount is the eye y-scale factor
     *         and anchorTop (0 or 1) says whether the lid closes from the top.
     */
    public static float[] updateEyelids(EyeAnimationState state, long now) {
        // The expression is advanced first so the blink can be compared against it. Both timers
        // advance on every call, whichever one wins.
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
                float closeAmount = 1.0F - Math.abs(t - 0.5F) * 2.0F;
                float blinkOpen = 1.0F - closeAmount * (1.0F - BLINK_OPEN_AMOUNT);
                // Only let the blink override the expression when it's more
                // closed; otherwise keep the expression's anchor.
                if (blinkOpen < openAmount) {
                    openAmount = blinkOpen;
                    topFlag = 0F;
                }
            }
        }
        return new float[] { openAmount, topFlag };
    }

    /**
     * Random expression: once due, eases in, holds, eases out, then schedules
     * the next one. The kind (frown or peer) is picked at random each time.
     *
     * @return {open y-scale factor, anchorTop flag (1 = top-anchored lid)}
     */
    private static float[] updateExpression(EyeAnimationState state, long now) {
        if (state.expressionStartMillis == Long.MIN_VALUE && now >= state.nextExpressionMillis) {
            state.expressionStartMillis = now;
            // The kind is fixed for the whole occurrence so that the anchor cannot flip midway.
            state.expressionIsFrown = ThreadLocalRandom.current().nextBoolean();
        }
        if (state.expressionStartMillis == Long.MIN_VALUE) {
            return new float[] { 1.0F, 0.0F };
        }

        float depth = state.expressionIsFrown ? FROWN_OPEN_AMOUNT : PEER_OPEN_AMOUNT;
        // Frown is top-anchored; peer closes centred.
        float topFlag = state.expressionIsFrown ? 1.0F : 0.0F;
        long elapsed = now - state.expressionStartMillis;
        // The whole expression lasts 220 + 1500 + 220 = 1940 ms before the next delay is drawn.
        long totalDuration = EXPRESSION_TRANSITION_MILLIS + EXPRESSION_HOLD_MILLIS + EXPRESSION_TRANSITION_MILLIS;
        if (elapsed >= totalDuration) {
            state.expressionStartMillis = Long.MIN_VALUE;
            state.nextExpressionMillis = now + EyeAnimationState.randomExpressionDelay();
            return new float[] { 1.0F, 0.0F };
        }
        if (elapsed < EXPRESSION_TRANSITION_MILLIS) {
            float t = smoothstep(elapsed / (float) EXPRESSION_TRANSITION_MILLIS);
            // This eases from fully open toward the expression depth. Halfway through a frown,
            // with t = 0.5, it gives 1 - 0.55 * 0.5 = 0.725.
            return new float[] { 1.0F + (depth - 1.0F) * t, topFlag };
        }
        if (elapsed < EXPRESSION_TRANSITION_MILLIS + EXPRESSION_HOLD_MILLIS) {
            return new float[] { depth, topFlag };
        }
        float t = smoothstep((elapsed - EXPRESSION_TRANSITION_MILLIS - EXPRESSION_HOLD_MILLIS) / (float) EXPRESSION_TRANSITION_MILLIS);
        return new float[] { depth + (1.0F - depth) * t, topFlag };
    }

    private static float smoothstep(float t) {
        t = Math.min(1F, Math.max(0F, t));
        return t * t * (3F - 2F * t);
    }

    public static final class EyeParts {
        public final ModelPart leftEyeBase;
        public final ModelPart rightEyeBase;
        public final ModelPart leftPupil;
        public final ModelPart rightPupil;
        public final ModelPart leftSkinPatch;
        public final ModelPart rightSkinPatch;
        public final ModelPart mouth;
        public final ModelPart mouthTeeth;
        public final ModelPart mouthPixel;

        /**
         * These names must match the child names created in createLayerDefinition.
         */
        public EyeParts(final ModelPart root) {
            this.leftEyeBase = root.m_171324_("left_eye_base");
            this.rightEyeBase = root.m_171324_("right_eye_base");
            this.leftPupil = root.m_171324_("left_pupil");
            this.rightPupil = root.m_171324_("right_pupil");
            this.leftSkinPatch = root.m_171324_("left_skin_patch");
            this.rightSkinPatch = root.m_171324_("right_skin_patch");
            this.mouth = root.m_171324_("mouth");
            this.mouthTeeth = root.m_171324_("mouth_teeth");
            this.mouthPixel = root.m_171324_("mouth_pixel");
        }
    }
}
