package com.telvovo.client.voice.svc;

import com.telvovo.TelvoVo;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.UUID;

/**
 * Simple Voice Chat bridge: feeds speaking loudness into {@link SpeakingTracker}.
 *
 * <p>Only the two <em>client</em> audio events are used — both deliver 16-bit PCM:
 * <ul>
 *   <li>{@link ClientReceiveSoundEvent.EntitySound} — remote speaker's audio, keyed by entity UUID
 *       (which equals the player UUID for players).</li>
 *   <li>{@link ClientSoundEvent} — the local microphone audio, attributed to the local player.</li>
 * </ul>
 * We RMS-normalize each buffer to 0..1 and feed that loudness; the rig drives the mouth from it.
 */
@ForgeVoicechatPlugin
public class SimpleVoiceChatPlugin implements VoicechatPlugin {

    /** Raw voice-chat PCM is quieter than desired; amplify before clamping to 0..1. */
    private static final float GAIN = 10f;

    @Override
    public String getPluginId() {
        return TelvoVo.MODID;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // Every entity sound is fed under its UUID, so tracker entries build up until remove or
        // clear.
        registration.registerEvent(ClientReceiveSoundEvent.EntitySound.class, this::onEntitySound);
        registration.registerEvent(ClientSoundEvent.class, this::onLocalSound);
    }

    private void onEntitySound(ClientReceiveSoundEvent.EntitySound event) {
        UUID speaker = event.getEntityId();
        short[] audio = event.getRawAudio();
        if (speaker == null || audio == null || audio.length == 0) {
            return;
        }
        // Stamped with System.currentTimeMillis. The now passed to mouthOpen must use the same
        // clock, or the 220 ms hold never matches.
        SpeakingTracker.feed(speaker, level(audio), System.currentTimeMillis());
    }

    /** Our own microphone audio. Attribute it to the local player to animate our own mouth. */
    private void onLocalSound(ClientSoundEvent event) {
        // Local audio is dropped until the local player's UUID has been recorded.
        UUID self = VoiceIntegration.getLocalPlayerId();
        short[] audio = event.getRawAudio();
        if (self == null || audio == null || audio.length == 0) {
            return;
        }
        SpeakingTracker.feed(self, level(audio), System.currentTimeMillis());
    }

    /** RMS of a 16-bit PCM buffer, normalized into 0..1 (amplified so normal speech reads as a strong signal). */
    private static float level(short[] audio) {
        double sum = 0;
        for (short sample : audio) {
            double s = sample / 32768.0;
            sum += s * s;
        }
        double rms = Math.sqrt(sum / audio.length);
        // An RMS of 0.05 gives 0.5, and any RMS of 0.1 or more reads as fully open. This gain is
        // lower than the PlasmoVoice bridge's 45.
        return (float) Math.min(1.0, rms * GAIN);
    }
}
