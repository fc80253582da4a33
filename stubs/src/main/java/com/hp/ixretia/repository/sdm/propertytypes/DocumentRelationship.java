/* Host stand-in: a relation between two artifacts (see Relation); built from the target artifact
   or its uuid. */
package com.hp.ixretia.repository.sdm.propertytypes;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;

public class DocumentRelationship extends Relation {

    public DocumentRelationship(ArtifactBase target) {
        super(target);
    }

    public DocumentRelationship(Uuid targetId) {
        super(targetId);
    }

    private DocumentRelationship(DocumentRelationship other) {
        super(other);
    }

    public Relation copy() {
        return new DocumentRelationship(this);
    }
}
