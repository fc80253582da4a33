/*
 * Before a delete or purge, finds the contracts and contract requests that depend on the artifact
 * being removed and records the active ones in the event's CMOperationContext for invalidation.
 * onEvent filters by artifact type and loads full properties. processArtifact keeps only contracts
 * in the accepted or pending state, resolves their relations and registers them with
 * addInvalidContracts. postInvalidateContract then prepares per-role notifications and a contract
 * event for each one. The state change itself is left to AfterRemoveListener in the POST phase,
 * which reads the same context.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.auth.SecurityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

@EventListenerDescriptor(placement = EventPlacement.PRE, types = {EventType.DELETE, EventType.PURGE})
final class BeforeRemoveListener extends CmCommandSupport {

    private static final Log LOG = LogFactory.getLog(BeforeRemoveListener.class);

    @Autowired
    private ContractEventFactory eventFactory;

    @Autowired
    private RepositoryService repository;

    @Autowired
    private ContractManagementService cmService;

    @Autowired
    private PushNotificationApi pushNotifications;

    // Message id for notifications about an invalidated ContractArtifact; every other contract
    // type gets MSGID_INVALID_REQUEST_BASE.
    public static final String MSGID_INVALID_BASE = "sc-contract-management.invalidContractNotification";
    public static final String MSGID_INVALID_REQUEST_BASE = "sc-contract-management.invalidRequestNotification";

    // Only SLO artifacts and types the configuration classes as consumer or provider can
    // invalidate contracts; all other types are ignored.
    protected boolean acceptArtifactType(String sdmName) {
        return  sdmName.equals("sloArtifact") || configuration.isConsumer(sdmName) || configuration.isProvider(sdmName);
    }

    @Override
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        // As in AfterRemoveListener, events flagged as federation import scope pass through
        // without any contract processing.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) return repositoryEvent;

        ArtifactBase artifact = repositoryEvent.getArtifact();
        Uuid uuid = repositoryEvent.getUuid();
        LOG.debug("Processing: " + uuid);
        try {
            // try to get artifact when needed
            if (artifact == null) {
                // Without an artifact on the event, the type is checked from the event's SDM name
                // before loading, so ignored types cost no repository read.
                if (!acceptArtifactType(repositoryEvent.getSdmName())) return repositoryEvent;
                artifact = repository.getArtifact(uuid, ArtifactPartSelector.ALL_PROPERTIES);
            } else {
                if (!acceptArtifactType(artifact.get_artifactSdmName())) return repositoryEvent;
                // An artifact supplied with the event is filled in place with all its properties
                // instead of being reloaded.
                repository.fetchArtifactProperties(artifact, ArtifactPartSelector.ALL_PROPERTIES, false);
            }
    
            if (artifact != null) {
                processArtifact(artifact, repositoryEvent);
            }
        } catch (RuntimeException ex) {
            // shall not cause removal failure
            LOG.warn("Could not invalidate contracts after deletion", ex);
        }
                
        return repositoryEvent;
    }

    protected void processArtifact(ArtifactBase artifact, RepositoryEvent event) {
        List<ArtifactBase> artifacts = findAffectedArtifacts(artifact);
        // The UUID list is built only when debug logging is on, which avoids the extra loop
        // otherwise.
        if (LOG.isDebugEnabled()) {
            List<Uuid> uuids = new ArrayList<Uuid>(artifacts.size());
            for (ArtifactBase a: artifacts) {
                uuids.add(a.get_uuid());
            }
            LOG.debug("Found affected artifacts: " + uuids);
        }

        if (artifacts.isEmpty()) return;

        List<Relation> relsToResolve = new ArrayList<Relation>();

        // Removes from the list every contract whose state is neither accepted nor pending, so
        // such contracts, for example ones already invalid, are neither recorded in the context
        // nor notified; relations of the kept contracts are gathered for one batch resolve.
        for (Iterator<ArtifactBase> it = artifacts.iterator(); it.hasNext();) {
            ArtifactBase a = it.next();
            Category cs = ((HpsoaContractBase)a).getContractState();
            if (!"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted".equals(cs.getVal()) &&
                !"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending".equals(cs.getVal())) {
                it.remove();
                continue;
            }
            relsToResolve.addAll(a.getRelations());
        }
        // One resolve call loads the relations of all kept contracts with all properties before
        // any notification is prepared.
        relationResolver.resolveRelations(relsToResolve, ArtifactPartSelector.ALL_PROPERTIES);

        CMOperationContext ctx = CMOperationContext.getInstance(event);
        // Registers the filtered contracts with the per-event context that AfterRemoveListener
        // consults after the removal.
        ctx.addInvalidContracts(artifacts);

        for (ArtifactBase a: artifacts) {
            postInvalidateContract(a, event);
        }
    }

    private void addPostNotification(HpsoaContractBase a, RepositoryEvent e, PreparedNotification n) {
        // Roles for which prepareNotification returned null add nothing.
        if (n == null) return;
        CMOperationContext ctx = CMOperationContext.getInstance(e);

        // Stored under the contract UUID as a one-element set, with one call per role and
        // contract.
        ctx.addPreparedNotifications(a.get_uuid(), Collections.singleton(n));
    }

    // Decides which link of contract a the removed artifact is: the contract itself, its consumer,
    // its provider or an SLO in its group. The checks run in that order and later matches
    // overwrite earlier ones, so an SLO match wins. The flag is put as true only for a purge,
    // while deletedArtifactName, taken from the event's stored artifact, is always present. For
    // example, purging the provider gives suppressProviderLink=true plus deletedArtifactName, and
    // deleting it gives only deletedArtifactName.
    private Map<String, String> createSuppressFlags(boolean purge, HpsoaContractBase a, RepositoryEvent e) {
        String suppressFlagName = null;
        Uuid purgeUuid = e.getUuid();

        if (purgeUuid.equals(a.get_uuid())) suppressFlagName = "suppressContractLink";
        if (purgeUuid.equals(a.getR_consumer().getTargetId())) suppressFlagName = "suppressConsumerLink";
        if (purgeUuid.equals(a.getR_provider().getTargetId())) suppressFlagName = "suppressProviderLink";
        if (!a.getSloGroup().isEmpty()) {
            for (DocumentRelationship rel: a.getSloGroup()) {
                if (rel.getTargetId().equals(purgeUuid)){
                    suppressFlagName = "suppressSloLink";
                    break;
                }
            }
        }
        Map<String, String> m = new HashMap<String, String>();
        if (purge && suppressFlagName != null) m.put(suppressFlagName, Boolean.TRUE.toString());
        m.put("deletedArtifactName", e.getStoredArtifact().getName());

        return m;

    }

    private void postInvalidateContract(ArtifactBase a, RepositoryEvent e) {
        HpsoaContractBase caa = (HpsoaContractBase) a;

        // Requests that are no longer pending, such as accepted ones kept by processArtifact, stay
        // registered for invalidation but get no notification or event.
        if (caa instanceof ContractRequestArtifact && !"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending".equals(caa.getContractState().getVal())) {
            LOG.debug("Ignoring processed request: " + a.get_uuid());
            return;
        }

        boolean purged = e.getType() == EventType.PURGE;
        // Notifications are attributed to the name of the current security context, the user
        // running the removal.
        String user = SecurityContext.current().getName();

        // Flags are computed from the original contract before it is replaced by a copy below.
        Map properties = createSuppressFlags(purged, caa, e);

        //do not want to change things here
        caa = (HpsoaContractBase) factory.copyArtifact(caa, ArtifactPartSelector.ALL_PROPERTIES, false);
        // The copy is filled with all properties and valid relations, so prepareNotification sees
        // the full contract.
        repository.fetchArtifactProperties(caa, ArtifactPartSelector.ALL_PROPERTIES, false);
        relationResolver.resolveValidRelations(caa, ArtifactPartSelector.ALL_PROPERTIES);

        String msgid = a instanceof ContractArtifact ? MSGID_INVALID_BASE : MSGID_INVALID_REQUEST_BASE;

        // Three notifications, for the actor, provider and consumer roles, each with the target
        // state invalid and the same properties map.
        addPostNotification(caa, e, prepareNotification(user, msgid, caa, ContractNotificationSettings.Role.ACTOR, properties, "invalid"));
        addPostNotification(caa, e, prepareNotification(user, msgid, caa, ContractNotificationSettings.Role.PROVIDER, properties, "invalid"));
        addPostNotification(caa, e, prepareNotification(user, msgid, caa, ContractNotificationSettings.Role.CONSUMER, properties, "invalid"));

        // The event type follows the copy's class, INVALIDATE_CONTRACT for ContractArtifact and
        // INVALIDATE_REQUEST otherwise, and the event is queued on the context rather than
        // published here.
        ContractEvent ce = eventFactory.newEvent(caa instanceof ContractArtifact ?ContractEventType.INVALIDATE_CONTRACT:ContractEventType.INVALIDATE_REQUEST, caa);
        CMOperationContext.getInstance(e).addEvent(ce);
    }

}
