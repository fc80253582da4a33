/* Host stand-in: loads missing properties into artifacts and resolves their relations against the
   in-memory store. */
package com.hp.ixretia.sc;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.Collection;
import java.util.List;

public interface LazyArtifactResolver {

    /**
     * Loads the selected properties the artifact does not have yet; returns the artifact.
     */
    ArtifactBase fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector);

    /**
     * Resolves the relation and returns the artifact at its far end, or null if not accessible.
     */
    ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector selector);

    void resolveRelations(Collection<? extends Relation> relations, ArtifactPartSelector selector);

    /**
     * Resolves the relations of the artifact whose far ends exist.
     */
    void resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector selector);

    /**
     * Loads and resolves the named relations of the artifact; returns them.
     */
    List<Relation> resolveSpecificRelations(ArtifactBase artifact, Collection<String> relationNames, ArtifactPartSelector selector);
}
