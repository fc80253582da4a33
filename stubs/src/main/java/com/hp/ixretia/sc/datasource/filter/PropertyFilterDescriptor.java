/* Host stand-in: a filter on a column as the client asked for it (column and value). */
package com.hp.ixretia.sc.datasource.filter;

public class PropertyFilterDescriptor {

    private final String column;
    private final Object value;

    public PropertyFilterDescriptor(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }
}
