/* Host stand-in: an artifact's identity, a string value; uuids are equal by value. */
package com.hp.ixretia.repository.sdm.properties;

import java.io.Serializable;

public final class Uuid implements Serializable {

    private final String value;

    public Uuid(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof Uuid && value.equals(((Uuid) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}
