/* Host stand-in: a resolved recipient: a mail address plus the id of the resolver that found it,
   the data object it is about and optional resolver information. */
package com.hp.ixretia.pushnotification.api.resolver.recipient;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.pushnotification.api.resolver.ResolverInfo;

public class MailRecipient<T> extends MailAddress {

    private final String resolverId;
    private final T data;
    private final ResolverInfo resolverInfo;

    public MailRecipient(MailAddress address, String resolverId, T data) {
        this(address, resolverId, data, null);
    }

    public MailRecipient(MailAddress address, String resolverId, T data, ResolverInfo resolverInfo) {
        super(address.getAddress(), address.getRecipientType(), address.getAddressType());
        this.resolverId = resolverId;
        this.data = data;
        this.resolverInfo = resolverInfo;
    }

    public MailRecipient(String address, MailRecipientType recipientType, MailAddressType addressType,
                         String resolverId, T data) {
        super(address, recipientType, addressType);
        this.resolverId = resolverId;
        this.data = data;
        this.resolverInfo = null;
    }

    public String getResolverId() {
        return resolverId;
    }

    public ResolverInfo getResolverInfo() {
        return resolverInfo;
    }

    /**
     * Equal when the address and the data object are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        Object otherData = ((MailRecipient<?>) o).data;
        return data == null ? otherData == null : data.equals(otherData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data == null ? 0 : data.hashCode());
    }
}
