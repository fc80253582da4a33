package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context of a running CM operation. It can be bound to the repository call context data or made active
 * for the current thread. It remembers what contracts may be made invalid by the currently running operation,
 * prepared notifications, contract events and original acls/owners.
 * <p>
 * We also remember artifacts uuids that should bypass CM checks.
 * <p>
 * Use the {@link CMOperationContext#runWith(Callable)} method to run code with this context active.
 */
public final class CMOperationContext {

    private static final Log LOG = LogFactory.getLog(CMOperationContext.class);

    /**
     * The fully qualified class name is the key under which a context is stored in the repository
     * call context data.
     */
    public static final String CMCONTEXT_ID = CMOperationContext.class.getName();

    private Collection<Uuid> invalidateContracts = Collections.emptyList();
    private Collection<Uuid> invalidateRequests = Collections.emptyList();


    private Map<Uuid, Collection<PreparedNotification>> preparedNotifications = Collections.emptyMap();

    private static ThreadLocal<CMOperationContext> operationContext = new ThreadLocal<CMOperationContext>();

    private Set<Uuid> disableChecking = new HashSet<Uuid>();

    private List<ContractEvent> events = new LinkedList<ContractEvent>();

    /**
     * Original acls (prior to the operation).
     */

    private Map<Uuid, List<PrincipalWithActions>> originalAcls = Collections.emptyMap();

    private Map<Uuid, String> originalOwners = Collections.emptyMap();

    private boolean disableAllChecks;

    private  void bind(RepositoryEvent e) {
        e.getRepositoryCallContextData().put(CMCONTEXT_ID, this);
    }

    /**
     * Run given callback using this CM operation context.
     *
     * @param callback code to be run (incl. repository changes)
     * @return the result of the provided callback
     * @throws Exception whenever callback throws it
     */
    public <T> T runWith(Callable<T> callback) throws Exception {
        // The previous context is restored in finally, so nested runWith calls reactivate the
        // outer context even when the callback throws.
        CMOperationContext old = operationContext.get();
        try {
            LOG.debug("Active instance: " + this);
            operationContext.set(this);
            return callback.call();
        } finally {
            LOG.debug("Deactivated instance: " + this + ", current active = " + old);
            operationContext.set(old);
        }
    }

    /**
     * Gets instance for specific repository callback. First it tries to lookup from the callback data map
     * then uses the thread-bound one. If nothing is found, new one is created and bound.
     *
     * @param e repository event
     * @return instance of found-current operation context
     */
    @NotNull
    public static CMOperationContext getInstance(RepositoryEvent e) {
        // A context already bound to this event's call context data wins over the thread-bound
        // one. Every handler of one repository call then shares one instance, even if a different
        // context was activated later.
        CMOperationContext ctx = (CMOperationContext) e.getRepositoryCallContextData().get(CMCONTEXT_ID);
        LOG.debug("getInstance for " + e);
        if (ctx != null) {
            LOG.debug("Found bound instance: " + ctx);
            return ctx;
        }
        // A thread-bound context is returned without binding it to the event. Only a freshly
        // created one is bound, so later lookups for the same call context data find it.
        ctx = operationContext.get();
        if (ctx == null) {
            ctx = new CMOperationContext();
            LOG.debug("No instance found, creating: " + ctx);
            ctx.bind(e);
        }
        LOG.debug("Instance for " + e + ": " + ctx);
        return ctx;
    }

    /**
     * Returns the thread-bound CM operation context, or creates a new one if none is active.
     * @return found or created instance
     */
    @NotNull
    public static CMOperationContext create() {
        // A newly created instance is neither bound nor set on the thread. The caller activates it
        // with runWith.
        CMOperationContext ctx = operationContext.get();
        if (ctx == null) {
            ctx = new CMOperationContext();
            LOG.debug("No instance found, creating: " + ctx);
        }
        return ctx;
    }


    /**
     * Add invalid contracts. Pending ones are recorded as invalid requests.
     *
     * @param contracts invalid contracts
     */
    public void addInvalidContracts(Collection<ArtifactBase> contracts) {

        Collection<Uuid> contractUuids = new ArrayList<Uuid>(contracts.size());
        Collection<Uuid> requestUuids = new ArrayList<Uuid>(contracts.size());
        for (ArtifactBase a : contracts) {
            // Every element must be an HpsoaContractBase, otherwise a ClassCastException is
            // thrown. Pending contracts go to the requests list and all others to the contracts
            // list.
            HpsoaContractBase c = (HpsoaContractBase) a;
            if (CmCommandSupport.PENDING_VAL.equals(c.getContractState().getVal())) {
                requestUuids.add(a.get_uuid());
            } else {
                contractUuids.add(a.get_uuid());
            }
        }
        addInvalidContractUuids(contractUuids);
        addInvalidRequestUuids(requestUuids);
    }


    private void addInvalidContractUuids(Collection<Uuid> uuids) {
        if (uuids.isEmpty()) {
            return;
        }
        // The initial value is an immutable empty list, so it is swapped for an ArrayList before
        // the first addAll. Entries are never removed, and duplicates are kept.
        if (invalidateContracts.isEmpty()) {
            invalidateContracts = new ArrayList<Uuid>(uuids.size());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(this + ": Adding invalid contracts: " + uuids);
        }
        invalidateContracts.addAll(uuids);
    }

    private void addInvalidRequestUuids(Collection<Uuid> uuids) {
        if (uuids.isEmpty()) {
            return;
        }
        // Same rule as for contracts: replace the immutable empty list on the first non-empty add.
        if (invalidateRequests.isEmpty()) {
            invalidateRequests = new ArrayList<Uuid>(uuids.size());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(this + ": Adding invalid requests: " + uuids);
        }
        invalidateRequests.addAll(uuids);
    }


    /**
     * Register prepared messages to be sent later. Null messages are skipped.
     *
     * @param artifactUuid artifact that results in notification delivery
     * @param messages     prepared messages.
     */
    public void addPreparedNotifications(Uuid artifactUuid, Collection<PreparedNotification> messages) {
        // Replaces the immutable empty map on first use. An empty or all-null messages collection
        // still leaves an empty entry for the uuid.
        if (preparedNotifications.isEmpty()) {
            preparedNotifications = new HashMap<Uuid, Collection<PreparedNotification>>();
        }
        if (LOG.isDebugEnabled()) {
            List<MailAddress> recipients = new LinkedList<MailAddress>();
            for (PreparedNotification n : messages) {
                if (n == null)
                    continue;
                recipients.addAll(n.getUniqueRecipients());
            }
            LOG.debug(this + ": Adding notification for :" + artifactUuid + ", recipients = " + recipients);
        }
        Collection<PreparedNotification> notifs = preparedNotifications.get(artifactUuid);
        if (notifs == null) {
            preparedNotifications.put(artifactUuid, notifs = new ArrayList<PreparedNotification>(messages.size()));
        }
        for (PreparedNotification pn : messages) {
            if (pn != null)
                notifs.add(pn);
        }
    }

    public Collection<Uuid> getInvalidateContracts() {
        return Collections.unmodifiableCollection(invalidateContracts);
    }

    public Collection<Uuid> getInvalidateRequests() {
        return Collections.unmodifiableCollection(invalidateRequests);
    }

    @Nullable
    public Collection<PreparedNotification> fetchPreparedMessages(Uuid uuid) {
        // The messages are removed, so a second fetch for the same uuid returns null. Null is also
        // returned when nothing was registered.
        return preparedNotifications.remove(uuid);
    }


    /**
     * Add uuid to already processed artifacts - that are not checked.
     *
     * @param uuid id of art
     */
    public void addUnchecked(Uuid uuid) {
        LOG.debug("Suppressing checks for: " + uuid);
        disableChecking.add(uuid);
    }

    public void addUnchecked(Collection<Uuid> uuids) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Suppressing checks for: " + uuids);
        }
        disableChecking.addAll(uuids);
    }

    /**
     * Returns true if checking is not explicitly disabled.
     *
     * @param uuid id of artifact
     * @return false if checking is disabled
     */
    public boolean isCheckingEnabled(Uuid uuid) {
        // The global flag overrides the per-uuid set. With disableAllChecks on, every uuid counts
        // as unchecked.
        return !disableAllChecks && !disableChecking.contains(uuid);
    }

    /**
     * Register event to be published after operation.
     */
    public void addEvent(ContractEvent e) {
        events.add(e);
    }

    /**
     * Returns the list of events (and discards it).
     */
    public List<ContractEvent> flushEvents() {
        // The caller gets a view of the old list, and the field is then replaced. Events added
        // later land in the new list and never show up in the returned one.
        List<ContractEvent> e = Collections.unmodifiableList(events);
        events = new LinkedList<ContractEvent>();
        return e;
    }

    /**
     * Just the a list of events. Not intended for general processing.
     * @return the list of events.
     */
    public List<ContractEvent> getEvents() {
        // This is a live view, so later addEvent calls are visible through it until the next
        // flushEvents.
        return Collections.unmodifiableList(events);
    }

    /**
     * Returns acls for given artifact or <code>null/Collections.emptyList</code> if there is no acls (both should mean
     * the artifact has no acls and thus it can be normally created).
     *
     * @param uuid uuid
     * @return returns provided acls
     */
    public List<PrincipalWithActions> getOriginalAcls(Uuid uuid) {
        return originalAcls.get(uuid);
    }

    /**
     * The map is stored as given and dereferenced by getOriginalAcls, so it must not be null.
     */
    public void setOriginalAcls(Map<Uuid, List<PrincipalWithActions>> originalAcls) {
        this.originalAcls = originalAcls;
    }

    /**
     * Should we disable all checks?
     *
     * @return true if we should disable for all artifacts
     */
    public boolean isDisableAllChecks() {
        return disableAllChecks;
    }

    public void setDisableAllChecks(boolean disableAllChecks) {
        this.disableAllChecks = disableAllChecks;
    }


    public Map<Uuid, String> getOriginalOwners() {
        return originalOwners;
    }

    /**
     * Stored by reference and dereferenced by getOriginalOwner, so it must not be null.
     */
    public void setOriginalOwners(Map<Uuid, String> originalOwners) {
        this.originalOwners = originalOwners;
    }

    public String getOriginalOwner(Uuid uuid) {
        return originalOwners.get(uuid);
    }
}
