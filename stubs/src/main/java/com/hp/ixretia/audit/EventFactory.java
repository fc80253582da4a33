/* Host stand-in: builds audit events; the id is the base id plus the event constant's ordinal. */
package com.hp.ixretia.audit;

public class EventFactory {

    private static final EventFactory INSTANCE = new EventFactory();

    public static EventFactory getInstance() {
        return INSTANCE;
    }

    public Event createEvent(EventBaseDescriptor base, Enum<?> event, EventResult result, String resource, String detail) {
        return new Event(base.getBaseId() + event.ordinal(), base.getCategory(), result, resource, detail);
    }
}
