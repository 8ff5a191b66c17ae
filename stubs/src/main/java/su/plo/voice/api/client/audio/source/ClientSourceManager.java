// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// the audio sources the client knows.
package su.plo.voice.api.client.audio.source;

import java.util.Collection;
import java.util.UUID;

import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;

public interface ClientSourceManager {
    Collection<ClientAudioSource<PlayerSourceInfo>> getPlayerSources(UUID playerId);
}
