/* Host stand-in: base of recipient resolvers; its id is the Spring bean name and it builds
   MailRecipients tagged with that id. */
package com.hp.ixretia.pushnotification.api.resolver.recipient;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.pushnotification.api.resolver.ResolverInfo;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.BeanNameAware;

public abstract class AbstractRecipientResolver<T> implements RecipientResolver<T>, BeanNameAware {

    private String id;

    public void setBeanName(String name) {
        this.id = name;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    protected MailRecipient<T> createResolvedRecipient(String address, MailRecipientType recipientType,
                                                       MailAddressType addressType, Object data) {
        return new MailRecipient<T>(address, recipientType, addressType, getId(), (T) data);
    }

    protected MailRecipient<T> createResolvedRecipient(MailAddress address, T data) {
        return new MailRecipient<T>(address, getId(), data);
    }

    protected MailRecipient<T> createResolvedRecipient(MailAddress address, T data, ResolverInfo resolverInfo) {
        return new MailRecipient<T>(address, getId(), data, resolverInfo);
    }

    /**
     * Recipients of another resolver, or none when it does not accept the data.
     */
    protected <D> Set<MailRecipient<D>> delegateToRecipientResolver(RecipientResolver<D> resolver, D data) {
        if (!resolver.accept(data)) {
            return Collections.emptySet();
        }
        return resolver.resolveRecipients(data);
    }
}
