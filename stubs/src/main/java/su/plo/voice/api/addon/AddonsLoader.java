// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// loads an addon object.
package su.plo.voice.api.addon;

public interface AddonsLoader {
    void load(Object addon);
}
