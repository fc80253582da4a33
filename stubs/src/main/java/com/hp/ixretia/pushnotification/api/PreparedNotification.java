/* Host stand-in: a notification with its recipients resolved, ready to send; recipients can be
   dropped by address. */
package com.hp.ixretia.pushnotification.api;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreparedNotification {

    private final NotificationCommand command;
    private final Set<MailRecipient<?>> recipients;

    public PreparedNotification(NotificationCommand command, Collection<MailRecipient<?>> recipients) {
        this.command = command;
        this.recipients = new LinkedHashSet<MailRecipient<?>>(recipients);
    }

    public NotificationCommand getCommand() {
        return command;
    }

    public Set<MailRecipient<?>> getRecipients() {
        return recipients;
    }

    /**
     * Drops the recipients whose address is in the given collection.
     *
     * @return true when no recipient is left
     */
    public boolean removeRecipients(Collection<MailAddress> addresses) {
        for (Iterator<MailRecipient<?>> it = recipients.iterator(); it.hasNext(); ) {
            if (addresses.contains(toAddress(it.next()))) {
                it.remove();
            }
        }
        return recipients.isEmpty();
    }

    /**
     * The distinct addresses of the recipients.
     */
    public Set<MailAddress> getUniqueRecipients() {
        Set<MailAddress> result = new LinkedHashSet<MailAddress>();
        for (MailRecipient<?> r : recipients) {
            result.add(toAddress(r));
        }
        return result;
    }

    private static MailAddress toAddress(MailRecipient<?> r) {
        return new MailAddress(r.getAddress(), r.getRecipientType(), r.getAddressType());
    }
}
