/* Host stand-in: finds the mail recipients of a notification about a data object. */
package com.hp.ixretia.pushnotification.api.resolver.recipient;

import java.util.Set;

public interface RecipientResolver<T> {

    Set<MailRecipient<T>> resolveRecipients(T data);

    boolean accept(T data);
}
