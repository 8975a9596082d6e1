/*
 * An image button fixed to a tinted disclosure icon on a transparent background that never takes
 * focus.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.AlignmentIds;
import unnamed.ColorIds;
import unnamed.DrawableUtils;

public class DisclosureButton extends ImageButton
{
    public DisclosureButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure();
    }

    /**
     * Runs after the superclass applied XML attributes, so these values replace any given there.
     */
    public final void configure()
    {
        setImageResource(unnamed.AlignmentIds.ic_disclosure);
        setColorFilter(unnamed.DrawableUtils.getColor(getContext(), unnamed.ColorIds.DisclosureButtonTint));
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(false);
    }
}
