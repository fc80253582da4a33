/* Host stand-in: the example run; does the host's part only: starts the host with the module, loads a
   little host data, calls the module as the host would and prints what comes back. */
package com.hp.ixretia.example;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.HostNotificationApi;
import com.hp.ixretia.host.HostPushNotificationApi;
import com.hp.ixretia.host.HostUserEventService;
import com.hp.ixretia.host.InMemoryRepository;
import com.hp.ixretia.license.LicenseException;
import com.hp.ixretia.pushnotification.api.PreparedNotification;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.userevent.UserEvent;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContractManagementExample {

    public static void main(String[] args) throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING);
        try (Host host = Host.start()) {
            InMemoryRepository repo = host.getBean(InMemoryRepository.class);
            final ContractManagementService cm = host.getBean(ContractManagementService.class);

            // Host data: bob (a person) provides Payments, alice's Shop consumes it under an accepted contract
            // (and its accepted request).
            PersonArtifact bob = new PersonArtifact();
            bob.setName("Bob Jones");
            bob.getProperties().put("loginName", "bob");
            bob.getProperties().put("email", "bob@example.com");
            repo.load(bob);
            final BusinessServiceArtifact provider = new BusinessServiceArtifact();
            provider.setName("Payments");
            provider.getProperties().put("_owner", "bob");
            provider.getProperties().put("readyForConsumption", Boolean.TRUE);
            provider.addRelationProperty("providedBy", bob.get_uuid());
            provider.getProperties().put("stakeholderEmail", Arrays.asList("ops@example.com"));
            final HpsoaApplicationArtifact consumer = new HpsoaApplicationArtifact();
            consumer.setName("Shop");
            consumer.getProperties().put("_owner", "alice");
            repo.load(provider, consumer);
            ContractRequestArtifact accepted = new ContractRequestArtifact();
            parties(accepted, consumer, provider, cm);
            accepted.getProperties().put("_owner", "alice");
            repo.load(accepted);
            final ContractArtifact contract = new ContractArtifact();
            parties(contract, consumer, provider, cm);
            contract.getProperties().put("_owner", "bob");
            contract.setR_request(new DocumentRelationship(accepted));
            contract.setConsumerContractor(new DocumentRelationship(consumer));
            contract.setProviderContractor(new DocumentRelationship(provider));
            repo.load(contract);

            // alice asks for a new request; saving it meets the licence check.
            SecurityContext.doAs(new SecurityContext("alice"), () -> {
                ContractRequestArtifact request = cm.createRequest(consumer, provider, "Please <script>x</script><b>allow</b>", null);
                System.out.println("New request: " + request.getName() + ", " + request.getContractState().getVal()
                        + ", description " + request.getDescription());
                try {
                    cm.saveRequest(request);
                    System.out.println("Request saved");
                } catch (LicenseException e) {
                    System.out.println("Request not saved: " + e);
                }
                return null;
            });

            // bob revokes the contract.
            ContractArtifact revoked = SecurityContext.doAs(new SecurityContext("bob"),
                    () -> cm.revokeContract((ContractArtifact) repo.getArtifact(contract.get_uuid()), "Payments <i>retired</i>"));
            System.out.println("Contract revoked: " + revoked.getName() + ", " + revoked.getContractState().getVal()
                    + ", revision " + revoked.get_revision() + ", description " + revoked.getDescription());
            ContractRequestArtifact request = (ContractRequestArtifact) repo.getArtifact(accepted.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
            System.out.println("Its request: " + request.getContractState().getVal());

            System.out.println("Outbox:");
            for (PreparedNotification n : host.getBean(HostPushNotificationApi.class).getOutbox()) {
                StringBuilder to = new StringBuilder();
                for (MailRecipient<?> r : n.getRecipients()) {
                    to.append(' ').append(r.getAddress()).append(" (").append(r.getResolverId()).append(')');
                }
                System.out.println("  " + n.getCommand().getDescriptor().getId() + " to" + to);
            }
            System.out.println("Audit log:");
            for (Event e : host.getBean(HostNotificationApi.class).getAuditLog()) {
                System.out.println("  " + e.getId() + " " + e.getResult() + " " + e.getResource() + " by " + e.getActor()
                        + ": " + e.getDetail());
            }
            System.out.println("User events:");
            for (UserEvent e : host.getBean(HostUserEventService.class).getEvents()) {
                System.out.println("  " + e.getEventTypeName() + " by " + e.getActor().getName() + ": " + e.getMessage());
            }
        }
    }

    private static void parties(HpsoaContractBase c, HpsoaApplicationArtifact consumer, BusinessServiceArtifact provider,
                                ContractManagementService cm) {
        c.setName("Shop - Payments");
        c.setContractState(cm.getAcceptedState());
        c.setR_consumer(new DocumentRelationship(consumer));
        c.setR_provider(new DocumentRelationship(provider));
        c.setR_consumerOwner(new DocumentRelationship(consumer));
        c.setR_providerOwner(new DocumentRelationship(provider));
    }
}
