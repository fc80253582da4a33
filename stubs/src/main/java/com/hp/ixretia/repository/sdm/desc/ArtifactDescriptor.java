/* Host stand-in: the description of an SDM artifact type - name, super type, abstractness, Java
   class, its own properties and property groups (inherited ones come from the super type). */
package com.hp.ixretia.repository.sdm.desc;

import com.hp.ixretia.repository.sdm.ArtifactBase;

import java.util.ArrayList;
import java.util.List;

public class ArtifactDescriptor {

    private final String sdmName;

    private final ArtifactDescriptor superDescriptor;

    private final boolean abstractType;

    private final Class<? extends ArtifactBase> artifactClass;

    private final List<PropertyDescriptor> ownProperties;

    private final List<PropertyGroupDescriptor> ownGroups;

    public ArtifactDescriptor(String sdmName, ArtifactDescriptor superDescriptor, boolean abstractType,
                              Class<? extends ArtifactBase> artifactClass, List<PropertyDescriptor> ownProperties,
                              List<PropertyGroupDescriptor> ownGroups) {
        this.sdmName = sdmName;
        this.superDescriptor = superDescriptor;
        this.abstractType = abstractType;
        this.artifactClass = artifactClass;
        this.ownProperties = ownProperties;
        this.ownGroups = ownGroups;
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getArtifactSdmName() {
        return sdmName;
    }

    public boolean isAbstract() {
        return abstractType;
    }

    /**
     * True for this type and its subtypes.
     */
    public boolean isInstanceOfArtifactSdmType(String sdmName) {
        for (ArtifactDescriptor d = this; d != null; d = d.superDescriptor) {
            if (d.sdmName.equals(sdmName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The property groups of this type, inherited ones first.
     */
    public List<PropertyGroupDescriptor> enumeratePropertyGroups() {
        List<PropertyGroupDescriptor> result = superDescriptor != null
                ? superDescriptor.enumeratePropertyGroups() : new ArrayList<PropertyGroupDescriptor>();
        result.addAll(ownGroups);
        return result;
    }

    public boolean isPropertyDefined(String name) {
        return getPropertyDescriptor(name) != null;
    }

    /**
     * The relation properties; inverse ones only when includeInverse.
     */
    public List<PropertyDescriptor> enumerateRelations(boolean includeInverse) {
        List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : enumerateProperties()) {
            if (pd.isRelation() && (includeInverse || pd.getInverseOf() == null)) {
                result.add(pd);
            }
        }
        return result;
    }

    // Host hooks (factory, repository, query, traversal stand-ins).

    public Class<? extends ArtifactBase> getArtifactClass() {
        return artifactClass;
    }

    /**
     * Every property of this type: inherited, own, then those of its own groups.
     */
    public List<PropertyDescriptor> enumerateProperties() {
        List<PropertyDescriptor> result = superDescriptor != null
                ? superDescriptor.enumerateProperties() : new ArrayList<PropertyDescriptor>();
        result.addAll(ownProperties);
        for (PropertyGroupDescriptor g : ownGroups) {
            result.addAll(g.enumerateProperties());
        }
        return result;
    }

    public PropertyDescriptor getPropertyDescriptor(String name) {
        for (PropertyDescriptor pd : enumerateProperties()) {
            if (pd.getSdmName().equals(name)) {
                return pd;
            }
        }
        return null;
    }
}
