/* Host stand-in: the abstract contact type (contactArtifact), a contract consumer; typed getters
   over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.List;

public abstract class ContactArtifact extends ArtifactBase implements ConsumerPropertiesGroup {

    public List<DocumentRelationship> getConsumptionContractGroup() {
        return getRelationGroup("consumptionContract");
    }
}
