/* Host stand-in: how many values a property holds. */
package com.hp.ixretia.repository.sdm.desc;

public enum Cardinality {
    SINGLE,
    MULTIPLE;

    public boolean isMultiple() {
        return this == MULTIPLE;
    }
}
