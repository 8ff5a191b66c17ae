// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// called once an addon is loaded and injected.
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();
}
