/*
 * Gives a node's position in the map's full node list, or -1 when the node is not in it.
 */
package com.lanbevex.simplemind;

public class TopicIndexLookup extends LinkTarget.LinkUpdater {

    public TopicIndexLookup(LinkTarget linkTarget, MindMapEditor editor) {
        super(linkTarget, editor);
    }

    @Override
    public int findIndex(MindNode node) {
        return map.getAllNodes().indexOf(node);
    }
}
