/* Host stand-in: a component (componentArtifact), neither consumer nor provider; its partOf
   relation (followed by the aggregation traversal) sits in the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;

public class ComponentArtifact extends ArtifactBase {
}
