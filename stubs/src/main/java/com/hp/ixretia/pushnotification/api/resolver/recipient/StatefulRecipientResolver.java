/* Host stand-in: a recipient resolver that also needs the notification descriptor. */
package com.hp.ixretia.pushnotification.api.resolver.recipient;

import com.hp.ixretia.pushnotification.api.NotificationDescriptor;

import java.util.Set;

public interface StatefulRecipientResolver<T> {

    Set<MailRecipient<T>> resolveRecipients(T data, NotificationDescriptor descriptor);
}
