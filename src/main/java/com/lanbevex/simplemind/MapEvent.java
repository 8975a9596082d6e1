package com.lanbevex.simplemind;

/**
 * A change of the open map, as MindMapEditorActivity.onMapChanged receives it; nothing sends one.
 */
public class MapEvent {
}
