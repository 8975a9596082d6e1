/*
 * Accepts only SimpleMindX files and reads them into the map with an XML reader.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

public class SimpleMindXFormat extends ImportFormat {
    @Override
    public boolean supportsType(MindMapEditor.FileType type) {
        return type == MindMapEditor.FileType.SimpleMindX;
    }

    @Override
    public ExtractionHandler createImporter(MindMapEditor map, InputStream stream) {
        return new MindMapXmlReader(map);
    }
}
