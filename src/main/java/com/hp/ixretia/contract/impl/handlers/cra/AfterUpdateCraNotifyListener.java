/*
 * After a contract request update or ACL update, sends the notifications prepared and stored in
 * the operation context under the artifact's uuid. Recipients are tracked across the list in one
 * set, and a notification is pushed only when removeRecipients returns false for that set. Null
 * entries are skipped. Unlike the removal path, no queued events are flushed here.
 */
package com.hp.ixretia.contract.impl.handlers.cra;

import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Send notification after contract request update.
 */
@EventListenerDescriptor(artifactSdmNames = {"contractRequestArtifact"}, types = {EventType.UPDATE, EventType.UPDATE_ACL}, placement = EventPlacement.POST)
public class AfterUpdateCraNotifyListener extends CmCommandSupport {

    @Autowired
    private PushNotificationApi pushNotifications;

    private static final Log LOG = LogFactory.getLog(AfterUpdateCraNotifyListener.class);

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        CMOperationContext cmContext = CMOperationContext.getInstance(repositoryEvent);
        // Null when nothing was prepared for this uuid, in which case the listener does nothing.
        Collection<PreparedNotification> lst = cmContext.fetchPreparedMessages(repositoryEvent.getUuid());

        if (lst != null) {
            Set<MailAddress> alreadyNotified = new HashSet<MailAddress>();
            for (PreparedNotification pn : lst) {
                // The list may hold null entries, which are ignored.
                if (pn == null)
                    continue;
                if (LOG.isDebugEnabled())
                    LOG.debug("Sending prepared notification to: " + pn.getUniqueRecipients());

                // When false is returned, the recipients are added to the set before sending, so
                // later entries in the list see them.
                if (!pn.removeRecipients(alreadyNotified)) { //recipients weren't notified
                    alreadyNotified.addAll(pn.getUniqueRecipients());
                    pushNotifications.sendNotification(pn, true);
                }
            }
        }

        return repositoryEvent;
    }

}
