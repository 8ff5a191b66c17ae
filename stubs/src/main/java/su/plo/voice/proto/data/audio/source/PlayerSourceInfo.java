// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// a source that is a player.
package su.plo.voice.proto.data.audio.source;

import java.util.UUID;

public class PlayerSourceInfo extends SourceInfo {
    private final UUID playerId;

    public PlayerSourceInfo(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
