/*
 * Propagates ACL and ownership changes, after they are applied, from a provider or consumer
 * artifact to the contracts and contract requests linked to it through the two contract relations.
 * onEvent works out which artifacts the event touched and keeps only those the configuration marks
 * as provider or consumer. For each one, findAssociatedContracts resolves the relations under the
 * admin context, and updateAcls then applies the change under the same context. UPDATE_ACL and
 * CHANGE_OWNERSHIP read the ACLs and owners recorded in CMOperationContext, so the PRE-phase
 * recording handler must have run earlier for the same event.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

/**
 * Watches for ACL updates and synchronizes ACLs on associated requests/ contracts.
 *
 */
@EventListenerDescriptor( types = { EventType.CHANGE_OWNERSHIP, EventType.ADD_ACL, EventType.REMOVE_ACL, EventType.UPDATE_ACL}, placement = EventPlacement.POST )
public class SyncContractAclAfterHandler extends CmCommandSupport {
	private static final Log LOG = LogFactory.getLog(SyncContractAclAfterHandler.class);

    // Relation names are matched against Relation.getName(); which one links an artifact decides
    // whether its contracts or its requests get the write-level or the read-level ACLs.
    public static final String REL_PROVIDER = "r_contractOfProvider";
    public static final String REL_CONSUMER = "r_contractOfConsumer";
    // Restricts artifact fetches and property loads to these two relations, so only the links
    // needed to find related contracts and requests are loaded.
    private static final ArtifactPartSelector SELECTOR_RELATIONS = new ArtifactPartSelector(new String[]{REL_PROVIDER, REL_CONSUMER});

    @Autowired
    private RepositoryAcl aclService;

    // Both the relation lookup and the ACL writes run through SecurityContext.doAs with this
    // context rather than the caller's.
    @Autowired
    @Qualifier( "security.adminContext" )
    private SecurityContext adminContext;

	/**
     * Updates ACL of associated contracts/ requests.
     */
	public RepositoryEvent onEvent( final RepositoryEvent repositoryEvent) throws RepositoryException {
		// The affected artifacts come from the first source present: the event's artifact, then
		// its single UUID, then its UUID list, and last the keys of the owner map recorded before
		// the change.
		final ArtifactBase single = repositoryEvent.getArtifact();

        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) {
            // ACL/ ownership changes coming from federation import are not propagated
            return repositoryEvent;
        }

        Collection<ArtifactBase> artifactsToProcess;

        if (single != null) {
            artifactsToProcess = Collections.singletonList(single);
        } else {
            final Uuid uuid = repositoryEvent.getUuid();
            if (uuid != null) {
                artifactsToProcess = Collections.singletonList(repositoryService.getArtifact(uuid, SELECTOR_RELATIONS));
            } else {
                final List<Uuid> uuids;
                if (repositoryEvent.getUuids() != null) {
                    uuids = repositoryEvent.getUuids();
                } else {                   
                    // This branch depends on the PRE handler having stored original owners, for
                    // example every artifact of the old owner found by its owner query during an
                    // ownership change.
                    uuids = new ArrayList<Uuid>(CMOperationContext.getInstance(repositoryEvent).getOriginalOwners().keySet());
                }
                // A null entry in the result is skipped later, because isProviderOrConsumer
                // returns false for null.
                artifactsToProcess = repositoryProxy.getArtifactsOrNull(uuids, SELECTOR_RELATIONS);
            }
        }

        for (final ArtifactBase artifact : artifactsToProcess) {
            // Artifacts that are neither provider nor consumer have no contracts or requests to
            // keep in step, so they are skipped.
            if (!isProviderOrConsumer(artifact)) {
                continue;
            }
            LOG.debug("ACL/owner change on: " + artifact.get_uuid());

            SynchronizeAcls sync;
            try {
                // Resolution runs under the admin context. A failure is logged and only this
                // artifact is skipped, so the rest of the batch is still processed.
                sync = SecurityContext.doAs(adminContext, new Callable<SynchronizeAcls>() {
                    public SynchronizeAcls call() {
                        return findAssociatedContracts(artifact);
                    }
                });
            } catch (Exception e) {
                LOG.warn("Unable to resolve artifacts: ", e);
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Synchronize requests: " + sync.getRequestUuids());
                LOG.debug("Synchronize contracts: " + sync.getContractUuids());
            }
            // With no resolved relations there are no target UUIDs, so no ACL call is made.
            if (sync.isEmpty()) {
                continue;
            }
            try {
                // Any exception from the update is logged and swallowed, so a failed sync never
                // fails the event or stops the loop.
                SecurityContext.doAs(adminContext, new Callable() {
                    public Object call() {
                        updateAcls(artifact.get_uuid(), sync, repositoryEvent);
                        return null;
                    }
                });
            } catch (Exception e) {
                LOG.warn("Unable to synchronize ACLs", e);
            }
        }


		return repositoryEvent;
	}

	// masterUuid is the artifact whose ACL changed. It is used only to look up the ACL list and
	// owner recorded for it before the change.
	private void updateAcls(final Uuid masterUuid, SynchronizeAcls sync, RepositoryEvent repositoryEvent) {
        if (sync.isEmpty()) {
            return;
        }

        final CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);
        if (repositoryEvent.getType() == EventType.ADD_ACL) {
            addRemoveAcls(sync, repositoryEvent, true);
        } else
        if (repositoryEvent.getType() == EventType.REMOVE_ACL) {
            addRemoveAcls(sync, repositoryEvent, false);
        } else
        if (repositoryEvent.getType() == EventType.UPDATE_ACL) {
            // New and recorded ACL lists are compared so that only the difference is pushed to
            // related artifacts.
            synchronizeAcls(sync, repositoryEvent.getPrincipalWithActions(), ctx.getOriginalAcls(masterUuid));
        } else
        if (repositoryEvent.getType() == EventType.CHANGE_OWNERSHIP) {
            // propagate ownership change to associated contracts/ requests
            synchronizeOwner(repositoryEvent.getDomainId(), sync, repositoryEvent.getPrincipalWithActions(), ctx.getOriginalAcls(masterUuid),
                    ctx.getOriginalOwner(masterUuid), repositoryEvent.getNewOwner());

        }
    }

    // Builds a copy of the given entry whose only action is READ, so the same principal gets read
    // access to the opposite-side artifacts.
    private PrincipalWithActions createReadAction(PrincipalWithActions base) {
        final PrincipalWithActions copy = new PrincipalWithActions(base);
        copy.setActions(Collections.singletonList(Action.READ));
        return copy;
    }

    // Only entries that carry WRITE are propagated. For example, one entry P with WRITE becomes P
    // with WRITE plus P with READ on writable UUIDs, P with READ on readable UUIDs, and the
    // unchanged P entry on consumed contracts. An entry with only READ is ignored.
    private void addRemoveAcls(SynchronizeAcls sync, RepositoryEvent repositoryEvent, boolean add) {
        final List<PrincipalWithActions> ownSide = new LinkedList<PrincipalWithActions>();
        final List<PrincipalWithActions> otherSide = new LinkedList<PrincipalWithActions>();
        final List<PrincipalWithActions> contracts = new LinkedList<PrincipalWithActions>();
        for (PrincipalWithActions pwa : repositoryEvent.getPrincipalWithActions()) {
            if (pwa.getActions().contains(Action.WRITE)) {
                final PrincipalWithActions read = createReadAction(pwa);
                ownSide.add(pwa);
                ownSide.add(read);
                otherSide.add(read);
                contracts.add(pwa);
            }
        }
        // The add and remove branches send the same three lists to the same three UUID sets, so
        // the remove branch exactly undoes what the add branch grants.
        if (add) {
            LOG.debug("Adding ACLs for: " + repositoryEvent.getPrincipalWithActions() + ", own = " + ownSide + ", other = " + otherSide);
            aclService.addAcl(sync.getWritableUuids(), ownSide);
            aclService.addAcl(sync.getReadableUuids(), otherSide);
            aclService.addAcl(sync.getConsumedContracts(), contracts);
        } else {
            LOG.debug("Removing ACLs for: " + repositoryEvent.getPrincipalWithActions() + ", own = " + ownSide + ", other = " + otherSide);
            aclService.removeAcl(sync.getWritableUuids(), ownSide);
            aclService.removeAcl(sync.getReadableUuids(), otherSide);
            aclService.removeAcl(sync.getConsumedContracts(), contracts);
        }
    }

    // Owners arrive as encoded principal IDs and are decoded into principals. The new owner gets
    // WRITE and READ on writable artifacts and READ on readable ones.
    private void synchronizeOwner(String domain, SynchronizeAcls sync, List<PrincipalWithActions> newAcls, List<PrincipalWithActions> oldAcls, String oldOwner, String newOwner) {
        final Principal oldPrincipal = Principal.getPrincipalFromEncodedId(oldOwner);
        final Principal newPrincipal = Principal.getPrincipalFromEncodedId(newOwner);
        final PrincipalWithActions writeOldPrincipal = new PrincipalWithActions(oldPrincipal, domain, Action.WRITE);
        final PrincipalWithActions writeNewPrincipal = new PrincipalWithActions(newPrincipal, domain, Action.WRITE);
        final PrincipalWithActions readOldPrincipal = new PrincipalWithActions(oldPrincipal, domain, Action.READ);
        final PrincipalWithActions readNewPrincipal = new PrincipalWithActions(newPrincipal, domain, Action.READ);

        // The old owner's grants are revoked only when the pre-change ACL of the master has no
        // entry equal to the old owner with WRITE in this domain. An explicit write grant keeps
        // the old owner's access on related artifacts.
        if (!oldAcls.contains(writeOldPrincipal)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing old owner ACLs: " + oldOwner + ", readable = " + sync.getReadableUuids() + ", writable = " + sync.getWritableUuids());
            }
            aclService.removeAcl(sync.getWritableUuids(), Arrays.asList(writeOldPrincipal, readOldPrincipal));
            aclService.removeAcl(sync.getReadableUuids(), Collections.singletonList(readOldPrincipal));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Adding new owner ACLs: " + newOwner + ", readable = " + sync.getReadableUuids() + ", writable = " + sync.getWritableUuids());
        }
        aclService.addAcl(sync.getWritableUuids(), Arrays.asList(writeNewPrincipal, readNewPrincipal));
        aclService.addAcl(sync.getReadableUuids(), Collections.singletonList(readNewPrincipal));
    }

    // Returns an empty list when no entry carries WRITE.
    private List<PrincipalWithActions> createReadAcls(List<PrincipalWithActions> original) {
        List<PrincipalWithActions> result = new LinkedList<PrincipalWithActions>();
        // we pick every writable action and convert it to READ action
        for (PrincipalWithActions pwa : original) {
            if (pwa.getActions().contains(Action.WRITE)) {
                result.add(createReadAction(pwa));
            }
        }
        return result;
    }

    // Computes a set difference using PrincipalWithActions equality. With old [A:WRITE, B:READ]
    // and new [A:WRITE, C:WRITE], added is [C:WRITE] and removed is [B:READ]. C:READ goes to
    // readable UUIDs, while B:READ is removed only from writable ones, because removedRead stays
    // empty.
    private void synchronizeAcls(SynchronizeAcls sync, List<PrincipalWithActions> newAcls, List<PrincipalWithActions> oldAcls) {
        final List<PrincipalWithActions> removed = new ArrayList<PrincipalWithActions>(oldAcls);
        final List<PrincipalWithActions> added = new ArrayList<PrincipalWithActions>(newAcls);

        removed.removeAll(newAcls);
        added.removeAll(oldAcls);

        final List<PrincipalWithActions> addedRead = createReadAcls(added);
        final List<PrincipalWithActions> removedRead = createReadAcls(removed);

        LOG.debug("Updating ACLs: add = " + added + ", removed = " + removed);

        if (!added.isEmpty()) {
            // we add the new ACLs to writable artifacts
            aclService.addAcl(sync.getWritableUuids(), added);
            // we extract READ actions and add them to readable artifacts
            if (!addedRead.isEmpty()) {
               aclService.addAcl(sync.getReadableUuids(), addedRead);
            }
        }

        if (!removed.isEmpty()) {
            // we remove ACL
            aclService.removeAcl(sync.getWritableUuids(), removed);
            // remove read ACLs
            if (!removedRead.isEmpty()) {
                aclService.removeAcl(sync.getReadableUuids(), removedRead);
            }
        }
    }

    // Must be called under the admin context from onEvent. It first loads the relation properties
    // onto the artifact so that relations can be resolved.
    private SynchronizeAcls findAssociatedContracts(ArtifactBase artifact) {
        final SynchronizeAcls acls = new SynchronizeAcls();

        relationResolver.fetchArtifactProperties(artifact, SELECTOR_RELATIONS);

        final Set<String> existingRelations = new HashSet<String>();
        final ArtifactDescriptor desc = artifact.getArtifactDescriptor();
        // Only relation names that the artifact's descriptor defines are resolved, so a type with
        // just one of the two relations is still handled.
        for (String rn : SELECTOR_RELATIONS.evaluatePropertiesNames(artifact.getArtifactDescriptor())) {
            if (desc.isPropertyDefined(rn)) {
                existingRelations.add(rn);
            }
        }

        // Resolves the relations without loading any properties of the related artifacts, because
        // only their IDs and SDM names are read later.
        acls.relations = relationResolver.resolveSpecificRelations(artifact, existingRelations, ArtifactPartSelector.NO_PROPERTIES);
        acls.aclActions = aclService.getAcl(artifact.get_uuid());
        // The provider and consumer flags decide which relations the UUID getters below accept.
        acls.provider = configuration.isProvider(artifact.get_artifactSdmName());
        acls.consumer = configuration.isConsumer(artifact.get_artifactSdmName());

        return acls;
    }

    // Returns false for a null artifact. Otherwise the artifact's SDM name is checked against the
    // configured provider and consumer types.
    public boolean isProviderOrConsumer(final ArtifactBase artifact) {
        if (artifact == null) {
            return false;
        }
        final String sdmName = artifact.get_artifactSdmName();
        return (configuration.isProvider(sdmName) || configuration.isConsumer(sdmName));
    }

    // Holds the results of one resolution: the relations found, the master's current ACL, and the
    // artifact's role flags. Its getters turn these into target UUID lists.
    private static class SynchronizeAcls {
        List<PrincipalWithActions> aclActions;
        List<Relation> relations;
        boolean provider;
        boolean consumer;

        /**
         * Empty means no relations at all, whatever the flags say.
         */
        public boolean isEmpty() {
            return relations.isEmpty();
        }

        /**
         * Gets UUIDs of consumed contracts. These are contracts related to the consumer.
         *
         * @return UUIDs of consumed contracts.
         */
        private List<Uuid> getConsumedContracts() {
            // Consumed contracts are also returned by getReadableUuids, so a consumer's contracts
            // get both the read-only copies and the full write entries.
            final Set<Uuid> uuids = new HashSet<Uuid>();
            for (Relation r : relations) {
                if (consumer && REL_CONSUMER.equals(r.getName()) && "contractArtifact".equals(r.getSourceSdmName())) {
                    uuids.add(r.getSourceId());
                }
            }
            return new ArrayList<Uuid>(uuids);
        }

        /**
         * Gets all UUIDs for which ACL should be updated.
         *
         * @return UUIDs of writable artifacts.
         */
        private List<Uuid> getWritableUuids() {
            // A provider grants write-level access to its contracts, and a consumer to its
            // contract requests. The set removes duplicates, so the list order is unspecified.
            final Set<Uuid> uuids = new HashSet<Uuid>();

            for (Relation r : relations) {
                if (provider && REL_PROVIDER.equals(r.getName()) && "contractArtifact".equals(r.getSourceSdmName())) {
                    uuids.add(r.getSourceId());
                } else if (consumer && REL_CONSUMER.equals(r.getName()) && "contractRequestArtifact".equals(r.getSourceSdmName())) {
                    uuids.add(r.getSourceId());
                }
            }
            return new ArrayList<Uuid>(uuids);
        }

        /**
         * Gets all UUIDs for which read ACL should be updated. This list contains IDs of requests which
         * are based on the contract and vice-versa.
         *
         * @return UUIDs of readable artifacts.
         */
        private List<Uuid> getReadableUuids() {
            // This is the mirror of getWritableUuids: a provider's requests and a consumer's
            // contracts only receive READ entries.
            final Set<Uuid> uuids = new HashSet<Uuid>();

            for (Relation r : relations) {
                if (provider && REL_PROVIDER.equals(r.getName()) && "contractRequestArtifact".equals(r.getSourceSdmName())) {
                    uuids.add(r.getSourceId());
                } else if (consumer && REL_CONSUMER.equals(r.getName()) && "contractArtifact".equals(r.getSourceSdmName())) {
                    uuids.add(r.getSourceId());
                }
            }
            return new ArrayList<Uuid>(uuids);
        }

        /**
         * Ignores the relation name and the role flags and keeps first-seen order without
         * duplicates. The result is used only for debug logging.
         */
        private List<Uuid> getRequestUuids() {
            final List<Uuid> uuids = new LinkedList<Uuid>();
            for (Relation r : relations) {
                if ("contractRequestArtifact".equals(r.getSourceSdmName()) && !(uuids.contains(r.getSourceId()))) {
                    uuids.add(r.getSourceId());
                }
            }
            return uuids;
       }

        /**
         * Like getRequestUuids but for contracts. It is also used only for logging.
         */
        private List<Uuid> getContractUuids() {
            final List<Uuid> uuids = new LinkedList<Uuid>();
            for (Relation r : relations) {
                if ("contractArtifact".equals(r.getSourceSdmName()) && !(uuids.contains(r.getSourceId()))) {
                    uuids.add(r.getSourceId());
                }
            }
            return uuids;
       }

    }
}
