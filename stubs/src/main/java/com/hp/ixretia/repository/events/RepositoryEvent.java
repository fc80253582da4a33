/* Host stand-in: what a repository operation tells its listeners (type, placement, the artifact
   or uuids, changes, ACL and owner data, and the context data shared by its PRE and POST events). */
package com.hp.ixretia.repository.events;

import com.hp.ixretia.repository.command.UpdateCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.PrincipalWithActions;

import java.util.List;
import java.util.Map;

public interface RepositoryEvent {

    EventType getType();

    EventPlacement getPlacement();

    /**
     * The incoming artifact of a create or update, or null.
     */
    ArtifactBase getArtifact();

    /**
     * The artifact as currently stored, or null.
     */
    ArtifactBase getStoredArtifact();

    /**
     * The uuid of the single artifact concerned, or null.
     */
    Uuid getUuid();

    /**
     * The uuids of the artifacts concerned when there are several, or null.
     */
    List<Uuid> getUuids();

    String getSdmName();

    String getDomainId();

    UpdateCommand getUpdateCommand();

    /**
     * The changed properties of an update by property name, or null.
     */
    Map<String, ChangePropertyInfo> getChangePropertyInfos();

    /**
     * The ACL entries of an ACL or owner event.
     */
    List<PrincipalWithActions> getPrincipalWithActions();

    String getCurrentOwner();

    String getNewOwner();

    Map<String, Object> getEventContext();

    /**
     * Data shared by the PRE and POST events of one repository call.
     */
    Map<String, Object> getRepositoryCallContextData();
}
