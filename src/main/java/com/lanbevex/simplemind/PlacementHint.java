/*
 * A mutable record of where a dragged item would be placed: the kind of position relative to
 * targetTopic, an index, a screen area, a reversed flag and whether the hint is active. isOnTop
 * groups the three OnTop variants together.
 */
package com.lanbevex.simplemind;

import android.graphics.RectF;

public class PlacementHint {
    public enum Position {
        Before,
        BeforeReverted,
        InBetween,
        After,
        AfterReverted,
        ToRight,
        ToLeft,
        OnTop,
        OnTopLTR,
        OnTopRTL,
        ;

        public static Position[] allPositions() {
            // A new array is built on every call, in declaration order.
            return new Position[] { Before, BeforeReverted, InBetween, After,
                    AfterReverted, ToRight, ToLeft, OnTop, OnTopLTR, OnTopRTL };
        }

        public boolean isOnTop() {
            return this == OnTop || this == OnTopLTR || this == OnTopRTL;
        }
    }

    public Position position = Position.Before;
    public int index;
    public final RectF area = new RectF();
    public MindNode targetTopic;
    public boolean reversed;
    public boolean active;

    public void reset()
    {
        // Only active and targetTopic are cleared; position, index, area and reversed keep their
        // last values.
        active = false;
        targetTopic = null;
    }
}
