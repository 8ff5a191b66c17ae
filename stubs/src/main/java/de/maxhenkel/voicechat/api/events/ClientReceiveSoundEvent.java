// Working replacement of Simple Voice Chat's plugin API (not served by any registry here):
// 16-bit PCM received from another player, keyed by the speaking entity's UUID.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public interface ClientReceiveSoundEvent extends Event {
    short[] getRawAudio();

    interface EntitySound extends ClientReceiveSoundEvent {
        UUID getEntityId();
    }
}
