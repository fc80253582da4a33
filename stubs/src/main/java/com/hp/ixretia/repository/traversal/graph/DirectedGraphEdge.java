/* Host stand-in: an edge of a traversal graph; creating it links it to both of its nodes. */
package com.hp.ixretia.repository.traversal.graph;

public class DirectedGraphEdge<T> {

    private final DirectedGraphNode<T> sourceNode;

    private final DirectedGraphNode<T> targetNode;

    public DirectedGraphEdge(DirectedGraphNode<T> sourceNode, DirectedGraphNode<T> targetNode) {
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        sourceNode.outgoing.add(this);
        targetNode.incoming.add(this);
    }

    public DirectedGraphNode<T> getTargetNode() {
        return targetNode;
    }
}
