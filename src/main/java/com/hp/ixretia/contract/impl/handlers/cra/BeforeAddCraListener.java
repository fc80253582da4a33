/*
 * Validates a contract request before it is created, except for federation imports, and fills in
 * derived fields. It stamps the created and changed times from the revision timestamp. It requires
 * the r_consumer and r_provider relations, then either checks that the consumer and provider
 * fields point to the same targets or copies them from those relations. After resolving consumer,
 * provider and SLO relations, it runs the shared validity checks and rejects providers not ready
 * for consumption. Finally it queues a creation event in the operation context for the post-create
 * listener to flush.
 */
package com.hp.ixretia.contract.impl.handlers.cra;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.contract.impl.handlers.CmEventListenerSupport;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Check properties of newly added contract request artifact.
 *
 */
@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact"}, types = {EventType.CREATE}, placement = EventPlacement.PRE)
public class BeforeAddCraListener extends CmCommandSupport {

    private static final Log LOG = LogFactory.getLog(BeforeAddCraListener.class);

    @Autowired
    private CmEventListenerSupport listenerSupport;
	// Property name used in the relation resolution selector and read back through
	// isReadyForConsumption.
	private static final String PROPERTY_READY_FOR_CONSUMPTION = "readyForConsumption";

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing of " +  repositoryEvent.getType().name() + " event");
        }

        // Imports skip all validation, including the license check.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        listenerSupport.assertLicensePresent();

        ArtifactBase artifact = repositoryEvent.getArtifact();
        final ContractRequestArtifact cra = (ContractRequestArtifact)artifact;
        // Both timestamps take the revision timestamp, so a new request starts with created equal
        // to changed.
        cra.setCreated(artifact.get_revisionTimestamp());
        cra.setR_changed(artifact.get_revisionTimestamp());

        // Each missing relation is reported with its own error code, and these checks run before
        // any getTargetId call below.
        listenerSupport.assertRelationExists(cra, cra.getR_consumer(), "r_consumer", ContractException.ERR_CONSUMER_INVALID);
        listenerSupport.assertRelationExists(cra, cra.getR_provider(), "r_provider", ContractException.ERR_PROVIDER_INVALID);

        //check subjects consistency

        if (cra.getConsumer() != null) {
            // Only target ids are compared. For example, if consumer points to A and r_consumer to
            // B, the create fails with ERR_INCONSISTENT_DATA.
            if (!cra.getR_consumer().getTargetId().equals(cra.getConsumer().getTargetId())) {
                throw new ContractException(new ContractL10n("EXC_consumerInconsistent")
                        .arg(uiLabelResolver.getPropertyLabel("consumer"))
                        .arg(uiLabelResolver.getPropertyLabel("r_consumer")),
                        ContractException.ERR_INCONSISTENT_DATA, null, cra);
            }
        } else {
            // A missing consumer field is filled from r_consumer, so after this block both
            // relations always name the same target.
            cra.setConsumer(cra.getR_consumer());
        }

        if (cra.getProvider() != null) {
            if (!cra.getR_provider().getTargetId().equals(cra.getProvider().getTargetId())) {
                throw new ContractException(new ContractL10n("EXC_providerInconsistent")
                        .arg(uiLabelResolver.getPropertyLabel("provider"))
                        .arg(uiLabelResolver.getPropertyLabel("r_provider")),
                        ContractException.ERR_INCONSISTENT_DATA, null, cra);
            }
        } else {
            // Same rule as the consumer: a missing provider field is filled from r_provider.
            cra.setProvider(cra.getR_provider());
        }

        List<Relation> resolveRelations = new LinkedList<Relation>();
        resolveRelations.add(cra.getR_consumer());
        resolveRelations.add(cra.getR_provider());

        // SLO group relations are resolved in the same call as the consumer and provider.
        resolveRelations.addAll(cra.getSloGroup());

        // Only _deleted and readyForConsumption are requested for the targets; the readiness check
        // below reads the latter from the resolved provider.
        relationResolver.resolveRelations(resolveRelations, new ArtifactPartSelector("_deleted", PROPERTY_READY_FOR_CONSUMPTION));

        listenerSupport.checkValidRelations(cra);

        // Target artifacts are read after resolution, so they carry the selected properties.
        ArtifactBase consumer = cra.getR_consumer().getTargetArtifact();
        ArtifactBase provider = cra.getR_provider().getTargetArtifact();

        listenerSupport.checkProviderConsumerValid(cra, provider, consumer);

        //provider must be consumable
        ProviderPropertiesGroup providerGroup = (ProviderPropertiesGroup) provider;
        // The provider must implement ProviderPropertiesGroup for the cast. A null or FALSE
        // readiness value rejects the request with ERR_NOT_CONSUMABLE.
        if (Boolean.TRUE != providerGroup.isReadyForConsumption()) {
            throw new ContractException(new ContractL10n("EXC_providerNotConsumable")
                    .arg(provider.getName()),
                    ContractException.ERR_NOT_CONSUMABLE, provider, cra);
        }


        // License is checked again after validation, just before the creation event is queued with
        // a null event type.
        listenerSupport.assertLicensePresent();

        //queue events
        CMOperationContext.getInstance(repositoryEvent).addEvent(eventFactory.newEvent(null, cra));

        return repositoryEvent;

    }

}
