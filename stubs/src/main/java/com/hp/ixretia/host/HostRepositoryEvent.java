/* Host stand-in: a repository event as the in-memory repository fires it; the PRE and POST events
   of one call share the call context map. */
package com.hp.ixretia.host;

import com.hp.ixretia.repository.command.UpdateCommand;
import com.hp.ixretia.repository.events.ChangePropertyInfo;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.PrincipalWithActions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostRepositoryEvent implements RepositoryEvent {

    final EventType type;
    final EventPlacement placement;
    final Map<String, Object> callContextData;
    private final Map<String, Object> eventContext = new HashMap<String, Object>();
    ArtifactBase artifact;
    ArtifactBase storedArtifact;
    Uuid uuid;
    List<Uuid> uuids;
    String sdmName;
    String domainId;
    UpdateCommand updateCommand;
    Map<String, ChangePropertyInfo> changes;
    List<PrincipalWithActions> acl;
    String currentOwner;
    String newOwner;

    HostRepositoryEvent(EventType type, EventPlacement placement, Map<String, Object> callContextData) {
        this.type = type;
        this.placement = placement;
        this.callContextData = callContextData;
    }

    /**
     * The same event at the other placement, sharing the call context data.
     */
    HostRepositoryEvent at(EventPlacement p) {
        HostRepositoryEvent e = new HostRepositoryEvent(type, p, callContextData);
        e.artifact = artifact;
        e.storedArtifact = storedArtifact;
        e.uuid = uuid;
        e.uuids = uuids;
        e.sdmName = sdmName;
        e.domainId = domainId;
        e.updateCommand = updateCommand;
        e.changes = changes;
        e.acl = acl;
        e.currentOwner = currentOwner;
        e.newOwner = newOwner;
        return e;
    }

    public EventType getType() {
        return type;
    }

    public EventPlacement getPlacement() {
        return placement;
    }

    public ArtifactBase getArtifact() {
        return artifact;
    }

    public ArtifactBase getStoredArtifact() {
        return storedArtifact;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public List<Uuid> getUuids() {
        return uuids;
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getDomainId() {
        return domainId;
    }

    public UpdateCommand getUpdateCommand() {
        return updateCommand;
    }

    public Map<String, ChangePropertyInfo> getChangePropertyInfos() {
        return changes;
    }

    public List<PrincipalWithActions> getPrincipalWithActions() {
        return acl;
    }

    public String getCurrentOwner() {
        return currentOwner;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public Map<String, Object> getEventContext() {
        return eventContext;
    }

    public Map<String, Object> getRepositoryCallContextData() {
        return callContextData;
    }

    public String toString() {
        return placement + " " + type + " " + (uuid != null ? uuid : uuids);
    }
}
