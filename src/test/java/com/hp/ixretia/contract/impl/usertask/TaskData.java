/*
 * Builds the test fixture: starts a host, creates the artifacts and requests in field
 * initializers, and in the constructor wires the remaining relations and loads the artifacts and
 * their ACLs into the in-memory repository. Each initializer relies on the fields above it (repo
 * and cm on host; the contracts on shop, pay, hidden and the states from cm), and the constructor
 * runs after all of them. The caller owns the started host and must close it. as and stored run a
 * callable under a user's or the admin's security context.
 */
package com.hp.ixretia.contract.impl.usertask;

import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.InMemoryRepository;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.concurrent.Callable;

/**
 * Host data for the bulk, task and event data source tests, loaded without events: "Shop" (owner
 * alice) consumes "Pay" (owner bob; erin writes and reads it, frank reads it) through an accepted contract of
 * bob made from an accepted request, and asks for it again in a pending request with the SLO "Gold";
 * "Hidden" (owner zed, unreadable to others) has a pending request for "Pay". erin and frank read
 * the contracts, the requests, "Shop" and "Gold".
 */
public class TaskData {

    public final Host host = Host.start();
    public final InMemoryRepository repo = host.getBean(InMemoryRepository.class);
    public final ContractManagementService cm = host.getBean(ContractManagementService.class);
    public final HpsoaApplicationArtifact shop = artifact(new HpsoaApplicationArtifact(), "Shop", "alice");
    public final BusinessServiceArtifact pay = artifact(new BusinessServiceArtifact(), "Pay", "bob");
    public final HpsoaApplicationArtifact hidden = artifact(new HpsoaApplicationArtifact(), "Hidden", "zed");
    public final SloArtifact gold = artifact(new SloArtifact(), "Gold", "bob");
    /**
     * contract() reads the field pay, so these four initializers must stay below pay; placed above
     * it, they would see pay as null.
     */
    public final ContractRequestArtifact accepted = contract(new ContractRequestArtifact(), shop, cm.getAcceptedState(), "alice");
    public final ContractArtifact contract = contract(new ContractArtifact(), shop, cm.getAcceptedState(), "bob");
    public final ContractRequestArtifact pending = contract(new ContractRequestArtifact(), shop, cm.getPendingState(), "alice");
    public final ContractRequestArtifact hiddenPending = contract(new ContractRequestArtifact(), hidden, cm.getPendingState(), "zed");

    public TaskData() {
        pay.getProperties().put("readyForConsumption", Boolean.TRUE);
        // Links the accepted contract to the accepted request it was made from.
        contract.setR_request(new DocumentRelationship(accepted));
        pending.getSloGroup().add(new DocumentRelationship(gold));
        repo.load(shop, pay, hidden, gold, accepted, contract, pending, hiddenPending);
        // Only erin gets WRITE on Pay; the tests use this difference to show that tasks need write
        // access.
        repo.loadAcl(pay.get_uuid(), acl("erin", Action.WRITE), acl("erin", Action.READ), acl("frank", Action.READ));
        // hidden is left out of this loop and pay got its own entries above, so erin and frank get
        // READ on everything else.
        for (ArtifactBase a : new ArtifactBase[] {shop, gold, accepted, contract, pending, hiddenPending}) {
            repo.loadAcl(a.get_uuid(), acl("erin", Action.READ), acl("frank", Action.READ));
        }
    }

    /**
     * Sets the name and the _owner property and returns the same object, so it can be used
     * directly in a field initializer.
     */
    private static <A extends ArtifactBase> A artifact(A a, String name, String owner) {
        a.setName(name);
        a.getProperties().put("_owner", owner);
        return a;
    }

    /**
     * Names each contract or request "<consumer> - Pay", for example "Shop - Pay". The consumer
     * and consumerOwner relations point at the consumer, and provider and providerOwner point at
     * pay. It is not static because it reads the field pay.
     */
    private <C extends HpsoaContractBase> C contract(C c, ArtifactBase consumer, Category state, String owner) {
        artifact(c, consumer.getName() + " - Pay", owner);
        c.setContractState(state);
        c.setR_consumer(new DocumentRelationship(consumer));
        c.setR_provider(new DocumentRelationship(pay));
        c.setR_consumerOwner(new DocumentRelationship(consumer));
        c.setR_providerOwner(new DocumentRelationship(pay));
        return c;
    }

    private static PrincipalWithActions acl(String user, Action action) {
        return new PrincipalWithActions(Principal.getUserPrincipal(user), null, action);
    }

    /**
     * Runs the action under a new security context for the user and returns its result; any
     * exception it throws propagates to the caller.
     */
    public static <T> T as(String user, Callable<T> action) throws Exception {
        return SecurityContext.doAs(new SecurityContext(user), action);
    }

    /**
     * Reads the stored artifact by uuid under the host's admin context, so it works whoever can
     * read it. The tests change the returned artifact and load it again.
     */
    public ArtifactBase stored(ArtifactBase a) throws Exception {
        return SecurityContext.doAs((SecurityContext) host.getBean("security.adminContext"), () -> repo.getArtifact(a.get_uuid()));
    }
}
