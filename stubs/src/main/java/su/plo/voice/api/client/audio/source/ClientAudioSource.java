// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// one audio source, activated while it plays voice.
package su.plo.voice.api.client.audio.source;

import su.plo.voice.proto.data.audio.source.SourceInfo;

public interface ClientAudioSource<S extends SourceInfo> {
    boolean isActivated();
}
