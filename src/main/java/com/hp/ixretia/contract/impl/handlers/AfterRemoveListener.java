/*
 * After a delete or purge has completed, marks the contracts and contract requests recorded in the
 * event's CMOperationContext as invalid, then stores the user events collected in that context.
 * onEvent reads the two UUID lists from the context. invalidateCaas runs only when at least one
 * list has entries: it marks the UUIDs unchecked in the context, writes the contractState property
 * under the admin security context, and then flushes the context's events to UserEventService.
 * BeforeRemoveListener, the PRE listener for the same event types, adds affected contracts and
 * their contract events to this context.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.events.EventListenerAbstract;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.SinglePropertyValue;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.userevent.UserEvent;
import com.hp.ixretia.userevent.UserEventService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Changes the state of contracts collected in the operation context to INVALID after
 * <code>EventType.DELETE</code> or <code>EventType.PURGE</code> operation.
 *
 * Service internal operation.
 *
 */
@EventListenerDescriptor(placement = EventPlacement.POST, types = {EventType.DELETE, EventType.PURGE})
final class AfterRemoveListener extends EventListenerAbstract {

    private static final Log LOG = LogFactory.getLog(AfterRemoveListener.class);

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private ContractManagementService cmService;

    @Autowired
    @Qualifier("security.adminContext")
    private SecurityContext adminContext;

    @Autowired
    private UserEventService eventService;

    @Override
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        // Events whose call context data carries the federation import-scope flag set to TRUE pass
        // through untouched; a missing or non-Boolean value counts as not set.
        if (Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"))) return repositoryEvent;

        // Looked up from the event itself, the same way BeforeRemoveListener obtains it, so both
        // listeners work on one context per operation.
        CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);
        LOG.debug("Conext instance: " + ctx);

        Collection<Uuid> uuids = ctx.getInvalidateContracts();
        Collection<Uuid> requestUuids = ctx.getInvalidateRequests();
        // With both lists empty nothing is written, and the context's events are not flushed here.
        if (!uuids.isEmpty() || !requestUuids.isEmpty()) {
            // Copies are passed, so the lists given to the repository and to addUnchecked are
            // plain Lists separate from the context's collections.
            invalidateCaas(new ArrayList<Uuid>(uuids), new ArrayList<Uuid>(requestUuids), ctx);
        }
        return repositoryEvent;
    }

    private void invalidateCaas(List<Uuid> uuids, List<Uuid> requestUuids, final CMOperationContext ctx) {
        // Both state values are fetched once, outside the admin call, and captured by the
        // callables below.
        final SinglePropertyValue invalidValue = cmService.getInvalidState();
        final SinglePropertyValue invalidRequestValue = cmService.getInvalidRequestState();
        // A local Callable lets both updates run inside a single SecurityContext.doAs call; each
        // non-null list is written by its own ctx.runWith call, contracts getting the invalid
        // state and requests the invalid-request state.
        class AdminArtifactUpdater implements Callable<ArtifactBase> {
            private List<Uuid> uuids;
            private List<Uuid> requestUuids;

            public void setUuids(List<Uuid> uuids) {
                this.uuids = uuids;
            }

            public void setRequestUuids(List<Uuid> requestUuids) {
                this.requestUuids = requestUuids;
            }

            public ArtifactBase call() throws Exception {
                if (uuids != null) {
                    ctx.runWith(new Callable() {
                        public Object call() {
                            LOG.debug("Set invalid state for: " + uuids);
                            // One repository call sets contractState on every UUID in the list.
                            repositoryService.setSingleProperty(uuids, null, "contractState", invalidValue);
                            return null;
                        }
                    });
                }
                if (requestUuids != null) {
                    ctx.runWith(new Callable() {
                        public Object call() {
                            LOG.debug("Set invalid state for: " + requestUuids);
                            repositoryService.setSingleProperty(requestUuids, null, "contractState", invalidRequestValue);
                            return null;
                        }
                    });
                }
                return null;
            }
        }

        AdminArtifactUpdater adminUpdater = new AdminArtifactUpdater();

        // Registration happens before doAs, so the context holds these UUIDs even if the update
        // fails.
        ctx.addUnchecked(uuids);
        ctx.addUnchecked(requestUuids);
        adminUpdater.setUuids(uuids);
        adminUpdater.setRequestUuids(requestUuids);
        try {
            // Runs the updater under adminContext, the bean qualified as security.adminContext,
            // rather than under the caller's context.
            SecurityContext.doAs(adminContext, adminUpdater);
        } catch (Exception e) {
            // Any failure, checked or not, becomes a RepositoryException, and the user events
            // below are then not created.
            throw new RepositoryException(e);
        }

        //create user events for the contract events collected in the context
        for (UserEvent event : ctx.flushEvents()) {
            eventService.createEvent(event);
        }
    }


}
