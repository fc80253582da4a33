/* Host stand-in: a contract (contractArtifact); typed getters and setters over the artifact's
   property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public class ContractArtifact extends HpsoaContractBase {

    public DocumentRelationship getConsumerContractor() {
        return (DocumentRelationship) getProperty("consumerContractor");
    }

    public void setConsumerContractor(DocumentRelationship r) {
        setProperty("consumerContractor", r);
    }

    public DocumentRelationship getProviderContractor() {
        return (DocumentRelationship) getProperty("providerContractor");
    }

    public void setProviderContractor(DocumentRelationship r) {
        setProperty("providerContractor", r);
    }

    public DocumentRelationship getR_request() {
        return (DocumentRelationship) getProperty("r_request");
    }

    public void setR_request(DocumentRelationship r) {
        setProperty("r_request", r);
    }

    /**
     * obsoletedContract: replaced by copies of the given relations.
     */
    public void setObsoletedContractGroup(List<DocumentRelationship> relations) {
        setRelationGroup("obsoletedContract", relations);
    }
}
