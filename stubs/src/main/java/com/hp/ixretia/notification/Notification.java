/* Host stand-in: a notification handed to NotificationApi. */
package com.hp.ixretia.notification;

public interface Notification {
}
