/* Host stand-in: an endpoint (endpointArtifact), a contract provider;
   typed getters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public class EndpointArtifact extends ArtifactBase implements ProviderPropertiesGroup {

    public Boolean isReadyForConsumption() {
        return getBooleanProperty("readyForConsumption");
    }

    public List<DocumentRelationship> getProvisionContractGroup() {
        return getRelationGroup("provisionContract");
    }
}
