/* Host stand-in: the contacts recipient resolver - an artifact's providedBy persons, by login name
   (or by mail address when a person has none), with their use type and name. */
package com.hp.ixretia.host;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.pushnotification.api.resolver.ResolverInfo;
import com.hp.ixretia.pushnotification.api.resolver.UserInfo;
import com.hp.ixretia.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ContactsRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {

    private static final String PROVIDED_BY = "providedBy";

    @Autowired
    private LazyArtifactResolver lazyResolver;

    public boolean accept(ArtifactBase data) {
        return data != null && data.getArtifactDescriptor().isPropertyDefined(PROVIDED_BY);
    }

    public Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase data) {
        Set<MailRecipient<ArtifactBase>> result = new LinkedHashSet<MailRecipient<ArtifactBase>>();
        lazyResolver.fetchArtifactProperties(data, new ArtifactPartSelector(PROVIDED_BY));
        List<Relation> rels = data.getMultiRelationProperty(PROVIDED_BY);
        lazyResolver.resolveRelations(rels, ArtifactPartSelector.ALL_PROPERTIES);
        for (Relation r : rels) {
            if (!(r.getTargetArtifact() instanceof PersonArtifact)) {
                continue;
            }
            PersonArtifact p = (PersonArtifact) r.getTargetArtifact();
            String email = (String) p.getProperties().get("email");
            MailAddress address = p.getLoginName() != null
                    ? new MailAddress(p.getLoginName(), MailRecipientType.USER, MailAddressType.TO)
                    : email != null ? new MailAddress(email, MailRecipientType.MAIL_RECIPIENT, MailAddressType.TO) : null;
            if (address != null) {
                result.add(createResolvedRecipient(address, data, new ContactInfo(p, r.getUseType())));
            }
        }
        return result;
    }

    private static final class ContactInfo extends ResolverInfo implements UserInfo {

        private final PersonArtifact person;
        private final String role;

        ContactInfo(PersonArtifact person, String role) {
            this.person = person;
            this.role = role;
        }

        public String getId() {
            return person.get_uuid().toString();
        }

        public String getRole() {
            return role;
        }

        public String getFullName() {
            return person.getName();
        }
    }
}
