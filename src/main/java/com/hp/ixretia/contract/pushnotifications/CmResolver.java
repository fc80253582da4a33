/*
 * Lookup contract for an artifact's contract links: its accepted contracts, the document
 * relationship of a contract, the artifact's relationships, and whether an artifact is accepted at
 * all.
 */
package com.hp.ixretia.contract.pushnotifications;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.Collection;
import java.util.List;

public interface CmResolver {
    Collection<ContractArtifact> getAcceptedContracts(ArtifactBase artifact);
    DocumentRelationship getContractRelation(ContractArtifact contractArtifact);
    boolean accept(ArtifactBase artifact);
    Collection<DocumentRelationship> getRelationships(ArtifactBase artifact);
    List<DocumentRelationship> getAllContractsRelations(ArtifactBase artifact);
}
