// Working replacement of Plasmo Voice's addon API (not served by any registry here):
// an addon method that receives the event type it takes.
package su.plo.voice.api.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {}
