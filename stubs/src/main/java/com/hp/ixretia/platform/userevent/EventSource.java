/* Host stand-in: the part of the platform a user event comes from (id and label). */
package com.hp.ixretia.platform.userevent;

public enum EventSource {
    CONTRACT("contract", "Contract");

    private final String id;
    private final String label;

    EventSource(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
