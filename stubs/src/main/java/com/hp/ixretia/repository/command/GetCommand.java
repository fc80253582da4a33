/* Host stand-in: a request for one revision of an artifact with the selected parts. */
package com.hp.ixretia.repository.command;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

public class GetCommand {

    private final Uuid uuid;

    private final int revision;

    private ArtifactPartSelector artifactPartSelector;

    public GetCommand(Uuid uuid, int revision) {
        this.uuid = uuid;
        this.revision = revision;
    }

    public GetCommand(Uuid uuid, int revision, ArtifactPartSelector artifactPartSelector) {
        this.uuid = uuid;
        this.revision = revision;
        this.artifactPartSelector = artifactPartSelector;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public int getRevision() {
        return revision;
    }

    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }
}
