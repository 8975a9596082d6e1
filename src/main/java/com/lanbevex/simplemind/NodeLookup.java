/*
 * Resolves a link's node index against the map's full node list, giving null for any index outside
 * it.
 */
package com.lanbevex.simplemind;

public class NodeLookup extends LinkTarget.LinkFinder {
    public NodeLookup(LinkTarget a_targets_, MindMapEditor a_map_) {
        super(a_targets_, a_map_);
    }

    @Override
    public MindNode getNodeAt(int a_index_) {
        return a_index_ >=0 && a_index_ < map.getAllNodes().size() ?
                map.getAllNodes().get(a_index_) : null;
    }
}
