/*
 * Prepares contract artifacts for undelete by loading all their properties and running the shared
 * beforeValidation, then returns the event unchanged. Unlike the create listener, it applies no
 * state rule and queues no event.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@EventListenerDescriptor(artifactSdmNames = "contractArtifact", types = EventType.UNDELETE, placement = EventPlacement.PRE)
public class BeforeUndeleteCaaListener extends AbstractBeforeAddUndeleteListener {
    private static final Log LOG = LogFactory.getLog(BeforeUndeleteCaaListener.class);

    @Override
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent)
            throws RepositoryException {
        // Loads every property, so beforeValidation sees the whole artifact and not only the parts
        // sent with the event.
        final ArtifactBase artifact = getArtifact(repositoryEvent, ArtifactPartSelector.ALL_PROPERTIES);
        LOG.debug("Processing: " + artifact.get_uuid());

        beforeValidation(artifact, repositoryEvent);

        return repositoryEvent;
    }
}
