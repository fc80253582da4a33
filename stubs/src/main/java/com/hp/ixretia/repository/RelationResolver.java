/* Host stand-in: resolves relations (loads the far end) against the in-memory store. */
package com.hp.ixretia.repository;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.Collection;
import java.util.List;

public interface RelationResolver {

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
     * Loads and resolves the named relations of the artifacts; returns the relations resolved.
     */
    List<Relation> resolveSpecificRelations(Collection<? extends ArtifactBase> artifacts, Collection<String> relationNames, ArtifactPartSelector selector);
}
