/*
 * Supplies contract relations and an acceptance test for contract notifications. A contract's
 * relation is its provider contractor, and the full relation list comes from the data's
 * consumption contract group. Acceptance is decided by CMConfiguration from the artifact's SDM
 * name.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ProvidersResolver extends AbstractCmResolver {
	
	@Autowired
	private CMConfiguration cmConfiguration;

	public void setCmConfiguration(CMConfiguration cmConfiguration) {
		this.cmConfiguration = cmConfiguration;
	}

	@Override
	public DocumentRelationship getContractRelation(ContractArtifact contract) {
		return contract.getProviderContractor();
	}

	@Override
	public List<DocumentRelationship> getAllContractsRelations(ArtifactBase data) {
		// Data that does not implement ConsumerPropertiesGroup throws ClassCastException here.
		return ((ConsumerPropertiesGroup) data).getConsumptionContractGroup();
	}
	
	@Override
	public boolean accept(ArtifactBase data) {
		return cmConfiguration.isConsumer(data.get_artifactSdmName());
	}

}
