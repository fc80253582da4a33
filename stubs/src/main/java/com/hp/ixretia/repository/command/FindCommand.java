/* Host stand-in: a repository search - artifacts of a type (and its subtypes) matching a filter,
   loaded with the selected parts. */
package com.hp.ixretia.repository.command;

import com.hp.ixretia.repository.criteria.filtering.ArtifactFilter;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

public class FindCommand {

    private final String artifactSdmName;

    private final ArtifactFilter filter;

    private final ArtifactPartSelector artifactPartSelector;

    public FindCommand(String artifactSdmName, ArtifactFilter filter, ArtifactPartSelector artifactPartSelector) {
        this.artifactSdmName = artifactSdmName;
        this.filter = filter;
        this.artifactPartSelector = artifactPartSelector;
    }

    public String getArtifactSdmName() {
        return artifactSdmName;
    }

    public ArtifactFilter getFilter() {
        return filter;
    }

    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }
}
