/* Host stand-in: answers an artifact's owners, maintainers (owner and ACL writers) and participants
   (its providedBy persons) and their mail addresses from the repository and its users and groups. */
package com.hp.ixretia.platform.notification;

import com.hp.ixretia.host.ContactsRecipientResolver;
import com.hp.ixretia.host.HostSecurity;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.role.Principal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class NotificationHelper {

    @Autowired
    private RepositoryAcl aclService;

    @Autowired
    private ContactsRecipientResolver contacts;

    @Autowired
    private HostSecurity security;

    public MailAddress getOwnerMailAddress(ArtifactBase artifact) {
        String owner = artifact.isPropertyInitialized("_owner") ? artifact.get_owner() : aclService.getOwner(artifact.get_uuid());
        return owner == null ? null : toAddress(Principal.getPrincipalFromEncodedId(owner), MailAddressType.TO);
    }

    public MailAddress getOwnerMailAddress(String loginName) {
        return loginName == null ? null : new MailAddress(loginName, MailRecipientType.USER, MailAddressType.TO);
    }

    public Collection<MailAddress> findOwnerAddresses(Uuid uuid) {
        return findOwnerAddresses(uuid, MailAddressType.TO);
    }

    /**
     * The owner and every principal with WRITE in the ACL; a null address type means TO.
     */
    public Collection<MailAddress> findOwnerAddresses(Uuid uuid, MailAddressType addressType) {
        Set<MailAddress> result = new LinkedHashSet<MailAddress>();
        for (Principal p : maintainers(uuid)) {
            result.add(toAddress(p, addressType == null ? MailAddressType.TO : addressType));
        }
        return result;
    }

    public Collection<MailAddress> getParticipantAddresses(ArtifactBase artifact) {
        Set<MailAddress> result = new LinkedHashSet<MailAddress>();
        if (contacts.accept(artifact)) {
            for (MailAddress a : contacts.resolveRecipients(artifact)) {
                result.add(new MailAddress(a.getAddress(), a.getRecipientType(), a.getAddressType()));
            }
        }
        return result;
    }

    /**
     * True when the recipient is the owner or a writer, or a user covered by such a group or role.
     */
    public boolean isMaintainer(MailAddress recipient, ArtifactBase artifact) {
        for (Principal p : maintainers(artifact.get_uuid())) {
            if (recipient.getRecipientType() == MailRecipientType.USER ? security.covers(p, recipient.getAddress())
                    : contains(Collections.singleton(toAddress(p, MailAddressType.TO)), recipient)) {
                return true;
            }
        }
        return false;
    }

    public boolean isParticipant(MailAddress recipient, ArtifactBase artifact) {
        return contains(getParticipantAddresses(artifact), recipient);
    }

    private static boolean contains(Collection<MailAddress> addresses, MailAddress recipient) {
        for (MailAddress a : addresses) {
            if (a.getAddress().equals(recipient.getAddress()) && a.getRecipientType() == recipient.getRecipientType()) {
                return true;
            }
        }
        return false;
    }

    private Set<Principal> maintainers(Uuid uuid) {
        Set<Principal> result = new LinkedHashSet<Principal>();
        String owner = aclService.getOwner(uuid);
        if (owner != null) {
            result.add(Principal.getPrincipalFromEncodedId(owner));
        }
        for (PrincipalWithActions pwa : aclService.getAcl(uuid)) {
            if (pwa.getActions().contains(Action.WRITE)) {
                result.add(new Principal(pwa.getPrincipalCategory(), pwa.getPrincipal()));
            }
        }
        return result;
    }

    private static MailAddress toAddress(Principal principal, MailAddressType type) {
        PrincipalCategory c = principal.getPrincipalCategory();
        MailRecipientType rt = c == PrincipalCategory.GROUP ? MailRecipientType.GROUP_MEMBERS
                : c == PrincipalCategory.ROLE ? MailRecipientType.ROLE_MEMBERS : MailRecipientType.USER;
        return new MailAddress(principal.getPrincipalName(), rt, type);
    }
}
