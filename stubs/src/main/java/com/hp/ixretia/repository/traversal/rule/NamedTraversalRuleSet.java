/* Host stand-in: a named set of traversal rules. */
package com.hp.ixretia.repository.traversal.rule;

public interface NamedTraversalRuleSet {

    String getName();
}
