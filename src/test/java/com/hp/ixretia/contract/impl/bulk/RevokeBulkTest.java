/*
 * Runs the revoke bulk operation and the write-access acceptors against the fixture that TaskData
 * builds in its own host. revoke() sets the shared settings' message and executes the operation as
 * bob over the selected uuids. The tests then read the result's list of successful uuids, its
 * failed and skipped maps from uuid to cause, and the stored contract.
 */
package com.hp.ixretia.contract.impl.bulk;

import static com.hp.ixretia.contract.impl.usertask.TaskData.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.contract.bulk.RevokeContractSettings;
import com.hp.ixretia.contract.impl.usertask.TaskData;
import com.hp.ixretia.platform.bulk.BulkOperationResultInfo;
import com.hp.ixretia.platform.bulk.traversal.ArtifactAcceptor;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class RevokeBulkTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own TaskData and host,
     * which close() shuts down.
     */
    private final TaskData d = new TaskData();

    /**
     * Looked up by bean name in that host when the test instance is built.
     */
    private final RevokeContractSettings settings = (RevokeContractSettings) d.host.getBean("sc-contract-management.RevokeContractSettings");

    @After
    public void close() {
        d.host.close();
    }

    private BulkOperationResultInfo revoke(Uuid... uuids) throws Exception {
        // The message becomes the revoked contract's description, as
        // revokesSelectedAcceptedContract checks.
        settings.setRevocationMessage("No longer paid");
        return as("bob", () -> settings.getBulkOperation().execute(Arrays.asList(uuids), settings));
    }

    @Test
    public void revokesSelectedAcceptedContract() throws Exception {
        BulkOperationResultInfo info = revoke(d.contract.get_uuid());
        assertEquals(Arrays.asList(d.contract.get_uuid()), info.getSuccessful());
        // An accepted contract goes to the successful list only, with nothing failed or skipped.
        assertTrue(info.getFailed().isEmpty() && info.getSkipped().isEmpty());
        ContractArtifact stored = (ContractArtifact) d.stored(d.contract);
        assertEquals(d.cm.getRevokedState(), stored.getContractState());
        assertEquals("No longer paid", stored.getDescription());
    }

    @Test
    public void contractOfProviderNotReadyFailsWithTheCause() throws Exception {
        ArtifactBase pay = d.stored(d.pay);
        // Storing Pay as not ready makes the revoke fail, with the provider's name in the cause.
        pay.getProperties().put("readyForConsumption", Boolean.FALSE);
        d.repo.load(pay);
        BulkOperationResultInfo info = revoke(d.contract.get_uuid());
        assertEquals(Collections.singletonMap(d.contract.get_uuid(), "Pay is not ready for consumption"), info.getFailed());
    }

    @Test
    public void revokesThroughRequestAndSkipsOthersWithTheirCauses() throws Exception {
        // Selecting d.accepted revokes d.contract, d.pending is skipped with a cause, and d.shop
        // is skipped without one.
        BulkOperationResultInfo info = revoke(d.accepted.get_uuid(), d.pending.get_uuid(), d.shop.get_uuid());
        assertEquals(Arrays.asList(d.accepted.get_uuid()), info.getSuccessful());
        assertEquals(d.cm.getRevokedState(), ((HpsoaContractBase) d.stored(d.contract)).getContractState());
        assertEquals("A request without a contract cannot be revoked", info.getSkipped().get(d.pending.get_uuid()));
        // not a contract or request: skipped without a cause
        assertTrue(info.getSkipped().containsKey(d.shop.get_uuid()) && info.getSkipped().get(d.shop.get_uuid()) == null);
        // the contract is revoked now, so selecting its request again skips the request
        info = revoke(d.accepted.get_uuid());
        assertEquals(Collections.singletonMap(d.accepted.get_uuid(), "Only an accepted contract can be revoked"), info.getSkipped());
        assertTrue(info.getSuccessful().isEmpty());
    }

    @Test
    public void acceptorChecksProviderOrConsumerWriteAccess() throws Exception {
        ArtifactAcceptor provider = (ArtifactAcceptor) d.host.getBean("sc-contract-management.writableProviderAcceptor");
        ArtifactAcceptor consumer = (ArtifactAcceptor) d.host.getBean("sc-contract-management.writableConsumerAcceptor");
        ContractArtifact contract = new ContractArtifact();
        // Only the uuid and name of d.contract are set, so the checks rest on what the acceptor
        // reads for that uuid.
        contract.getProperties().put("_uuid", d.contract.get_uuid());
        contract.setName(d.contract.getName());
        // erin passes the provider check and fails the consumer check.
        assertEquals(ArtifactAcceptor.RESULT.OK, as("erin", () -> provider.accepts(contract)).getResult());
        assertEquals(ArtifactAcceptor.RESULT.FAILED, as("erin", () -> consumer.accepts(contract)).getResult());
        // in provider mode, writing the consumer is enough
        assertEquals(ArtifactAcceptor.RESULT.OK, as("alice", () -> provider.accepts(contract)).getResult());
        // frank fails even in provider mode, where writing the consumer would have been enough.
        assertEquals(ArtifactAcceptor.RESULT.FAILED, as("frank", () -> provider.accepts(contract)).getResult());
        // An artifact that is not a contract is skipped, not failed.
        assertEquals(ArtifactAcceptor.RESULT.SKIPPED, as("erin", () -> provider.accepts(d.shop)).getResult());
        // Each acceptor's cause names its own side, provider or consumer.
        assertEquals("You cannot write to provider Shop - Pay", provider.getCause(contract));
        assertEquals("You cannot write to consumer Shop - Pay", consumer.getCause(contract));
    }
}
