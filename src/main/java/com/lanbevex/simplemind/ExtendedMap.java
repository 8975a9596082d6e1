package com.lanbevex.simplemind;

import unnamed.BaseMapStyle;

/**
 * The map's own style settings, stacked on the base style: what it leaves unset comes from there.
 */
public class ExtendedMap extends BaseMapStyle {

    public ExtendedMap(BaseMapStyle parent) {
        super(parent);
    }
}
