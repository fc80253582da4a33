/* Host stand-in: the traversal rule sets the host holds (by name), and the factories of rule sets
   and rules; a rule follows a relation or applies a rule set named in this storage. */
package com.hp.ixretia.host;

import com.hp.ixretia.repository.traversal.rule.AtomicTraversalRule;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.ixretia.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.ixretia.repository.traversal.rule.crud.NamedTraversalRuleSetCrud;
import com.hp.ixretia.repository.traversal.rule.factory.AtomicTraversalRuleFactory;
import com.hp.ixretia.repository.traversal.rule.factory.NamedTraversalRuleSetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraversalRuleSets implements NamedTraversalRuleSetCrud, TraversalRuleSetStorage,
        AtomicTraversalRuleFactory, NamedTraversalRuleSetFactory {

    private final Map<String, RuleSet> ruleSets = new HashMap<String, RuleSet>();

    /**
     * The host's rule sets: name to the relations each follows.
     */
    public void setRelationRuleSets(Map<String, List<String>> sets) {
        for (Map.Entry<String, List<String>> e : sets.entrySet()) {
            List<Rule> rules = new ArrayList<Rule>();
            for (String relation : e.getValue()) {
                rules.add(new Rule(relation, null, false));
            }
            ruleSets.put(e.getKey(), new RuleSet(e.getKey(), rules));
        }
    }

    public NamedTraversalRuleSet getTraversalRuleSet(String name) {
        return ruleSets.get(name);
    }

    public NamedTraversalRuleSet create(String name, AtomicTraversalRule[] rules) {
        List<Rule> l = new ArrayList<Rule>();
        for (AtomicTraversalRule r : rules) {
            l.add((Rule) r);
        }
        return new RuleSet(name, l);
    }

    public AtomicTraversalRule createReferencedRule(String ruleSetName, boolean recursive) {
        return new Rule(null, ruleSetName, recursive);
    }

    /**
     * Adds the relations the set follows from the start artifact to once and those it follows from
     * every artifact reached to repeat; a recursive reference puts all of its set's relations in
     * repeat.
     */
    static void expand(RuleSet set, TraversalRuleSetStorage storage, boolean recursive, List<String> once,
                       List<String> repeat, List<String> seen) {
        if (seen.contains(set.name)) {
            return;
        }
        seen.add(set.name);
        for (Rule r : set.rules) {
            if (r.relation != null) {
                (recursive ? repeat : once).add(r.relation);
            } else {
                RuleSet ref = (RuleSet) ((TraversalRuleSets) storage).getTraversalRuleSet(r.ruleSetName);
                if (ref != null) {
                    expand(ref, storage, recursive || r.recursive, once, repeat, seen);
                }
            }
        }
        seen.remove(set.name);
    }

    static class RuleSet implements NamedTraversalRuleSet {

        final String name;

        final List<Rule> rules;

        RuleSet(String name, List<Rule> rules) {
            this.name = name;
            this.rules = rules;
        }

        public String getName() {
            return name;
        }
    }

    static class Rule implements AtomicTraversalRule {

        final String relation;

        final String ruleSetName;

        final boolean recursive;

        Rule(String relation, String ruleSetName, boolean recursive) {
            this.relation = relation;
            this.ruleSetName = ruleSetName;
            this.recursive = recursive;
        }
    }
}
