// Working replacement of Simple Voice Chat's plugin API (not served by any registry here):
// the local microphone's 16-bit PCM, about to be sent.
package de.maxhenkel.voicechat.api.events;

public interface ClientSoundEvent extends Event {
    short[] getRawAudio();
}
