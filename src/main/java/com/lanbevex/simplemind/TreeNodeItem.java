package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.ResourceTexture;
import unnamed.StyleLayer;
import unnamed.ColorPalette;
import unnamed.StyleSheet;

public class TreeNodeItem extends StyleSheet {

	public int resourceId;
	public String text;
	public ColorPalette owner;
	public final String fallbackText;
    
	
	public TreeNodeItem(ColorPalette owner, String text, int resourceId) {
		this(owner, text, MainApplication.getAppResources().getString(resourceId));
		// Must follow this(...), because the delegated constructor resets resourceId to 0.
		// fallbackText keeps the string resolved once here, while getDisplayText looks the id up
		// again on every call.
		this.resourceId = resourceId;
	}
	
	public TreeNodeItem(ColorPalette owner, String text, String fallbackText) {
		this.text = text;
		this.owner = owner;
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

	/**
	 * Identity only: two items with the same text, owner and resource are never equal.
	 */
	@Override
    public boolean equals(Object other) {
	    return other == this;
	}

	public void applyDefaultLayout() {
	    getLayers().setLayerCount(1);
	    StyleLayer primaryLayer = getLayers().getLayer(0);
	    primaryLayer.setMode(3);
	    primaryLayer.setOption(0x20, false);
	}

	public void applyWideLayout() {
	    getLayers().setLayerCount(2);
	    StyleLayer mainTopic = getLayers().getLayer(0);
	    mainTopic.setWidth(2);
	    mainTopic.setOption(0x20, true);
	    mainTopic.setMode(7);
	    StyleLayer sideTopic = getLayers().getLayer(1);
        sideTopic.setWidth(2);
        sideTopic.setOption(0x20, true);
	    sideTopic.setMode(1);
	}

	public void applyCompactLayout() {
	    getLayers().setLayerCount(2);
	    StyleLayer mainTopic = getLayers().getLayer(0);
	    mainTopic.setWidth(2);
	    mainTopic.setOption(0x20, true);
	    mainTopic.setMode(7);
	    StyleLayer sideTopic = getLayers().getLayer(1);
        sideTopic.setMode(3);
	}

	public void setColor(int color) {
	    getFont().setColor(color);
	}

	/**
	 * The stylesheet is installed and the owner reset before any node is styled. endUpdate runs in
	 * finally, so an exception while styling a node never leaves the editor inside an update.
	 */
	public void applyStyleToTree(MindMapEditor mapView) {
        mapView.beginUpdate();
        try {
        	mapView.getStyleHolder().setStyleSheet(this);
            this.owner.resetRotation();
            for (MindNode node: mapView.getRootNodes()) {
                applyStyleToNode(node);
            }
        } finally {
        	mapView.endUpdate();
        }    
    }

    /**
     * Pre-order walk: a node is styled before its children, and recursion depth equals the subtree
     * depth.
     */
    public void applyStyleToNode(MindNode mapScreen) {
        styleNode(mapScreen);
        for (MindNode child: mapScreen.getChildren()) {
            applyStyleToNode(child);
        }
    }
    
    /**
     * Level 0 gets the main-topic style, level 1 the sub-topic style, and every deeper level the
     * central style.
     */
    public void styleNode(MindNode mapScreen) {
	    this.owner.applyTo(mapScreen);
        int nodeLevel = mapScreen.getLevel();
        mapScreen.getShape().applyLevel(nodeLevel);
        mapScreen.getTitle().getTextFormat().setLevel(nodeLevel);
        switch (nodeLevel) {
        case 0:
            mapScreen.assignStyle(StyleManager.getInstance().getMainTopicStyle());
            break;
        case 1:
            mapScreen.assignStyle(StyleManager.getInstance().getSubTopicStyle());
            break;
        default:
            mapScreen.assignStyle(StyleManager.getInstance().getCentralStyle());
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
	 * A resourceId of 0 or below selects fallbackText. A positive id is looked up on every call.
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

	public int getCount() {
		return getPrimaryLayer().getMode();
	}

	public StyleOverride getPrimaryElement() {
	    return getElements().getElement(0);
	}
	
	public StyleLayer getPrimaryLayer() {
        return getLayers().getLayer(0);
	}

    public void setModeFlags(int flags) {
    	getPrimaryLayer().setMode(flags);
    	this.getConnector().applyMode(flags, true);
    }
    
    public void setPrimaryValue(int value) {
    	this.getPrimaryElement().setShape(value);
    } 
}
