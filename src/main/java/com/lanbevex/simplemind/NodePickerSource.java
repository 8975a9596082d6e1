package com.lanbevex.simplemind;

/**
 * The topic a NodePickerDialog starts from.
 */
public class NodePickerSource {
    public final MindNode node;

    public NodePickerSource(MindNode node) {
        this.node = node;
    }
}
