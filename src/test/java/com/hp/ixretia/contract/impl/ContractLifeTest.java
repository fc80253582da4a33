/*
 * Each test starts a fresh Host from settings, registers alice and loads an application, a
 * business service that is ready for consumption, and an SLO. Helpers then store requests and
 * contracts between these straight into the in-memory repository. Tests call
 * ContractManagementService or repository operations under alice's context. They read the stored
 * copies back to check states, names, descriptions, timestamps and ACLs, and the error codes of
 * refused changes. ContractRulesTest uses an instance of this class as its fixture.
 */
package com.hp.ixretia.contract.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.HostSecurity;
import com.hp.ixretia.host.InMemoryRepository;
import com.hp.ixretia.license.LicenseException;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ComponentArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The contract life through the module's context in the host stand-in, on
 * host data owned by alice, run as alice.
 */
public class ContractLifeTest {

    /**
     * Read only by start(), so a change to it takes effect after a stop and a new start, as
     * ContractRulesTest does.
     */
    final Properties settings = new Properties();
    Host host;
    /**
     * load stores fixtures directly, while updateArtifact, delete, undelete, purge and the ACL
     * calls are the operations whose refusals and side effects the tests check.
     */
    InMemoryRepository repo;
    ContractManagementService cm;
    SecurityContext alice;
    HpsoaApplicationArtifact app;
    BusinessServiceArtifact svc;
    SloArtifact slo;

    @Before
    public void start() {
        host = Host.start(settings);
        repo = host.getBean(InMemoryRepository.class);
        cm = host.getBean(ContractManagementService.class);
        // Every fixture below has _owner alice, and the calls under test run in this context.
        alice = host.getBean(HostSecurity.class).addUser("alice");
        app = load(new HpsoaApplicationArtifact(), "App");
        svc = provider(new BusinessServiceArtifact(), "Svc", true);
        slo = load(new SloArtifact(), "Gold");
    }

    @After
    public void stop() {
        host.close();
    }

    <T extends ArtifactBase> T load(T a, String name) {
        // Returns the same instance, so callers can read the uuid that storing gave it.
        a.setName(name);
        a.getProperties().put("_owner", "alice");
        repo.load(a);
        return a;
    }

    <T extends ArtifactBase> T provider(T a, String name, boolean ready) {
        // A false flag makes the contract checks refuse the provider, as ContractRulesTest shows
        // with code 1.
        a.getProperties().put("readyForConsumption", ready);
        return load(a, name);
    }

    <T extends HpsoaContractBase> T contract(T c, Category state, ArtifactBase consumer, ArtifactBase provider) {
        // Both owner relations point at the consumer and provider themselves, which matches what
        // findContractOwner gives for a direct application and service; every contract gets the
        // fixture SLO and the name C.
        c.setContractState(state);
        c.setR_consumer(new DocumentRelationship(consumer));
        c.setR_provider(new DocumentRelationship(provider));
        c.setR_consumerOwner(new DocumentRelationship(consumer));
        c.setR_providerOwner(new DocumentRelationship(provider));
        c.getSloGroup().add(new DocumentRelationship(slo));
        return load(c, "C");
    }

    ContractArtifact contract(Category state, ContractRequestArtifact request) {
        ContractArtifact c = new ContractArtifact();
        c.setConsumerContractor(new DocumentRelationship(app));
        c.setProviderContractor(new DocumentRelationship(svc));
        // Without a request the contract counts as imported; ContractRulesTest shows that an
        // update cannot add one later.
        if (request != null) {
            c.setR_request(new DocumentRelationship(request));
        }
        return contract(c, state, app, svc);
    }

    ContractRequestArtifact request(Category state) {
        ContractRequestArtifact r = new ContractRequestArtifact();
        r.setConsumer(new DocumentRelationship(app));
        r.setProvider(new DocumentRelationship(svc));
        return contract(r, state, app, svc);
    }

    HpsoaContractBase stored(ArtifactBase a) {
        // Reads a fresh copy with all properties, so assertions see what the module's listeners
        // stored rather than the local object.
        return (HpsoaContractBase) repo.getArtifact(a.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
    }

    /** Stores the contract (as loaded) with the new state, as alice. */
    ArtifactBase update(ArtifactBase c, Category state) throws Exception {
        // Starting from the stored copy means only the state differs from what is stored; a
        // refused change surfaces here as the ContractException that assertCode checks.
        HpsoaContractBase u = stored(c);
        u.setContractState(state);
        return as(alice, () -> repo.updateArtifact(u));
    }

    <T> T as(SecurityContext ctx, Callable<T> action) throws Exception {
        // assertCode and assertRefused catch exceptions thrown by the action, so the tests rely on
        // them coming out of doAs.
        return SecurityContext.doAs(ctx, action);
    }

    /**
     * Passes only when the action throws a ContractException with this code; any other exception
     * propagates and fails the test.
     */
    static void assertCode(int code, Callable<?> action) throws Exception {
        try {
            action.call();
            // fail throws an AssertionError, which is not a ContractException, so it escapes the
            // catch below.
            fail("no ContractException " + code);
        } catch (ContractException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Catches every Exception but no Error, so the AssertionError from fail is not swallowed and
     * the test still fails.
     */
    static void assertRefused(Class<? extends Exception> type, Callable<?> action) throws Exception {
        try {
            action.call();
            fail("not refused");
        } catch (Exception e) {
            // The exception text is the message, so a wrong type shows what was actually thrown.
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void requestIsBuiltWithNameAndOwnersFoundByTraversalAndStoringItIsRefused() throws Exception {
        // Builds a partOf chain Part to Mid to the service, so the owner can only be found two
        // levels up.
        ComponentArtifact mid = new ComponentArtifact();
        mid.setRelationProperty("partOf", svc.get_uuid());
        ComponentArtifact part = new ComponentArtifact();
        part.setRelationProperty("partOf", load(mid, "Mid").get_uuid());
        load(part, "Part");
        // components are no providers: the aggregation traversal walks the stored partOf up to the service
        assertEquals(svc.get_uuid(), cm.findContractOwner(repo.getArtifact(part.get_uuid(), ArtifactPartSelector.NO_RELATIONS), true, null).get_uuid());

        // The description contains a script element, which the request must not keep.
        ContractRequestArtifact r = as(alice, () -> cm.createRequest(app, svc, "<b>Need</b><script>x()</script>", slo));
        assertEquals(cm.getPendingState(), r.getContractState());
        // The bold markup survives while the script element and its content are dropped, and the
        // name follows "Request of <consumer> for <provider>".
        assertEquals("Request of App for Svc", r.getName());
        assertEquals("<b>Need</b>", r.getDescription());
        // The application and the service are their own owners, since both can take part in a
        // contract directly.
        assertEquals(app.get_uuid(), r.getR_consumerOwner().getTargetId());
        assertEquals(svc.get_uuid(), r.getR_providerOwner().getTargetId());
        assertEquals(svc.get_uuid(), r.getProvider().getTargetId());
        assertEquals(slo.get_uuid(), r.getSloGroup().get(0).getTargetId());
        // Counting uuids before the refused save proves that the LicenseException left nothing
        // stored.
        int stored = repo.getUuids().size();
        assertRefused(LicenseException.class, () -> as(alice, () -> cm.saveRequest(r)));
        assertEquals(stored, repo.getUuids().size());
    }

    @Test
    public void providerContactIsTheFirstProvidedByOfProviderUse() throws Exception {
        PersonArtifact tester = load(new PersonArtifact(), "Tester");
        PersonArtifact owner = load(new PersonArtifact(), "Owner");
        BusinessServiceArtifact s = new BusinessServiceArtifact();
        // Two providedBy relations; the first one is marked with the use type tester.
        s.addRelationProperty("providedBy", tester.get_uuid());
        s.addRelationProperty("providedBy", owner.get_uuid());
        s.getMultiRelationProperty("providedBy").get(0).setUseType("tester");
        load(s, "S");
        // The tester relation is passed over and the next person, Owner, is returned.
        assertEquals(owner.get_uuid(), cm.findProviderOf(repo.getArtifact(s.get_uuid(), ArtifactPartSelector.NO_RELATIONS)).get_uuid());
        // the slo has no providedBy property
        assertNull(cm.findProviderRelation(slo));
        // Contract names follow "Contract of <consumer> for <provider>" and come back as an object
        // read with getString.
        assertEquals("Contract of App for Svc", cm.createContractName(contract(cm.getAcceptedState(), null)).getString());
    }

    @Test
    public void contractIsBuiltFromRequestOrImportedAndStoringItIsRefused() throws Exception {
        ContractRequestArtifact r = request(cm.getPendingState());
        ContractRequestArtifact loaded = (ContractRequestArtifact) stored(r);
        // Built from the stored request, with a description of only a line-break tag.
        ContractArtifact c = as(alice, () -> cm.createContract(loaded, cm.getAcceptedState(), "<BR/>"));
        assertEquals(cm.getAcceptedState(), c.getContractState());
        assertEquals("Contract of App for Svc", c.getName());
        // A description that is only a line-break tag ends up null.
        assertNull(c.getDescription());
        assertEquals(r.get_uuid(), c.getR_request().getTargetId());
        assertEquals(app.get_uuid(), c.getConsumerContractor().getTargetId());
        assertEquals(svc.get_uuid(), c.getR_provider().getTargetId());
        assertEquals(slo.get_uuid(), c.getSloGroup().get(0).getTargetId());
        // Revoked is not a state a contract can be created in from a request; this call runs
        // without alice's context.
        assertRefused(IllegalArgumentException.class, () -> cm.createContract(loaded, cm.getRevokedState(), null));
        // Rejecting a request through processRequest is refused by the license, like saving.
        assertRefused(LicenseException.class, () -> as(alice, () -> cm.processRequest(loaded, cm.getRejectedState(), "no")));

        // The import form takes the consumer, the provider and the SLO directly, with no request.
        ContractArtifact imported = as(alice, () -> cm.createContract(app, svc, slo, null, "<i>old</i>"));
        assertEquals(cm.getAcceptedState(), imported.getContractState());
        // Unlike the script case above, italic markup is kept as given.
        assertEquals("<i>old</i>", imported.getDescription());
        assertEquals(svc.get_uuid(), imported.getProviderContractor().getTargetId());
        assertEquals(svc.get_uuid(), imported.getR_providerOwner().getTargetId());
        assertRefused(LicenseException.class, () -> as(alice, () -> cm.saveContract(imported)));
        // Neither the fixture nor the refused save stored any contract.
        assertTrue(repo.findArtifacts(new FindCommand("contractArtifact", null, ArtifactPartSelector.NO_PROPERTIES)).isEmpty());
    }

    @Test
    public void revokeStoresRevokedContractAndSynchronizesRequest() throws Exception {
        ContractRequestArtifact r = request(cm.getAcceptedState());
        ContractArtifact c = contract(cm.getAcceptedState(), r);
        // Lets the clock pass the fixture's load time, so the timestamps compared below can only
        // come from the revoke.
        Thread.sleep(2);
        ContractArtifact revoked = as(alice, () -> cm.revokeContract((ContractArtifact) stored(c), "<p>gone</p>"));
        // Revision 1 was the fixture load, and the revoke stores one more revision.
        assertEquals(Integer.valueOf(2), revoked.get_revision());
        // the change time is that of the revoke, and the request copies it
        assertEquals(revoked.get_revisionTimestamp(), stored(c).getR_changed());
        assertEquals(revoked.get_revisionTimestamp(), stored(r).getR_changed());
        assertEquals(cm.getRevokedState(), stored(c).getContractState());
        assertEquals("<p>gone</p>", stored(c).getDescription());
        // Revoking the contract also moves its request to revoked.
        assertEquals(cm.getRevokedState(), stored(r).getContractState());
        // Revoking an already revoked contract gives code 5, the code of a refused state change.
        assertCode(5, () -> as(alice, () -> cm.revokeContract((ContractArtifact) stored(c), null)));
    }

    @Test
    public void deleteGuardKeepsAcceptedContractsAndRequests() throws Exception {
        ContractArtifact accepted = contract(cm.getAcceptedState(), null);
        ContractRequestArtifact acceptedRequest = request(cm.getAcceptedState());
        ContractArtifact revoked = contract(cm.getRevokedState(), null);
        // Deleting an accepted contract and purging an accepted request are both refused with code
        // 5.
        assertCode(5, () -> as(alice, () -> { repo.delete(accepted.get_uuid()); return null; }));
        assertCode(5, () -> as(alice, () -> { repo.purge(acceptedRequest.get_uuid()); return null; }));
        as(alice, () -> { repo.delete(revoked.get_uuid()); return null; });
        // The revoked contract is only marked deleted, while the accepted ones are untouched.
        assertTrue(stored(revoked).is_deleted() && !stored(accepted).is_deleted() && stored(acceptedRequest) != null);
    }

    @Test
    public void removingProviderOrSloInvalidatesAndUndeleteReactivates() throws Exception {
        ContractArtifact c = contract(cm.getAcceptedState(), null);
        ContractRequestArtifact pending = request(cm.getPendingState());
        ContractRequestArtifact rejected = request(cm.getRejectedState());
        // Deleting the provider moves the accepted contract to invalid and the pending request to
        // the invalid request state, and leaves the rejected request as it was.
        as(alice, () -> { repo.delete(svc.get_uuid()); return null; });
        assertEquals(cm.getInvalidState(), stored(c).getContractState());
        assertEquals(cm.getInvalidRequestState(), stored(pending).getContractState());
        assertEquals(cm.getRejectedState(), stored(rejected).getContractState());

        // Undeleting the provider reactivates the contract, but the request stays invalid.
        as(alice, () -> { repo.undelete(svc.get_uuid()); return null; });
        assertEquals(cm.getAcceptedState(), stored(c).getContractState());
        assertEquals(cm.getInvalidRequestState(), stored(pending).getContractState());

        // Purging the SLO invalidates the contract again.
        as(alice, () -> { repo.purge(slo.get_uuid()); return null; });
        assertEquals(cm.getInvalidState(), stored(c).getContractState());
        // an undeleted contract is validated: its SLO is gone
        as(alice, () -> { repo.delete(c.get_uuid()); return null; });
        // Code 9 is also what ContractRulesTest gets for a contract pointing at a missing SLO.
        assertCode(9, () -> as(alice, () -> { repo.undelete(c.get_uuid()); return null; }));
    }

    @Test
    public void aclAndOwnerChangesOfProviderReachItsContractsAndRequests() throws Exception {
        ContractArtifact c = contract(cm.getAcceptedState(), null);
        ContractRequestArtifact r = request(cm.getPendingState());
        PrincipalWithActions bobWrite = new PrincipalWithActions(Principal.getUserPrincipal("bob"), null,
                Arrays.asList(Action.WRITE, Action.READ));
        PrincipalWithActions bobRead = new PrincipalWithActions(Principal.getUserPrincipal("bob"), null, Action.READ);
        as(alice, () -> { repo.addAcl(svc.get_uuid(), Arrays.asList(bobWrite)); return null; });
        // The contract receives bob's entry plus a read entry, while the request receives only the
        // read entry.
        assertEquals(Arrays.asList(bobWrite, bobRead), repo.getAcl(c.get_uuid()));
        assertEquals(Arrays.asList(bobRead), repo.getAcl(r.get_uuid()));

        // With only read left on the provider, the contract keeps a read entry and the request
        // loses its entries.
        as(alice, () -> { repo.updateAcl(svc.get_uuid(), Arrays.asList(bobRead)); return null; });
        assertEquals(Arrays.asList(bobRead), repo.getAcl(c.get_uuid()));
        assertTrue(repo.getAcl(r.get_uuid()).isEmpty());

        // After the owner change, carol gets write and read on the contract in the default domain
        // and only read on the request, and bob's read entry on the contract stays.
        as(alice, () -> { repo.changeOwner(svc.get_uuid(), "carol"); return null; });
        Principal carol = Principal.getUserPrincipal("carol");
        String domain = InMemoryRepository.DEFAULT_DOMAIN;
        assertEquals(Arrays.asList(bobRead, new PrincipalWithActions(carol, domain, Action.WRITE),
                new PrincipalWithActions(carol, domain, Action.READ)), repo.getAcl(c.get_uuid()));
        assertEquals(Arrays.asList(new PrincipalWithActions(carol, domain, Action.READ)), repo.getAcl(r.get_uuid()));
    }
}
