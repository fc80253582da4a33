/* Host stand-in: stores user events in memory; the event data sources read them back. */
package com.hp.ixretia.host;

import com.hp.ixretia.userevent.UserEvent;
import com.hp.ixretia.userevent.UserEventService;

import java.util.ArrayList;
import java.util.List;

public class HostUserEventService implements UserEventService {

    private final List<UserEvent> events = new ArrayList<UserEvent>();

    public void createEvent(UserEvent event) {
        events.add(event);
    }

    /**
     * The events stored so far, oldest first.
     */
    public List<UserEvent> getEvents() {
        return new ArrayList<UserEvent>(events);
    }
}
