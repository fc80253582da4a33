/* Host stand-in: creates new (unstored) artifacts of a model type and copies artifacts. */
package com.hp.ixretia.repository.sdm;

import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.Set;

public class ArtifactFactory {

    public ArtifactBase newArtifact(String sdmName) {
        ArtifactDescriptor d = SdmModel.getArtifactDescriptor(sdmName);
        if (d == null || d.isAbstract()) {
            throw new IllegalArgumentException("Not a concrete artifact type: " + sdmName);
        }
        return newArtifact(d.getArtifactClass());
    }

    public ArtifactBase newArtifact(Class<? extends ArtifactBase> artifactClass) {
        try {
            return artifactClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a concrete artifact class: " + artifactClass, e);
        }
    }

    /**
     * A copy with the system properties and the selected properties; relations are copied with
     * their loaded ends when keepResolved, unresolved otherwise.
     */
    public ArtifactBase copyArtifact(ArtifactBase artifact, ArtifactPartSelector selector, boolean keepResolved) {
        ArtifactBase copy = artifact.copy(keepResolved);
        Set<String> selected = selector.evaluatePropertiesNames(copy.getArtifactDescriptor());
        copy.getProperties().keySet().removeIf(name -> !name.startsWith("_") && !selected.contains(name));
        return copy;
    }
}
