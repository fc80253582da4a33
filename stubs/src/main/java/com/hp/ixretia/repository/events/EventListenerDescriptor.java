/* Host stand-in: marks a repository listener with the event types, placement and artifact SDM
   names (none = all) it is fired for. */
package com.hp.ixretia.repository.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventListenerDescriptor {

    String[] artifactSdmNames() default {};

    EventType[] types();

    EventPlacement placement();
}
