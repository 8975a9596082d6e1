/*
 * A named style preset built on StyleSheet that takes its background from an owning ColorPalette
 * and can be applied to a whole mind map. The layout methods set how many relation line levels
 * exist, along with each level's width, flag and path cap. applyStyleToTree then copies the preset
 * into the editor's primary stack and restyles every node from the roots down, choosing each
 * node's style by its depth.
 */
package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.ResourceTexture;
import unnamed.ColorPalette;
import unnamed.StyleSheet;

public class TreeNodeItem extends StyleSheet {

	/**
	 * Zero means there is no string resource, and getDisplayText then returns fallbackText.
	 */
	public int resourceId;
	public String text;
	public ColorPalette owner;
	public final String fallbackText;
    
	
	public TreeNodeItem(ColorPalette owner, String text, int resourceId) {
		// The delegated constructor resets resourceId to zero, so it is set again afterward; the
		// resource string is also kept as fallbackText.
		this(owner, text, MainApplication.getAppResources().getString(resourceId));
		this.resourceId = resourceId;
	}
	
	public TreeNodeItem(ColorPalette owner, String text, String fallbackText) {
		this.text = text;
		this.owner = owner;
		// A new item starts with path cap 0 on the primary level, line style flag 1 set and a
		// black primary line.
		this.setModeFlags(0);		
	    setColor(Color.BLACK);		
		this.fallbackText = fallbackText;
		this.resourceId = 0;
	}

	@Override
	public int getBackgroundColor() {
		return this.owner.getBackgroundColor();
	}
	
	@Override
	public ResourceTexture getBackgroundTexture() {
		return this.owner.getBackgroundTexture();
	}

	@Override
    public boolean equals(Object other) {
	    // Equality is by identity only, so two items with identical styles still count as
	    // different.
	    return other == this;
	}

	public void applyDefaultLayout() {
	    getRelationStyles().setLevelCount(1);
	    LineStyle primaryLayer = getRelationStyles().getLevel(0);
	    primaryLayer.setPathCap(3);
	    primaryLayer.setFlag(0x20, false);
	}

	/**
	 * Sets two levels, both with width 2 and flag 0x20 set. They differ only in path cap: 7 for
	 * level 0 and 1 for level 1.
	 */
	public void applyWideLayout() {
	    getRelationStyles().setLevelCount(2);
	    LineStyle mainTopic = getRelationStyles().getLevel(0);
	    mainTopic.setStrokeWidth(2);
	    mainTopic.setFlag(0x20, true);
	    mainTopic.setPathCap(7);
	    LineStyle sideTopic = getRelationStyles().getLevel(1);
        sideTopic.setStrokeWidth(2);
        sideTopic.setFlag(0x20, true);
	    sideTopic.setPathCap(1);
	}

	/**
	 * Level 1 gets only a new path cap; its width and flag keep whatever values they already had.
	 */
	public void applyCompactLayout() {
	    getRelationStyles().setLevelCount(2);
	    LineStyle mainTopic = getRelationStyles().getLevel(0);
	    mainTopic.setStrokeWidth(2);
	    mainTopic.setFlag(0x20, true);
	    mainTopic.setPathCap(7);
	    LineStyle sideTopic = getRelationStyles().getLevel(1);
        sideTopic.setPathCap(3);
	}

	public void setColor(int color) {
	    getPrimaryLayer().setColor(color);
	}

	/**
	 * The stylesheet is installed and the owner reset before any node is styled. endBatch runs in
	 * finally, so an exception while styling a node never leaves the editor inside an update.
	 */
	public void applyStyleToTree(MindMapEditor mapView) {
        mapView.beginBatch();
        try {
        	mapView.getPrimaryStack().copyFrom(this);
            this.owner.resetRotation();
            for (MindNode node: mapView.getRootNodes()) {
                applyStyleToNode(node);
            }
        } finally {
        	mapView.endBatch();
        }    
    }

    /**
     * Styles each node before its children, recursing once per tree level.
     */
    public void applyStyleToNode(MindNode mapScreen) {
        styleNode(mapScreen);
        for (MindNode child: mapScreen.getChildren()) {
            applyStyleToNode(child);
        }
    }
    
    public void styleNode(MindNode mapScreen) {
	    this.owner.applyTo(mapScreen);
        // Depth picks the style: 0 gets the main topic style, 1 the sub-topic style, and 2 or
        // deeper the central style, so a node at depth 3 uses the central style.
        int nodeLevel = mapScreen.getDepth();
        mapScreen.getStyleOverride().setIndex(nodeLevel);
        mapScreen.getConnectors().getLayer().setLevel(nodeLevel);
        switch (nodeLevel) {
        case 0:
            mapScreen.setStyle(StyleManager.getInstance().getMainTopicStyle());
            break;
        case 1:
            mapScreen.setStyle(StyleManager.getInstance().getSubTopicStyle());
            break;
        default:
            mapScreen.setStyle(StyleManager.getInstance().getCentralStyle());
            break;
        }
    }
    
	
	public ColorPalette getOwner() {
		return this.owner;
	}

	public void setOwner(ColorPalette owner) {
	    this.owner = owner;
	}
	
	/**
	 * The resource is looked up on every call, so the text follows the current locale.
	 */
	public String getDisplayText() {
		if (this.resourceId > 0) {
			return MainApplication.getAppResources().getString(this.resourceId);
		} else {
			return this.fallbackText;
		}
	}

	public boolean isCollapsed() {
		return false;
	}

	public String getLabel() {
		return text;
	}

	public void handleEvent(StyleManager.ColorModeOptions colorMode) {
	}

	/**
	 * Returns the primary level's path cap, the value that setModeFlags writes.
	 */
	public int getCount() {
		return getPrimaryLayer().getPathCap();
	}

	public StyleOverride getPrimaryElement() {
	    return getTopicStyles().getItem(0);
	}
	
	public LineStyle getPrimaryLayer() {
        return getRelationStyles().getLevel(0);
	}

    public void setModeFlags(int flags) {
    	getPrimaryLayer().setPathCap(flags);
    	this.getLineStyle().setFlag(1, true);
    	this.getLineStyle().setPathCap(flags);
    }
    
    public void setPrimaryValue(int value) {
    	this.getPrimaryElement().setShape(value);
    } 
}
