/*
 * Stores a reference to one map element as a title plus indexes, and turns it back into an
 * element. LinkUpdater.update fills the fields from the map's primary selection, using the
 * subclass's findIndex to number top-level nodes. LinkFinder.resolveTarget reads them back, first
 * by title, then by walking from the node at targetIndex through kind, innerKind, nodeIndex and
 * childIndex. Subclasses define the numbering through getNodeAt and findIndex, so both must use
 * the same order for a stored link to resolve to the same element.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

import unnamed.ContentItem;

public class LinkTarget {
    public String text;
    /**
     * Kind of the linked element itself; while it stays Nothing, resolveTarget returns the top
     * node unchanged.
     */
    public DesignElement.ElementKind kind = DesignElement.ElementKind.Nothing;
    /**
     * For Image and Text links, the kind of the container that holds the item, which selects
     * between a cross link, a parent relation or the node itself.
     */
    public DesignElement.ElementKind innerKind = DesignElement.ElementKind.Nothing;
    /**
     * Index of the top-level node as numbered by findIndex; -1 means unset and makes resolveTarget
     * return null once the title lookup fails.
     */
    public int targetIndex = -1;
    /**
     * Index of a cross link's source node, used by findNode to pick the connection between that
     * node and the top node.
     */
    public int nodeIndex = -1;
    /**
     * Position of an Image or Text item inside its container; an index out of range leaves the
     * result at the top node.
     */
    public int childIndex = -1;
    public boolean isMediaItem = false;

    public String getText() {
        return text;
    }
    public boolean hasText() {
        return text != null;
    }
    public void setText(String str) {
        // Empty strings are stored as null so hasText treats them as no title: setText("") gives
        // null, setText("A") keeps "A", and null stays null.
        text = str == null || str.length() > 0 ? str : null;
    }

    public static class LinkResolverBase {
        public final MindMapEditor map;
        public final LinkTarget owner;
        public LinkResolverBase(LinkTarget owner, MindMapEditor map) {
            this.owner = owner;
            this.map = map;
        }
    }

    public static abstract class LinkFinder extends LinkResolverBase {
        public LinkFinder(LinkTarget owner, MindMapEditor map) {
            super(owner, map);
        }

        public abstract MindNode getNodeAt(int index);

        /**
         * Returns the first connection in the map's link list that connects sourceNode to the node
         * at owner.nodeIndex, or null if the index is unset, that node is missing or no connection
         * matches.
         */
        public final CrossLinkConnection findNode(MindNode sourceNode) {
            int nodeIndex = owner.nodeIndex;
            if (nodeIndex >= 0) {
                MindNode targetNode = getNodeAt(nodeIndex);
                if (targetNode != null) {
                    // Find matching connection
                    ArrayList<CrossLinkConnection> globalLinks = map.getNodeLinks();
                    for (CrossLinkConnection g : globalLinks) {
                        if (g.connects(sourceNode, targetNode)) {
                            return g;
                        }
                    }
                }
            }
            return null;
        }

        public DesignElement resolveTarget() {
            if (map == null) {
                return null;
            }

            // try with text
            if (owner.hasText()) {
                // A title match wins over every stored index.
                DesignElement item = map.findItemByTitle(owner.getText());
                if (item != null) {
                    return item;
                }
            }
            int targetIndex = owner.targetIndex;
            if (targetIndex < 0) {
                return null;
            }
            MindNode topItem = getNodeAt(targetIndex);
            if (topItem == null) {
                return null;
            }

            // Try to resolve with specific item index/kind
            DesignElement.ElementKind targetKind = owner.kind;
            // The top node is the fallback, so an unknown or Nothing kind, or a lookup that fails
            // below, resolves to the node at targetIndex.
            DesignElement resultItem = topItem;
            switch (targetKind) {
                case Image:
                case Text: {
                    // Search image collection
                    ShapeContainer item;
                    // Chooses the container the item sat in when it was stored, following the
                    // innerKind that update recorded.
                    switch (owner.innerKind) {
                        case CrossLink:
                            item = findNode(topItem);
                            break;
                        case ParentRelation:
                            item = topItem.getConnectors();
                            break;
                        default:
                            item = topItem;
                            break;
                    }
                    if (item != null) {
                        int collectionIndex = owner.childIndex;
                        // An invalid index leaves resultItem as the top node; for example
                        // childIndex 3 in a container with two items returns topItem.
                        if (collectionIndex < 0 || collectionIndex >= item.getItems().size()) {
                            break;
                        }

                        // Search for item index
                        resultItem = (DesignElement) item.getItems().get(collectionIndex);
                    }
                    break;
                }
                case CrossLink: {
                    CrossLinkConnection c = findNode(topItem);
                    // No matching connection falls back to the top node rather than null.
                    if (c != null) {
                        resultItem = c;
                    }
                    break;
                }
                case ParentRelation:
                    resultItem = topItem.getConnectors();
                    break;
                default:
                    break;
            }
            return resultItem;
        }
    }

    public static abstract class LinkUpdater extends LinkResolverBase {
        public abstract int findIndex(MindNode item);

        public LinkUpdater(LinkTarget owner, MindMapEditor map) {
            super(owner, map);
        }

        /**
         * Records enough about the primary selection to find it again; any field a branch does not
         * set keeps its earlier value.
         */
        public void update() {
            // Udate text & index of a link
            if (map != null) {
                DesignElement item = map.getPrimarySelection();
                if (item != null) {
                    // The guid is stored as text only when the item has text or content is
                    // visible; otherwise the previous text stays.
                    if (item.hasText() || map.isContentVisible()) {
                        owner.setText(item.getGuid());
                    }
                    owner.kind = item.getKind();
                    // Marks Image and Text items, which the branch below casts to ContentItem.
                    owner.isMediaItem = item instanceof ContentItem;

                    // Find top level item for the item, and it's index
                    MindNode topItem = null;
                    // Each branch finds the top-level node that owns the item so findIndex can
                    // number it; cross links also record their source node in nodeIndex.
                    switch (item.getKind()) {
                        case ParentRelation:
                            topItem = ((DraggableElement)item).getTopic();
                            break;
                        case CrossLink: {
                            CrossLinkConnection c = (CrossLinkConnection) item;
                            MindNode node = c.getSourceTopic();
                            if (node != null) {
                                owner.nodeIndex = findIndex(node);
                            }
                            topItem = c.getTopic();
                            break;
                        }
                        case Node:
                            topItem = (MindNode) item;
                            break;
                        case Image:
                        case Text: {
                            // Shape container, store index
                            ContentItem ci = (ContentItem)item;
                            ShapeContainer container = ci.getContainer();
                            // The default top node is the container's map node; relation and
                            // cross-link containers replace it with their owning topic below.
                            topItem = container.asMindMap();
                            owner.childIndex = ci.getIndex();
                            owner.innerKind = container.getKind();
                            switch (owner.innerKind) {
                                case ParentRelation:
                                    topItem = ((DraggableElement) container).getTopic();
                                    break;
                                case CrossLink: {
                                    CrossLinkConnection c = (CrossLinkConnection) container;
                                    MindNode node = c.getSourceTopic();
                                    if (node != null) {
                                        owner.nodeIndex = findIndex(node);
                                    }
                                    topItem = c.getTopic();
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // Find top item in collection
                    if (topItem != null) {
                        // Store index
                        owner.targetIndex = findIndex(topItem);
                    }
                }
            }
        }
    }
}
