/*
 * Launches with both voicechat and plasmovoice and checks that Plasmo Voice alone drives mouth
 * levels through SpeakingTracker. Microphone capture opens the local player's mouth, an activated
 * source opens a peer's mouth fully, and Simple Voice Chat audio for a peer is not used. The game
 * is launched inside the test rather than in a BeforeAll.
 */
package com.telvovo.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.telvovo.TestGame;
import com.telvovo.client.render.FaceBox;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.voice.plasmo.PlasmoVoiceIntegration;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.PlasmoVoice;
import standin.StandIn;

/** With Plasmo Voice installed (beside Simple Voice Chat), its signals drive the mouths. */
class PlasmoVoiceTest {

    @Test
    void captureAndActivatedSourcesOpenMouthsAndSimpleVoiceChatIsIgnored() throws Exception {
        StandIn game = TestGame.launch("voicechat", "plasmovoice");
        PlasmoVoice plasmo = game.plasmoVoice();
        // The first registered Plasmo addon must be this mod's integration.
        assertInstanceOf(PlasmoVoiceIntegration.class, plasmo.addons().get(0));
        UUID self = game.joinWorld().getUUID();

        long before = System.currentTimeMillis();
        // RMS 0.01 x 45.
        plasmo.captureMicrophone(SimpleVoiceChatTest.pcm(328));
        long after = System.currentTimeMillis();
        // A first sample jumps straight to its level and holds for 220 ms, so 180 ms after the
        // capture still reads 0.45.
        assertEquals(0.45f, SpeakingTracker.mouthOpen(self, before + 180), 1e-3);
        SpeakingTracker.remove(self);
        // after + 181 is still inside the hold window, so reading 0 shows that remove dropped the
        // speaker rather than the level timing out.
        assertEquals(0f, SpeakingTracker.mouthOpen(self, after + 181));

        ServerPlayer alex = game.addPlayer("Alex");
        ServerPlayer bob = game.addPlayer("Bob");
        plasmo.setActivated(alex.getUUID(), true);
        plasmo.setActivated(bob.getUUID(), false);
        // pcm(8000) would give Simple Voice Chat's full level of 1, yet Bob must stay shut.
        game.voicechat().receiveEntitySound(bob.getUUID(), SimpleVoiceChatTest.pcm(8000));
        // Alex fully open (3 px wide, teeth shown); Bob shut despite his Simple Voice Chat audio.
        assertEquals(List.of(3f, 3f), mouthWidths(game, alex));
        // A lone 2 px box is the shut mouth, with no teeth strip.
        assertEquals(List.of(2f), mouthWidths(game, bob));
    }

    private static List<Float> mouthWidths(StandIn game, ServerPlayer player) {
        List<FaceBox> face = FaceBox.of(game.render(game.clientPlayer(player.getUUID())));
        // 0xFFF5F5F5 is the teeth colour, the same as SimpleVoiceChatTest's TEETH.
        return face.stream()
                .filter(b -> b.color() == EyeCalibration.DEFAULT_MOUTH_COLOR || b.color() == 0xFFF5F5F5)
                .map(FaceBox::width).toList();
    }
}
