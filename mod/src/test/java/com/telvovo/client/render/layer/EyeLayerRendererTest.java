/*
 * Runs the eye layer through the player renderer of a game launched with voicechat and compares
 * the drawn face as FaceBox lists. It covers a peer's synced calibration and mouth design, a
 * sleeping player, an invisible player, and an emote's fade-in, hold and fade-out. The game is
 * launched and joined once; each test adds its own named player, so their per-player animation
 * states stay apart. Emote timing is tested by moving the start time kept in the layer's private
 * state map, not by waiting.
 */
package com.telvovo.client.render.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvovo.TestGame;
import com.telvovo.client.render.FaceBox;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.EyeUpdatePayload;
import com.telvovo.network.MouthUpdatePayload;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The eye layer as the player renderer runs it, with Simple Voice Chat installed. */
class EyeLayerRendererTest {

    /**
     * Default colours, used to pick boxes out of renders of players who never synced a
     * calibration.
     */
    private static final int BASE = EyeCalibration.DEFAULT_BASE_COLOR;
    private static final int PUPIL = EyeCalibration.DEFAULT_PUPIL_COLOR;
    private static final int SKIN = EyeCalibration.DEFAULT_SKIN_PATCH_COLOR;
    private static final int MOUTH = EyeCalibration.DEFAULT_MOUTH_COLOR;

    private static StandIn game;

    @BeforeAll
    static void launch() throws Exception {
        // A voice mod is needed, because the mouth is drawn only when one is installed.
        game = TestGame.launch("voicechat");
        game.joinWorld();
    }

    @Test
    void drawsAPeersEyesMouthDesignAndSilentMouthFromTheirCalibration() {
        ServerPlayer alex = game.addPlayer("Alex");
        // Argument order is left eye x and y, right eye x and y, wander x and y, base, pupil and
        // skin colours, eyeHeight, mouthY, mouthColor, mouthScale and animationSpeed, the same
        // order as PayloadCodecTest's field list.
        EyeCalibration eyes = new EyeCalibration(1.5f, -4f, -2.5f, -3.5f, 0.5f, 0.6f,
                0xFF4BC4FF, 0xFF8B5A2B, 0xFFC08050, 1.5f, -1f, 0xFF802020, 1f, 1f);
        // The payloads go in through Alex's server connection as if he had sent them, and they
        // reach this client as syncs.
        alex.connection.handleCustomPayload(new EyeUpdatePayload(eyes));
        alex.connection.handleCustomPayload(new MouthUpdatePayload(
                MouthDesign.EMPTY.withCell(0, 0, 0x112233).withCell(7, 4, 0x445566)));

        // Expected in drawing order: skin patches, eye bases, pupils, design pixels and then the
        // mouth, with the left eye first each time. The design pixel's centre is x = col − 3.5 and
        // y = row − 4.5, so cell (7,4) lands at (3.5, −0.5); its colour, given without alpha,
        // comes back opaque.
        assertEquals(List.of(
                new FaceBox(0xFFC08050, 1.5f, -4f, 2f, 1.5f), new FaceBox(0xFFC08050, -2.5f, -3.5f, 2f, 1.5f),
                new FaceBox(0xFF4BC4FF, 1.5f, -4f, 2f, 1.5f), new FaceBox(0xFF4BC4FF, -2.5f, -3.5f, 2f, 1.5f),
                new FaceBox(0xFF8B5A2B, 1.5f, -4f, 1f, 1f), new FaceBox(0xFF8B5A2B, -2.5f, -3.5f, 1f, 1f),
                // Design pixels on the mouth grid (rows from y -5), then the shut speaking mouth.
                new FaceBox(0xFF112233, -3.5f, -4.5f, 1f, 1f), new FaceBox(0xFF445566, 3.5f, -0.5f, 1f, 1f),
                new FaceBox(0xFF802020, 0f, -1f, 2f, 0.32f)),
                FaceBox.of(game.render(game.clientPlayer(alex.getUUID()))));
    }

    @Test
    void sleepingShutsTheEyesAndInvisibleDrawsNoFace() {
        // clientPlayer returns this client's copy of the player the server just added.
        AbstractClientPlayer bob = game.clientPlayer(game.addPlayer("Bob").getUUID());
        bob.setSleeping(true);
        // Eye bases squashed to nothing, pinned toward their lower edge; pupils hidden.
        assertEquals(List.of(
                new FaceBox(SKIN, 2f, -3f, 2f, 1f), new FaceBox(SKIN, -2f, -3f, 2f, 1f),
                new FaceBox(BASE, 2f, -2.5f, 2f, 0f), new FaceBox(BASE, -2f, -2.5f, 2f, 0f),
                new FaceBox(MOUTH, 0f, -0.5f, 2f, 0.31f)),
                FaceBox.of(game.render(bob)));

        bob.setSleeping(false);
        bob.setInvisible(true);
        // The render still produces quads, so the empty FaceBox list shows that only the telvovo
        // cuboids were left out.
        List<MultiBufferSource.Quad> quads = game.render(bob);
        assertFalse(quads.isEmpty());
        assertEquals(List.of(), FaceBox.of(quads));
    }

    @Test
    void playEmoteMovesTheEyesThroughFadeInHoldAndFadeOut() throws Exception {
        AbstractClientPlayer carol = game.clientPlayer(game.addPlayer("Carol").getUUID());
        // playEmote creates the player's state entry, which stateOf then reads; calling stateOf
        // before this would return null.
        EyeLayerRenderer.playEmote(carol.getUUID(), Emote.CURIOUS);
        EyeAnimationState state = stateOf(carol.getUUID());
        long length = Emote.CURIOUS.durationMillis;
        // CURIOUS narrows the eyes to 0.95 and looks sideways, capped at the eye base's edge
        // (0.509 px); halfway through either fade the intensity is 0.5.
        assertLeftEye(carol, state, 110, 0.975f, 2.28f, 0.03f);
        // 60 000 ms in is expected to fall in the hold, where the eyes stay at full intensity:
        // open 0.95 and the pupil at the 2.509 cap.
        assertLeftEye(carol, state, 60_000, 0.95f, 2.509f, 0.001f);
        // At intensity 0.5 the opening is 1 − 0.5 × (1 − 0.95) = 0.975; the 0.03 delta allows for
        // the pupil's path and for time spent rendering.
        assertLeftEye(carol, state, length - 110, 0.975f, 2.28f, 0.03f);
        // At the full duration the emote ends, so the eyes are back to default and the state's
        // activeEmote is cleared.
        assertLeftEye(carol, state, length, 1f, 2f, 0f);
        assertNull(state.activeEmote);
    }

    /** Renders with the emote started ageMillis ago; checks the left eye base's height and pupil x. */
    private static void assertLeftEye(AbstractClientPlayer player, EyeAnimationState state, long ageMillis,
                                      float openAmount, float pupilX, float delta) {
        // The start is set back from the wall clock, so the render sees an age of ageMillis plus
        // however long it takes to draw.
        state.emoteStartMillis = System.currentTimeMillis() - ageMillis;
        List<FaceBox> face = FaceBox.of(game.render(player));
        // get(0) is the left eye, because the left eye's cuboid is drawn first.
        assertEquals(openAmount, FaceBox.ofColor(face, BASE).get(0).height(), delta, "open at " + ageMillis);
        assertEquals(pupilX, FaceBox.ofColor(face, PUPIL).get(0).x(), delta, "gaze at " + ageMillis);
    }

    @SuppressWarnings("unchecked")
    private static EyeAnimationState stateOf(UUID player) throws ReflectiveOperationException {
        // The per-player states are private to the layer; the emote's start time is what we move.
        Field states = EyeLayerRenderer.class.getDeclaredField("ANIMATION_STATES");
        states.setAccessible(true);
        // get(null) reads the static field; the result is null for a player with no state yet.
        return ((Map<UUID, EyeAnimationState>) states.get(null)).get(player);
    }
}
