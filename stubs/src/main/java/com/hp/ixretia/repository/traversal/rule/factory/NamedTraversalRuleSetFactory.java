/* Host stand-in: creates named traversal rule sets. */
package com.hp.ixretia.repository.traversal.rule.factory;

import com.hp.ixretia.repository.traversal.rule.AtomicTraversalRule;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;

public interface NamedTraversalRuleSetFactory {

    NamedTraversalRuleSet create(String name, AtomicTraversalRule[] rules);
}
