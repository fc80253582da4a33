/* Host stand-in: an implementation (implementationArtifact), a contract consumer and provider;
   typed getters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public class ImplementationArtifact extends ArtifactBase implements ConsumerPropertiesGroup, ProviderPropertiesGroup {

    public List<DocumentRelationship> getConsumptionContractGroup() {
        return getRelationGroup("consumptionContract");
    }

    public Boolean isReadyForConsumption() {
        return getBooleanProperty("readyForConsumption");
    }

    public List<DocumentRelationship> getProvisionContractGroup() {
        return getRelationGroup("provisionContract");
    }
}
