package com.telvovo.client.voice.plasmo;

import com.telvovo.TelvoVo;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;

import java.util.UUID;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;

/**
 * PlasmoVoice bridge: supplies speaking levels to {@link SpeakingTracker}.
 *
 * <p><b>Two signals:</b>
 * <ul>
 *   <li><b>Local player (self)</b> — from {@code AudioCaptureEvent}: the local mic capture buffer.</li>
 *   <li><b>Remote players</b> — fully open while any of their player sources is activated.</li>
 * </ul>
 */
@Addon(id = TelvoVo.MODID, name = "TelvoVo", version = "1.0.2", authors = "ExampleAuthor")
public final class PlasmoVoiceIntegration implements AddonInitializer {

    /** Local mic RMS is amplified heavily before being treated as a speaking signal. */
    private static final float GAIN = 45f;
    /** Treat a freshly-captured buffer as "talking" for this long, so the mouth doesn't strobe. */
    private static final long LOCAL_HOLD_MILLIS = 180;

    /** Freshest local-player RMS (0..1) from microphone capture. */
    private static volatile float localLevel;
    /**
     * Same clock as System.currentTimeMillis, so the now passed to mouthOpen must use that clock
     * for the hold to work.
     */
    private static volatile long localLevelMillis;

    /** Injected by PlasmoVoice when the addon is loaded. */
    @InjectPlasmoVoice
    private PlasmoVoiceClient voiceClient;

    /** Registers this addon with PlasmoVoice. */
    public static void bootstrap() {
        // PlasmoVoice fills voiceClient during load and then calls onAddonInitialize.
        PlasmoVoiceClient.getAddonsLoader().load(new PlasmoVoiceIntegration());
    }

    @Override
    public void onAddonInitialize() {
        // The lambda keeps this client. If it is null, every level is 0.
        PlasmoVoiceClient client = voiceClient;
        // Once a poller is set, SpeakingTracker ignores fed levels, including any from Simple
        // Voice Chat.
        SpeakingTracker.setPoller((player, now) -> level(client, player, now));
    }

    /** Local player: PCM capture event from the microphone. */
    @EventSubscribe
    public void onAudioCapture(AudioCaptureEvent event) {
        short[] buf = event.getSamples();
        if (buf == null || buf.length == 0) return;
        // The level is written before its timestamp, so a reader may briefly pair the new level
        // with the old time.
        localLevel = rms(buf);
        localLevelMillis = System.currentTimeMillis();
    }

    /** Normalized speaking level (0..1) for {@code speaker} at {@code now}. */
    private static float level(PlasmoVoiceClient client, UUID speaker, long now) {
        if (client == null || speaker == null) {
            return 0f;
        }
        // Until the local UUID is recorded this never matches, and the local player takes the
        // remote path below.
        if (speaker.equals(VoiceIntegration.getLocalPlayerId())) {
            // A capture at 5000 counts until 5180. Before any capture, localLevelMillis is 0 and
            // the level reads 0.
            return now - localLevelMillis <= LOCAL_HOLD_MILLIS ? localLevel : 0f;
        }

        // Remote: open fully while any of the player's sources is activated.
        for (ClientAudioSource<PlayerSourceInfo> source : client.getSourceManager().getPlayerSources(speaker)) {
            if (source.isActivated()) {
                return 1f;
            }
        }
        return 0f;
    }

    /** Normalized RMS (0..1) of a 16-bit PCM buffer, scaled by {@link #GAIN}. */
    private static float rms(short[] buf) {
        double sum = 0;
        for (short sample : buf) {
            double s = sample / 32768.0;
            sum += s * s;
        }
        // Samples map to -1..1 (-32768 gives exactly -1). An RMS of 0.01 gives 0.45, and any RMS
        // of about 0.0222 or more saturates at 1.
        return (float) Math.min(1.0, Math.sqrt(sum / buf.length) * GAIN);
    }
}
