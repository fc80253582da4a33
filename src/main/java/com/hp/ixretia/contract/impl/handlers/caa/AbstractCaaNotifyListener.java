/*
 * Shared post-processing for contract agreement events: it keeps the linked contract request's
 * state in step with the contract, and it writes audit records and sends notifications for the new
 * state. synchronizeContractState decides whether the state changed and, if so, copies it onto the
 * request as admin inside a fresh CMOperationContext. sendNotifications maps the state to an audit
 * event and a message template. It then sends messages already prepared in the event's operation
 * context, or builds them for the actor, provider and consumer roles. Within each call, a set of
 * already-notified mail addresses is passed from one send to the next.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.impl.CMAuditSupport;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.CmCommandSupport;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactFactory;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.auth.SecurityContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractCaaNotifyListener extends CmCommandSupport {
    private static final Log LOG = LogFactory.getLog(AbstractCaaNotifyListener.class);

    protected static final String PROP_CONTRACT_STATE = "contractState";

    @Autowired
    private CMAuditSupport auditSupport;

    @Autowired
    private PushNotificationApi pushNotifications;

    @Autowired
    private ContractManagementService cmService;

    @Autowired
    private ArtifactFactory factory;

    /**
     * If the state of the contract has changed, it will update the state of the associated request.
     * @param next contract being processed
     * @param evt repository event
     * @return true if the contract state has changed
     */
    protected boolean synchronizeContractState(final ContractArtifact next, RepositoryEvent evt) {
        // When the event has no stored artifact, or the stored one has no state, any initialized
        // state on the new contract counts as a change.
        ContractArtifact saved = (ContractArtifact) evt.getStoredArtifact();
        LOG.debug("Synchronize state of " + next.get_uuid());
        if (!next.isPropertyInitialized(PROP_CONTRACT_STATE) ||
                (saved != null && saved.getContractState() != null && saved.getContractState().equals(next.getContractState()))) {
            // no change
            LOG.debug("State not modified");
            return false;
        }
        // The request relation is loaded only after a change is detected, since an unchanged
        // contract never needs it.
        repositoryService.fetchArtifactProperties(next, new ArtifactPartSelector("r_request"), false);
        if (next.getR_request() == null) {
            LOG.debug("No request associated");
            // Returns true even without a request, so callers still send notifications for the
            // state change.
            return true;
        }
        try {
            // The request id is marked unchecked in a new operation context, and the update then
            // runs inside runWith and doAsAdmin.
            CMOperationContext ctx = CMOperationContext.create();
            ctx.addUnchecked(next.getR_request().getTargetId());
            ctx.runWith(new Callable<Object>() {
                public Object call() throws Exception {
                    listenerSupport.doAsAdmin(new Callable<Object>() {
                        public Object call() {
                            doSynchronizeRequest(next);
                            return null;
                        }
                    });
                    return null;
                }
            });
        } catch (Exception e) {
            // Any failure from the context or the admin call is rethrown as a RepositoryException;
            // RepositoryExceptions from the update itself are already caught in
            // doSynchronizeRequest.
            throw new RepositoryException(e);
        }

        return true;
    }

    /**
     * Loads the request without relations, copies the contract's state and change marker onto it,
     * and stores it. A dangling reference only logs and returns. A RepositoryException from
     * loading or updating is logged as a warning rather than rethrown, so processing of the
     * contract event goes on.
     */
    private void doSynchronizeRequest(ContractArtifact master) {
        try {
            ContractRequestArtifact ra = (ContractRequestArtifact) repositoryService.getArtifact(master.getR_request().getTargetId(), ArtifactPartSelector.NO_RELATIONS);
            if (ra == null) {
                LOG.debug("Request does not exist, dangling reference to " + master.getR_request().getTargetId());
                return;
            }
            ra.setContractState(master.getContractState());
            ra.setR_changed(master.getR_changed());
            LOG.debug("Synchronizing contract " + master.get_uuid() + " to request " + ra.get_uuid());
            repositoryService.updateArtifact(ra);
        } catch (RepositoryException ex) {
            LOG.warn("Could not synchronize state of request: " + master.getR_request().getTargetId(), ex);
        }
    }

    /**
     * Chooses the audit event and template by comparing the state with the service's state values,
     * in the order revoked, invalid, accepted, rejected. An accepted contract with no request
     * counts as an imported creation, and one with a request counts as an accepted request. Any
     * other state logs a warning and produces neither an audit record nor a notification.
     */
    protected void sendNotifications(RepositoryEvent repositoryEvent, ContractArtifact caa) {
        Category state = caa.getContractState();
        CMAuditSupport.CMAuditEvent auditEvent;
        String messageTemplateIdBase;

        if (cmService.getRevokedState().equals(state)) {
            auditEvent = CMAuditSupport.CMAuditEvent.CONTRACT_REVOKE;
            messageTemplateIdBase = "sc-contract-management.revokedContractNotification";
        } else if (cmService.getInvalidState().equals(state)) {
            auditEvent = CMAuditSupport.CMAuditEvent.CONTRACT_INVALIDATE;
            messageTemplateIdBase = "sc-contract-management.invalidContractNotification";
        } else if (cmService.getAcceptedState().equals(state)) {
            if (caa.getR_request() == null) {
                auditEvent = CMAuditSupport.CMAuditEvent.CONTRACT_CREATE;
                messageTemplateIdBase = "sc-contract-management.importedContractNotification";
            } else {
                auditEvent = CMAuditSupport.CMAuditEvent.REQUEST_ACCEPT;
                messageTemplateIdBase = "sc-contract-management.acceptedContractNotification";
            }
        } else if (cmService.getRejectedState().equals(state)) {
            auditEvent = CMAuditSupport.CMAuditEvent.REQUEST_REJECT;
            messageTemplateIdBase = "sc-contract-management.rejectedContractNotification";
        } else {
            LOG.warn("Unexpected state of artifact " + caa.get_uuid() + ": " + state);
            return;
        }
        sendNotifications(repositoryEvent, caa, messageTemplateIdBase, auditEvent);
    }

    private void sendNotifications(RepositoryEvent repositoryEvent, ContractArtifact caa, String messageTemplateId,  CMAuditSupport.CMAuditEvent event) {
        LOG.debug("Sending notifications for: " + caa.get_uuid() + ", template = " + messageTemplateId);
        // The audit record is written before any notification, including when prepared messages
        // take over below.
        auditSupport.success(event, caa.get_uuid().toString(), null, SecurityContext.current().getName());
        CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);
        // Messages prepared earlier in the same operation for this contract take precedence; when
        // they exist, nothing is built from the contract.
        Collection<PreparedNotification> prepared = ctx.fetchPreparedMessages(caa.get_uuid());
        if (prepared != null) {
            sendPreparedNotifications(prepared);
            return;
        }
        // Works on the artifact returned by copyArtifact, then fills it with all properties and
        // resolves all its relations, so notification building sees full provider and consumer
        // data.
        caa = (ContractArtifact) factory.copyArtifact(caa, ArtifactPartSelector.ALL_PROPERTIES, false);
        repositoryService.fetchArtifactProperties(caa, ArtifactPartSelector.ALL_PROPERTIES, false);
        relationResolver.resolveRelations(caa.getRelations(), ArtifactPartSelector.ALL_PROPERTIES);

        String user = SecurityContext.current().getName();
        Set<MailAddress> alreadyNotified = new HashSet<MailAddress>();
        // Roles are notified in the order actor, provider, consumer, and all three calls share
        // alreadyNotified.
        sendNotification(user, messageTemplateId, caa, ContractNotificationSettings.Role.ACTOR, alreadyNotified);
        sendNotification(user, messageTemplateId, caa, ContractNotificationSettings.Role.PROVIDER, alreadyNotified);
        sendNotification(user, messageTemplateId, caa, ContractNotificationSettings.Role.CONSUMER, alreadyNotified);
    }

    /**
     * A null list does nothing and null entries are skipped. An entry is sent only when
     * removeRecipients, given the addresses already sent to, returns false. Its unique recipients
     * are then added to the set before the send, so later entries in the list are checked against
     * them.
     */
    protected void sendPreparedNotifications(Collection<PreparedNotification> lst) {
        if (lst == null) {
            return;
        }
        Set<MailAddress> alreadyNotified = new HashSet<MailAddress>();
        for (PreparedNotification pn : lst) {
            if (pn == null) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending prepared notification to: " + pn.getUniqueRecipients());
            }
            if (!pn.removeRecipients(alreadyNotified)) {
                alreadyNotified.addAll(pn.getUniqueRecipients());
                pushNotifications.sendNotification(pn, true);
            }
        }
    }
}
