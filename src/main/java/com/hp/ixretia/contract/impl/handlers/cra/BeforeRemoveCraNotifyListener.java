/*
 * Prepares, before a contract request is deleted or purged, the cancellation notifications and
 * event for that removal. It skips imported requests and requests not in the pending state. For
 * pending ones it loads and resolves a full copy, builds one notification each for the actor,
 * consumer and provider roles, and stores them in the operation context under the removed uuid. It
 * also queues a CANCEL_REQUEST event. The post-removal listener later reads both from that
 * context. Failures are logged so the removal itself continues.
 */
package com.hp.ixretia.contract.impl.handlers.cra;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.auth.SecurityContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Prepares notifications and events about contract request artifact removal.
 */
@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact"}, types = {EventType.DELETE, EventType.PURGE}, placement = EventPlacement.PRE)
public class BeforeRemoveCraNotifyListener extends CmCommandSupport {

    private static final Log LOG = LogFactory.getLog(BeforeRemoveCraNotifyListener.class);

    @Autowired
    private ContractEventFactory eventFactory;

    @Autowired
    private PushNotificationApi pushNotifications;

    @Autowired
    private ContractManagementService cmService;

    public static final String MSGID_DELETE_REQUEST_BASE = "sc-contract-management.deleteRequestNotification";

    // Returns no artifacts for a non-pending request. Otherwise it returns the request re-read by
    // uuid with all properties.
    @Override
    protected List<ArtifactBase> findAffectedArtifacts(ArtifactBase b){
        // Compares state objects with equals, whereas onEvent compares their getVal() values.
        if (!cmService.getPendingState().equals(((ContractRequestArtifact)b).getContractState()))
            return Collections.emptyList();
        b = repositoryService.getArtifact(b.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        return Collections.singletonList(b);
    }

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {

        final Uuid removedUuid = repositoryEvent.getUuid();
        // Works from the stored artifact, which is cast and read before the import check.
        ContractRequestArtifact cra = (ContractRequestArtifact) repositoryEvent.getStoredArtifact();

        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) {
            return repositoryEvent;
        }

        // Only pending requests get cancellation notifications and events.
        if (! cmService.getPendingState().getVal().equals(cra.getContractState().getVal())) {
            return repositoryEvent;
        }

        try {
            // The copy is then filled with all properties and its relations resolved, so the
            // notifications see full consumer and provider data.
            cra = (ContractRequestArtifact) factory.copyArtifact(cra, ArtifactPartSelector.ALL_PROPERTIES, false);
            repositoryService.fetchArtifactProperties(cra, ArtifactPartSelector.ALL_PROPERTIES, false);
            relationResolver.resolveValidRelations(cra, ArtifactPartSelector.ALL_PROPERTIES);


            final String user = SecurityContext.current().getName();
            // A purge is reported differently from a delete, through the parameters built in
            // prepareMessage.
            final boolean purged = repositoryEvent.getType() == EventType.PURGE;
            // Fixed order of actor, consumer, provider. The post-removal listener sends in list
            // order, skipping recipients already covered.
            final List<PreparedNotification> notifs = Arrays.asList(prepareMessage(user, MSGID_DELETE_REQUEST_BASE, cra, ContractNotificationSettings.Role.ACTOR, purged),
                    prepareMessage(user, MSGID_DELETE_REQUEST_BASE, cra, ContractNotificationSettings.Role.CONSUMER, purged),
                    prepareMessage(user, MSGID_DELETE_REQUEST_BASE, cra, ContractNotificationSettings.Role.PROVIDER, purged));
            // Keyed by removedUuid, the same uuid the post-removal listener passes to
            // fetchPreparedMessages.
            CMOperationContext.getInstance(repositoryEvent).addPreparedNotifications(removedUuid, notifs);

            ContractEvent ce = eventFactory.newEvent(ContractEventType.CANCEL_REQUEST, cra);
            // Queued now and turned into a user event by the post-removal listener.
            CMOperationContext.getInstance(repositoryEvent).addEvent(ce);


        } catch (RepositoryException ex) {
            // Both checked and runtime failures are only logged, so a reporting problem never
            // blocks the removal.
            LOG.warn("Could not report request delete", ex);
        } catch (RuntimeException ex) {
            LOG.warn("Could not report request delete", ex);
        }

        return repositoryEvent;
    }

    // Builds the parameter map for one role and delegates to the inherited prepareNotification
    // with the "cancelled" argument. requestCancelled is always "true". suppressRequestLink is
    // added only for a purge, so a purge yields two parameters and a delete one.
    private PreparedNotification prepareMessage(String user, String descriptorId, ContractRequestArtifact cra,
                                                ContractNotificationSettings.Role role, boolean purged) {
        Map<String, String> params = new HashMap<String, String>();

        if (purged) {
            params.put("suppressRequestLink", Boolean.TRUE.toString());
        }

        params.put("requestCancelled", Boolean.TRUE.toString());

        return super.prepareNotification(user, descriptorId, cra, role, params, "cancelled");
    }

}
