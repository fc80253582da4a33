/* Host stand-in: the description of an SDM property group - its name, the Java interface the
   artifact classes carrying it implement, and its properties. */
package com.hp.ixretia.repository.sdm.desc;

import java.util.List;

public class PropertyGroupDescriptor {

    private final String sdmName;

    private final Class<?> groupClass;

    private final List<PropertyDescriptor> properties;

    public PropertyGroupDescriptor(String sdmName, Class<?> groupClass, List<PropertyDescriptor> properties) {
        this.sdmName = sdmName;
        this.groupClass = groupClass;
        this.properties = properties;
    }

    public Class<?> getPropertyGroupClass() {
        return groupClass;
    }

    // Host hooks (repository, query stand-ins).

    public String getSdmName() {
        return sdmName;
    }

    public List<PropertyDescriptor> enumerateProperties() {
        return properties;
    }
}
