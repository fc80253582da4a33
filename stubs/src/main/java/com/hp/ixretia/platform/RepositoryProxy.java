/* Host stand-in: bulk reads of artifacts from the in-memory store for the current security
   context. */
package com.hp.ixretia.platform;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.List;

public interface RepositoryProxy {

    /**
     * The artifacts in the order of the uuids, with null where one is missing.
     */
    List<ArtifactBase> getArtifactsOrNull(List<Uuid> uuids, ArtifactPartSelector selector);

    /**
     * A modifiable list of those artifacts that exist and the current security context may read.
     */
    List<ArtifactBase> getAccessibleArtifacts(List<Uuid> uuids, ArtifactPartSelector selector);
}
