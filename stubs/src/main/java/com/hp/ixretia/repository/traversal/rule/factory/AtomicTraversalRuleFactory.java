/* Host stand-in: creates traversal rules. */
package com.hp.ixretia.repository.traversal.rule.factory;

import com.hp.ixretia.repository.traversal.rule.AtomicTraversalRule;

public interface AtomicTraversalRuleFactory {

    /**
     * A rule that applies the rule set of the given name (looked up in the storage), repeatedly
     * when recursive.
     */
    AtomicTraversalRule createReferencedRule(String ruleSetName, boolean recursive);
}
