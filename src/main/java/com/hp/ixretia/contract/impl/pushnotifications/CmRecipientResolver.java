/*
 * Turns the accepted contracts of an artifact into mail recipients, each tagged with the contract
 * it came from. resolveRecipients asks the CmResolver for one relationship per accepted contract.
 * For each relationship it collects the target's users or owners plus the contacts of the resolved
 * target, and pools everything into one set. A person target with a login name becomes that user;
 * any other target falls back to the owner addresses from the notification helper.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.CmResolver;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.platform.notification.NotificationHelper;
import com.hp.ixretia.pushnotification.api.resolver.OrganizationUnitInfo;
import com.hp.ixretia.pushnotification.api.resolver.ResolverInfo;
import com.hp.ixretia.pushnotification.api.resolver.UserInfo;
import com.hp.ixretia.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Resolves contract consumers. <br/>
 *  Accepted consumers of an object are owners of all accepted contracts for the objects
 * 
 */
public class CmRecipientResolver extends AbstractRecipientResolver<ArtifactBase> {

    /**
     * Set through the setter, as are the two fields below; none of the three is injected by
     * annotation.
     */
    private NotificationHelper notificationHelper;
    private RelationResolver relationResolver;
    private CmResolver cmResolver;

    /**
     * Supplies contact-section recipients for a resolved target; the qualifier picks the bean
     * registered under that name.
     */
    @Autowired
    @Qualifier("sc-push-notification.recipientResolver.contacts")
    private RecipientResolver<ArtifactBase> contactsRecipientResolver;
    @Autowired
    private RepositoryService repositoryService;

    /**
     * Returns recipients of all accepted contract notifications for given artifact
     * @param artifactBase ArtifactBase
     * @return Set&lt;MailRecipient &lt;ArtifactBase&gt;&gt;
     */
    public final Set<MailRecipient<ArtifactBase>> resolveRecipients(ArtifactBase artifactBase) {
        // Relationships come only from accepted contracts, so parties reached only through
        // contracts in other states get no mail.
        Collection<DocumentRelationship> relationships = cmResolver.getRelationships(artifactBase);
        return findRelationshipMailAddresses(relationships);
    }


    private Set<MailRecipient<ArtifactBase>> findRelationshipMailAddresses(Iterable<DocumentRelationship> relationships) {
        // Recipients from all relationships are pooled into one hash set, so duplicates merge as
        // far as MailRecipient equality allows.
        Set<MailRecipient<ArtifactBase>> result = new HashSet<MailRecipient<ArtifactBase>>();
        for (DocumentRelationship relationShip : relationships) {
            ArtifactBase contract = relationShip.getSourceArtifact();
            // One contract info per relationship is shared by every person or owner recipient of
            // that contract; it fails on a null contract name.
            ResolverInfo contractInfo = new ContractInfoImpl(contract.get_uuid(), contract.getName());
            Collection<MailRecipient<ArtifactBase>> contractRecipients = new ArrayList();
            Uuid targetId = relationShip.getTargetId();
            String targetSdmName = relationShip.getTargetSdmName();
            boolean processed = false;
            if ("personArtifact".equals(targetSdmName)) {
                // special case -> if some relationshop points to a Person artifact, the artifact itself is a given user
                // (Relationship to a person artifact usualy represents that the owner/subscriber/maintainer of the other side (source) is given user.
                //  The relation can be to organization too, but could contain information that it is caused by given user (has been created by), so the relationship
                //  has to be treated differently (similarly to a contact)).
                ArtifactPartSelector selector = new ArtifactPartSelector(new String[]{"loginName", "email"});
                // Only loginName and email are fetched, not the whole person artifact.
                ArtifactBase targetArtifact = repositoryService.getArtifact(targetId, selector);
                if (targetArtifact instanceof PersonArtifact) {
                    PersonArtifact personArtifact = (PersonArtifact) targetArtifact;
                    // A person without a login name leaves processed false, so the owner lookup
                    // below still runs for that target.
                    if (personArtifact.getLoginName() != null) {
                        MailAddress address = new MailAddress(personArtifact.getLoginName(), MailRecipientType.USER, MailAddressType.TO);
                        contractRecipients.add(createResolvedRecipient(address, contract, contractInfo));
                        processed = true;
                    }
                }
            }
            // Runs for every non-person target and for person targets that gave no login name;
            // each owner address becomes a recipient tied to this contract.
            if (!processed) {
                for(MailAddress address : notificationHelper.findOwnerAddresses(targetId)) {
                    contractRecipients.add(createResolvedRecipient(address, contract, contractInfo));
                }
            }

            // add recipients from contacts section
            contractRecipients.addAll(findRelatedArtifactsContacts(relationShip, contract.get_uuid(), contract.getName()));

            result.addAll(contractRecipients);
        }
        return result;
    }

    private Collection<MailRecipient<ArtifactBase>> findRelatedArtifactsContacts(DocumentRelationship relationship, Uuid contractUuid, String contractName) {
        Collection<MailRecipient<ArtifactBase>> result = new ArrayList();
        // The contacts resolver is asked about the relationship's resolved artifact, not about the
        // contract itself.
        ArtifactBase relArtifact = relationResolver.resolveRelation(relationship, ArtifactPartSelector.ALL_PROPERTIES);
        for (MailRecipient mailRecipient : delegateToRecipientResolver(contactsRecipientResolver, relArtifact)) {
            // fill contract info from user info
            ResolverInfo resolverInfo = mailRecipient.getResolverInfo();
            // Contacts whose info is neither a user nor an organization unit get a null contract
            // info here.
            ResolverInfo contractUserInfo = createContractInfoFromContacts(contractUuid, contractName, resolverInfo);
            // Contact recipients are attributed to the related artifact, while person and owner
            // recipients above are attributed to the contract.
            result.add(createResolvedRecipient(mailRecipient, relArtifact, contractUserInfo));
        }
        return result;
    }

    private ResolverInfo createContractInfoFromContacts(Uuid contractUuid, String contractName, ResolverInfo resolverInfo) {
        ResolverInfo contractUserInfo = null;
        // Wraps the contact's own info with the contract uuid and name, so the result describes
        // both the contact and the contract.
        if (resolverInfo instanceof UserInfo) {
            contractUserInfo = new ContractUserInfoImpl((UserInfo) resolverInfo, contractUuid, contractName);
        } else if (resolverInfo instanceof OrganizationUnitInfo) {
            contractUserInfo = new ContractOrganizationUnitInfoImpl((OrganizationUnitInfo) resolverInfo, contractUuid, contractName);
        }
        return contractUserInfo;
    }

    public void setNotificationHelper(NotificationHelper notificationHelper) {
        this.notificationHelper = notificationHelper;
    }

    public void setRelationResolver(RelationResolver relationResolver) {
        this.relationResolver = relationResolver;
    }

    public void setCmResolver(CmResolver cmResolver) {

        this.cmResolver = cmResolver;
    }

    /**
     * Acceptance is left entirely to the CmResolver, so the same artifact types qualify here as in
     * the contract lookup.
     */
    public boolean accept(ArtifactBase data) {
        return cmResolver.accept(data);
    }
}
