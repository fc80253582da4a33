/* Host stand-in: traverses the store breadth-first from the start artifact along the stored
   relations a rule set names - acyclic (each artifact once), within the start's domain unless crossing is
   allowed, up to the maximal depth. */
package com.hp.ixretia.host;

import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.repository.traversal.graph.DirectedGraph;
import com.hp.ixretia.repository.traversal.graph.DirectedGraphEdge;
import com.hp.ixretia.repository.traversal.graph.DirectedGraphNode;
import com.hp.ixretia.repository.traversal.service.ArtifactTraversalService;
import com.hp.ixretia.repository.traversal.service.TraversalCommand;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RepositoryTraversal implements ArtifactTraversalService {

    @Autowired
    private RepositoryService repository;

    @Autowired
    private RelationResolver resolver;

    public DirectedGraph<ArtifactBase> traverseRepository(TraversalCommand command) {
        List<String> once = new ArrayList<String>();
        List<String> repeat = new ArrayList<String>();
        TraversalRuleSets.expand((TraversalRuleSets.RuleSet) command.getRuleSet(), command.getTraversalRuleSetStorage(),
                false, once, repeat, new ArrayList<String>());
        ArtifactBase start = command.getStartArtifact();
        DirectedGraphNode<ArtifactBase> root = new DirectedGraphNode<ArtifactBase>(start);
        Set<Uuid> visited = new HashSet<Uuid>();
        visited.add(start.get_uuid());
        LinkedList<DirectedGraphNode<ArtifactBase>> level = new LinkedList<DirectedGraphNode<ArtifactBase>>();
        level.add(root);
        for (int depth = 0; depth < command.getMaximalDepth() && !level.isEmpty(); depth++) {
            LinkedList<DirectedGraphNode<ArtifactBase>> next = new LinkedList<DirectedGraphNode<ArtifactBase>>();
            for (DirectedGraphNode<ArtifactBase> node : level) {
                ArtifactBase stored = repository.getArtifact(node.getNodeContent().get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
                for (Relation r : stored == null ? new ArrayList<Relation>() : stored.getRelations()) {
                    if (!(repeat.contains(r.getName()) || (depth == 0 && once.contains(r.getName())))) {
                        continue;
                    }
                    ArtifactBase a = resolver.resolveRelation(r, ArtifactPartSelector.ALL_PROPERTIES);
                    if (a == null || !visited.add(a.get_uuid()) || (!command.isCrossDomainAllowed()
                            && !Objects.equals(a.get_domainId(), start.get_domainId()))) {
                        continue;
                    }
                    DirectedGraphNode<ArtifactBase> target = new DirectedGraphNode<ArtifactBase>(a);
                    new DirectedGraphEdge<ArtifactBase>(node, target);
                    next.add(target);
                }
            }
            level = next;
        }
        return new DirectedGraph<ArtifactBase>(root);
    }
}
