/* Host stand-in: a condition on artifacts used by repository searches; filters can be OR-ed. */
package com.hp.ixretia.repository.criteria.filtering;

import java.util.ArrayList;
import java.util.List;

public abstract class ArtifactFilter {

    /**
     * A filter matching what this filter or the other one matches.
     */
    public ArtifactFilter combineOr(ArtifactFilter other) {
        return new OrFilter(this, other);
    }

    /**
     * Host hook: the filters an OR filter combines (the repository evaluates them).
     */
    public static final class OrFilter extends ArtifactFilter {

        private final List<ArtifactFilter> alternatives = new ArrayList<ArtifactFilter>();

        OrFilter(ArtifactFilter first, ArtifactFilter second) {
            alternatives.add(first);
            alternatives.add(second);
        }

        public List<ArtifactFilter> getAlternatives() {
            return alternatives;
        }
    }
}
