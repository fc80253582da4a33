package com.hp.ixretia.contract;

import com.hp.ixretia.lang.Filter;
import com.hp.ixretia.repository.sdm.ArtifactBase;

/**
 * Filter used by {@link ContractManagementService#findContractOwner} to select owners.
 *
 */
public interface OwnerFilter extends Filter<ArtifactBase> { }
