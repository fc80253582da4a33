/*
 * Decides, for each artifact in a bulk traversal, whether the current user may write the
 * contract's provider or consumer. Non-contract artifacts are skipped. When checkProvider is set,
 * both relations are loaded and the provider is tested first, with write access to the consumer
 * also accepted. Otherwise only the consumer is tested. getCause gives a localized message naming
 * the artifact that matches the same flag.
 */
package com.hp.ixretia.contract.impl.bulk;

import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.platform.bulk.traversal.ArtifactAcceptor;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;

import org.springframework.beans.factory.annotation.Autowired;

public class WritableProviderAcceptor implements ArtifactAcceptor {

    /**
     * r_consumer is loaded along with r_provider because the provider check falls back to the
     * consumer.
     */
    private static final ArtifactPartSelector PROVIDER_SELECTOR = new ArtifactPartSelector(new String[] {
            "r_provider", "r_consumer"});

    private static final ArtifactPartSelector CONSUMER_SELECTOR = new ArtifactPartSelector("r_consumer");

    /**
     * Defaults to false, which means only consumer write access is tested.
     */
    private boolean checkProvider;

    @Autowired private RepositoryService repository;

    @Autowired private RepositoryAcl repositoryAcl;

    public boolean isCheckProvider() {
        return checkProvider;
    }

    public void setCheckProvider(boolean checkProvider) {
        this.checkProvider = checkProvider;
    }

    public AcceptorResult accepts(ArtifactBase artifact) {

        if (!(artifact instanceof HpsoaContractBase)) {
            return new AcceptorResult(RESULT.SKIPPED, "");
        }

        HpsoaContractBase contract = (HpsoaContractBase) artifact;

        // get properties
        repository.fetchArtifactProperties(artifact, checkProvider ? PROVIDER_SELECTOR : CONSUMER_SELECTOR, false);

        // check if writable
        Uuid targetId = checkProvider ? contract.getR_provider().getTargetId() : contract.getR_consumer()
                .getTargetId();

        boolean ok = repositoryAcl.testAccess(targetId, new Action[] {Action.WRITE});

        // With checkProvider set, write access to either party is enough; the consumer is tested
        // only if the provider test failed.
        if (checkProvider && !ok) {
            ok = repositoryAcl.testAccess(contract.getR_consumer().getTargetId(), new Action[] {Action.WRITE});
        }

        // A failed result carries an empty message; the readable reason comes from getCause.
        return ok ? RESULT_OK : new AcceptorResult(RESULT.FAILED, "");
    }

    public String getCause(ArtifactBase artifact) {
        // The cause names the party that was checked; in provider mode the consumer fallback is
        // not mentioned.
        if (checkProvider) {
            return new ContractL10n("ProviderAcceptor_ProviderNotWritable").arg(artifact.getName()).toString();
        } else {
            return new ContractL10n("ProviderAcceptor_ConsumerNotWritable").arg(artifact.getName()).toString();
        }
    }
}
