// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// the client, its addons loader and its audio sources.
package su.plo.voice.api.client;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.client.audio.source.ClientSourceManager;

public interface PlasmoVoiceClient {
    Holder HOLDER = new Holder();

    static AddonsLoader getAddonsLoader() {
        if (HOLDER.addonsLoader == null) throw new IllegalStateException("Plasmo Voice is not loaded");
        return HOLDER.addonsLoader;
    }

    ClientSourceManager getSourceManager();

    /** Set by the voice mod when it starts. */
    final class Holder {
        public AddonsLoader addonsLoader;
    }
}
