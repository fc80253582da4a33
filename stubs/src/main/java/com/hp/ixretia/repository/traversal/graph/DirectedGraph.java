/* Host stand-in: the directed graph a traversal returns, entered at its root node. */
package com.hp.ixretia.repository.traversal.graph;

public class DirectedGraph<T> {

    private final DirectedGraphNode<T> rootNode;

    public DirectedGraph(DirectedGraphNode<T> rootNode) {
        this.rootNode = rootNode;
    }

    public DirectedGraphNode<T> getRootNode() {
        return rootNode;
    }
}
