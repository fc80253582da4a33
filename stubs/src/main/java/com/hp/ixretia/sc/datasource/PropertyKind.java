/* Host stand-in: how a column value is read from a row. */
package com.hp.ixretia.sc.datasource;

public enum PropertyKind {
    BeanProperty
}
