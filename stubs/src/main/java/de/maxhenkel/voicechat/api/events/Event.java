// Working replacement of Simple Voice Chat's plugin API (not served by any registry here):
// the base of every event.
package de.maxhenkel.voicechat.api.events;

public interface Event {}
