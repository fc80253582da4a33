/* Host stand-in: one rule of a traversal rule set (which relations to follow). */
package com.hp.ixretia.repository.traversal.rule;

public interface AtomicTraversalRule {
}
