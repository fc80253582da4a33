/* Host stand-in: a node of a traversal graph holding its content and its incoming and outgoing
   edges. */
package com.hp.ixretia.repository.traversal.graph;

import java.util.ArrayList;
import java.util.List;

public class DirectedGraphNode<T> {

    private final T nodeContent;

    final List<DirectedGraphEdge<T>> incoming = new ArrayList<DirectedGraphEdge<T>>();

    final List<DirectedGraphEdge<T>> outgoing = new ArrayList<DirectedGraphEdge<T>>();

    public DirectedGraphNode(T nodeContent) {
        this.nodeContent = nodeContent;
    }

    public T getNodeContent() {
        return nodeContent;
    }

    /**
     * The edges ending at this node when incoming is true, else the edges leaving it.
     */
    public List<DirectedGraphEdge<T>> getEdges(boolean incoming) {
        return incoming ? this.incoming : outgoing;
    }
}
