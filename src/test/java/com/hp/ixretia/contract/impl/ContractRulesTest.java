/*
 * Uses a ContractLifeTest instance as its fixture, starting and stopping it around each test, so
 * both classes share the same host data and helpers. Relations are changed by loading a new
 * revision directly. A later state change through update then runs the module's checks on that
 * relation. Each case asserts the ContractException code it gives. The write-permission test
 * expects a plain RepositoryException instead, and the undelete test reads the restored states
 * back.
 */
package com.hp.ixretia.contract.impl;

import static com.hp.ixretia.contract.impl.ContractLifeTest.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.ixretia.host.HostSecurity;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ComponentArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.EndpointArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the contract life rests on: the update listener's transition matrix and relation
 * checks, the validation of a contract's relations on a state change, write permission, and the
 * state an undelete restores. Same host data as ContractLifeTest.
 */
public class ContractRulesTest {

    /**
     * JUnit runs only this class's annotated methods, so the fixture's own start and stop are
     * called from start() and stop() below.
     */
    final ContractLifeTest f = new ContractLifeTest();

    /**
     * Read from the running service once the fixture has started.
     */
    Category accepted;

    Category revoked;

    @Before
    public void start() {
        f.start();
        accepted = f.cm.getAcceptedState();
        revoked = f.cm.getRevokedState();
    }

    @After
    public void stop() {
        f.stop();
    }

    /** Loads the next revision of the contract with the relation pointing at the target, without events. */
    void retarget(ArtifactBase c, String relation, Uuid target) {
        // Starts from the stored copy, so only the named relation differs; "slo" replaces the
        // whole SLO group with one entry, and any other name sets that relation property.
        HpsoaContractBase next = f.stored(c);
        if (relation.equals("slo")) {
            next.getSloGroup().clear();
            next.getSloGroup().add(new DocumentRelationship(target));
        } else {
            next.setRelationProperty(relation, target);
        }
        f.repo.load(next);
    }

    <T extends ArtifactBase> T deleted(T a) {
        a.getProperties().put("_deleted", Boolean.TRUE);
        return f.load(a, "Gone");
    }

    @Test
    public void stateChangesOutsideTheMatrixAreRefused() throws Exception {
        // Pairs of current and requested state: accepted to rejected, rejected to accepted,
        // revoked to accepted and invalid to accepted.
        Category[][] refused = {{accepted, f.cm.getRejectedState()}, {f.cm.getRejectedState(), accepted},
                {revoked, accepted}, {f.cm.getInvalidState(), accepted}};
        for (Category[] t : refused) {
            ContractArtifact c = f.contract(t[0], null);
            assertCode(5, () -> f.update(c, t[1]));
            // The refused update leaves the stored state as loaded.
            assertEquals(t[0], f.stored(c).getContractState());
        }
    }

    @Test
    public void retargetedRelationsChangedSlosAndOtherChangesOfAcceptedContractAreRefused() throws Exception {
        ContractRequestArtifact r = f.request(accepted);
        ContractArtifact c = f.contract(accepted, r);
        // Another ready business service, so a retarget points at a valid provider and only the
        // change itself is refused.
        Uuid other = f.provider(new BusinessServiceArtifact(), "Other", true).get_uuid();
        Object[][] cases = {{c, "r_provider"}, {c, "r_consumer"}, {c, "r_request"}, {c, "providerContractor"},
                {c, "consumerContractor"}, {r, "provider"}, {r, "consumer"}};
        for (Object[] k : cases) {
            HpsoaContractBase u = f.stored((ArtifactBase) k[0]);
            u.setRelationProperty((String) k[1], other);
            // Each case starts from a fresh stored copy, so exactly one relation differs from the
            // stored contract or request.
            assertCode(10, () -> f.as(f.alice, () -> f.repo.updateArtifact(u)));
        }
        // a contract without a request gets none by an update
        HpsoaContractBase imported = f.stored(f.contract(accepted, null));
        // Adding a request to a contract stored without one is refused with code 10, like moving
        // an existing relation.
        imported.setRelationProperty("r_request", r.get_uuid());
        assertCode(10, () -> f.as(f.alice, () -> f.repo.updateArtifact(imported)));
        HpsoaContractBase u = f.stored(c);
        u.getSloGroup().add(new DocumentRelationship(f.load(new SloArtifact(), "Silver")));
        // Adding a second SLO to an accepted contract gives code 11.
        assertCode(11, () -> f.as(f.alice, () -> f.repo.updateArtifact(u)));

        HpsoaContractBase d = f.stored(c);
        d.setDescription("other terms");
        // Changing only the description of an accepted contract gives code 5.
        assertCode(5, () -> f.as(f.alice, () -> f.repo.updateArtifact(d)));
        assertNull(f.stored(c).getDescription());
        // Revision 1 and the null description show that the refused update stored nothing.
        assertEquals(Integer.valueOf(1), f.stored(c).get_revision());
    }

    @Test
    public void missingAndDeletedRelationsOfChangedContractHaveTheirCodes() throws Exception {
        Uuid missing = new Uuid("missing");
        ContractRequestArtifact goneRequest = f.request(accepted);
        // Marked deleted and reloaded, so a relation to it points at a deleted request rather than
        // a missing one.
        goneRequest.getProperties().put("_deleted", Boolean.TRUE);
        f.repo.load(goneRequest);
        // Codes 6 to 9 are for a missing provider, consumer, request and SLO, and codes 16 to 19
        // for the same relations pointing at deleted artifacts.
        Object[][] cases = {{"r_provider", missing, 6}, {"r_consumer", missing, 7}, {"r_request", missing, 8},
                {"slo", missing, 9}, {"r_provider", deleted(new BusinessServiceArtifact()).get_uuid(), 16},
                {"r_consumer", deleted(new HpsoaApplicationArtifact()).get_uuid(), 17},
                {"r_request", goneRequest.get_uuid(), 18}, {"slo", deleted(new SloArtifact()).get_uuid(), 19}};
        for (Object[] k : cases) {
            ContractArtifact c = f.contract(accepted, null);
            // The relation is changed by load, so it is not refused as a retarget, and the change
            // to revoked then validates the relations.
            retarget(c, (String) k[0], (Uuid) k[1]);
            assertCode((Integer) k[2], () -> f.update(c, revoked));
        }
    }

    @Test
    public void providerConsumerCombinationsAndReadinessAreChecked() throws Exception {
        // A component as provider, an endpoint as consumer and a business service that is not
        // ready each give code 1.
        Object[][] cases = {{"r_provider", f.load(new ComponentArtifact(), "No provider")},
                {"r_consumer", f.provider(new EndpointArtifact(), "No consumer", true)},
                {"r_provider", f.provider(new BusinessServiceArtifact(), "Not ready", false)}};
        for (Object[] k : cases) {
            ContractArtifact c = f.contract(accepted, null);
            retarget(c, (String) k[0], ((ArtifactBase) k[1]).get_uuid());
            assertCode(1, () -> f.update(c, revoked));
        }
        // The host reads f.settings only when it starts, so the setting must go in between a stop
        // and a new start.
        f.stop();
        // Limiting the application's providers to endpoints disallows the fixture's
        // service-to-application pair, which gives code 3.
        f.settings.setProperty("platform.cm.providers.of.hpsoaApplicationArtifact", "endpointArtifact");
        f.start();
        ContractArtifact c = f.contract(accepted, null);
        assertCode(3, () -> f.update(c, revoked));
    }

    @Test
    public void stateChangeNeedsWriteOnConsumerOrForContractsOnProvider() throws Exception {
        // bob has no rights on the fixture until the ACL entries below are loaded.
        SecurityContext bob = f.host.getBean(HostSecurity.class).addUser("bob");
        PrincipalWithActions bobWrite = new PrincipalWithActions(Principal.getUserPrincipal("bob"), null, Action.WRITE);
        ContractArtifact c = f.contract(accepted, null);
        ContractRequestArtifact r = f.request(accepted);
        f.repo.loadAcl(c.get_uuid(), bobWrite);
        f.repo.loadAcl(r.get_uuid(), bobWrite);
        // Write access on the contract itself is not enough to change its state.
        assertNoWrite(() -> f.as(bob, () -> f.repo.updateArtifact(withState(c, revoked))));
        f.repo.loadAcl(f.svc.get_uuid(), bobWrite);
        // Write access on the provider lets bob change the contract's state.
        f.as(bob, () -> f.repo.updateArtifact(withState(c, revoked)));
        assertEquals(revoked, f.stored(c).getContractState());
        // a request needs the consumer
        assertNoWrite(() -> f.as(bob, () -> f.repo.updateArtifact(withState(r, revoked))));
    }

    HpsoaContractBase withState(ArtifactBase a, Category state) {
        // The state is changed on a fresh stored copy, which is not stored here.
        HpsoaContractBase u = f.stored(a);
        u.setContractState(state);
        return u;
    }

    static void assertNoWrite(Callable<?> action) throws Exception {
        try {
            action.call();
            fail("no write check");
        } catch (RepositoryException e) {
            // Compares the exact class, so a subclass of RepositoryException does not pass.
            assertEquals(RepositoryException.class, e.getClass());
        }
    }

    @Test
    public void undeleteRestoresTheLastStateBeforeInvalid() throws Exception {
        ContractArtifact rejected = f.contract(f.cm.getRejectedState(), null);
        // Stored as rejected, then a revision marked invalid is loaded, so rejected is the last
        // state before invalid.
        HpsoaContractBase next = f.stored(rejected);
        next.setContractState(f.cm.getInvalidState());
        f.repo.load(next);
        // Created invalid, with no earlier state to return to.
        ContractArtifact onlyInvalid = f.contract(f.cm.getInvalidState(), null);
        f.as(f.alice, () -> { f.repo.delete(f.svc.get_uuid()); return null; });
        f.as(f.alice, () -> { f.repo.undelete(f.svc.get_uuid()); return null; });
        // Undeleting the provider restores rejected for the first contract and accepted for the
        // one that never had another state.
        assertEquals(f.cm.getRejectedState(), f.stored(rejected).getContractState());
        assertEquals(accepted, f.stored(onlyInvalid).getContractState());

        // a contract whose provider is deleted is skipped; the others are reactivated
        BusinessServiceArtifact other = f.provider(new BusinessServiceArtifact(), "Other", true);
        // A contract with the same consumer and SLO but another provider, which stays present
        // throughout.
        ContractArtifact onOther = new ContractArtifact();
        onOther.setConsumerContractor(new DocumentRelationship(f.app));
        onOther.setProviderContractor(new DocumentRelationship(other));
        f.contract(onOther, accepted, f.app, other);
        f.as(f.alice, () -> { f.repo.delete(f.slo.get_uuid()); return null; });
        f.as(f.alice, () -> { f.repo.delete(f.svc.get_uuid()); return null; });
        f.as(f.alice, () -> { f.repo.undelete(f.slo.get_uuid()); return null; });
        // The SLO itself is restored although a contract using it stays invalid.
        assertFalse(f.repo.getArtifact(f.slo.get_uuid(), ArtifactPartSelector.NO_PROPERTIES).is_deleted());
        assertEquals(accepted, f.stored(onOther).getContractState());
        assertEquals(f.cm.getInvalidState(), f.stored(onlyInvalid).getContractState());
    }
}
