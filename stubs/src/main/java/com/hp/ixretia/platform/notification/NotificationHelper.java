/* Host stand-in: answers an artifact's owners, maintainers and participants and their mail
   addresses from the repository. */
package com.hp.ixretia.platform.notification;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.Collection;

public class NotificationHelper {

    public MailAddress getOwnerMailAddress(ArtifactBase artifact) {
        throw new UnsupportedOperationException("issue 5: owner mail address of an artifact");
    }

    public MailAddress getOwnerMailAddress(String loginName) {
        throw new UnsupportedOperationException("issue 5: mail address of a user");
    }

    public Collection<MailAddress> findOwnerAddresses(Uuid uuid) {
        throw new UnsupportedOperationException("issue 5: owner and maintainer addresses");
    }

    public Collection<MailAddress> findOwnerAddresses(Uuid uuid, MailAddressType addressType) {
        throw new UnsupportedOperationException("issue 5: owner and maintainer addresses");
    }

    public Collection<MailAddress> getParticipantAddresses(ArtifactBase artifact) {
        throw new UnsupportedOperationException("issue 5: participant addresses");
    }

    public boolean isMaintainer(MailAddress recipient, ArtifactBase artifact) {
        throw new UnsupportedOperationException("issue 5: is the recipient a maintainer");
    }

    public boolean isParticipant(MailAddress recipient, ArtifactBase artifact) {
        throw new UnsupportedOperationException("issue 5: is the recipient a participant");
    }
}
