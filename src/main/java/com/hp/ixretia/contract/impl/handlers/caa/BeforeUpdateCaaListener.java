/*
 * Checks updates and ACL updates of contracts and contract requests before they are stored.
 * onEvent reloads the full stored artifact. It returns early for a federation import, or when
 * CMOperationContext has disabled checking for that uuid. Otherwise it requires relations and SLOs
 * to be unchanged and runs beforeValidation. If the state changed, the move is checked against
 * stateTransitionMatrix, r_changed is stamped and an event is queued. Spring must call
 * afterPropertiesSet before any event arrives, because the matrix is null until then.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.CMAuditSupport;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

/**
 * Before update listener.
 */
@EventListenerDescriptor(artifactSdmNames = {"contractArtifact", "contractRequestArtifact"}, types = {EventType.UPDATE, EventType.UPDATE_ACL}, placement = EventPlacement.PRE)
public class BeforeUpdateCaaListener extends AbstractBeforeAddUndeleteListener implements InitializingBean {

    // Maps a contract state key to its audit event: accepted to REQUEST_ACCEPT, rejected to
    // REQUEST_REJECT, revoked to CONTRACT_REVOKE and invalid to CONTRACT_INVALIDATE.
    private final Map<String, CMAuditSupport.CMAuditEvent> auditCategories = new HashMap<String, CMAuditSupport.CMAuditEvent>();
    // Key is the stored state, value is the list of states it may move to; an empty list means
    // that state allows no change of state.
    private Map<String, List<String>> stateTransitionMatrix;

    // Spring calls this once after injection, as part of InitializingBean; both maps are filled
    // here.
    public void afterPropertiesSet() throws Exception {
        auditCategories.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted",
                CMAuditSupport.CMAuditEvent.REQUEST_ACCEPT);
        auditCategories.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected",
                CMAuditSupport.CMAuditEvent.REQUEST_REJECT);
        auditCategories.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked",
                CMAuditSupport.CMAuditEvent.CONTRACT_REVOKE);
        auditCategories.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid",
                CMAuditSupport.CMAuditEvent.CONTRACT_INVALIDATE);


        // Resulting rules: accepted may become revoked or changed, rejected and changed may become
        // changed, and revoked and invalid may become nothing.
        stateTransitionMatrix = new HashMap<String, List<String>>();
        List<String> tmpList = new ArrayList<String>();

        tmpList.add("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked");
        tmpList.add("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed");
        stateTransitionMatrix.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted", tmpList);

        tmpList = new ArrayList<String>();
        tmpList.add("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed");
        stateTransitionMatrix.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected", tmpList);

        // Revoked has an empty list, so any update that changes the state of a revoked contract
        // throws.
        tmpList = new ArrayList<String>();
        stateTransitionMatrix.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked", tmpList);

        tmpList = new ArrayList<String>();
        tmpList.add("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed");
        stateTransitionMatrix.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed", tmpList);

        tmpList = new ArrayList<String>();
        stateTransitionMatrix.put("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid", tmpList);
    }

    // Checks a relation only when next defines it and has it initialized. Reference equality
    // covers both being null. Otherwise one null side or different target ids throw
    // ERR_INCONSISTENT_DATA. Example: prev and next are different Relation objects that both
    // target id A, so the check passes; prev targets A and next is null, so it throws.
    private void assertRelationship(HpsoaContractBase prev, HpsoaContractBase next, String relationship) throws RepositoryException {
        if (next.getArtifactDescriptor().isPropertyDefined(relationship) && next.isPropertyInitialized(relationship)) {
            final Relation prevRel = prev.getRelationProperty(relationship);
            final Relation nextRel = next.getRelationProperty(relationship);
            if (prevRel != nextRel) { // compare also null
                if (prevRel == null || nextRel == null || !prevRel.getTargetId().equals(nextRel.getTargetId())) {
                    throw new ContractException(
                            new ContractL10n("EXC_relationChanged", relationship),
                            ContractException.ERR_INCONSISTENT_DATA,
                            null,
                            next);
                }
            }
        }
    }

    // Contracts and requests name their party relations differently, so each type gets its own
    // pair; the r_ relations are checked for both.
    protected void assertRelationshipConsistency(HpsoaContractBase prev, HpsoaContractBase next) throws RepositoryException {

        if (prev instanceof ContractArtifact) {
            assertRelationship(prev, next, "providerContractor");
            assertRelationship(prev, next, "consumerContractor");
        } else if (prev instanceof ContractRequestArtifact) {
            assertRelationship(prev, next, "provider");
            assertRelationship(prev, next, "consumer");
        }

        assertRelationship(prev, next, "r_provider");
        assertRelationship(prev, next, "r_consumer");
        assertRelationship(prev, next, "r_request");

        // SLO check
        if (next.isPropertyInitialized("slo")) {
            // Comparing sets ignores order and duplicates, so [x, y] and [y, x, x] count as equal;
            // any added or removed SLO throws ERR_SLO_CHANGED.
            final Set<DocumentRelationship> prevSlos = new HashSet<DocumentRelationship>(prev.getSloGroup());
            final Set<DocumentRelationship> nextSlos = new HashSet<DocumentRelationship>(next.getSloGroup());
            if (!prevSlos.equals(nextSlos)) {
                throw new ContractException(
                        new ContractL10n("EXC_slosChanged"),
                        ContractException.ERR_SLO_CHANGED,
                        null,
                        next);
            }
        }
    }

    @Override
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) {
        final HpsoaContractBase incomingCaa = (HpsoaContractBase) repositoryEvent.getArtifact();


        // this is originally stored caa
        HpsoaContractBase originalCaa = (HpsoaContractBase) repositoryEvent.getStoredArtifact();
        // fetch all properties of stored artifact
        originalCaa = (HpsoaContractBase) repositoryService.getArtifact(originalCaa.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);

        // Computed before the early returns, from the event as received.
        final boolean stateChanged = isStatusChanged(repositoryEvent);

        // check if operation comes from federation import
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData()
                .get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        // check if we are in internal operation
        final CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);
        // Internal operations turn off checking for this uuid, so their updates skip every rule
        // below.
        if (!ctx.isCheckingEnabled(originalCaa.get_uuid())) {
            return repositoryEvent;
        }

        // check relationship consistency between original and incoming
        assertRelationshipConsistency(originalCaa, incomingCaa);
        // Runs only after the relations have been confirmed unchanged.
        beforeValidation(incomingCaa, repositoryEvent);

        // Updates that keep the state, ACL updates among them, end here without a queued event.
        if (!stateChanged) {
            return repositoryEvent;
        }

        final Category requestedStateCategory = incomingCaa.getContractState();
        final Category originalStateCategory = originalCaa.getContractState();
        final String requestedState = requestedStateCategory.getVal();

        // Looked up by the stored state. For example, accepted to revoked is in the list and
        // passes, while accepted to rejected is not and throws; the message uses the category
        // name, not its value.
        List<String> validStates = getTransitionMatrix().get(originalStateCategory.getVal());

        if (!validStates.contains(requestedState)) {
            throw new ContractException(new ContractL10n("EXC_invalidStateChange", requestedStateCategory.getName()),
                    ContractException.ERR_INVALID_STATE,
                    incomingCaa,
                    requestedStateCategory);
        }

        // record time of this change
        incomingCaa.setR_changed(incomingCaa.get_changeTimestamp());
        // Queued only for a valid change of state, after r_changed has been set from the change
        // timestamp.
        ctx.addEvent(eventFactory.newEvent(null, incomingCaa));

        return repositoryEvent;
    }

    private Map<String, List<String>> getTransitionMatrix() {
        return stateTransitionMatrix;
    }
}
