/* Host stand-in: walks the in-memory store from a start artifact along the relations a rule set
   names. */
package com.hp.ixretia.repository.traversal.service;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.traversal.graph.DirectedGraph;

public interface ArtifactTraversalService {

    DirectedGraph<ArtifactBase> traverseRepository(TraversalCommand command);
}
