/* Host stand-in: a service level objective (sloArtifact); its sloOf relations (inverse of the
   contracts' slo) sit in the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;

public class SloArtifact extends ArtifactBase {
}
