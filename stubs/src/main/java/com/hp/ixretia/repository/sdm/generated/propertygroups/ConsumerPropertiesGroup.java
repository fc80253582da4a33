/* Host stand-in: the consumer property group (consumerProperties) carried by the artifact types
   that can consume under a contract; typed getters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.propertygroups;

import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public interface ConsumerPropertiesGroup {

    /**
     * consumptionContract: the contracts naming this artifact as consumerContractor (inverse).
     */
    List<DocumentRelationship> getConsumptionContractGroup();
}
