/* Host stand-in: an artifact - its properties in a map keyed by SDM property name (system
   properties start with "_"); a relation put into a property gets this artifact as its source. */
package com.hp.ixretia.repository.sdm;

import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.desc.PropertyDescriptor;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values in the map: a single relation is a {@link Relation}; a multi-valued relation a
 * {@code List<Relation>}; other multi-valued properties a {@code List}; dates {@link Date};
 * categories {@code Category}; {@code _uuid} a {@link Uuid}; {@code _revision} an Integer;
 * {@code _deleted}, {@code readyForConsumption} Booleans; the other system properties Strings
 * ({@code _revisionTimestamp}, {@code _changeTimestamp} Dates). A property is initialized once it
 * is in the map.
 */
public abstract class ArtifactBase {

    private final Map<String, Object> properties = new PropertyMap();

    protected ArtifactBase() {
        properties.put("_artifactSdmName", SdmModel.sdmNameOf(getClass()));
    }

    public Uuid get_uuid() {
        return (Uuid) properties.get("_uuid");
    }

    public Integer get_revision() {
        return (Integer) properties.get("_revision");
    }

    public String get_owner() {
        return (String) properties.get("_owner");
    }

    public String get_domainId() {
        return (String) properties.get("_domainId");
    }

    public boolean is_deleted() {
        return Boolean.TRUE.equals(properties.get("_deleted"));
    }

    public String get_revisionCreator() {
        return (String) properties.get("_revisionCreator");
    }

    public Date get_revisionTimestamp() {
        return (Date) properties.get("_revisionTimestamp");
    }

    public Date get_changeTimestamp() {
        return (Date) properties.get("_changeTimestamp");
    }

    public String get_artifactSdmName() {
        return (String) properties.get("_artifactSdmName");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    public void setName(String name) {
        properties.put("name", name);
    }

    public String getDescription() {
        return (String) properties.get("description");
    }

    public void setDescription(String description) {
        properties.put("description", description);
    }

    public boolean isPropertyInitialized(String name) {
        return properties.containsKey(name);
    }

    public ArtifactDescriptor getArtifactDescriptor() {
        return SdmModel.getArtifactDescriptor(get_artifactSdmName());
    }

    public Relation getRelationProperty(String name) {
        return (Relation) properties.get(name);
    }

    public void setRelationProperty(String name, Uuid targetId) {
        properties.put(name, new DocumentRelationship(targetId));
    }

    /**
     * The live list of the property's relations; it enters the map when something is added.
     */
    public List<Relation> getMultiRelationProperty(String name) {
        return relationList(name);
    }

    public void addRelationProperty(String name, Uuid targetId) {
        relationList(name).add(new DocumentRelationship(targetId));
    }

    @SuppressWarnings("unchecked")
    public List<String> getMultiStringProperty(String name) {
        List<String> l = (List<String>) properties.get(name);
        return l != null ? l : Collections.<String>emptyList();
    }

    /**
     * Every relation held in this artifact's properties.
     */
    public List<Relation> getRelations() {
        List<Relation> result = new ArrayList<Relation>();
        for (String name : properties.keySet()) {
            result.addAll(getRelations(name));
        }
        return result;
    }

    /**
     * Host hook: the relations held in one property.
     */
    public List<Relation> getRelations(String name) {
        List<Relation> result = new ArrayList<Relation>();
        Object v = properties.get(name);
        if (v instanceof Relation) {
            result.add((Relation) v);
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof Relation) {
                    result.add((Relation) o);
                }
            }
        }
        return result;
    }

    // Host hooks for the repository stand-in.

    /**
     * The raw property map itself. put (and putAll) places relations as the setters do: a
     * relation gets its property name and, unless the property is an inverse one, this artifact
     * as its source; a relation already held elsewhere is copied first. A list holding relations
     * becomes a relation list of this artifact.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * A deep copy of the same class: the map copied, dates and lists copied, relations copied
     * unresolved (ids and SDM names kept, loaded ends dropped) with the copy as their holder.
     */
    public ArtifactBase copy() {
        return copy(false);
    }

    ArtifactBase copy(boolean keepResolved) {
        ArtifactBase c;
        try {
            c = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            c.properties.put(e.getKey(), copyValue(e.getValue(), keepResolved));
        }
        return c;
    }

    private static Object copyValue(Object v, boolean keepResolved) {
        if (v instanceof Relation) {
            Relation r = ((Relation) v).copy();
            if (!keepResolved) {
                r.setTargetArtifact(null);
                if (r.isInverse()) {
                    r.setSourceArtifact(null);
                }
            }
            return r;
        } else if (v instanceof List) {
            List<Object> l = new ArrayList<Object>();
            for (Object o : (List<?>) v) {
                l.add(copyValue(o, keepResolved));
            }
            return l;
        } else if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    // Helpers of the generated classes.

    protected Object getProperty(String name) {
        return properties.get(name);
    }

    protected void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    protected Boolean getBooleanProperty(String name) {
        Boolean b = (Boolean) properties.get(name);
        return b == null ? null : Boolean.valueOf(b.booleanValue());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T extends Relation> List<T> getRelationGroup(String name) {
        return (List) relationList(name);
    }

    protected void setRelationGroup(String name, List<? extends Relation> relations) {
        List<Relation> l = new ArrayList<Relation>(relations);
        RelationList rl = new RelationList(name);
        properties.put(name, rl);
        rl.addAll(l);
    }

    private RelationList relationList(String name) {
        Object v = properties.get(name);
        if (v instanceof RelationList) {
            return (RelationList) v;
        }
        RelationList rl = new RelationList(name);
        if (v != null) {
            properties.put(name, rl);
            for (Object o : (List<?>) v) {
                rl.add((Relation) o);
            }
        }
        return rl;
    }

    private boolean isInverseProperty(String name) {
        ArtifactDescriptor d = getArtifactDescriptor();
        PropertyDescriptor pd = d == null ? null : d.getPropertyDescriptor(name);
        return pd != null && pd.getInverseOf() != null;
    }

    private Relation place(String name, Relation r) {
        if (r == null) {
            return null;
        }
        if (r.getName() != null && (!r.getName().equals(name)
                || (!r.isInverse() && r.getSourceArtifact() != null && r.getSourceArtifact() != this))) {
            r = r.copy();
        }
        r.setName(name);
        r.setInverse(isInverseProperty(name));
        if (!r.isInverse()) {
            r.setSourceArtifact(this);
        }
        return r;
    }

    private Object placeValue(String name, Object v) {
        if (v instanceof Relation) {
            return place(name, (Relation) v);
        }
        if (v instanceof RelationList && ((RelationList) v).isOf(this, name)) {
            return v;
        }
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            if (!l.isEmpty() && l.get(0) instanceof Relation) {
                RelationList rl = new RelationList(name);
                for (Object o : l) {
                    rl.placeAndAdd((Relation) o);
                }
                return rl;
            }
        }
        return v;
    }

    private class PropertyMap extends LinkedHashMap<String, Object> {

        public Object put(String name, Object value) {
            return super.put(name, placeValue(name, value));
        }

        public void putAll(Map<? extends String, ?> m) {
            for (Map.Entry<? extends String, ?> e : m.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * A multi-valued relation property; what is added to it is placed in this artifact.
     */
    private class RelationList extends ArrayList<Relation> {

        private final String name;

        RelationList(String name) {
            this.name = name;
        }

        boolean isOf(ArtifactBase artifact, String name) {
            return artifact == ArtifactBase.this && this.name.equals(name);
        }

        void placeAndAdd(Relation r) {
            super.add(place(name, r));
        }

        private void attach() {
            if (!properties.containsKey(name)) {
                properties.put(name, this);
            }
        }

        public boolean add(Relation r) {
            attach();
            return super.add(place(name, r));
        }

        public void add(int index, Relation r) {
            attach();
            super.add(index, place(name, r));
        }

        public Relation set(int index, Relation r) {
            return super.set(index, place(name, r));
        }

        public boolean addAll(Collection<? extends Relation> c) {
            for (Relation r : c) {
                add(r);
            }
            return !c.isEmpty();
        }
    }
}
