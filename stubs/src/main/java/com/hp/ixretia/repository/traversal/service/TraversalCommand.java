/* Host stand-in: the settings of one traversal (rule set, start artifact, graph type, domain
   crossing, maximal depth). */
package com.hp.ixretia.repository.traversal.service;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.ixretia.repository.traversal.rule.TraversalRuleSetStorage;

public class TraversalCommand {

    public enum GraphType {
        ACYCLIC
    }

    private final NamedTraversalRuleSet ruleSet;

    private final ArtifactBase startArtifact;

    private TraversalRuleSetStorage traversalRuleSetStorage;

    private GraphType graphType;

    private boolean crossDomainAllowed;

    private int maximalDepth;

    public TraversalCommand(NamedTraversalRuleSet ruleSet, ArtifactBase startArtifact) {
        this.ruleSet = ruleSet;
        this.startArtifact = startArtifact;
    }

    public NamedTraversalRuleSet getRuleSet() {
        return ruleSet;
    }

    public ArtifactBase getStartArtifact() {
        return startArtifact;
    }

    public TraversalRuleSetStorage getTraversalRuleSetStorage() {
        return traversalRuleSetStorage;
    }

    public void setTraversalRuleSetStorage(TraversalRuleSetStorage traversalRuleSetStorage) {
        this.traversalRuleSetStorage = traversalRuleSetStorage;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    public boolean isCrossDomainAllowed() {
        return crossDomainAllowed;
    }

    public void setCrossDomainAllowed(boolean crossDomainAllowed) {
        this.crossDomainAllowed = crossDomainAllowed;
    }

    public int getMaximalDepth() {
        return maximalDepth;
    }

    public void setMaximalDepth(int maximalDepth) {
        this.maximalDepth = maximalDepth;
    }
}
