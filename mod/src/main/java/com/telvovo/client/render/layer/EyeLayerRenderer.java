package com.telvovo.client.render.layer;

import com.telvovo.TelvoVo;
import com.telvovo.client.compat.CombatModCompat;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.render.head.HeadPoseCapture;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders animated eyes, and a speaking mouth when a voice provider is
 * available, flush against the front of the player's head.
 *
 * <p>Each eye is a stack of cuboids: a skin patch at the back, the eye base
 * (sclera) in front of it, and the pupil at the front. The eye base is
 * squashed vertically by {@code openAmount} to close the eye, either around
 * its centre or pinned to its top edge.</p>
 *
 * <p>Outside of emotes the eyes blink on an idle clock and the pupils follow
 * the head's yaw and pitch. An active {@link Emote} overrides gaze and
 * openness with an eased in/out envelope. Per-player animation state is kept
 * in {@link #ANIMATION_STATES}, keyed by player UUID.</p>
 */
public class EyeLayerRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation EYE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            TelvoVo.MODID, "textures/entity/player/eyes.png");

    /** Size of the eye base cube (px). */
    private static final float BASE_WIDTH = 2.0f;
    private static final float BASE_HEIGHT = 1.0f;
    /** Base-sized pupil; per-frame, the cube is scaled down as the eye closes. */
    private static final float PUPIL_WIDTH = 1.0f;
    private static final float PUPIL_HEIGHT = 1.0f;

    /** Plane depth of the head's front face. */
    private static final float FACE_PLANE_Z = -4.0f;

    /** Skin patch sits just in front of the head plane to avoid depth-fighting it. */
    private static final float SKIN_PATCH_FORWARD_OFFSET = 0.05f;

    /** Eye base and mouth sit this far in front of the head plane. */
    private static final float FORWARD_OFFSET = 0.1f;

    /** Pupil sits this far in front of the eye base. */
    private static final float PUPIL_FORWARD_OFFSET = 0.1f;

    /** Base size of the mouth cubes (px); scaled per frame. */
    private static final float MOUTH_BASE = 1.0f;
    /** Width of the mouth strip at openLevel == 0 and 1 (px). */
    private static final float MOUTH_MIN_WIDTH = 2.0f;
    private static final float MOUTH_MAX_WIDTH = 3.0f;
    /** Mouth bar heights at openLevel == 0 and 1 (px, pre-pose-scale). */
    private static final float MOUTH_MIN_HEIGHT = 0.4f;
    private static final float MOUTH_MAX_HEIGHT = 2.2f;
    /** Fraction of the mouth's growth beyond its closed height drawn as teeth. */
    private static final float TEETH_FRACTION = 0.40f;
    /** How much the mouth height shrinks as it sits lower on the face.
     *  0 = no shrink; 0.25 = 25% less height at the lowest position. */
    private static final float MOUTH_LOW_SHRINK = 0.25f;
    /** Teeth colour — a near-white, so it shows against the dark interior. */
    private static final int TEETH_COLOR = 0xFFF5F5F5;

    /** Bounding box origin of the mouth cuboid in model-space (head space). */
    private static final float MOUTH_GRID_ORIGIN_X = -4.0f;
    private static final float MOUTH_GRID_ORIGIN_Y = -5.0f;

    /** Gaze directions used as tween targets (x = left/right, y = up/down). */
    private static final float[][] GAZE_DIRECTIONS = {
            {-1.0f, 0.0f}, {1.0f, 0.0f},
            {-0.8f, 0.7f}, {0.8f, 0.7f},
            {0.0f, 1.0f},
            {-0.4f, 0.9f}, {0.4f, 0.9f},
            {0.0f, -1.0f},
            {-0.7f, -0.7f}, {0.7f, -0.7f},
            {-0.9f, -0.45f}, {0.9f, -0.45f}
    };

    /** Duration of the tween to a new gaze direction before the pupils settle. */
    private static final long GAZE_TRANSITION_MILLIS = 200L;

    /** Blink animation duration (the open-close-open flap). */
    private static final long BLINK_DURATION_MILLIS = 140L;

    /**
     * Minimum {@code openAmount} during a blink — the eye goes from fully
     * open to nearly shut.
     */
    private static final float BLINK_OPEN_AMOUNT = 0.08f;

    /**
     * Duration of the ease-in/out transition into and out of an
     * expression-window (frown / peer).
     */
    private static final long EXPRESSION_TRANSITION_MILLIS = 220L;

    /**
     * How long the eyes hold at the expression's open-amount once the
     * transition-in completes.
     */
    private static final long EXPRESSION_HOLD_MILLIS = 1500L;

    /** Frown expression: {@code openAmount} held during the hold phase (top-anchored). */
    private static final float FROWN_OPEN_AMOUNT = 0.45f;

    /**
     * Peer expression: {@code openAmount} held at this fraction of a full
     * open during the hold phase — a narrowed gaze.
     */
    private static final float PEER_OPEN_AMOUNT = 0.40f;

    /**
     * Head yaw / pitch normalisers, in degrees. Head angles are divided by
     * these and clamped to [-1, 1] before driving the pupils.
     */
    private static final float HEAD_YAW_RANGE_DEG = 30.0f;
    private static final float HEAD_PITCH_RANGE_DEG = 60.0f;

    /** Fade in/out borders for an emote's intensity envelope (ms). */
    private static final long EMOTE_FADE_MILLIS = 220L;

    private static final Map<UUID, EyeAnimationState> ANIMATION_STATES =
            new ConcurrentHashMap<>();

    private final EyeParts parts;
    /**
     * Reused head matrices filled per-frame through {@link HeadPoseCapture},
     * so no matrices are allocated per render.
     */
    private static final Matrix4f SCRATCH_POSE = new Matrix4f();
    private static final Matrix3f SCRATCH_NORMAL = new Matrix3f();

    public EyeLayerRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Every part's position and scale is rewritten before each draw, so per-frame state does
        // not carry over between players.
        this.parts = bake();
    }

    public static EyeParts bake() {
        return new EyeParts(createLayerDefinition().bakeRoot());
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float baseHalfW = BASE_WIDTH / 2.0f;
        float baseHalfH = BASE_HEIGHT / 2.0f;

        // Eye bases (sclera).
        root.addOrReplaceChild("left_eye_base", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1),
                PartPose.ZERO);
        root.addOrReplaceChild("right_eye_base", CubeListBuilder.create()
                .texOffs(6, 0)
                .addBox(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1),
                PartPose.ZERO);

        // Pupils (1x1x1 dot). addBox is centred at origin
        // (x = -w/2, y = -h/2), so initial pose puts the cube dead-centre.
        float pupilHalfW = PUPIL_WIDTH / 2.0f;
        float pupilHalfH = PUPIL_HEIGHT / 2.0f;
        root.addOrReplaceChild("left_pupil", CubeListBuilder.create()
                .texOffs(12, 0)
                .addBox(-pupilHalfW, -pupilHalfH, 0, PUPIL_WIDTH, PUPIL_HEIGHT, 1),
                PartPose.ZERO);
        root.addOrReplaceChild("right_pupil", CubeListBuilder.create()
                .texOffs(16, 0)
                .addBox(-pupilHalfW, -pupilHalfH, 0, PUPIL_WIDTH, PUPIL_HEIGHT, 1),
                PartPose.ZERO);

        // Skin patches (flesh behind the sclera, lower UV row).
        root.addOrReplaceChild("left_skin_patch", CubeListBuilder.create()
                .texOffs(0, 2)
                .addBox(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1),
                PartPose.ZERO);
        root.addOrReplaceChild("right_skin_patch", CubeListBuilder.create()
                .texOffs(6, 2)
                .addBox(-baseHalfW, -baseHalfH, 0, BASE_WIDTH, BASE_HEIGHT, 1),
                PartPose.ZERO);

        // ── Mouth ─────────────────────────────────────────────────────────
        // Plain rectangular bars: a dark interior and a bright teeth strip,
        // both scaled per frame in renderMouth.
        float mouthHalf = MOUTH_BASE / 2.0f;
        root.addOrReplaceChild("mouth", CubeListBuilder.create()
                .texOffs(12, 0)
                .addBox(-mouthHalf, -mouthHalf, 0, MOUTH_BASE, MOUTH_BASE, 1),
                PartPose.ZERO);
        // Teeth overlay — same 1×1×1 base box; it's tinted single-colour via
        // the vertex colour in renderMouth.
        root.addOrReplaceChild("mouth_teeth", CubeListBuilder.create()
                .texOffs(12, 0)
                .addBox(-mouthHalf, -mouthHalf, 0, MOUTH_BASE, MOUTH_BASE, 1),
                PartPose.ZERO);

        // ── Mouth pixel ───────────────────────────────────────────────────
        // One thin cube reused for every pixel of a mouth design.
        root.addOrReplaceChild("mouth_pixel", CubeListBuilder.create()
                .texOffs(12, 0)
                .addBox(-0.5f, -0.5f, 0, 1, 1, 0.02f),
                PartPose.ZERO);

        // The texture is 32x16 px. Every texOffs above must fit inside it.
        return LayerDefinition.create(mesh, 32, 16);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible players get no face at all, neither eyes nor mouth.
        if (player.isInvisible()) {
            return;
        }

        // Skip entirely while the combat-mod compatibility hook disables the face.
        if (CombatModCompat.isDisabled()) return;

        EyeCalibration calibration = EyeCalibration.forUuid(player.getUUID());

        long now = System.currentTimeMillis();
        // Render and playEmote share this lazy creation, so whichever runs first creates the
        // state. Later calls reuse it.
        EyeAnimationState state = ANIMATION_STATES.computeIfAbsent(
                player.getUUID(), u -> new EyeAnimationState(now));

        // "Look" driven by the player's actual head yaw / pitch, normalised
        // to [-1, 1].
        float headYawNorm = clamp(netHeadYaw / HEAD_YAW_RANGE_DEG, -1f, 1f);
        float headPitchNorm = clamp(headPitch / HEAD_PITCH_RANGE_DEG, -1f, 1f);

        // Emote envelope: while active it overrides normal gaze + blink.
        // Once it expires we clear the field.
        Emote emote = state.activeEmote;
        // The field is read once into a local, so both checks and the blend see the same emote. An
        // expired emote is dropped so later frames fall back to blink and head-look.
        long emoteAge = emote == null ? 0 : now - state.emoteStartMillis;
        boolean emoteActive = emote != null && emoteAge < emote.durationMillis;
        if (!emoteActive) state.activeEmote = null;

        float gazeX;
        float gazeY;
        float openAmount;
        boolean topAnchored;
        if (emoteActive) {
            float t = emoteBlend(emoteAge, emote.durationMillis);
            // Gaze bias scaled by the player's wander range and the
            // emote's intensity envelope.
            gazeX = emote.gazeXBias * calibration.wanderRangeX * 1.6f * t;
            gazeY = emote.gazeYBias * calibration.wanderRangeY * 1.6f * t;
            openAmount = lerp(1.0f, emote.openAmount, t);
            topAnchored = emote.topAnchored;
        } else {
            openAmount = updateBlinkOnly(state, now);
            topAnchored = false;
            // Head-look contribution; yaw sign is inverted for the pupils,
            // pitch is scaled by the player's eye height.
            gazeX = -headYawNorm * 0.5f;
            gazeY = headPitchNorm * 0.5f * calibration.eyeHeight;
        }

        // Sleeping overrides both branches: the eye is fully shut and
        // the pupils are centred.
        if (player.isSleeping()) {
            openAmount = 0.0f;
            topAnchored = true;
            gazeX = 0;
            gazeY = 0;
        }

        // The mouth is only drawn when a voice provider is registered; its
        // openness comes from SpeakingTracker.
        boolean mouthEnabled = VoiceIntegration.hasProvider();
        float mouthOpen = mouthEnabled
                ? SpeakingTracker.mouthOpen(player.getUUID(), now)
                : 0f;

        // The captured matrices overwrite the top pose in place. They must be pushed first so
        // popPose restores the parent's matrices for the layers that follow.
        poseStack.pushPose();
        // Prefer the head matrix captured for this frame by HeadPoseCapture.
        if (HeadPoseCapture.consume(SCRATCH_POSE, SCRATCH_NORMAL)) {
            PoseStack.Pose pose = poseStack.last();
            pose.pose().set(SCRATCH_POSE);
            pose.normal().set(SCRATCH_NORMAL);
        } else {
            // No captured pose this frame: fall back to the parent model's head.
            getParentModel().getHead().translateAndRotate(poseStack);
        }
        renderEyes(poseStack, bufferSource, packedLight, parts, calibration, gazeX, gazeY, openAmount, topAnchored);
        if (mouthEnabled) {
            // Per-player mouth design first, then the speaking mouth on top.
            MouthDesign design = MouthDesignStore.get(player.getUUID());
            // The design is drawn first, then the speaking mouth on top of it.
            if (!design.isEmpty()) renderMouthDesign(poseStack, bufferSource, packedLight, parts, design);
            renderMouth(poseStack, bufferSource, packedLight, parts, calibration, mouthOpen);
        }
        poseStack.popPose();
    }

    /**
     * Renders both face-planted eye assemblies. Skin patches are rendered
     * first, then the eye bases, then the pupils. The eye bases squash
     * vertically with {@code openAmount} (pinned to the top edge when
     * {@code topAnchored}), and the pupils shrink in tandem and hide once
     * the eye is nearly closed.
     */
    public static void renderEyes(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            EyeParts parts,
            EyeCalibration calibration,
            float gazeX,
            float gazeY,
            float openAmount,
            boolean topAnchored) {
        // Layer order, back to front: skin patch, eye base, pupil. Each
        // sits just forward of the previous so the depth test resolves the
        // overlap.
        float skinPatchZ = FACE_PLANE_Z - SKIN_PATCH_FORWARD_OFFSET;
        // Smaller z is further forward here, so the layers sit at -4.05 (skin), -4.1 (base) and
        // -4.2 (pupil), each in front of the one before.
        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float pupilZ = baseZ - PUPIL_FORWARD_OFFSET;

        // Eye height stretches the skin and base cubes vertically around
        // the eye's centre; width stays at the base size.
        float heightScale = calibration.eyeHeight / BASE_HEIGHT;

        // ── Skin patches: full eye region behind the sclera.
        parts.leftSkinPatch.x = calibration.leftEyeX;
        parts.leftSkinPatch.y = calibration.leftEyeY;
        parts.leftSkinPatch.z = skinPatchZ;
        // Only the height scales. Width keeps the 2 px base, matching the eye bases.
        parts.leftSkinPatch.yScale = heightScale;

        parts.rightSkinPatch.x = calibration.rightEyeX;
        parts.rightSkinPatch.y = calibration.rightEyeY;
        parts.rightSkinPatch.z = skinPatchZ;
        parts.rightSkinPatch.yScale = heightScale;

        applyEyelid(parts.leftEyeBase,  calibration.leftEyeX,  calibration.leftEyeY,  baseZ, BASE_HEIGHT,  heightScale, openAmount, topAnchored);
        applyEyelid(parts.rightEyeBase, calibration.rightEyeX, calibration.rightEyeY, baseZ, BASE_HEIGHT,  heightScale, openAmount, topAnchored);

        // Pupil widens to 70–100 % of base as the eye opens; its vertical
        // extent is capped by the eye's open-slit height so a closing eye
        // can't leave the pupil peeking out of the opening.
        float h = calibration.eyeHeight;
        // Maps openAmount 0.18..1 onto 0..1, the same 0.18 cut-off that hides the pupil below.
        // Example: openAmount 0.59 gives openT 0.5 and a pupil width of 0.85. A blink's minimum of
        // 0.08 is under the cut-off, so mid-blink the pupils vanish.
        float openT = Math.max(0f, Math.min(1f, (openAmount - 0.18f) / 0.82f));
        float pupilWidth = PUPIL_WIDTH * (0.70f + 0.30f * openT);
        float slitHeight = h * openAmount;
        float pupilHeight = Math.min(pupilWidth, slitHeight);
        float pupilHalf = pupilHeight / 2f;
        // Slit center: top-anchored closures keep the top flush and slide
        // the slit centre down; centred closures keep the centre at eyeY.
        float bandCenter = topAnchored ? (h * (1.0f - openAmount) / 2f) : 0f;
        float bandHalf = h * openAmount / 2f;
        // When the pupil fills the slit this is 0 and the pupil is pinned to the band centre,
        // whatever the gaze. Example: h = 1, openAmount 0.45 gives pupilHeight 0.45 and gazeRoom
        // 0.
        float gazeRoom = Math.max(0f, bandHalf - pupilHalf);
        float pupilRelY = bandCenter + Math.max(-gazeRoom, Math.min(gazeRoom, gazeY));
        // Keep the pupil inside the eye's full height.
        float pupilLimit = Math.max(0f, (h * 0.5f) - pupilHalf);
        pupilRelY = Math.max(-pupilLimit, Math.min(pupilLimit, pupilRelY));
        // At or below 0.18 open the pupil is hidden entirely rather than drawn as a thin sliver.
        boolean pupilVisible = openAmount > 0.18f;
        float pupilHalfW = pupilWidth / 2f;
        // Half of BASE_WIDTH, so the pupil's outer edge never passes the edge of the eye base.
        // Example: a full-width pupil of 1 may move at most 0.5 either way.
        float gazeLimitX = Math.max(0f, BASE_WIDTH / 2.0f - pupilHalfW);
        float pupilRelX = Math.max(-gazeLimitX, Math.min(gazeLimitX, gazeX));

        setPupil(parts.leftPupil,
                calibration.leftEyeX + pupilRelX, calibration.leftEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilVisible);
        setPupil(parts.rightPupil,
                calibration.rightEyeX + pupilRelX, calibration.rightEyeY + pupilRelY, pupilZ, pupilWidth, pupilHeight, pupilVisible);

        // Cutout with no culling. All face parts in this class draw through this same texture.
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(EYE_TEXTURE));
        parts.leftSkinPatch.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.skinPatchColor);
        parts.rightSkinPatch.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.skinPatchColor);
        parts.leftEyeBase.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.baseColor);
        parts.rightEyeBase.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.baseColor);
        parts.leftPupil.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.pupilColor);
        parts.rightPupil.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, calibration.pupilColor);
    }

    /**
     * Draws the speaking mouth at {@code openLevel} ([0..1]). The mouth is
     * centred on the calibration mouthY and grows in width and height as it
     * opens; a teeth strip along the top appears once it opens beyond its
     * closed height.
     */
    public static void renderMouth(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            EyeParts parts,
            EyeCalibration calibration,
            float openLevel) {
        float baseZ = FACE_PLANE_Z - FORWARD_OFFSET;
        float open = Math.max(0f, Math.min(1f, openLevel));
        // The lower the mouth sits below y = -5, the more its height shrinks.
        float mouthYSpan = EyeCalibration.MAX_MOUTH_Y - EyeCalibration.MIN_MOUTH_Y;
        // mouthY's range spans 5, so this maps mouthY -5 to 0 and mouthY 0 to 1, clamped. Example:
        // mouthY -2.5 gives lowNorm 0.5 and lowFactor 0.875, so the mouth is 12.5 % shorter.
        float lowNorm = mouthYSpan == 0f
                ? 0f
                : (calibration.mouthY - EyeCalibration.MIN_MOUTH_Y) / mouthYSpan;
        lowNorm = Math.max(0f, Math.min(1f, lowNorm));
        float lowFactor = 1.0f - MOUTH_LOW_SHRINK * lowNorm;
        float scale = calibration.mouthScale;
        float width = (MOUTH_MIN_WIDTH + (MOUTH_MAX_WIDTH - MOUTH_MIN_WIDTH) * open) * scale;
        float closedHeight = MOUTH_MIN_HEIGHT * scale * lowFactor;
        float height = (MOUTH_MIN_HEIGHT + (MOUTH_MAX_HEIGHT - MOUTH_MIN_HEIGHT) * open)
                * scale * lowFactor;
        // Teeth strip = TEETH_FRACTION of the growth beyond the closed height.
        float teethHeight = Math.max(0f, height - closedHeight) * TEETH_FRACTION;
        float darkHeight = height - teethHeight;
        // calibration.mouthY is the mouth's vertical center. Teeth hang
        // from the top edge, the dark gap fills the rest below.
        float topY = calibration.mouthY - height / 2.0f;

        ModelPart mouth = parts.mouth;
        mouth.x = 0.0f;
        // The teeth take the top of the mouth and the dark strip fills the rest, so both strips
        // together span exactly height.
        mouth.y = topY + teethHeight + darkHeight / 2.0f;   // dark-strip center
        mouth.z = baseZ;
        mouth.xScale = width / MOUTH_BASE;
        mouth.yScale = darkHeight / MOUTH_BASE;
        mouth.zScale = 1f;
        mouth.visible = true;

        ModelPart teeth = parts.mouthTeeth;
        // Keeps a sliver thinner than 0.02 px from being drawn while the mouth is nearly shut.
        teeth.visible = teethHeight > 0.02f;                 // skip if effectively closed
        if (teeth.visible) {
            teeth.x = 0.0f;
            teeth.y = topY + teethHeight / 2.0f;            // teeth-strip center
            teeth.z = baseZ;
            teeth.xScale = width / MOUTH_BASE;
            teeth.yScale = teethHeight / MOUTH_BASE;
            teeth.zScale = 1f;
        }

        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(EYE_TEXTURE));
        mouth.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY,
                calibration.mouthColor);
        if (teeth.visible) {
            teeth.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, TEETH_COLOR);
        }
    }

    /**
     * Draws a per-player mouth design — the user's painted pixels. Each
     * design pixel becomes one 1×1×0.02-px cuboid placed at the corresponding
     * mouth-grid position (pixel centre), painted with the pixel's own
     * {@code ARGB}. Reuses the {@code mouthPixel} ModelPart for every pixel.
     */
    public static void renderMouthDesign(
            PoseStack ps, MultiBufferSource bs, int packedLight,
            EyeParts parts, MouthDesign design) {
        ModelPart pixel = parts.mouthPixel;
        // Just in front of the head face, behind the skin patch plane.
        pixel.z = -4.02f;
        pixel.xScale = 1f;
        pixel.yScale = 1f;
        pixel.zScale = 1f;
        pixel.visible = true;

        VertexConsumer vc = bs.getBuffer(RenderType.entityCutoutNoCull(EYE_TEXTURE));
        for (int i = 0; i < design.count(); i++) {
            int col = design.colAt(i);
            int row = design.rowAt(i);
            // Pixel-centre placement: +0.5 to land inside the 1×1 cell; row
            // increases DOWN.
            pixel.x = MOUTH_GRID_ORIGIN_X + col + 0.5f;
            pixel.y = MOUTH_GRID_ORIGIN_Y + row + 0.5f;
            pixel.render(ps, vc, packedLight, OverlayTexture.NO_OVERLAY, design.argbAt(i));
        }
    }

    private static void setPupil(ModelPart part, float x, float y, float z,
                                 float xScale, float yScale, boolean visible) {
        part.x = x;
        part.y = y;
        part.z = z;
        part.xScale = xScale;
        part.yScale = yScale;
        part.visible = visible;
    }

    /**
     * Lays out an eye base cuboid squashed vertically by {@code openAmount}.
     * Without anchoring the cuboid squashes around the eye centre, both
     * edges converging; when {@code topAnchored} the centre shifts down so
     * the top edge stays in place.
     */
    private static void applyEyelid(ModelPart part, float x, float y, float z,
                                    float partHeight, float heightScale,
                                    float openAmount, boolean topAnchored) {
        part.x = x;
        // Top-anchored: shift the centre down by the amount the cuboid's
        // half-height shrank, so the top edge stays fixed.
        part.y = topAnchored
                ? y + (partHeight * heightScale / 2f) * (1f - openAmount)
                : y;
        part.z = z;
        // openAmount multiplies the eye-height scale. At 1 the base is at full calibrated height.
        part.yScale = heightScale * openAmount;
    }

    /** Convenience: updates gaze with the default speed. */
    public static float[] updateGaze(EyeAnimationState state, long now, float rangeX, float rangeY) {
        return updateGaze(state, now, rangeX, rangeY, 1.0f);
    }

    /**
     * Drives the {@link EyeAnimationState} gaze tween toward a new random
     * direction on each hold boundary. {@code speed} scales the tween and
     * hold times.
     *
     * @param speed multiplier (<1 = slower/stickier, >1 = faster)
     * @return an array {@code [x, y]} giving the current interpolated gaze.
     */
    public static float[] updateGaze(EyeAnimationState state, long now, float rangeX, float rangeY, float speed) {
        // Divide the state's hold-time by the speed. speed=2.0 means the gaze
        // holds for half the time, speed=0.5 twice as long. The speed is
        // floored at 0.01 and the hold at 1 ms.
        long scaledHold = Math.max(1L, (long) (state.gazeHoldMillis / Math.max(0.01f, speed)));
        if (now - state.gazeStartMillis > scaledHold) {
            // The new tween starts from the previous target, not from the currently interpolated
            // position.
            state.gazeFromX = state.gazeToX;
            state.gazeFromY = state.gazeToY;
            // Directions are drawn with replacement, so the same target can repeat and the pupils
            // then stay put.
            float[] dir = GAZE_DIRECTIONS[ThreadLocalRandom.current().nextInt(GAZE_DIRECTIONS.length)];
            state.gazeToX = dir[0] * rangeX;
            state.gazeToY = dir[1] * rangeY;
            state.gazeStartMillis = now;
            state.gazeHoldMillis = EyeAnimationState.randomHold();
        }
        long scaledTransition = Math.max(1L, (long) (GAZE_TRANSITION_MILLIS / Math.max(0.01f, speed)));
        float t = (float) (now - state.gazeStartMillis) / scaledTransition;
        t = Math.min(1.0f, Math.max(0.0f, t));
        // Same smoothstep curve as smoothstep(), eased over the scaled transition time.
        t = t * t * (3.0f - 2.0f * t);
        float x = state.gazeFromX + (state.gazeToX - state.gazeFromX) * t;
        float y = state.gazeFromY + (state.gazeToY - state.gazeFromY) * t;
        // A new array is allocated on every call.
        return new float[] {x, y};
    }

    /**
     * Updates the idle blink animation: a brief 140 ms open-closed-open
     * triangular curve in {@code openAmount}, started whenever the state's
     * next blink time is reached.
     *
     * @return current {@code openAmount} (1.0 normally; {@code BLINK_OPEN_AMOUNT}
     *         mid-blink).
     */
    public static float updateBlinkOnly(EyeAnimationState state, long now) {
        float openAmount = 1.0f;
        // Long.MIN_VALUE marks "no blink running". A new blink starts only after the previous one
        // has cleared this field.
        if (state.blinkStartMillis == Long.MIN_VALUE && now >= state.nextBlinkMillis) {
            state.blinkStartMillis = now;
        }
        if (state.blinkStartMillis != Long.MIN_VALUE) {
            long elapsed = now - state.blinkStartMillis;
            if (elapsed >= BLINK_DURATION_MILLIS) {
                state.blinkStartMillis = Long.MIN_VALUE;
                // The next blink is timed from the end of this one, not from its start.
                state.nextBlinkMillis = now + EyeAnimationState.randomBlinkDelay();
            } else {
                float t = (float) elapsed / BLINK_DURATION_MILLIS;
                // Triangular curve: 0 at t = 0 and t = 1, peaking at 1 when t = 0.5. Example:
                // elapsed 70 ms gives openAmount 0.08, and elapsed 35 ms gives 0.54.
                float closeAmount = 1.0f - Math.abs(t - 0.5f) * 2.0f;
                openAmount = 1.0f - closeAmount * (1.0f - BLINK_OPEN_AMOUNT);
            }
        }
        return openAmount;
    }

    /** Convenience: updates eyelids with the default speed. */
    public static float[] updateEyelids(EyeAnimationState state, long now) {
        return updateEyelids(state, now, 1.0f);
    }

    /**
     * Updates the eyelid animation and returns [openAmount, topAnchored]
     * where {@code openAmount ∈ [0, 1]} is the eye-open amount (1 fully
     * open, 0 fully closed) and {@code topAnchored ∈ {0, 1}} is 1 when
     * the closing motion should pin the lid's top edge, 0 when it should
     * squash around the lid's centre (normal blink).
     *
     * <p>Precedence: the lower of blink and idle expression wins. A tie
     * resolves in favour of the expression and its anchor flag.</p>
     *
     * @param speed expression speed multiplier
     * @return {@code [openAmount, topAnchored]}
     */
    public static float[] updateEyelids(EyeAnimationState state, long now, float speed) {
        // ── Idle expression (frown / peer) ──────────────────────────────────
        // Tick first so the trigger and end-of-window bookkeeping happen even
        // when a blink is running.
        float[] expr = updateExpression(state, now, speed);
        float openAmount = expr[0];
        float topFlag = expr[1];

        // ── Blink (independent of expression) ───────────────────────────────
        // Open → close → open is a 140 ms triangular curve around the eye
        // centre. Only applied when it closes further than the expression.
        if (state.blinkStartMillis == Long.MIN_VALUE && now >= state.nextBlinkMillis) {
            state.blinkStartMillis = now;
        }
        if (state.blinkStartMillis != Long.MIN_VALUE) {
            long elapsed = now - state.blinkStartMillis;
            if (elapsed >= BLINK_DURATION_MILLIS) {
                state.blinkStartMillis = Long.MIN_VALUE;
                state.nextBlinkMillis = now + EyeAnimationState.randomBlinkDelay();
            } else {
                float t = (float) elapsed / BLINK_DURATION_MILLIS;
                float closeAmount = 1.0f - Math.abs(t - 0.5f) * 2.0f;
                float blinkOpen = 1.0f - closeAmount * (1.0f - BLINK_OPEN_AMOUNT);
                // The comparison is strict, so at a tie the expression's value and anchor flag are
                // kept. A blink that wins always forces centre anchoring.
                if (blinkOpen < openAmount) {
                    openAmount = blinkOpen;
                    topFlag = 0f; // blink locks the eye centre
                }
            }
        }
        return new float[] {openAmount, topFlag};
    }

    /**
     * Drives the frown and peer idle expressions. Once
     * {@link EyeAnimationState#nextExpressionMillis} is reached, picks
     * one of the two expressions at random and plays a transition-in →
     * EXPRESSION_HOLD_MILLIS hold → transition-out cycle. During transitions
     * {@code openAmount} eases between 1.0 and the expression's held value;
     * during the hold it sits at the expression's value.
     *
     * @return {@code [openAmount, topAnchored]} ready for {@link #updateEyelids}.
     *         Returns {@code [1.0, 0.0]} while no expression is active.
     */
    private static float[] updateExpression(EyeAnimationState state, long now, float speed) {
        // Trigger: start the next expression-window once its time is
        // reached, unless one is already in flight.
        if (state.expressionStartMillis == Long.MIN_VALUE && now >= state.nextExpressionMillis) {
            state.expressionStartMillis = now;
            state.expressionIsFrown = ThreadLocalRandom.current().nextBoolean();
        }

        if (state.expressionStartMillis == Long.MIN_VALUE) {
            return new float[]{1.0f, 0f};
        }

        // Expression targets:
        //   peer  → PEER_OPEN_AMOUNT, centre-anchored.
        //   frown → FROWN_OPEN_AMOUNT, top-anchored.
        float depth = state.expressionIsFrown
                ? FROWN_OPEN_AMOUNT
                : PEER_OPEN_AMOUNT;
        float topFlag = state.expressionIsFrown ? 1f : 0f;

        // Multiply elapsed by the speed so a higher value progresses
        // through the transition-in / hold / transition-out phases faster.
        long elapsed = (long) ((now - state.expressionStartMillis) * Math.max(0.01f, speed));
        // 220 + 1500 + 220 = 1940 ms of scaled time per expression window.
        long totalDuration = EXPRESSION_TRANSITION_MILLIS * 2 + EXPRESSION_HOLD_MILLIS;

        if (elapsed >= totalDuration) {
            state.expressionStartMillis = Long.MIN_VALUE;
            // The next window is scheduled from the end of this one, never earlier than 200 ms,
            // and the speed scales the random delay too.
            long delay = Math.max(200L, (long) (EyeAnimationState.randomExpressionDelay() / Math.max(0.01f, speed)));
            state.nextExpressionMillis = now + delay;
            return new float[]{1.0f, 0f};
        }

        if (elapsed < EXPRESSION_TRANSITION_MILLIS) {
            float t = smoothstep(elapsed / (float) EXPRESSION_TRANSITION_MILLIS);
            // Transition-in eases from fully open (1.0) down to the held depth. The mirror step
            // below eases back up to 1.0.
            return new float[]{1.0f + (depth - 1.0f) * t, topFlag};
        }
        if (elapsed < EXPRESSION_TRANSITION_MILLIS + EXPRESSION_HOLD_MILLIS) {
            return new float[]{depth, topFlag};
        }
        long exprElapsed = elapsed - EXPRESSION_TRANSITION_MILLIS - EXPRESSION_HOLD_MILLIS;
        float t = smoothstep(exprElapsed / (float) EXPRESSION_TRANSITION_MILLIS);
        return new float[]{depth + (1.0f - depth) * t, topFlag};
    }

    /** Smooth-step ease: 3 t² − 2 t³, clamped to [0, 1]. */
    private static float smoothstep(float t) {
        t = Math.min(1.0f, Math.max(0.0f, t));
        return t * t * (3.0f - 2.0f * t);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Eased intensity envelope for an emote: 0 → 1 fast-in, 1 hold, 1 → 0
     * fast-out. Smooth-step on each edge.
     */
    private static float emoteBlend(long elapsed, long totalMillis) {
        // Zero or negative elapsed time, such as an emote started in the same millisecond, gives 0
        // rather than dividing into a fade.
        if (elapsed <= 0) return 0f;
        if (elapsed >= totalMillis) return 0f;
        // Each fade is capped at a third of the emote, so a short emote still reaches full
        // intensity. Example: a 300 ms emote fades over 100 ms each way, and at 50 ms the
        // intensity is smoothstep(0.5) = 0.5.
        long fadeIn = Math.min(EMOTE_FADE_MILLIS, totalMillis / 3);
        long fadeOut = Math.min(EMOTE_FADE_MILLIS, totalMillis / 3);
        if (elapsed < fadeIn) {
            return smoothstep(elapsed / (float) fadeIn);
        }
        long tail = totalMillis - fadeOut;
        if (elapsed > tail) {
            return smoothstep((totalMillis - elapsed) / (float) fadeOut);
        }
        return 1f;
    }

    /**
     * Starts an emote on the given player's eye state; the renderer applies
     * it on the next frame. Null arguments are ignored.
     */
    public static void playEmote(UUID playerId, Emote emote) {
        // A null player id or null emote is ignored, so no state is created for it.
        if (playerId == null || emote == null) return;
        long now = System.currentTimeMillis();
        EyeAnimationState state = ANIMATION_STATES.computeIfAbsent(playerId, u -> new EyeAnimationState(now));
        state.setEmote(emote, now);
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
         * Child names must match the names given in createLayerDefinition, or the lookup fails.
         */
        public EyeParts(ModelPart root) {
            this.leftEyeBase = root.getChild("left_eye_base");
            this.rightEyeBase = root.getChild("right_eye_base");
            this.leftPupil = root.getChild("left_pupil");
            this.rightPupil = root.getChild("right_pupil");
            this.leftSkinPatch = root.getChild("left_skin_patch");
            this.rightSkinPatch = root.getChild("right_skin_patch");
            this.mouth = root.getChild("mouth");
            this.mouthTeeth = root.getChild("mouth_teeth");
            this.mouthPixel = root.getChild("mouth_pixel");
        }

    }
}
