/*
 * Value object naming one revision of an artifact by UUID and revision number. An optional version
 * string can be attached through a chained setter.
 */
package com.hp.ixretia.contract.pushnotifications;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;

public class ArtifactInfo {

    private int revision;

    private Uuid uuid;

    private String version;

    /**
     * get_revision() must not be null, since intValue() is called on it directly.
     */
    public ArtifactInfo(ArtifactBase artifact) {
        this(artifact.get_uuid(), artifact.get_revision().intValue());
    }
    public ArtifactInfo(Uuid uuid, int revision) {
        this.uuid = uuid;
        this.revision = revision;
    }

    public int getRevision() {
        return revision;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns this so that calls can be chained, as in new ArtifactInfo(a).setVersion(v).
     */
    public ArtifactInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Sums the UUID hash and the revision, so a UUID hash of 10 with revision 3 gives 13. Version
     * takes no part here or in equals, so two infos that differ only in version are equal.
     */
    public int hashCode() {
        return uuid.hashCode() + revision;
    }

    public boolean equals(Object obj) {
        if ((obj instanceof ArtifactInfo)) {
            ArtifactInfo other = (ArtifactInfo)obj;
            return uuid.equals(other.getUuid()) && (revision == other.getRevision());
        } else {
            return false;
        }
    }
}
