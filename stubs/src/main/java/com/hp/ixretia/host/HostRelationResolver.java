/* Host stand-in: resolves relations against the in-memory repository (loads the far end: the
   target of a forward relation, the source of an inverse one) and reads artifacts in bulk. */
package com.hp.ixretia.host;

import com.hp.ixretia.platform.RepositoryProxy;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;
import com.hp.ixretia.security.acl.Action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HostRelationResolver implements RelationResolver, LazyArtifactResolver, RepositoryProxy {

    private InMemoryRepository repository;

    public void setRepository(InMemoryRepository repository) {
        this.repository = repository;
    }

    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector selector) {
        ArtifactBase loaded = repository.getArtifact(relation.isInverse() ? relation.getSourceId() : relation.getTargetId(), selector);
        if (loaded == null) {
            return null;
        }
        if (relation.isInverse()) {
            relation.setSourceArtifact(loaded);
        } else {
            relation.setTargetArtifact(loaded);
        }
        return loaded;
    }

    public void resolveRelations(Collection<? extends Relation> relations, ArtifactPartSelector selector) {
        for (Relation r : relations) {
            resolveRelation(r, selector);
        }
    }

    public void resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector selector) {
        resolveRelations(artifact.getRelations(), selector);
    }

    public List<Relation> resolveSpecificRelations(Collection<? extends ArtifactBase> artifacts, Collection<String> relationNames, ArtifactPartSelector selector) {
        List<Relation> result = new ArrayList<Relation>();
        for (ArtifactBase a : artifacts) {
            result.addAll(resolveSpecificRelations(a, relationNames, selector));
        }
        return result;
    }

    /**
     * The named relations whose far end exists, loaded first if the artifact lacks them.
     */
    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Collection<String> relationNames, ArtifactPartSelector selector) {
        repository.fetchArtifactProperties(artifact, new ArtifactPartSelector(relationNames), false);
        List<Relation> result = new ArrayList<Relation>();
        for (String name : relationNames) {
            for (Relation r : artifact.getRelations(name)) {
                if (resolveRelation(r, selector) != null) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    public ArtifactBase fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector) {
        repository.fetchArtifactProperties(artifact, selector, false);
        return artifact;
    }

    public List<ArtifactBase> getArtifactsOrNull(List<Uuid> uuids, ArtifactPartSelector selector) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (Uuid uuid : uuids) {
            result.add(repository.getArtifact(uuid, selector));
        }
        return result;
    }

    public List<ArtifactBase> getAccessibleArtifacts(List<Uuid> uuids, ArtifactPartSelector selector) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (Uuid uuid : uuids) {
            ArtifactBase a = repository.getArtifact(uuid, selector);
            if (a != null && repository.testAccess(uuid, Action.READ)) {
                result.add(a);
            }
        }
        return result;
    }
}
