/* Host stand-in: delivers notifications; audit notifications are appended to a readable audit log. */
package com.hp.ixretia.host;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.notification.Notification;
import com.hp.ixretia.notification.NotificationApi;
import com.hp.ixretia.notification.audit.AuditNotification;

import java.util.ArrayList;
import java.util.List;

public class HostNotificationApi implements NotificationApi {

    private final List<Event> auditLog = new ArrayList<Event>();

    public void notify(Notification[] notifications) {
        for (Notification n : notifications) {
            auditLog.add(((AuditNotification) n).getEvent());
        }
    }

    /**
     * The audit events logged so far, oldest first.
     */
    public List<Event> getAuditLog() {
        return new ArrayList<Event>(auditLog);
    }
}
