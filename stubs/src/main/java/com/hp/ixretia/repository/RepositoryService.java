/* Host stand-in: the repository's read/write service over the in-memory store (revisions, events,
   access checks). */
package com.hp.ixretia.repository;

import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.command.GetCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.SinglePropertyValue;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;

import java.util.List;

public interface RepositoryService {

    /**
     * Stores a new artifact (revision 1) in the given domain; a null domain means the default one.
     */
    ArtifactBase createArtifact(ArtifactBase artifact, String domainId);

    /**
     * Stores the next revision of the artifact.
     */
    ArtifactBase updateArtifact(ArtifactBase artifact);

    /**
     * Sets one property on each artifact named; null revisions means their last revisions.
     */
    void setSingleProperty(List<Uuid> uuids, List<Integer> revisions, String propertyName, SinglePropertyValue value);

    /**
     * Loads the selected properties into the given artifact.
     */
    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector, boolean force);

    ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector);

    ArtifactBase getArtifact(GetCommand command);

    List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector selector);

    /**
     * All revisions of the artifact, newest first.
     */
    List<ArtifactBase> getArtifactHistory(Uuid uuid, ArtifactPartSelector selector);

    List<ArtifactBase> findArtifacts(FindCommand command);

    /**
     * True when the current security context may do all the actions on the artifact.
     */
    boolean testAccess(ArtifactBase artifact, Action... actions);
}
