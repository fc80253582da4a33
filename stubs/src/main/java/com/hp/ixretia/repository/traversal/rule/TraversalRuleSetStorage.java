/* Host stand-in: where a traversal looks up the rule sets that rules refer to by name. */
package com.hp.ixretia.repository.traversal.rule;

public interface TraversalRuleSetStorage {
}
