// Working replacement of Simple Voice Chat's plugin API (not served by any registry here):
// where a plugin subscribes to events.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
