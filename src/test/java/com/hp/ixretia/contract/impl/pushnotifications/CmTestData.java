/*
 * Starts a host with the given settings and fills its in-memory repository with the people,
 * application, service, request and contract that the notification and event tests share. Persons
 * are loaded first because the application and service refer to their uuids, and the request is
 * loaded before the contract that points to it. Static helpers build ACL entries, run code as a
 * user, and turn notifications into sorted "type:address" strings so tests compare sets rather
 * than order. Callers close host when they are done.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.HostPushNotificationApi;
import com.hp.ixretia.host.InMemoryRepository;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Host data for the notification and event tests, loaded without events: the application "Shop"
 * (owner alice; writers: group devs, everyone, carol; contact alice as developer) consumes the business service "Pay" (owner
 * bob; writer erin; contacts carol and a person with only a mail address; a stakeholder mail)
 * through a pending request of alice and an accepted contract of bob.
 */
public class CmTestData {

    public final Host host;
    public final InMemoryRepository repo;
    public final ContractManagementService cm;
    public final PersonArtifact alice;
    public final PersonArtifact bob;
    public final PersonArtifact carol;
    public final PersonArtifact dan;
    /**
     * These are created at field initialization, before the constructor body runs, so parties can
     * point relations at them while the constructor fills them in.
     */
    public final HpsoaApplicationArtifact consumer = new HpsoaApplicationArtifact();
    public final BusinessServiceArtifact provider = new BusinessServiceArtifact();
    public final ContractRequestArtifact request = new ContractRequestArtifact();
    public final ContractArtifact contract = new ContractArtifact();

    public CmTestData() {
        this(new Properties());
    }

    /**
     * The settings go straight to Host.start; NotificationsTest passes notification resolver
     * settings this way.
     */
    public CmTestData(Properties settings) {
        host = Host.start(settings);
        repo = host.getBean(InMemoryRepository.class);
        cm = host.getBean(ContractManagementService.class);
        alice = person("Alice Smith", "alice", null);
        bob = person("Bob Jones", "bob", null);
        carol = person("Carol White", "carol", null);
        // dan has no login but has a mail address, which gives a contact that can only be reached
        // by mail.
        dan = person("Dan Brown", null, "dan@example.com");
        consumer.setName("Shop");
        consumer.getProperties().put("_owner", "alice");
        consumer.addRelationProperty("providedBy", alice.get_uuid());
        // get(0) is the relation just added, Shop's only one.
        consumer.getMultiRelationProperty("providedBy").get(0).setUseType("developer");
        provider.setName("Pay");
        provider.getProperties().put("_owner", "bob");
        provider.getProperties().put("readyForConsumption", Boolean.TRUE);
        provider.getProperties().put("stakeholderEmail", Arrays.asList("ops@example.com"));
        provider.addRelationProperty("providedBy", carol.get_uuid());
        // get(0) is carol's relation because it was added first; dan's relation, added next, gets
        // no use type.
        provider.getMultiRelationProperty("providedBy").get(0).setUseType("support");
        provider.addRelationProperty("providedBy", dan.get_uuid());
        repo.load(consumer, provider);
        repo.loadAcl(consumer.get_uuid(), acl(PrincipalCategory.GROUP, "devs", Action.WRITE),
                acl(PrincipalCategory.GROUP, "system#everyone", Action.WRITE), acl(PrincipalCategory.USER, "carol", Action.WRITE));
        // frank only reads Pay, and the tests expect him in none of the recipient lists built from
        // Pay.
        repo.loadAcl(provider.get_uuid(), acl(PrincipalCategory.USER, "erin", Action.WRITE),
                acl(PrincipalCategory.USER, "frank", Action.READ));

        // The request is pending and owned by alice, and it is loaded before the contract, whose
        // request relation refers to it.
        parties(request, "Shop - Pay", cm.getPendingState(), "alice");
        repo.load(request);
        parties(contract, "Shop - Pay", cm.getAcceptedState(), "bob");
        contract.setR_request(new DocumentRelationship(request));
        contract.setConsumerContractor(new DocumentRelationship(consumer));
        contract.setProviderContractor(new DocumentRelationship(provider));
        repo.load(contract);
    }

    /**
     * Both keys are put even when login or email is null. The person is stored at once so that
     * later relations can reference its uuid.
     */
    private PersonArtifact person(String name, String login, String email) {
        PersonArtifact p = new PersonArtifact();
        p.setName(name);
        p.getProperties().put("loginName", login);
        p.getProperties().put("email", email);
        repo.load(p);
        return p;
    }

    /**
     * Points both the party and owner relations at Shop and Pay and sets the owner login. Callers
     * that need other parties overwrite the relations afterwards, as NotificationsTest does with a
     * person consumer.
     */
    public void parties(HpsoaContractBase c, String name, com.hp.ixretia.repository.sdm.propertytypes.Category state, String owner) {
        c.setName(name);
        c.setContractState(state);
        c.setR_consumer(new DocumentRelationship(consumer));
        c.setR_provider(new DocumentRelationship(provider));
        c.setR_consumerOwner(new DocumentRelationship(consumer));
        c.setR_providerOwner(new DocumentRelationship(provider));
        c.getProperties().put("_owner", owner);
    }

    /**
     * Builds one ACL entry with a single action; the tests compare these by equality with the
     * entries the repository holds.
     */
    public static PrincipalWithActions acl(PrincipalCategory category, String name, Action action) {
        return new PrincipalWithActions(new Principal(category, name), null, action);
    }

    /** Runs the action as the user. */
    public static <T> T as(String user, Callable<T> action) throws Exception {
        return SecurityContext.doAs(new SecurityContext(user), action);
    }

    public HostPushNotificationApi push() {
        return host.getBean(HostPushNotificationApi.class);
    }

    /** The recipients of a sent notification as "type:address". */
    public static Set<String> recipients(PreparedNotification n) {
        return addresses(n.getRecipients());
    }

    /**
     * A TreeSet keeps the strings sorted and free of duplicates, so a user alice yields
     * "USER:alice" and comparison with set ignores order.
     */
    public static Set<String> addresses(Collection<? extends MailAddress> found) {
        Set<String> result = new TreeSet<String>();
        for (MailAddress a : found) {
            result.add(a.getRecipientType() + ":" + a.getAddress());
        }
        return result;
    }

    public static Set<String> set(String... values) {
        return new TreeSet<String>(Arrays.asList(values));
    }

    /**
     * Returns the descriptor id of the command, such as
     * "sc-contract-management.newRequestNotification.actor".
     */
    public static String id(PreparedNotification n) {
        return n.getCommand().getDescriptor().getId();
    }

    /**
     * Reads the stored artifact back with all properties, so tests see the changes listeners made
     * in the repository rather than the objects built here.
     */
    public ArtifactBase stored(ArtifactBase a) {
        return repo.getArtifact(a.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
    }
}
