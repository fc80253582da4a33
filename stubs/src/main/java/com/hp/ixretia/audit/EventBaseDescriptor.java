/* Host stand-in: base id and category of a family of audit events. */
package com.hp.ixretia.audit;

public class EventBaseDescriptor {

    private final long baseId;
    private final String category;

    public EventBaseDescriptor(long baseId, String category) {
        this.baseId = baseId;
        this.category = category;
    }

    public long getBaseId() {
        return baseId;
    }

    public String getCategory() {
        return category;
    }
}
