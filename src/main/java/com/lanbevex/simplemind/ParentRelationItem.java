/*
 * Wraps a topic's link to its parent as a draggable element, with the parent as source and the
 * wrapped topic as target. It can only move when a movable, non-rolled-up parent exists.
 */
package com.lanbevex.simplemind;

public class ParentRelationItem extends DraggableElement {
    public final MindNode topic;

    public ParentRelationItem(MindNode topic) {
        // topic must be non-null here, since getOwner is called on it.
        super(topic.getOwner());
        this.topic = topic;
    }

    @Override
    public MindNode getSourceTopic() {
        return topic != null ? topic.getParent() : null;
    }

    @Override
    public MindNode getTopic() {
        return topic;
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.ParentRelation;
    }

    @Override
    public boolean isMovable() {
        MindNode parent = getSourceTopic();
        return parent != null
                && parent.isMovable()
                && !parent.isRollUp()
                && getTopic() != null;
    }
}
