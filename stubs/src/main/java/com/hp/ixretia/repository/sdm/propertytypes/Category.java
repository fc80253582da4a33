/* Host stand-in: a taxonomy category - its value (taxonomy URI plus code) and its name; categories
   are equal by value. */
package com.hp.ixretia.repository.sdm.propertytypes;

import com.hp.ixretia.repository.sdm.properties.SinglePropertyValue;

import java.io.Serializable;

public class Category implements SinglePropertyValue, Serializable {

    private final String val;

    private final String name;

    public Category(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Category && val.equals(((Category) o).val);
    }

    public int hashCode() {
        return val.hashCode();
    }

    public String toString() {
        return val;
    }
}
