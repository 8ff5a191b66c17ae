// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// one captured microphone buffer (16-bit PCM).
package su.plo.voice.api.client.event.audio.capture;

public class AudioCaptureEvent {
    private final short[] samples;

    public AudioCaptureEvent(short[] samples) {
        this.samples = samples;
    }

    public short[] getSamples() {
        return samples;
    }
}
