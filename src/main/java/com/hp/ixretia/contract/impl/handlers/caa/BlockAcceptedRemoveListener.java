/*
 * Blocks delete and purge of contracts and contract requests while they are in the accepted state.
 * Checks run in order: a federation import passes, an artifact already marked deleted passes, and
 * an operation with checking disabled for that uuid passes. Only then does an accepted state throw
 * ERR_INVALID_STATE, with a message built from the artifact type's UI label.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.EventListenerAbstract;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.propertytypes.Category;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Block any remove operation of accepted contract or contract request.
 */
@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact", "contractArtifact"}, types = {EventType.DELETE, EventType.PURGE}, placement = EventPlacement.PRE)
public class BlockAcceptedRemoveListener extends EventListenerAbstract {

    // Used only to turn the artifact's SDM name into a readable label for the error message.
    @Autowired
    private SdmUiLabelResolver labelResolver;

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent)
            throws RepositoryException {

        final HpsoaContractBase contract = (HpsoaContractBase) repositoryEvent.getStoredArtifact();

        // Read from the stored artifact, because a delete carries no incoming state.
        final Category cat = contract.getContractState();

        // check if operation comes from federation import
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData()
                .get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        final CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);

        // an already deleted contract can be removed
        if (contract.is_deleted()) {
            return repositoryEvent;
        }

        // Internal operations that turn off checking for this uuid may remove even accepted
        // contracts.
        if (!ctx.isCheckingEnabled(contract.get_uuid())) {
            return repositoryEvent;
        }

        // The constant is compared first, so a null value does not throw; rejected, revoked,
        // changed and invalid artifacts may be removed.
        if ("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted".equals(cat.getVal())) {
            throw new ContractException(
                    new ContractL10n("EXC_cannotDeleteContract").arg(labelResolver.getArtifactLabel(contract.get_artifactSdmName())),
                    ContractException.ERR_INVALID_STATE,
                    null,
                    contract);

        }
        return repositoryEvent;
    }
}
