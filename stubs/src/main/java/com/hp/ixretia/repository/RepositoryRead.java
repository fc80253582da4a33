/* Host stand-in: read-only access to the in-memory repository store. */
package com.hp.ixretia.repository;

import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.command.GetCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.List;

public interface RepositoryRead {

    ArtifactBase getArtifact(Uuid uuid);

    ArtifactBase getArtifact(GetCommand command);

    List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector selector);

    List<ArtifactBase> findArtifacts(FindCommand command);
}
