/*
 * After a contract request is deleted or purged, sends the notifications that were prepared
 * earlier and stored in the operation context under the artifact's uuid, then turns the queued
 * contract events into user events. A notification is sent only when removeRecipients against the
 * addresses already notified in this pass returns false, and its recipients then join that set.
 * When nothing was stored for the uuid, only the events are flushed.
 */
package com.hp.ixretia.contract.impl.handlers.cra;

import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.repository.events.EventListenerAbstract;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.userevent.UserEventService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Create events and send notification emails for removal of contract
 * request artifacts.
 */
@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact"},
        types = {EventType.DELETE, EventType.PURGE},
        placement = EventPlacement.POST)
public class AfterRemoveCraNotifyListener extends EventListenerAbstract {
    private static final Log LOG = LogFactory.getLog(AfterRemoveCraNotifyListener.class);

    @Autowired
    private UserEventService eventService;

    @Autowired
    private PushNotificationApi pushNotifications;

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        LOG.debug("Processing: " + repositoryEvent.getUuid());

        CMOperationContext cmContext = CMOperationContext.getInstance(repositoryEvent);
        LOG.debug("Context instance: " + cmContext);

        // The pre-removal listener stores notifications under the removed uuid, so the same key is
        // used here.
        Collection<PreparedNotification> preparedNotifications =
                cmContext.fetchPreparedMessages(repositoryEvent.getUuid());

        // Null means nothing was prepared, for example for a request that was not pending or an
        // import.
        if (preparedNotifications != null) {

            // Shared across the loop so a later notification can be checked against recipients of
            // earlier ones.
            Set<MailAddress> alreadyNotified = new HashSet<MailAddress>();

            for (PreparedNotification pn : preparedNotifications) {
                LOG.debug("Sending notification to: " + pn.getUniqueRecipients());

                // Sending depends on the false result of removeRecipients. Only then are the
                // recipients recorded and the message pushed.
                if (!pn.removeRecipients(alreadyNotified)) {
                    //recipients weren't notified
                    alreadyNotified.addAll(pn.getUniqueRecipients());
                    pushNotifications.sendNotification(pn, true);
                }
            }
        }

        // Events are flushed even when no notifications were prepared.
        for (ContractEvent ce : cmContext.flushEvents()) {
            eventService.createEvent(ce);
        }

        return repositoryEvent;
    }
}
