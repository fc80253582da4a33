/* Host stand-in: the registry of SDM artifact types, answering from the model built by SdmModel. */
package com.hp.ixretia.repository.sdm;

import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;

import java.util.List;

public class ArtifactRegistry {

    /**
     * The descriptor of the type, or null for an unknown name.
     */
    public ArtifactDescriptor getArtifactDescriptor(String sdmName) {
        return SdmModel.getArtifactDescriptor(sdmName);
    }

    public List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        return SdmModel.enumerateArtifactDescriptors();
    }
}
