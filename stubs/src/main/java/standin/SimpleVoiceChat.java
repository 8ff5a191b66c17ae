// Stand-in for the Simple Voice Chat mod's client side: finds @ForgeVoicechatPlugin classes among
// the loaded mods' classes, lets each register its events, and delivers PCM to those events.
package standin;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public final class SimpleVoiceChat implements EventRegistration {
    private final List<VoicechatPlugin> plugins = new ArrayList<>();
    private final List<Listener<?>> listeners = new ArrayList<>();

    private record Listener<T extends Event>(Class<T> type, Consumer<T> onEvent) {
        void offer(Event event) {
            if (type.isInstance(event)) onEvent.accept(type.cast(event));
        }
    }

    SimpleVoiceChat(List<Class<?>> modClasses) throws ReflectiveOperationException {
        for (Class<?> c : modClasses) {
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                VoicechatPlugin plugin = (VoicechatPlugin) c.getConstructor().newInstance();
                plugin.registerEvents(this);
                plugins.add(plugin);
            }
        }
    }

    @Override
    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        listeners.add(new Listener<>(eventClass, onEvent));
    }

    public List<VoicechatPlugin> plugins() {
        return plugins;
    }

    /** Audio received from another player (or any entity) with this UUID. */
    public void receiveEntitySound(UUID entityId, short[] pcm) {
        post(new ClientReceiveSoundEvent.EntitySound() {
            @Override
            public UUID getEntityId() {
                return entityId;
            }

            @Override
            public short[] getRawAudio() {
                return pcm;
            }
        });
    }

    /** Audio captured from this client's microphone. */
    public void captureMicrophone(short[] pcm) {
        post((ClientSoundEvent) () -> pcm);
    }

    private void post(Event event) {
        listeners.forEach(l -> l.offer(event));
    }
}
