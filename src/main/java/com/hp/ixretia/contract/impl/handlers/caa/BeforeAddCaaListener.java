/*
 * Guards creation of contract artifacts before the repository stores them. onEvent checks the
 * license and loads the full artifact. A federation import is passed through untouched. Otherwise
 * the shared beforeValidation runs, then created and r_changed are stamped and the state is
 * limited to accepted, rejected or revoked. Last, an event is queued in the per-operation
 * CMOperationContext.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listen for contract artifact create.
 */
@EventListenerDescriptor(artifactSdmNames = "contractArtifact", types = EventType.CREATE, placement = EventPlacement.PRE)
public class BeforeAddCaaListener extends AbstractBeforeAddUndeleteListener {

    private static final Log LOG = LogFactory.getLog(BeforeAddCaaListener.class);

    /**
     * Limits the fetch of the linked request to these three properties; onEvent reads only created
     * from them.
     */
    private static final ArtifactPartSelector SELECTOR_REQUEST_PROPS = new ArtifactPartSelector(new String[]{
            "contractState",
            "created",
            "r_changed"});

    @Override
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent)
            throws RepositoryException {
        // Runs before any other step, so a missing license fails the create before the artifact is
        // loaded.
        getListenerSupport().assertLicensePresent();
        // get whole content
        ArtifactBase artifact = getArtifact(repositoryEvent, ArtifactPartSelector.ALL_PROPERTIES);
        LOG.debug("Processing: " + artifact.get_uuid());

        // Boolean.TRUE.equals is null-safe: only a Boolean true under the import flag skips the
        // checks, while a missing flag, false or a String "true" continues.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData()
                .get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        // The shared validation runs before any property of the contract is changed here.
        beforeValidation(artifact, repositoryEvent);

        // The license is checked a second time after beforeValidation and before the contract is
        // modified.
        getListenerSupport().assertLicensePresent();

        // The descriptor registers this listener only for contractArtifact, so the cast assumes
        // every event carries a ContractArtifact.
        ContractArtifact contractArtifact =(ContractArtifact)artifact;

        // take creation time from the request, if any
        if (contractArtifact.getR_request() != null) {
            // Resolves the related request; fetchArtifactProperties then fills in the selector's
            // properties so that getCreated returns the stored value.
            ContractRequestArtifact request = (ContractRequestArtifact)contractArtifact.getR_request().getTargetArtifact();
            // fetch target
            relationResolver.fetchArtifactProperties(request, SELECTOR_REQUEST_PROPS);

            // sync creation relative to request
            contractArtifact.setCreated(request.getCreated());
        } else {
            // contract was created individually, set creation from revision timestamp
            contractArtifact.setCreated(artifact.get_revisionTimestamp());
        }

        // set date of this event to contract
        contractArtifact.setR_changed(artifact.get_revisionTimestamp());
        
        // The state is checked after the timestamps are set; the exception aborts the create, so
        // none of the changes are stored.
        assertContractState(contractArtifact);

        // The event is queued only after every check has passed.
        CMOperationContext.getInstance(repositoryEvent).addEvent(eventFactory.newEvent(null, contractArtifact));

        return repositoryEvent;
    }

    /**
     * Compares the state value with the accepted, rejected and revoked keys; any other value, such
     * as changed or invalid, throws ERR_INVALID_STATE, and the raw value goes into the message.
     */
    private void assertContractState(ContractArtifact contractArtifact) throws RepositoryException {
        // can create only in accepted, rejected, revoked state
        final String stateValue = contractArtifact.getContractState().getVal();
        if (!(stateValue.equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted")
                || stateValue.equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected")
                || stateValue.equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked"))) {
            throw new ContractException(new ContractL10n(
                    "EXC_invalidStateChange", 
                    contractArtifact.getContractState().getVal()),
                    ContractException.ERR_INVALID_STATE,
                    contractArtifact,
                    contractArtifact.getContractState());
        }
    }

}
