/* Host stand-in: marks a field that the host fills at start from the configuration property named
   by value() (done by ConfigurationFacade, a bean post-processor). */
package com.hp.ixretia.configuration.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurationPropertyNameAware {

    String value();
}
