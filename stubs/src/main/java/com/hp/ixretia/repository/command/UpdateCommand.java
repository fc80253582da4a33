/* Host stand-in: the repository update an UPDATE event was fired for (the incoming artifact). */
package com.hp.ixretia.repository.command;

import com.hp.ixretia.repository.sdm.ArtifactBase;

public class UpdateCommand {

    private final ArtifactBase artifact;

    public UpdateCommand(ArtifactBase artifact) {
        this.artifact = artifact;
    }

    public ArtifactBase getArtifact() {
        return artifact;
    }
}
