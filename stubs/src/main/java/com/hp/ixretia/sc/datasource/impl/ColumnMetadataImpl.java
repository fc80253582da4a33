/* Host stand-in: column metadata value (id, path, widget property, hidden flag, widget owner,
   property kind). */
package com.hp.ixretia.sc.datasource.impl;

import com.hp.ixretia.sc.datasource.ColumnMetadata;
import com.hp.ixretia.sc.datasource.PropertyKind;

public class ColumnMetadataImpl implements ColumnMetadata {

    private final String id;
    private final String path;
    private final String widgetProperty;
    private final boolean hidden;
    private final String widgetOwner;
    private final PropertyKind propertyKind;

    public ColumnMetadataImpl(String id, String path, String widgetProperty, boolean hidden, String widgetOwner,
                              PropertyKind propertyKind) {
        this.id = id;
        this.path = path;
        this.widgetProperty = widgetProperty;
        this.hidden = hidden;
        this.widgetOwner = widgetOwner;
        this.propertyKind = propertyKind;
    }
}
