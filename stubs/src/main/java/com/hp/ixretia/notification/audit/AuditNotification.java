/* Host stand-in: a notification carrying one audit event. */
package com.hp.ixretia.notification.audit;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.notification.Notification;

public class AuditNotification implements Notification {

    private final Event event;

    public AuditNotification(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
