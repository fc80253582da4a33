/*
 * Runs after a contract request artifact is created, unless the call is a federation import. It
 * resolves the relations of a copy, sends a new-request notification for the actor, consumer and
 * provider roles, and hands the events queued in the operation context to createEvents. Then,
 * under the admin security context, it grants access on the new request. The consumer's ACL
 * entries carry over, provider writers get read only, the consumer owner gets write and the
 * provider owner gets read. Failures while granting access are logged and do not fail the
 * creation.
 */
package com.hp.ixretia.contract.impl.handlers.cra;

import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact"}, types = {EventType.CREATE}, placement = EventPlacement.POST)
public class AfterAddCraNotifyListener extends CmCommandSupport {
    private static final Log LOG = LogFactory.getLog(AfterAddCraNotifyListener.class);

    // Descriptor id used for all three role notifications sent by onEvent.
    public static final String MSGID_REQUEST_BASE = "sc-contract-management.newRequestNotification";

    // Injected admin security context; the ACL reads and writes below run as this context instead
    // of the caller.
    @Autowired
    @Qualifier("security.adminContext")
    private SecurityContext adminContext;

    @Autowired
    private RepositoryAcl aclService;


    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {

        // A missing key yields null, and Boolean.TRUE.equals(null) is false, so only an explicit
        // TRUE flag skips notifications and ACL work.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        final ContractRequestArtifact cra = (ContractRequestArtifact)repositoryEvent.getArtifact();
        LOG.debug("Processing: " + cra.get_uuid());

        final ContractRequestArtifact craCopy = (ContractRequestArtifact) factory.copyArtifact(cra, ArtifactPartSelector.ALL_PROPERTIES, false);
        // Relations are resolved on craCopy because both the notifications and the ACL block below
        // read its consumer and provider targets.
        relationResolver.resolveValidRelations(craCopy, ArtifactPartSelector.ALL_PROPERTIES);

        // One set is passed to all three calls, so anything an earlier call records in it is
        // visible to the later ones.
        Set<MailAddress> alreadyNotified = new HashSet<MailAddress>();
        // The sender name comes from the caller's security context, read here before the admin
        // context is entered.
        sendNotification(SecurityContext.current().getName(), MSGID_REQUEST_BASE, craCopy, ContractNotificationSettings.Role.ACTOR, alreadyNotified);
        sendNotification(SecurityContext.current().getName(), MSGID_REQUEST_BASE, craCopy, ContractNotificationSettings.Role.CONSUMER, alreadyNotified);
        sendNotification(SecurityContext.current().getName(), MSGID_REQUEST_BASE, craCopy, ContractNotificationSettings.Role.PROVIDER, alreadyNotified);

        createEvents(CMOperationContext.getInstance(repositoryEvent).flushEvents());

        try {
            // ACLs on the consumer, provider and request are read and written as admin. Any
            // exception thrown inside is caught below.
            SecurityContext.doAs(adminContext, new Callable<Object>() {
                public Object call() {
                    //now set ACLs
                    Uuid consumerUuid = craCopy.getR_consumer().getTargetId();
                    Uuid contractedUuid = craCopy.getR_provider().getTargetId();

                    // The request's ACL list starts from the consumer's entries and is extended in
                    // place.
                    List<PrincipalWithActions> acls = aclService.getAcl(consumerUuid);
                    List<PrincipalWithActions> providerAcls = new LinkedList<PrincipalWithActions>();
                    // Only provider entries that include WRITE are carried over, each as a copy
                    // reduced to READ. For example, a principal with READ and WRITE on the
                    // provider gets READ on the request, and a read-only principal gets nothing.
                    for (PrincipalWithActions pwa : aclService.getAcl(contractedUuid)) {
                        if (pwa.getActions().contains(Action.WRITE)) {
                            PrincipalWithActions copy = new PrincipalWithActions(pwa);
                            copy.setActions(Collections.singletonList(Action.READ));
                            providerAcls.add(copy);
                        }
                    }

                    String consumerOwnerString = aclService.getOwner(consumerUuid);
                    String providerOwnerString = aclService.getOwner(contractedUuid);

                    // The consumer owner gets WRITE unless it already owns the request. The owner
                    // string is an encoded principal id decoded before the grant.
                    if (!consumerOwnerString.equals(craCopy.get_owner())) {
                        Principal principal = Principal.getPrincipalFromEncodedId(consumerOwnerString);
                        acls.add(new PrincipalWithActions(principal, craCopy.get_domainId(), Action.WRITE));
                    }
                    // The provider owner gets only READ, with the same skip when it owns the
                    // request.
                    if (!providerOwnerString.equals(craCopy.get_owner())) {
                        Principal principal = Principal.getPrincipalFromEncodedId(providerOwnerString);
                        acls.add(new PrincipalWithActions(principal, craCopy.get_domainId(), Action.READ));
                    }
                    acls.addAll(providerAcls);
                    // The combined list of consumer entries, owner grants and downgraded provider
                    // writers is applied to the request.
                    aclService.addAcl(craCopy.get_uuid(), acls);
                    return null;
                }
            });
        } catch (Exception e) {
            // An ACL failure is only logged; the creation and the notifications already sent
            // stand.
            LOG.warn("Could not synchronize ACLs", e);
        }
        return repositoryEvent;
    }
}
