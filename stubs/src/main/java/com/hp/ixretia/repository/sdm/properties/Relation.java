/* Host stand-in: a relation in an artifact's property (name, source, target, use type); a forward one's
   source is its holder and resolves to the target, an inverse one resolves to its far end, the source. */
package com.hp.ixretia.repository.sdm.properties;

import com.hp.ixretia.repository.sdm.ArtifactBase;

import java.util.Objects;

public abstract class Relation {

    private String name;

    private ArtifactBase sourceArtifact;

    private Uuid sourceId;

    private String sourceSdmName;

    private ArtifactBase targetArtifact;

    private Uuid targetId;

    private String targetSdmName;

    private String useType;

    private boolean inverse;

    protected Relation(ArtifactBase target) {
        setTargetArtifact(target);
    }

    protected Relation(Uuid targetId) {
        this.targetId = targetId;
    }

    /**
     * A copy of the other relation: the same ends (ids, SDM names, the resolved target and, for an
     * inverse relation, the resolved source), but no holder - a forward copy keeps the source only
     * by id until it is put into an artifact.
     */
    protected Relation(Relation other) {
        name = other.name;
        sourceId = other.getSourceId();
        sourceSdmName = other.getSourceSdmName();
        if (other.inverse) {
            sourceArtifact = other.sourceArtifact;
        }
        targetArtifact = other.targetArtifact;
        targetId = other.getTargetId();
        targetSdmName = other.getTargetSdmName();
        useType = other.useType;
        inverse = other.inverse;
    }

    public String getName() {
        return name;
    }

    public ArtifactBase getSourceArtifact() {
        return sourceArtifact;
    }

    public Uuid getSourceId() {
        return sourceArtifact != null && sourceArtifact.get_uuid() != null ? sourceArtifact.get_uuid() : sourceId;
    }

    public String getSourceSdmName() {
        return sourceArtifact != null ? sourceArtifact.get_artifactSdmName() : sourceSdmName;
    }

    public ArtifactBase getTargetArtifact() {
        return targetArtifact;
    }

    public Uuid getTargetId() {
        return targetArtifact != null && targetArtifact.get_uuid() != null ? targetArtifact.get_uuid() : targetId;
    }

    public String getTargetSdmName() {
        return targetArtifact != null ? targetArtifact.get_artifactSdmName() : targetSdmName;
    }

    public String getUseType() {
        return useType;
    }

    /**
     * True once the far end is loaded: the target of a forward relation, the source of an inverse one.
     */
    public boolean isResolved() {
        return inverse ? sourceArtifact != null : targetArtifact != null;
    }

    // Host hooks (artifacts, repository and resolver stand-ins): set the parts of a relation.

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceArtifact(ArtifactBase sourceArtifact) {
        if (sourceArtifact != null) {
            sourceId = sourceArtifact.get_uuid();
            sourceSdmName = sourceArtifact.get_artifactSdmName();
        }
        this.sourceArtifact = sourceArtifact;
    }

    public void setSource(Uuid sourceId, String sourceSdmName) {
        this.sourceId = sourceId;
        this.sourceSdmName = sourceSdmName;
    }

    /**
     * Sets the loaded target (null drops it and keeps its id and SDM name).
     */
    public void setTargetArtifact(ArtifactBase targetArtifact) {
        if (targetArtifact != null) {
            if (targetArtifact.get_uuid() != null) {
                targetId = targetArtifact.get_uuid();
            }
            targetSdmName = targetArtifact.get_artifactSdmName();
        }
        this.targetArtifact = targetArtifact;
    }

    public void setTargetSdmName(String targetSdmName) {
        this.targetSdmName = targetSdmName;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    /**
     * See the copy constructor.
     */
    public abstract Relation copy();

    /**
     * Relations are equal when they sit in the same property and have the same ends and use type.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Relation)) {
            return false;
        }
        Relation r = (Relation) o;
        return Objects.equals(name, r.name) && Objects.equals(getSourceId(), r.getSourceId())
                && Objects.equals(getTargetId(), r.getTargetId()) && Objects.equals(useType, r.useType);
    }

    public int hashCode() {
        return Objects.hash(name, getSourceId(), getTargetId(), useType);
    }

    public String toString() {
        return name + ": " + getSourceId() + " -> " + getTargetId();
    }
}
