// Working replacement of Simple Voice Chat's plugin API (not served by any registry here):
// a plugin.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(EventRegistration registration) {}
}
