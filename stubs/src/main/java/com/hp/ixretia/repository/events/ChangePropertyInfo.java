/* Host stand-in: the old and new value of one property changed by an update. */
package com.hp.ixretia.repository.events;

public class ChangePropertyInfo {

    private final Object oldValue;

    private final Object newValue;

    public ChangePropertyInfo(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
