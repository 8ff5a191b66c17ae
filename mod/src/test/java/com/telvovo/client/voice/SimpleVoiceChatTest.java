package com.telvovo.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.telvovo.TestGame;
import com.telvovo.client.render.FaceBox;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.voice.svc.SimpleVoiceChatPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SimpleVoiceChat;
import standin.StandIn;

/** Simple Voice Chat's audio opens the speaker's mouth. */
class SimpleVoiceChatTest {

    private static final int TEETH = 0xFFF5F5F5;

    private static StandIn game;
    private static SimpleVoiceChat voice;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch("voicechat");
        voice = game.voicechat();
    }

    /** PCM whose every sample is +-amplitude, so its RMS is amplitude / 32768. */
    static short[] pcm(int amplitude) {
        short[] samples = new short[960];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
        return samples;
    }

    @Test
    void microphoneAndRemoteAudioOpenTheSpeakersMouth() {
        assertInstanceOf(SimpleVoiceChatPlugin.class, voice.plugins().get(0));
        UUID self = game.client().getGameProfile().getId();
        long before = System.currentTimeMillis();
        // Before logging in the microphone belongs to nobody.
        voice.captureMicrophone(pcm(8000));
        assertEquals(0f, SpeakingTracker.mouthOpen(self, before));

        game.joinWorld();
        voice.captureMicrophone(pcm(1638));
        // RMS 0.05 x 10; 100 ms on, the mouth has finished opening and the level still holds.
        assertEquals(0.5f, SpeakingTracker.mouthOpen(self, before + 100), 1e-3);

        ServerPlayer alex = game.addPlayer("Alex");
        voice.receiveEntitySound(alex.getUUID(), pcm(1638));
        List<FaceBox> face = FaceBox.of(game.render(game.clientPlayer(alex.getUUID())));
        FaceBox mouth = FaceBox.ofColor(face, EyeCalibration.DEFAULT_MOUTH_COLOR).get(0);
        FaceBox teeth = FaceBox.ofColor(face, TEETH).get(0);
        // Half open: 2.5 px wide (2 shut, 3 open), the teeth strip above the dark mouth.
        assertEquals(2.5f, mouth.width());
        assertEquals(2.5f, teeth.width());
        assertEquals(mouth.y() - mouth.height() / 2, teeth.y() + teeth.height() / 2, 1e-3);
    }

    @Test
    void levelIsTenTimesTheRmsCappedAtOneAndEmptyAudioIsIgnored() {
        assertEquals(0.25f, levelAfter(pcm(819)), 1e-3);
        assertEquals(1f, levelAfter(pcm(8000)));
        assertEquals(0f, levelAfter(new short[960]));
        assertEquals(0f, levelAfter(new short[0]));
        // Empty audio after speech neither closes the mouth nor poisons the level.
        assertEquals(1f, levelAfter(pcm(8000), new short[0]));
    }

    private static float levelAfter(short[]... deliveries) {
        UUID speaker = UUID.randomUUID();
        Arrays.stream(deliveries).forEach(pcm -> voice.receiveEntitySound(speaker, pcm));
        return SpeakingTracker.mouthOpen(speaker, System.currentTimeMillis());
    }
}
