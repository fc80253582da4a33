/* Host stand-in: access to the rule sets the host holds, by name. */
package com.hp.ixretia.repository.traversal.rule.crud;

import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;

public interface NamedTraversalRuleSetCrud {

    /**
     * The rule set with the name, or null.
     */
    NamedTraversalRuleSet getTraversalRuleSet(String name);
}
