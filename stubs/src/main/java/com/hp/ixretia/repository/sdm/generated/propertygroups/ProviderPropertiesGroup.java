/* Host stand-in: the provider property group (providerProperties) carried by the artifact types
   that can be contracted; typed getters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.propertygroups;

import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public interface ProviderPropertiesGroup {

    /**
     * readyForConsumption.
     */
    Boolean isReadyForConsumption();

    /**
     * provisionContract: the contracts naming this artifact as providerContractor (inverse).
     */
    List<DocumentRelationship> getProvisionContractGroup();
}
