/* Host stand-in: string helpers; createToString lists an object's fields by reflection. */
package com.hp.ixretia.lang;

import org.apache.commons.lang.builder.ToStringBuilder;

public class StringUtil {

    public static String createToString(Object object) {
        return ToStringBuilder.reflectionToString(object);
    }
}
