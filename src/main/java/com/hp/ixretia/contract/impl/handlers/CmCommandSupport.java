/*
 * Base for contract manager commands, holding injected repository, configuration, notification and
 * event services for subclasses. When an artifact is deleted, findAffectedArtifacts returns the
 * contract itself, or uses the relation property names for the artifact's kind to find the
 * artifacts that point at it. getArtifact returns the event's artifact, loading properties only
 * for some event types and placements, or else reads the artifact by the event's uuid. The
 * notification methods find recipient resolvers for a contract and role, load a descriptor, and
 * then either send at once with shared deduplication of recipients or hand back an unsent prepared
 * notification.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.license.limits.ApplicationLimitsHolder;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.platform.RepositoryProxy;
import com.hp.ixretia.pushnotification.api.NotificationCommand;
import com.hp.ixretia.pushnotification.api.NotificationDescriptor;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.events.EventListenerAbstract;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.ArtifactFactory;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.userevent.UserEventService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for contract manager commands. Encapsulates reference to
 * repository service and CM configuration properties.
 */
public abstract class CmCommandSupport extends EventListenerAbstract {

    private static final Log LOG = LogFactory.getLog(CmCommandSupport.class);

    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected RepositoryProxy repositoryProxy;
    @Autowired
    protected CMConfiguration configuration;
    @Autowired
    protected LazyArtifactResolver relationResolver;
    @Autowired
    protected SdmUiLabelResolver uiLabelResolver;

    @Autowired
    private ApplicationLimitsHolder applicationLimits;
    @Autowired
    protected
    CmEventListenerSupport listenerSupport;
    @Autowired
    protected ArtifactFactory factory;

    @Autowired
    protected ContractEventFactory eventFactory;
    /**
     * Used by createEvents to record each contract event as a user event.
     */
    protected @Autowired UserEventService eventService;

    public static final String ACCEPTED_NAME = "Accepted";
    public static final String REJECTED_NAME = "Rejected";
    public static final String REVOKED_NAME = "Revoked";
    public static final String CHANGED_NAME = "Changed";
    public static final String INVALID_NAME = "Invalid";


    // Contract state values
    public static final String PENDING_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending";
    /**
     * These taxonomy values are compared with a contract's getContractState().getVal();
     * CMOperationContext.addInvalidContracts uses PENDING_VAL above to file pending contracts as
     * invalid requests instead of invalid contracts.
     */
    public static final String ACCEPTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted";
    public static final String REJECTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected";
    public static final String REVOKED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked";
    public static final String CHANGED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed";
    public static final String INVALID_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid";


    /**
     * Maps an ACL principal category to the mail recipient type used for it; the constructor fills
     * it with three entries: user, group members and role members.
     */
    private Map<PrincipalCategory, MailRecipientType> recipientTypes = new HashMap<PrincipalCategory, MailRecipientType>();

    /**
     * Each set holds the relation property names to load and follow for one kind of artifact;
     * getRelationProperties combines them.
     */
    private static final Set<String> RELATIONS_CONSUMER = new HashSet<String>
            (Arrays.asList("r_contractOfConsumer"));
    private static final Set<String> RELATIONS_PROVIDER = new HashSet<String>
            (Arrays.asList("r_contractOfProvider"));
    private static final Set<String> RELATIONS_SLO = new HashSet<String>
            (Arrays.asList("sloOf"));

    public CmCommandSupport() {
        recipientTypes.put(PrincipalCategory.USER, MailRecipientType.USER);
        recipientTypes.put(PrincipalCategory.GROUP, MailRecipientType.GROUP_MEMBERS);
        recipientTypes.put(PrincipalCategory.ROLE, MailRecipientType.ROLE_MEMBERS);
    }

    public void setConfiguration(CMConfiguration configuration) {
        this.configuration = configuration;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public LazyArtifactResolver getRelationResolver() {
        return relationResolver;
    }

    public SdmUiLabelResolver getUiLabelResolver() {
        return uiLabelResolver;
    }

    public void setUiLabelResolver(SdmUiLabelResolver uiLabelResolver) {
        this.uiLabelResolver = uiLabelResolver;
    }

    /**
     * The checks are independent, so an artifact that is both a provider and a consumer gets both
     * relation names; an artifact matching none gives an empty set.
     */
    protected Set<String> getRelationProperties(ArtifactBase a) {
        Set<String> result = new HashSet<String>();
        if (a instanceof SloArtifact) {
            result.addAll(RELATIONS_SLO);
        }
        if (a instanceof ProviderPropertiesGroup) {
            result.addAll(RELATIONS_PROVIDER);
        }
        if (a instanceof ConsumerPropertiesGroup) {
            result.addAll(RELATIONS_CONSUMER);
        }
        return result;
    }

    /**
     * Returns affected artifacts - either the contract itself
     * or the artifacts referring to the deleted one.
     *
     * @param deleted deleted artifact
     * @return affected artifacts
     */
    protected List<ArtifactBase> findAffectedArtifacts(ArtifactBase deleted) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        // A deleted contract is itself the only affected artifact; all its properties are loaded
        // so callers can read its state and participants.
        if (deleted instanceof ContractArtifact) {
            LOG.debug("Affected: self -" + deleted.get_uuid());
            result.add(deleted);
            repositoryService.fetchArtifactProperties(deleted, ArtifactPartSelector.ALL_PROPERTIES, false);
        } else {

            // Only the relation properties are fetched before resolving, so that
            // resolveSpecificRelations has the links to follow without loading the whole artifact.
            Set<String> props = getRelationProperties(deleted);
            repositoryService.fetchArtifactProperties(deleted, new ArtifactPartSelector(new ArrayList<String>(props)), false);
            List<Relation> impacted = relationResolver.resolveSpecificRelations(deleted, props, ArtifactPartSelector.ALL_PROPERTIES);
            for (Relation r : impacted) {
                // The source of each relation is the artifact that refers to the deleted one, and
                // it is returned with all its properties.
                result.add(r.getSourceArtifact());
                LOG.debug("Affected: " + r.getSourceId());
            }
        }
        return result;
    }

    protected ArtifactBase getArtifact(RepositoryEvent event) {
        // Defaults to loading everything except relations.
        return getArtifact(event, ArtifactPartSelector.NO_RELATIONS);
    }

    protected ArtifactBase getArtifact(RepositoryEvent event, ArtifactPartSelector props) {
        ArtifactBase a = event.getArtifact();
        if (a != null) {
            // The event's artifact is reloaded for any type but CREATE, unless it is a post-event
            // other than DELETE or PURGE; e.g. UPDATE at PRE loads, UPDATE at POST does not,
            // DELETE at POST loads, CREATE never loads.
            if ((event.getType() != EventType.CREATE) && ((event.getPlacement() != EventPlacement.POST) ||
                    (event.getType() == EventType.DELETE) || (event.getType() == EventType.PURGE))) {
                repositoryService.fetchArtifactProperties(a, props, false);
            }
            return a;
        }
        // With no artifact on the event, the uuid is needed to read it from the repository; an
        // event with neither is rejected with IllegalStateException.
        Uuid uuid = event.getUuid();
        if (uuid == null) {
            throw new IllegalStateException();
        }
        return repositoryService.getArtifact(uuid, props);
    }

    protected void createEvents(Collection<ContractEvent> events) {
        // One user event is created per contract event, in the collection's iteration order.
        for (ContractEvent e : events) {
            eventService.createEvent(e);
        }
    }

    /**
     * Sends notification for given contract artifact and indicated role (participant
     * who will receive it).
     *
     * @param user             user set on the notification descriptor
     * @param descriptorIdBase descriptor id
     * @param cra              the contract
     * @param r                the role to which send the notification
     * @param alreadyNotified  users that were notified (and should not receive another mail)
     */
    public void sendNotification(String user, String descriptorIdBase,
                                 HpsoaContractBase cra, ContractNotificationSettings.Role r,
                                 Collection<MailAddress> alreadyNotified) {
        // Resolvers are looked up with a null state here, unlike prepareNotification; if none are
        // found, no descriptor is loaded and nothing is sent.
        List<RecipientResolver> resolvers = notificationSettings.findResolvers(null, cra, r);
        if (resolvers.isEmpty()) {
            return;
        }
        NotificationDescriptor notificationDescriptor = new NotificationDescriptor();
        notificationDescriptor.setUser(user);
        // The descriptor id is the base plus the role id, e.g. base "X" and role id "Y" give
        // "X.Y"; the returned descriptor replaces the local one, so resolvers are set on it
        // afterwards.
        notificationDescriptor = pushNotificationApi.loadDescriptor(notificationDescriptor, descriptorIdBase + "." + r.getRoleId(), cra, true);
        notificationDescriptor.setRecipientResolvers(resolvers);
        LOG.debug("Sending notification " + descriptorIdBase + "for: " + r.getRoleId());
        NotificationCommand command = new NotificationCommand(cra, notificationDescriptor);
        PreparedNotification prepared = pushNotificationApi.prepareNotification(command);
        // Recipients already mailed are removed, then this notification's recipients are added to
        // the same collection, so a caller passing one mutable collection across several roles
        // mails each address once.
        prepared.removeRecipients(alreadyNotified);
        alreadyNotified.addAll(prepared.getUniqueRecipients());

        // Sent immediately, unlike prepareNotification whose result is returned unsent.
        pushNotificationApi.sendNotification(prepared, true);
    }

    /**
     * Returns null when no resolver matches the given state, contract and role;
     * CMOperationContext.addPreparedNotifications skips such null entries. No recipients are
     * removed here, and the properties become the message properties of the descriptor.
     */
    public PreparedNotification prepareNotification(String user, String descriptorIdBase,
                                                    HpsoaContractBase cra, ContractNotificationSettings.Role r, Map properties, String state) {
        List<RecipientResolver> resolvers = notificationSettings.findResolvers(state, cra, r);
        if (resolvers.isEmpty()) {
            return null;
        }
        NotificationDescriptor notificationDescriptor = new NotificationDescriptor();
        notificationDescriptor.setMessageProperties(properties);
        notificationDescriptor.setUser(user);
        notificationDescriptor = pushNotificationApi.loadDescriptor(notificationDescriptor, descriptorIdBase + "." + r.getRoleId(), cra, true);
        notificationDescriptor.setRecipientResolvers(resolvers);
        LOG.debug("Preparing notification " + descriptorIdBase + "for: " + r.getRoleId());
        NotificationCommand command = new NotificationCommand(cra, notificationDescriptor);
        return pushNotificationApi.prepareNotification(command);
    }

    /**
     * Field-injected; used by both notification methods to load descriptors, prepare and send.
     */
    @Autowired
    PushNotificationApi pushNotificationApi;

    /**
     * Supplies the recipient resolvers for a contract, role and optional state.
     */
    @Autowired
    ContractNotificationSettings notificationSettings;

}
