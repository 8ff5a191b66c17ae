// Stand-in for the Plasmo Voice mod's client side: its addons loader injects @InjectPlasmoVoice
// fields, subscribes @EventSubscribe methods and initialises the addon; a run delivers microphone
// captures and switches players' voice sources on and off.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.api.client.audio.source.ClientSourceManager;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;

public final class PlasmoVoice implements PlasmoVoiceClient, AddonsLoader, ClientSourceManager {
    private final List<Object> addons = new ArrayList<>();
    private final Map<UUID, Boolean> activated = new ConcurrentHashMap<>();

    PlasmoVoice() {
        PlasmoVoiceClient.HOLDER.addonsLoader = this;
    }

    @Override
    public void load(Object addon) {
        try {
            for (Field field : addon.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(InjectPlasmoVoice.class)) {
                    field.setAccessible(true);
                    field.set(addon, this);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot inject addon " + addon, e);
        }
        addons.add(addon);
        if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
    }

    /** The addons loaded so far. */
    public List<Object> addons() {
        return addons;
    }

    @Override
    public ClientSourceManager getSourceManager() {
        return this;
    }

    @Override
    public Collection<ClientAudioSource<PlayerSourceInfo>> getPlayerSources(UUID playerId) {
        Boolean on = activated.get(playerId);
        if (on == null) return List.of();
        // The source keeps the value read at lookup, so a later setActivated does not change a
        // source already returned, unlike a Plasmo Voice source, which reports its current state.
        return List.of(() -> on);
    }

    /** Gives the player one voice source, activated (speaking) or not. */
    public void setActivated(UUID playerId, boolean on) {
        activated.put(playerId, on);
    }

    /** One microphone buffer, delivered to every addon method subscribed to AudioCaptureEvent. */
    public void captureMicrophone(short[] samples) {
        AudioCaptureEvent event = new AudioCaptureEvent(samples);
        for (Object addon : addons) {
            for (Method method : addon.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventSubscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(addon, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Addon event handler failed", e);
                    }
                }
            }
        }
    }
}
