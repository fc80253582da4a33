/*
 * Checks how ContractEventFactory builds an event from a contract or request when the type is
 * null. It covers the type the factory picks, the actor, the artifact descriptions, the link and
 * artifact uuids, the recipients, and the message with its 255-character cut. Each test runs on
 * fresh CmTestData and closes its host.
 */
package com.hp.ixretia.contract.impl.event;

import static com.hp.ixretia.contract.impl.pushnotifications.CmTestData.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.impl.pushnotifications.CmTestData;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.userevent.PrincipalType;
import com.hp.ixretia.userevent.Recipient;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;

public class ContractEventsTest {

    private final CmTestData d = new CmTestData();
    private final ContractEventFactory factory = d.host.getBean(ContractEventFactory.class);

    @After
    public void close() {
        d.host.close();
    }

    @Test
    public void newEventDescribesTheContractForItsPartiesWithoutTheEveryoneGroups() throws Exception {
        // A null type lets the factory derive it from the artifact, and the accepted contract
        // gives ACCEPT_CONTRACT.
        ContractEvent e = as("bob", () -> factory.newEvent(null, d.contract));
        assertEquals(ContractEventType.ACCEPT_CONTRACT.getCode(), e.getEventTypeCode());
        assertEquals("contract", e.getSourceId());
        assertEquals("Bob Jones", e.getActor().getName());
        assertEquals("Shop", e.getConsuming().getName());
        assertEquals("businessServiceArtifact", e.getContracted().getSdmName());
        // the provider of "Pay" is its providedBy contact with no use type
        assertEquals("Dan Brown", e.getProvider().getName());
        // Shop's only contact, alice, has the use type developer, and no consumer person is
        // expected from it.
        assertNull(e.getConsumer());
        assertEquals(d.contract.get_uuid().toString(), e.getLinkParam1());
        // The artifact uuids name the consumer, provider and request, not the contract itself,
        // whose uuid goes in the first link parameter instead.
        assertEquals(new HashSet<String>(Arrays.asList(d.consumer.get_uuid().toString(), d.provider.get_uuid().toString(),
                d.request.get_uuid().toString())), e.getArtifactUuids());
        // These are the owners and writers of both sides: alice and carol on Shop, bob and erin on
        // Pay, and the group devs. The system#everyone group on Shop is left out, and frank, who
        // only reads Pay, is absent.
        assertEquals(new HashSet<Recipient>(Arrays.asList(user("alice"), user("carol"), user("bob"), user("erin"),
                new Recipient("devs", PrincipalType.GROUP, "topLevelDomain"))), e.getRecipients());
        assertEquals("Bob Jones accepted the contract for Shop to consume Pay", e.getMessage());
    }

    @Test
    public void typeComesFromStateAndImportAndActorFallsBackToLogin() throws Exception {
        assertEquals(ContractEventType.CREATE_REQUEST.getCode(), as("alice", () -> factory.newEvent(null, d.request)).getEventTypeCode());
        // An accepted contract with no request relation is expected to count as imported, and its
        // provider relation points at a uuid that no artifact has.
        ContractArtifact imported = new ContractArtifact();
        imported.setName("Imported");
        imported.setContractState(d.cm.getAcceptedState());
        imported.setR_consumer(new DocumentRelationship(d.consumer));
        imported.setR_provider(new DocumentRelationship(new Uuid("gone")));
        imported.setR_consumerOwner(new DocumentRelationship(d.consumer));
        imported.setR_providerOwner(new DocumentRelationship(d.consumer));
        d.repo.load(imported);
        // zoe has no person artifact, so the message uses the login as the actor name.
        ContractEvent e = as("zoe", () -> factory.newEvent(null, imported));
        assertEquals(ContractEventType.IMPORT_CONTRACT.getCode(), e.getEventTypeCode());
        // a provider that no longer exists is described as purged
        assertEquals("(purged)", e.getContracted().getName());
        assertEquals("zoe imported a contract for Shop to consume (purged)", e.getMessage());
    }

    @Test
    public void messageIsCutTo255ByShorteningBothNamesUnlessTheFixedTextIsTooLong() throws Exception {
        d.consumer.setName(StringUtils.repeat("c", 200));
        d.provider.setName(StringUtils.repeat("p", 200));
        // The artifacts are reloaded so the factory reads the 200-character names, which together
        // push the message far past 255 characters.
        d.repo.load(d.consumer, d.provider);
        String message = as("bob", () -> factory.newEvent(null, d.contract)).getMessage();
        // The factory shortens both names, ending each with "...", and the test allows the final
        // length to be either 254 or 255.
        assertTrue(message.length() <= 255 && message.length() >= 254);
        assertTrue(message.contains("c... to consume pppp") && message.endsWith("p..."));

        // A 250-character actor name leaves too little room for the names even when shortened, so
        // the message stays over 255 with nothing cut.
        d.bob.setName(StringUtils.repeat("b", 250));
        d.repo.load(d.bob);
        message = as("bob", () -> factory.newEvent(null, d.contract)).getMessage();
        assertTrue(message.length() > 255);
        assertFalse(message.contains("..."));
    }

    /**
     * Every recipient expected in these tests carries the domain "topLevelDomain".
     */
    private static Recipient user(String name) {
        return new Recipient(name, PrincipalType.USER, "topLevelDomain");
    }
}
