/*
 * Base mind-map element owned by a MindMapEditor. ElementKind maps element kinds to and from tag
 * strings. Bounds, anchor, moveBy, reset and label collection are empty or null-returning hooks
 * for subclasses to override. Position and the text string are created lazily on first access.
 * getKind drives isLinked, so a subclass changes both by overriding getKind alone.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Set;

public class DesignElement {

    public enum ElementKind {
        Nothing,
        Node,
        CrossLink,
        ParentRelation,
        Image,
        Text,
        NodeGroup;

        /**
         * Builds a new array on each call, in declaration order, so callers may change it.
         */
        public static ElementKind[] all (){
            return new ElementKind[]{Nothing, Node, CrossLink, ParentRelation, Image, Text, NodeGroup};
        }

        /**
         * Nothing and any unlisted kind give the empty string, which fromTag maps back to Nothing.
         */
        public static String toTag (ElementKind kind) {
            switch (kind) {
                case CrossLink:
                    return "crosslink";
                case Node:
                    return "node";
                case ParentRelation:
                    return "parent-relation";
                case Image:
                    return "image";
                case Text:
                    return "text";
                case NodeGroup:
                    return "node-group";
                default:
                    return "";
            }
        }

        /**
         * Matching ignores case, so "NODE" gives Node; null, empty or unknown tags give Nothing.
         */
        public static ElementKind fromTag (String tag) {
            if (tag == null || tag.length() == 0)
                return Nothing;
            else if (tag.equalsIgnoreCase("node"))
                return Node;
            else if (tag.equalsIgnoreCase("image"))
                return Image;
            else if (tag.equalsIgnoreCase("crosslink"))
                return CrossLink;
            else if (tag.equalsIgnoreCase("parent-relation"))
                return ParentRelation;
            else if (tag.equalsIgnoreCase("text"))
                return Text;
            else if (tag.equalsIgnoreCase("node-group"))
                return NodeGroup;
            else
                return Nothing;
        }
    }

    public boolean inSelection;
    public boolean matchesFilter;
    public boolean inFocus;
    /**
     * Static, so one value is shared by every element.
     */
    public static boolean hasDefaultFlag = false;

    public final MindMapEditor owner;
    public String text;
    public PointF position;
    /**
     * Touch point minus anchor, taken when a drag of the element starts.
     */
    public final PointF dragOffset = new PointF();

    public DesignElement(MindMapEditor controller) {
        owner = controller;
    }

    public void reset () { }

    public PointF getDragOffset () { return dragOffset; }

    public void setLevel(int value){}

    public void collectLabels(Set<String> result) {
    }

    public RectF getBounds () { return null; }

    public PointF getAnchor () {
        return null;
    }

    /**
     * Creates a zero point on the first call and then returns that same mutable object, so
     * changing it moves the element.
     */
    public PointF getPosition () {
        if (position == null)
            position = new PointF();
        return position;
    }

    public void setPosition(float x, float y) {
        if (position == null)
            position = new PointF();
        position.x = x;
        position.y = y;
    }

    public ElementKind getKind () { return ElementKind.Nothing; }

    /**
     * True only for the CrossLink and ParentRelation kinds.
     */
    public boolean isLinked () {
        ElementKind kind = getKind();
        return kind == ElementKind.CrossLink || kind == ElementKind.ParentRelation;
    }

    public boolean isMovable () { return true; }

    public void moveBy (float dx, float dy) { }

    /**
     * The text field doubles as the identifier: when it is null, a random token is stored there
     * and the owner is told to show content, so hasText returns true afterwards.
     */
    public String getGuid () {
        if (text == null) {
            text = MainApplication.createRandomToken();
            owner.setContentVisible(true);
        }
        return text;
    }

    public MindMapEditor getOwner () { return owner; }

    public boolean hasText () { return this.text != null; }

    /**
     * An empty string is stored as null, so setText("") makes hasText false; any other value, null
     * included, is stored as is.
     */
    public void setText (String text) {
        this.text = text == null || text.length() != 0 ? text : null;
    }
}
