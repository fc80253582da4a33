/*
 * Finds the accepted contracts linked to an artifact and returns, for each one, a relationship
 * chosen by a subclass. Subclasses decide which artifacts qualify, which contract relationships to
 * read and which relationship of a contract to return. getAcceptedContracts resolves every listed
 * relationship through the shared RelationResolver and keeps the accepted contracts.
 * getRelationships then maps each kept contract through getContractRelation. The resolver must be
 * set, by injection or the setter, before either method runs.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.CmResolver;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractCmResolver implements CmResolver {

    @Autowired
    private RelationResolver relationResolver;

    public abstract boolean accept(ArtifactBase data);

    public abstract DocumentRelationship getContractRelation(ContractArtifact contract);

    /**
     * Returns all contract relationships of the given artifact
     * @param artifactBase ArtifactBase
     * @return contract relationships
     */
    public abstract List<DocumentRelationship> getAllContractsRelations(ArtifactBase artifactBase);

    public Collection<ContractArtifact> getAcceptedContracts(ArtifactBase artifactBase) {
        List<DocumentRelationship> relationships = getAllContractsRelations(artifactBase);
        
        Collection<ContractArtifact> acceptedContracts = new ArrayList<ContractArtifact>();

        for (DocumentRelationship rel : relationships) {
            // Each relationship is resolved by its own call with all properties, so a list of n
            // relationships costs n resolver calls.
            ArtifactBase source = getRelationResolver().resolveRelation(rel, ArtifactPartSelector.ALL_PROPERTIES);
            if (!(source instanceof ContractArtifact)) {
                continue;
            }
            ContractArtifact contract = (ContractArtifact) source;
            // Only the accepted agreement state passes; contracts in any other state, such as
            // revoked or pending, are left out.
            if (contract.getContractState().getVal()
                    .equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted")) {
                acceptedContracts.add(contract);
            }
        }
        return acceptedContracts;
    }

    public Collection<DocumentRelationship> getRelationships(ArtifactBase data) {

        Collection<ContractArtifact> acceptedContracts = getAcceptedContracts(data);
        Collection<DocumentRelationship> contractRelations = new ArrayList<DocumentRelationship>();

        // One relationship is added per accepted contract, in the same order as the contracts.
        for (ContractArtifact contract : acceptedContracts) {
            contractRelations.add(getContractRelation(contract));
        }
        return contractRelations;
    }

    public final void setRelationResolver(RelationResolver relationResolver) {
        this.relationResolver = relationResolver;
    }

    protected RelationResolver getRelationResolver() {
        return relationResolver;
    }
}
