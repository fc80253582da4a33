/*
 * Drives contract-management behaviour in the in-memory host and checks what comes out of it.
 * Repository operations such as firePostCreate, delete and updateArtifact, run as a given user,
 * trigger notifications, audit entries, user events and ACL changes. The tests read these back
 * from the push outbox, the audit log, the user event service and the stored ACLs, including the
 * order in which notifications are sent. Other tests call the resolver settings, recipient
 * resolvers, template property resolvers and audit helper directly. Each test gets fresh
 * CmTestData, whose host is closed after it.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.addresses;
import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.as;
import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.id;
import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.recipients;
import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.audit.EventResult;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.impl.CMAuditSupport;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.handlers.cra.AfterUpdateCraNotifyListener;
import com.hp.ixretia.contract.pushnotifications.ArtifactInfo;
import com.hp.ixretia.contract.pushnotifications.ContractInfo;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings.Role;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.HostNotificationApi;
import com.hp.ixretia.host.HostUserEventService;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.platform.notification.NotificationHelper;
import com.hp.ixretia.pushnotification.api.MessageContext;
import com.hp.ixretia.pushnotification.api.NotificationDescriptor;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.resolver.UserInfo;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.EndpointArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;
import com.hp.ixretia.userevent.UserEvent;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class NotificationsTest {

    private final CmTestData d = new CmTestData();

    @After
    public void close() {
        d.host.close();
    }

    @Test
    public void storedRequestNotifiesActorConsumerProviderCreatesQueuedEventsAndSetsAcl() throws Exception {
        // The event is queued in an operation context and the post-create fires inside runWith, so
        // it happens while that context is active. Exactly one user event is expected to be stored
        // from it.
        as("alice", () -> {
            CMOperationContext ctx = CMOperationContext.create();
            ctx.addEvent(d.host.getBean(ContractEventFactory.class).newEvent(null, d.request));
            return ctx.runWith(() -> {
                d.repo.firePostCreate(d.request.get_uuid());
                return null;
            });
        });
        List<PreparedNotification> sent = d.push().getOutbox();
        // There is one mail each for the actor, the consumer and the provider, in that order.
        assertEquals(3, sent.size());
        String base = "sc-contract-management.newRequestNotification.";
        assertEquals(base + "actor", id(sent.get(0)));
        assertEquals(set("USER:alice"), recipients(sent.get(0)));
        assertEquals(base + "consumer", id(sent.get(1)));
        // the actor alice (consumer owner) is excluded
        assertEquals(set("GROUP_MEMBERS:devs", "GROUP_MEMBERS:system#everyone", "USER:carol"),
                recipients(sent.get(1)));
        assertEquals(base + "provider", id(sent.get(2)));
        // carol, already mailed as a consumer writer, is not mailed again as a provider contact
        assertEquals(set("USER:bob", "USER:erin", "MAIL_RECIPIENT:dan@example.com",
                "MAIL_RECIPIENT:ops@example.com"), recipients(sent.get(2)));
        assertEquals(1, d.host.getBean(HostUserEventService.class).getEvents().size());
        // The request's ACL gains read access for Pay's owner bob and its writer erin.
        assertTrue(d.repo.getAcl(d.request.get_uuid()).containsAll(Arrays.asList(
                CmTestData.acl(PrincipalCategory.USER, "bob", Action.READ), CmTestData.acl(PrincipalCategory.USER, "erin", Action.READ))));
    }

    @Test
    public void storedContractSynchronizesRequestAuditsNotifiesAndSetsAcl() throws Exception {
        as("bob", () -> {
            // There is no operation context here; the contract's post-create alone updates the
            // request, audits and notifies.
            d.repo.firePostCreate(d.contract.get_uuid());
            return null;
        });
        // The stored request now has the contract's accepted state.
        assertEquals(d.cm.getAcceptedState(), ((ContractRequestArtifact) d.stored(d.request)).getContractState());
        List<Event> audit = d.host.getBean(HostNotificationApi.class).getAuditLog();
        assertEquals(1, audit.size());
        assertEquals(CMAuditSupport.CMAuditEvent.REQUEST_ACCEPT.getEventId(), audit.get(0).getId());
        assertEquals("bob", audit.get(0).getActor());
        assertEquals(d.contract.get_uuid().toString(), audit.get(0).getResource());
        List<PreparedNotification> sent = d.push().getOutbox();
        String base = "sc-contract-management.acceptedContractNotification.";
        // For an accepted contract, the provider mail comes before the consumer mail, the reverse
        // of the new-request order.
        assertEquals(Arrays.asList(base + "actor", base + "provider", base + "consumer"),
                Arrays.asList(id(sent.get(0)), id(sent.get(1)), id(sent.get(2))));
        // the actor bob (provider owner) gets only the actor's mail
        assertEquals(set("USER:erin", "USER:carol", "MAIL_RECIPIENT:dan@example.com",
                "MAIL_RECIPIENT:ops@example.com"), recipients(sent.get(1)));
        // carol, a Shop writer, was already mailed as a Pay contact in the provider mail, so she
        // is left out here.
        assertEquals(set("USER:alice", "GROUP_MEMBERS:devs", "GROUP_MEMBERS:system#everyone"),
                recipients(sent.get(2)));
        // carol holds one entry with both read and write rather than two separate entries.
        assertTrue(d.repo.getAcl(d.contract.get_uuid()).containsAll(Arrays.asList(
                CmTestData.acl(PrincipalCategory.USER, "erin", Action.WRITE),
                new PrincipalWithActions(Principal.getUserPrincipal("carol"), null, Arrays.asList(Action.READ, Action.WRITE)))));
    }

    @Test
    public void revokingAndInvalidatingNotifyAuditAndCreateEvents() throws Exception {
        // Revokes the original contract, read back from the repository, before the next contract
        // is added.
        as("bob", () -> d.cm.revokeContract((ContractArtifact) d.stored(d.contract), null));
        contract(d.bob, d.cm.getAcceptedState());
        // Deleting Pay then invalidates only the accepted contract added just above, so one
        // invalid triple follows the revoked triple.
        as("bob", () -> { d.repo.delete(d.provider.get_uuid()); return null; });
        assertEquals(Arrays.asList("revokedContractNotification.actor", "revokedContractNotification.provider",
                "revokedContractNotification.consumer", "invalidContractNotification.actor", "invalidContractNotification.provider",
                "invalidContractNotification.consumer"), sentIds());
        List<Event> audit = d.host.getBean(HostNotificationApi.class).getAuditLog();
        // The revocation is audited with 14005 and the invalidation with 14006, the same id that
        // CONTRACT_INVALIDATE gets in the audit test below.
        assertEquals(Arrays.asList(14005L, 14006L), Arrays.asList(audit.get(0).getId(), audit.get(1).getId()));
        assertEquals(Arrays.asList(ContractEventType.REVOKE_CONTRACT.getCode(), ContractEventType.INVALIDATE_CONTRACT.getCode()),
                eventCodes());
    }

    @Test
    public void deletingPendingRequestSendsCancelNotificationsAndEvent() throws Exception {
        // Deleting a pending request counts as cancelling it, which produces actor, consumer and
        // provider mails and then a CANCEL_REQUEST event.
        as("alice", () -> { d.repo.delete(d.request.get_uuid()); return null; });
        assertEquals(Arrays.asList("deleteRequestNotification.actor", "deleteRequestNotification.consumer",
                "deleteRequestNotification.provider"), sentIds());
        assertEquals(Arrays.asList(ContractEventType.CANCEL_REQUEST.getCode()), eventCodes());
    }

    /**
     * Strips the bean prefix so the expected ids stay short, and keeps outbox order.
     */
    private List<String> sentIds() {
        List<String> ids = new ArrayList<String>();
        for (PreparedNotification n : d.push().getOutbox()) {
            ids.add(id(n).replace("sc-contract-management.", ""));
        }
        return ids;
    }

    /**
     * Collects the codes of all stored user events, in the order the service returns them.
     */
    private List<Integer> eventCodes() {
        List<Integer> codes = new ArrayList<Integer>();
        for (UserEvent e : d.host.getBean(HostUserEventService.class).getEvents()) {
            codes.add(e.getEventTypeCode());
        }
        return codes;
    }

    @Test
    public void requestUpdateSendsThePreparedNotificationsOncePerRecipient() throws Exception {
        AfterUpdateCraNotifyListener listener = d.host.getBean(AfterUpdateCraNotifyListener.class);
        CMOperationContext ctx = CMOperationContext.create();
        // Listing the consumer role twice shows that recipients who were already mailed get no
        // second copy.
        for (Role r : new Role[] {Role.CONSUMER, Role.CONSUMER, Role.PROVIDER}) {
            // Each prepared notification is registered under the request uuid, so the update of
            // that request sends it.
            ctx.addPreparedNotifications(d.request.get_uuid(), Collections.singleton(
                    as("alice", () -> listener.prepareNotification("alice", "test.update", d.request, r, null, null))));
        }
        // The update runs as the host's admin context, inside runWith, so the update listener sees
        // the prepared notifications.
        SecurityContext.doAs((SecurityContext) d.host.getBean("security.adminContext"), () -> ctx.runWith(() -> {
            ArtifactBase r = d.stored(d.request);
            r.setDescription("changed");
            return d.repo.updateArtifact(r);
        }));
        List<PreparedNotification> sent = d.push().getOutbox();
        // the second consumer notification has no one left; carol got the consumer one
        assertEquals(Arrays.asList("test.update.consumer", "test.update.provider"), Arrays.asList(id(sent.get(0)), id(sent.get(1))));
        assertEquals(set("USER:bob", "USER:erin", "MAIL_RECIPIENT:dan@example.com",
                "MAIL_RECIPIENT:ops@example.com"), recipients(sent.get(1)));
    }

    @Test
    public void settingsNameResolversPerStateAndRoleWithImportedAndCancelledStates() {
        // Keys take the form platform.cm.notify.<state>.<role>, and each value lists resolver bean
        // ids separated by commas.
        Properties p = new Properties();
        p.setProperty("platform.cm.notify.imported.actor", "sc-contract-management.recipientResolver.consumer");
        p.setProperty("platform.cm.notify.cancelled.provider", "no.such.resolver, sc-contract-management.recipientResolver.actor");
        // A second host is built with these settings and closed by the try block; the host of the
        // field d is still closed after the test.
        CmTestData t = new CmTestData(p);
        try (Host h = t.host) {
            ContractNotificationSettings s = h.getBean(ContractNotificationSettings.class);
            // a contract without a request is imported
            assertEquals(Collections.singletonList(h.getBean("sc-contract-management.recipientResolver.consumer")),
                    s.findResolvers(null, new ContractArtifact(), Role.ACTOR));
            // a contract read without its relations is loaded before its request is looked at
            assertEquals(Collections.singletonList(h.getBean("sc-contract-management.recipientResolver.actor")),
                    s.findResolvers(null, (ContractArtifact) t.repo.getArtifact(t.contract.get_uuid(), ArtifactPartSelector.NO_RELATIONS), Role.ACTOR));
            // a deleted request is cancelled; unknown resolver ids are skipped
            ContractRequestArtifact deleted = new ContractRequestArtifact();
            deleted.getProperties().put("_deleted", Boolean.TRUE);
            assertEquals(Collections.singletonList(h.getBean("sc-contract-management.recipientResolver.actor")),
                    s.findResolvers(null, deleted, Role.PROVIDER));
            // With "changed" as the first argument, the actor has no resolvers, which gives an
            // empty list rather than null.
            assertTrue(s.findResolvers("changed", deleted, Role.ACTOR).isEmpty());
        }
    }

    @Test
    public void actorAndRequestCreatorRecipientsAndTheActorExcluded() throws Exception {
        NotificationDescriptor descriptor = new NotificationDescriptor();
        ActorRecipientResolver actor = d.host.getBean(ActorRecipientResolver.class);
        // without a user in the descriptor the actor is the current user
        assertEquals(set("USER:zoe"), as("zoe", () -> addresses(actor.resolveRecipients(d.contract, descriptor))));

        // The resolver is built by hand rather than taken from the host, so its flags can be set;
        // autowiring fills its injected fields, and the helper is set explicitly.
        ContractRecipientResolver creator = new ContractRecipientResolver();
        d.host.getContext().getAutowireCapableBeanFactory().autowireBean(creator);
        creator.setNotificationHelper(d.host.getBean(NotificationHelper.class));
        creator.setIncludeRequestCreator(true);
        descriptor.setUser("bob");
        // With the request creator included and bob as the actor, alice, who owns the request, is
        // the only recipient.
        assertEquals(set("USER:alice"), addresses(creator.resolveRecipients(d.contract, descriptor)));
        creator.setExcludeActor(true);
        descriptor.setUser("alice");
        // Once the actor is excluded, naming alice as the actor leaves no one.
        assertTrue(creator.resolveRecipients(d.contract, descriptor).isEmpty());
        // the contract's own creator, not its request's
        creator.setIncludeContractCreator(true);
        // bob owns the contract, while alice is still excluded as the actor.
        assertEquals(set("USER:bob"), addresses(creator.resolveRecipients(d.contract, descriptor)));
    }

    @Test
    public void cmRecipientResolversNotifyTheOtherSideOfAcceptedContracts() {
        // Adds an accepted contract with bob's person as consumer and a revoked contract with
        // dan's person as consumer.
        contract(d.bob, d.cm.getAcceptedState());
        contract(d.dan, d.cm.getRevokedState());
        RecipientResolver<ArtifactBase> consumers = (RecipientResolver<ArtifactBase>) d.host.getBean("sc-contract-management.recipientResolver.consumers");
        // Shop's owner, writers and contact; the person bob by login; not the revoked contract's dan
        Set<MailRecipient<ArtifactBase>> found = consumers.resolveRecipients(d.stored(d.provider));
        assertEquals(set("USER:alice", "GROUP_MEMBERS:devs", "GROUP_MEMBERS:system#everyone",
                "USER:carol", "USER:bob"), addresses(found));
        List<String> contacts = new ArrayList<String>();
        // Only recipients whose resolver info is a UserInfo carry a contact role, and the test
        // expects alice as developer through the contract named "Shop - Pay".
        for (MailRecipient<ArtifactBase> r : found) {
            ContractInfo info = (ContractInfo) r.getResolverInfo();
            if (info instanceof UserInfo) {
                contacts.add(((UserInfo) info).getRole() + " " + r.getAddress() + " of " + info.getContractName());
            }
        }
        assertEquals(Collections.singletonList("developer alice of Shop - Pay"), contacts);
        RecipientResolver<ArtifactBase> providers = (RecipientResolver<ArtifactBase>) d.host.getBean("sc-contract-management.recipientResolver.providers");
        // For Shop, the providers are Pay's owner bob, its writer erin, its contact carol, and dan
        // by mail; the stakeholder mail and frank are not included.
        assertEquals(set("USER:bob", "USER:erin", "USER:carol", "MAIL_RECIPIENT:dan@example.com"),
                addresses(providers.resolveRecipients(d.stored(d.consumer))));
        // An endpoint is not an artifact this resolver accepts.
        assertFalse(providers.accept(new EndpointArtifact()));
    }

    @Test
    public void templatePropertiesListTheContractsOfTheRecipient() throws Exception {
        ArtifactBase pay = d.stored(d.provider);
        CmPropertiesResolver consumed = (CmPropertiesResolver) d.host.getBean("sc-contract-management.propertyResolver.consumers");
        // alice, Shop's owner and contact, consumes Pay through the contract, while erin is only a
        // Pay writer and a null recipient gets nothing.
        assertEquals(Collections.singletonList(d.contract.get_uuid()), uuids(consumed.getCmConsumedContracts(new MessageContext(pay, recipient("alice")))));
        assertTrue(consumed.getCmConsumedContracts(new MessageContext(pay, recipient("erin"))).isEmpty());
        assertTrue(consumed.getCmConsumedContracts(new MessageContext(pay, null)).isEmpty());

        ContractsPropertyResolver contracts = (ContractsPropertyResolver) d.host.getBean("sc-contract-management.propertyResolver.contracts");
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
        // contracts is called with a contract uuid and yields that contract's name, while old is
        // used as a collection whose size is printed.
        Template t = new Template("t", "${contracts(contract).name}/${old(pay)?size}", cfg);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("contract", d.contract.get_uuid());
        model.put("pay", new ArtifactInfo(pay));
        StringWriter out = new StringWriter();
        // The same writer collects both renderings, each followed by a space: alice sees one older
        // contract of Pay and erin sees none.
        for (String user : new String[] {"alice", "erin"}) {
            MessageContext ctx = new MessageContext(pay, recipient(user));
            model.put("contracts", contracts.getCmContracts(ctx));
            // revision 1 of Pay: its accepted contracts whose consumer has the recipient as a contact
            model.put("old", contracts.getCmContractsMap(ctx));
            t.process(model, out);
            out.write(" ");
        }
        assertEquals("Shop - Pay/1 Shop - Pay/0 ", out.toString());
    }

    @Test
    public void auditEntriesHaveIdsFrom14000() {
        // A failure is logged with result ERROR; REQUEST_CREATE gets id 14000 and
        // CONTRACT_INVALIDATE gets 14006.
        CMAuditSupport.getInstance().failure(CMAuditSupport.CMAuditEvent.REQUEST_CREATE, "r1", "refused", "alice");
        CMAuditSupport.getInstance().audit(CMAuditSupport.CMAuditEvent.CONTRACT_INVALIDATE, "c1", EventResult.INFO, null, "bob");
        List<Event> log = d.host.getBean(HostNotificationApi.class).getAuditLog();
        assertEquals(Arrays.asList(14000L, 14006L), Arrays.asList(log.get(0).getId(), log.get(1).getId()));
        assertEquals(Arrays.asList(EventResult.ERROR, EventResult.INFO), Arrays.asList(log.get(0).getResult(), log.get(1).getResult()));
        assertEquals("platform.contract-management", log.get(0).getCategory());
        assertEquals("alice", log.get(0).getActor());
        assertEquals("refused", log.get(0).getDetail());
    }

    /**
     * Adds a contract on Pay, owned by bob, whose consumer, consumer owner and consumer contractor
     * all point at the given person, and names it after that person.
     */
    private void contract(PersonArtifact consumer, Category state) {
        ContractArtifact c = new ContractArtifact();
        d.parties(c, consumer.getName() + " - Pay", state, "bob");
        c.setR_consumer(new DocumentRelationship(consumer));
        c.setR_consumerOwner(new DocumentRelationship(consumer));
        c.setConsumerContractor(new DocumentRelationship(consumer));
        c.setProviderContractor(new DocumentRelationship(d.provider));
        d.repo.load(c);
    }

    /**
     * Builds a user recipient addressed in the TO field, for constructing MessageContexts.
     */
    private static MailRecipient<Object> recipient(String user) {
        return new MailRecipient<Object>(user, MailRecipientType.USER, MailAddressType.TO, "test", null);
    }

    /**
     * Returns the uuids in the collection's iteration order, so a single contract compares equal
     * to a singletonList.
     */
    private static List<Uuid> uuids(Collection<ContractArtifact> contracts) {
        List<Uuid> result = new ArrayList<Uuid>();
        for (ContractArtifact c : contracts) {
            result.add(c.get_uuid());
        }
        return result;
    }
}
