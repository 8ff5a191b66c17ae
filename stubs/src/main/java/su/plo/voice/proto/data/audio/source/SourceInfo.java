// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// what an audio source carries.
package su.plo.voice.proto.data.audio.source;

public class SourceInfo {}
