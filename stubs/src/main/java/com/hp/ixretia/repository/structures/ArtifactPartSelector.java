/* Host stand-in: selects which properties of an artifact to load or copy - all, all but relations,
   none, or named ones, merged as a union. System properties are not selected implicitly. */
package com.hp.ixretia.repository.structures;

import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.desc.PropertyDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ArtifactPartSelector {

    public static final ArtifactPartSelector ALL_PROPERTIES = new ArtifactPartSelector(true, true, Collections.<String>emptySet());

    public static final ArtifactPartSelector NO_RELATIONS = new ArtifactPartSelector(true, false, Collections.<String>emptySet());

    public static final ArtifactPartSelector NO_PROPERTIES = new ArtifactPartSelector(false, false, Collections.<String>emptySet());

    public static final ArtifactPartSelector NAME = new ArtifactPartSelector("name");

    public static final ArtifactPartSelector NAME_DESCRIPTION = new ArtifactPartSelector("name", "description");

    private final boolean values;

    private final boolean relations;

    private final Set<String> names;

    public ArtifactPartSelector(String... names) {
        this(false, false, new HashSet<String>(Arrays.asList(names)));
    }

    public ArtifactPartSelector(Collection<String> names) {
        this(false, false, new HashSet<String>(names));
    }

    private ArtifactPartSelector(boolean values, boolean relations, Set<String> names) {
        this.values = values;
        this.relations = relations;
        this.names = names;
    }

    /**
     * A selector of what either selector selects.
     */
    public ArtifactPartSelector merge(ArtifactPartSelector other) {
        Set<String> n = new HashSet<String>(names);
        n.addAll(other.names);
        return new ArtifactPartSelector(values || other.values, relations || other.relations, n);
    }

    /**
     * The names of the type's properties (system ones included) this selector selects.
     */
    public Set<String> evaluatePropertiesNames(ArtifactDescriptor descriptor) {
        Set<String> result = new LinkedHashSet<String>();
        for (PropertyDescriptor pd : descriptor.enumerateProperties()) {
            if ((pd.isRelation() ? relations : values) || names.contains(pd.getSdmName())) {
                result.add(pd.getSdmName());
            }
        }
        return result;
    }
}
