/* Host stand-in: push notifications - descriptors by id, recipients from the descriptor's
   resolvers, sent notifications kept in a readable outbox. */
package com.hp.ixretia.host;

import com.hp.ixretia.pushnotification.api.NotificationCommand;
import com.hp.ixretia.pushnotification.api.NotificationDescriptor;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.pushnotification.api.resolver.recipient.StatefulRecipientResolver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HostPushNotificationApi implements PushNotificationApi {

    private final List<PreparedNotification> outbox = new ArrayList<PreparedNotification>();

    /**
     * A descriptor with the given id; merged, it keeps the user, message properties and resolvers
     * of the given one.
     */
    public NotificationDescriptor loadDescriptor(NotificationDescriptor descriptor, String descriptorId, Object data, boolean merge) {
        NotificationDescriptor result = new NotificationDescriptor();
        result.setId(descriptorId);
        if (merge && descriptor != null) {
            result.setUser(descriptor.getUser());
            result.setMessageProperties(descriptor.getMessageProperties());
            result.setRecipientResolvers(descriptor.getRecipientResolvers());
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public PreparedNotification prepareNotification(NotificationCommand command) {
        NotificationDescriptor descriptor = command.getDescriptor();
        Object data = command.getData();
        Set<MailRecipient<?>> recipients = new LinkedHashSet<MailRecipient<?>>();
        if (descriptor.getRecipientResolvers() != null) {
            for (RecipientResolver resolver : descriptor.getRecipientResolvers()) {
                if (!resolver.accept(data)) {
                    continue;
                }
                if (resolver instanceof StatefulRecipientResolver) {
                    recipients.addAll(((StatefulRecipientResolver) resolver).resolveRecipients(data, descriptor));
                } else {
                    recipients.addAll(resolver.resolveRecipients(data));
                }
            }
        }
        return new PreparedNotification(command, recipients);
    }

    public void sendNotification(PreparedNotification notification, boolean async) {
        outbox.add(notification);
    }

    /**
     * The notifications sent so far, oldest first.
     */
    public List<PreparedNotification> getOutbox() {
        return new ArrayList<PreparedNotification>(outbox);
    }
}
