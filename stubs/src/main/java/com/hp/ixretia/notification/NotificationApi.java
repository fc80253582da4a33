/* Host stand-in: delivers notifications (audit notifications go to the audit log). */
package com.hp.ixretia.notification;

public interface NotificationApi {

    void notify(Notification[] notifications);
}
