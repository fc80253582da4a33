/*
 * Runs after a contract agreement is created. Outside import scope, it synchronizes the state to
 * the linked request; when the state changed and is not the revoked value, it also sends
 * notifications and flushes queued operation events. It then runs as admin to grant access on the
 * contract, derived from its provider's and consumer's ACLs and owners.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@EventListenerDescriptor(
    artifactSdmNames = {"contractArtifact"},
    types = {EventType.CREATE},
    placement = EventPlacement.POST
)
public class AfterAddCaaNotifyListener extends AbstractCaaNotifyListener {
    private static final Log LOG = LogFactory.getLog(AfterAddCaaNotifyListener.class);

    // ACL synchronization runs with admin permissions
    @Autowired
    @Qualifier("security.adminContext")
    private SecurityContext adminContext;

    @Autowired
    private RepositoryAcl aclService;

    private static final String PROP_CONTRACT_STATE = "contractState";

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        ContractArtifact caa = (ContractArtifact) getArtifact(repositoryEvent, ArtifactPartSelector.ALL_PROPERTIES);
        LOG.debug("Processing: " + caa.get_uuid());
        // Imported contracts return at once, which skips state synchronization, notifications and
        // ACL propagation alike.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }
        boolean changed = synchronizeContractState(caa, repositoryEvent);
        // A new contract in the revoked state still has its request synchronized, but it sends no
        // notifications and flushes no queued events.
        if (changed && !caa.getContractState().getVal().equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked")) {
            sendNotifications(repositoryEvent, caa);
            // Events queued in this event's operation context are flushed and created only in this
            // branch.
            createEvents(CMOperationContext.getInstance(repositoryEvent).flushEvents());
        } else {
            LOG.debug("State not changed");
        }
        try {
            // Runs with the injected admin context. Any exception, including one from a missing
            // provider or consumer relation, is only logged, and addAcl is then not reached.
            SecurityContext.doAs(adminContext, new Callable() {
                public Object call() {
                    // Propagate ACL for role consumer / provider of Contract
                    Uuid consumerUuid = caa.getR_consumer().getTargetId();
                    Uuid providerUuid = caa.getR_provider().getTargetId();

                    // The provider's whole ACL is the starting list, so every principal with any
                    // access on the provider gets the same actions on the contract.
                    List<PrincipalWithActions> acls = aclService.getAcl(providerUuid);
                    List<PrincipalWithActions> consumerAcls = new LinkedList<PrincipalWithActions>();
                    for (PrincipalWithActions pwa : aclService.getAcl(consumerUuid)) {
                        // From the consumer, only principals holding WRITE are taken, and each
                        // copy is reduced to exactly READ and WRITE.
                        if (pwa.getActions().contains(Action.WRITE)) {
                            PrincipalWithActions copy = new PrincipalWithActions(pwa);
                            copy.setActions(Arrays.asList(new Action[]{Action.READ, Action.WRITE}));
                            consumerAcls.add(copy);
                        }
                    }
                    String providerOwnerString = aclService.getOwner(providerUuid);
                    String consumerOwnerString = aclService.getOwner(consumerUuid);
                    // Owners who differ from the contract owner are added explicitly: the provider
                    // owner with WRITE and the consumer owner with READ and WRITE. For example, a
                    // contract owned by the consumer's owner adds only the provider owner.
                    if (!providerOwnerString.equals(caa.get_owner())) {
                        Principal principal = Principal.getPrincipalFromEncodedId(providerOwnerString);
                        acls.add(new PrincipalWithActions(principal, caa.get_domainId(), Action.WRITE));
                    }
                    if (!consumerOwnerString.equals(caa.get_owner())) {
                        Principal principal = Principal.getPrincipalFromEncodedId(consumerOwnerString);
                        acls.add(new PrincipalWithActions(principal, caa.get_domainId(), Arrays.asList(new Action[]{Action.READ, Action.WRITE})));
                    }
                    acls.addAll(consumerAcls);
                    // Entries go to the contract's ACL in order: provider entries and owners
                    // first, then the consumer's writers.
                    aclService.addAcl(caa.get_uuid(), acls);
                    return null;
                }
            });
        } catch (Exception e) {
            LOG.warn("Could not synchronize ACLs", e);
        }
        return repositoryEvent;
    }

}
