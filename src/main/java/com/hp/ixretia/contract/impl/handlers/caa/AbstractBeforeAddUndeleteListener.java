/*
 * Validates a contract agreement or contract request by checking its consumer, provider, request
 * and SLO relations, and throws ContractException when a check fails. Subclasses implement onEvent
 * and call beforeValidation. beforeValidation first asks isStatusChanged whether the contract
 * state differs from the stored copy, and that answer decides both relation fetching and the
 * write-permission checks. Initialized relations are collected and resolved in one call, then
 * checked through the injected CmEventListenerSupport, which also runs the provider/consumer
 * pairing and pending-request checks. canAffectContract lets callers filter events by artifact
 * type name.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.contract.impl.handlers.CmEventListenerSupport;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBeforeAddUndeleteListener extends CmCommandSupport {

    private static final Log LOG = LogFactory.getLog(AbstractBeforeAddUndeleteListener.class);

    /**
     * This selector is used for contract agreements and names both the provider and consumer
     * relations, whereas SELECTOR_CONSUMER, used for every other contract type, names only the
     * consumer relation.
     */
    public static final ArtifactPartSelector SELECTOR_PROVIDER = new ArtifactPartSelector(new String[]{"r_provider", "r_consumer"});

    public static final ArtifactPartSelector SELECTOR_CONSUMER = new ArtifactPartSelector("r_consumer");

    private static final String PROP_READY_FOR_CONSUMPTION =  "readyForConsumption";

    private static final String PROP_REQUEST_OF = "r_requestOf";

    private static final String PROP_CONTRACT_STATE = "contractState";

    /**
     * Injected by Spring or set through setListenerSupport; beforeValidation dereferences it, so
     * it must be set before validation runs.
     */
    @Autowired
    private CmEventListenerSupport listenerSupport;

    public abstract RepositoryEvent onEvent(RepositoryEvent repositoryEvent);

    public void setListenerSupport(CmEventListenerSupport listenerSupport) {
        this.listenerSupport = listenerSupport;
    }

    public CmEventListenerSupport getListenerSupport() {
        return listenerSupport;
    }

    /**
     * Checks whether a contract agreement is valid.
     * 
     * Contract / relations are valid, if
     * <ul>
     *     <li>initialized consumer/provider relation properties of contract are not empty</li>
     *     <li>Consumer and Provider pass the provider/consumer check</li>
     *     <li>Provider is ready for consumption</li>
     * </ul>
     *
     * @param artifact contract agreement
     * @param e event
     * @return always false
     */
    protected boolean beforeValidation(ArtifactBase artifact, RepositoryEvent e) {
        boolean invalid = false;
        HpsoaContractBase caa = (HpsoaContractBase) artifact;
        LOG.debug("Validating: " + caa.get_uuid());
        // Computed once and reused: it decides whether relations are fetched here and whether the
        // write-permission checks below run.
        boolean statusChanged = isStatusChanged(e);
        if (statusChanged) {
            // fetch the relations before they are checked
            getRelationResolver().fetchArtifactProperties(artifact, artifact instanceof ContractArtifact ? SELECTOR_PROVIDER : SELECTOR_CONSUMER);
        }
        List<Relation> resolveRelations = new LinkedList<Relation>();

        // only initialized relations are checked
        boolean consumerInitialized = caa.isPropertyInitialized("r_consumer");
        boolean providerInitialized = caa.isPropertyInitialized("r_provider");
        // The request relation is only read when the artifact type defines it, so types without
        // r_request skip it rather than query an undefined property.
        boolean requestInitialized = caa.getArtifactDescriptor().isPropertyDefined("r_request") && caa.isPropertyInitialized("r_request");
        boolean sloInitialized = caa.isPropertyInitialized("slo");
        ArtifactBase consumer = null;
        ArtifactBase provider = null;
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Relations: consumer: %b, provider: %b, request: %b, slo: %b", consumerInitialized,
                providerInitialized, requestInitialized, sloInitialized));
        } 
        // An initialized but null consumer relation is rejected outright, while an uninitialized
        // one is simply not checked; the provider relation follows the same rule.
        if (consumerInitialized) {
            if (caa.getR_consumer() == null) {
                throw new ContractException(new ContractL10n("EXC_consumerMissing"), ContractException.ERR_MISSING_CONSUMER, null, caa);
            }
            resolveRelations.add(caa.getR_consumer());
        }
        if (providerInitialized) {
            if (caa.getR_provider() == null) {
                throw new ContractException(new ContractL10n("EXC_providerMissing"), ContractException.ERR_MISSING_PROVIDER, null, caa);
            }
            resolveRelations.add(caa.getR_provider());
        }
        if (requestInitialized) {
            ContractArtifact c = (ContractArtifact) caa;
            // a missing request is allowed
            if (c.getR_request() != null) {
                resolveRelations.add(c.getR_request());
            }
        }
        if (sloInitialized) {
            // Every SLO relation in the group joins the batch, so all targets are resolved in a
            // single resolveRelations call.
            resolveRelations.addAll(caa.getSloGroup());
        }
        LOG.debug("Resolving: " + resolveRelations);
        // Only the deleted marker, the readiness flag and the request-of relation are requested
        // for the targets; the readiness flag read in the consumable check below is one of them.
        relationResolver.resolveRelations(resolveRelations, new ArtifactPartSelector(new String[] {"_deleted", PROP_READY_FOR_CONSUMPTION, PROP_REQUEST_OF}));
        
        listenerSupport.checkValidRelations(caa);
        if (consumerInitialized) {
            DocumentRelationship consumerRelation = caa.getR_consumer();
            consumer = consumerRelation.getTargetArtifact();

            LOG.debug("Consume: " + consumer);
            // The consumer write check applies only to contract requests, and only when the state
            // changed.
            if (statusChanged && caa instanceof ContractRequestArtifact) {
                // requesting a contract requires write access to the consumer
                getListenerSupport().assertWritePermision(consumer);
            }
        }
        if (providerInitialized) {
            DocumentRelationship providerRelation = caa.getR_provider();
            provider = providerRelation.getTargetArtifact();
            LOG.debug("Provider: " + provider);
            
            if (statusChanged && caa instanceof ContractArtifact) {
                // When the consumer relation is not initialized, consumer is null and ok is false
                // without calling testAccess, so provider write access is then demanded. Example:
                // a writable consumer skips the provider check, while a read-only consumer leads
                // to assertWritePermision on the provider.
                boolean ok = consumerInitialized && repositoryService.testAccess(consumer, new Action[]{Action.WRITE});
                if (!ok) {
                    // provider write access is required only if the consumer is not writable
                    getListenerSupport().assertWritePermision(provider);
                }
            }
        }
        // The pairing check needs both ends, so it runs only when both relations are initialized.
        if (providerInitialized && consumerInitialized) {
            getListenerSupport().checkProviderConsumerValid(caa, provider, consumer);
        }
        // consumable checks
        if (providerInitialized) {
            ProviderPropertiesGroup providerGroup = (ProviderPropertiesGroup) provider;
            LOG.debug("Provider consumable: " + providerGroup.isReadyForConsumption());
            // Boolean.TRUE.equals treats a null flag like false, so a provider whose readiness is
            // unset also fails with ERR_PROVIDER_INVALID.
            if (!Boolean.TRUE.equals(providerGroup.isReadyForConsumption())) {
                throw new ContractException(new ContractL10n("EXC_providerNotConsumable").arg(provider.getName()),
                    ContractException.ERR_PROVIDER_INVALID, provider, caa);
            }
        }
        // Only contract agreements, not requests, go through the pending request state check, and
        // it runs last, after all relation checks have passed.
        if (caa instanceof ContractArtifact) {
            getListenerSupport().assertPendingCraState((ContractArtifact) caa);
        }
        return invalid;
    }

    /**
     * True for the three contract-related type names, or for any name the configuration classifies
     * as a consumer or provider type; any other name gives false.
     */
    protected boolean canAffectContract(String sdmname) {
        return "contractArtifact".equals(sdmname) ||
            "contractRequestArtifact".equals(sdmname) ||
                "sloArtifact".equals(sdmname) ||
                    configuration.isConsumer(sdmname) || configuration.isProvider(sdmname);
    }

    /**
     * A null event, or one lacking either the new or the stored artifact, counts as a change, so
     * checks run when there is nothing to compare. If the new artifact leaves contractState
     * uninitialized, the state counts as unchanged. Otherwise the states are compared with equals:
     * stored accepted and new revoked gives true, while two equal values give false.
     */
    protected boolean isStatusChanged(RepositoryEvent event) {
        if (event == null) {
            return true;
        }
        ArtifactBase newArtifact = event.getArtifact();
        ArtifactBase storedArtifact = event.getStoredArtifact();
        if (newArtifact != null && storedArtifact != null) {
            if (!newArtifact.isPropertyInitialized(PROP_CONTRACT_STATE)) {
                return false;
            }
            if (!storedArtifact.isPropertyInitialized(PROP_CONTRACT_STATE)) {
                // the stored artifact has no state, so the state is treated as changed
                return true;
            }
            return !((HpsoaContractBase) newArtifact).getContractState().equals(((HpsoaContractBase) storedArtifact).getContractState());
        }
        return true;
    }
    
    
}
