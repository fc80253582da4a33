/*
 * Supplies the provider side of the contract lookup. An artifact qualifies when the configuration
 * lists its type as a provider. Its contracts come from its provision contract group, and each
 * contract maps to its consumer contractor relationship.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ConsumersResolver extends AbstractCmResolver {

    @Autowired
    private CMConfiguration cmConfiguration;

    public void setCmConfiguration(CMConfiguration cmConfig) {
        this.cmConfiguration = cmConfig;
    }

    public DocumentRelationship getContractRelation(ContractArtifact cContract) {
        return cContract.getConsumerContractor();
    }

    public List<DocumentRelationship> getAllContractsRelations(ArtifactBase data) {
        // The cast needs the artifact to implement ProviderPropertiesGroup; any other artifact
        // type fails with a ClassCastException.
        return ((ProviderPropertiesGroup) data).getProvisionContractGroup();
    }

    public boolean accept(ArtifactBase data) {
        return cmConfiguration.isProvider(data.get_artifactSdmName());
    }
}
