/* Host stand-in: a filter on one data source column: the value and how strings are compared. */
package com.hp.ixretia.sc.datasource;

import com.hp.ixretia.sc.datasource.filter.StringOperator;

public class Filter<T> {

    private final T value;
    private final StringOperator operator;

    public Filter(T value, StringOperator operator) {
        this.value = value;
        this.operator = operator;
    }

    public T getValue() {
        return value;
    }
}
