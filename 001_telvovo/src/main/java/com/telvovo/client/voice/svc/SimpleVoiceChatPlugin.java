/*
 * Plugs into Simple Voice Chat and turns each received or captured audio frame into a loudness
 * level from 0 to 1. The level is fed to SpeakingTracker with the speaker's UUID and the current
 * time.
 */
package com.telvovo.client.voice.svc;

import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.UUID;

@ForgeVoicechatPlugin
public class SimpleVoiceChatPlugin implements VoicechatPlugin {
    private static final float GAIN = 10f;

    @Override
    public String getPluginId() {
        return "telvovo";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientReceiveSoundEvent.EntitySound.class, this::onEntitySound);
        registration.registerEvent(ClientSoundEvent.class, this::onLocalSound);
    }

    private void onEntitySound(ClientReceiveSoundEvent.EntitySound event) {
        UUID speaker = event.getEntityId();
        short[] audio = event.getRawAudio();
        if (speaker == null || audio == null || audio.length == 0) return;
        SpeakingTracker.feed(speaker, level(audio), System.currentTimeMillis());
    }

    private void onLocalSound(ClientSoundEvent event) {
        // Own microphone audio is credited to the UUID stored through
        // VoiceIntegration.setLocalPlayerId, and local frames are dropped until that has been set.
        UUID self = VoiceIntegration.getLocalPlayerId();
        short[] audio = event.getRawAudio();
        if (self == null || audio == null || audio.length == 0) return;
        SpeakingTracker.feed(self, level(audio), System.currentTimeMillis());
    }

    /**
     * Takes the root mean square of the samples scaled to -1..1, multiplies it by GAIN and caps it
     * at 1. Samples all at ±1638 give an RMS of about 0.05 and a level of 0.5; samples at ±3277 or
     * louder reach 1.0. Both callers return early on empty audio, so audio.length is never zero
     * here.
     */
    private static float level(short[] audio) {
        double sum = 0;
        for (short sample : audio) {
            double value = sample / 32768.0;
            sum += value * value;
        }
        double rms = Math.sqrt(sum / audio.length);
        return (float) Math.min(1.0, rms * GAIN);
    }
}
