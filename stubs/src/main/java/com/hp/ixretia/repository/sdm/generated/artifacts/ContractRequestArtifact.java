/* Host stand-in: a contract request (contractRequestArtifact); typed getters and setters over the
   artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public class ContractRequestArtifact extends HpsoaContractBase {

    public DocumentRelationship getConsumer() {
        return (DocumentRelationship) getProperty("consumer");
    }

    public void setConsumer(DocumentRelationship r) {
        setProperty("consumer", r);
    }

    public DocumentRelationship getProvider() {
        return (DocumentRelationship) getProperty("provider");
    }

    public void setProvider(DocumentRelationship r) {
        setProperty("provider", r);
    }

    /**
     * contractToObsolete: the live list.
     */
    public List<DocumentRelationship> getContractToObsoleteGroup() {
        return getRelationGroup("contractToObsolete");
    }

    /**
     * r_requestOf: the contract made from this request (inverse of its r_request).
     */
    public DocumentRelationship getR_requestOf() {
        return (DocumentRelationship) getProperty("r_requestOf");
    }
}
