/* Host stand-in: loads notification descriptors, resolves recipients and sends notifications
   (to a readable outbox). */
package com.hp.ixretia.pushnotification.api;

public interface PushNotificationApi {

    NotificationDescriptor loadDescriptor(NotificationDescriptor descriptor, String descriptorId, Object data, boolean merge);

    PreparedNotification prepareNotification(NotificationCommand command);

    void sendNotification(PreparedNotification notification, boolean async);
}
