/* Host stand-in: one possible value of a column: a label shown and the value stored. */
package com.hp.ixretia.sc.datasource;

public class ColumnValue {

    private final String label;
    private final Object value;

    public ColumnValue(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
