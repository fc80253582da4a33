/*
 * Makes the user who caused a notification event its one recipient, addressed as a user on the To
 * line. The login name comes from the notification descriptor, or from the current security
 * context when the descriptor carries none. Only the two-argument resolveRecipients, which
 * receives the descriptor, builds recipients, and accept passes every contract.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.pushnotification.api.NotificationDescriptor;
import com.hp.ixretia.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.pushnotification.api.resolver.recipient.StatefulRecipientResolver;
import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.security.auth.SecurityContext;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ActorRecipientResolver extends AbstractRecipientResolver<HpsoaContractBase> implements StatefulRecipientResolver {
    @Autowired private RepositoryRead repository;

    /**
     * Gets the login name of the actor of the event. It is either from descriptor if present or from authentication
     *
     * @param descriptor descriptor to read user from
     * @return login name of the user
     */
    static final String getActorLoginName(NotificationDescriptor descriptor) {
        String loginName = descriptor.getUser();
        // A null user on the descriptor means none was recorded, so the name of the currently
        // authenticated principal is used instead.
        if (loginName == null) {
            loginName = SecurityContext.current().getName();
        }
        return loginName;
    }

    public Set<MailRecipient<HpsoaContractBase>> resolveRecipients(HpsoaContractBase data) {
        throw new UnsupportedOperationException();
    }

    public boolean accept(HpsoaContractBase data) {
        return true;
    }

    public Set resolveRecipients(Object data, NotificationDescriptor descriptor) {
        // Returns a one-element set whose recipient is built around the data object passed in.
        return Collections.singleton(createResolvedRecipient(getActorLoginName(descriptor), MailRecipientType.USER, MailAddressType.TO, data));
    }
}
