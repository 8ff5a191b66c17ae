// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// a source that is a player.
package su.plo.voice.proto.data.audio.source;

public class PlayerSourceInfo extends SourceInfo {}
