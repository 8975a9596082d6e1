/*
 * Claims only the OPML file type and builds an OpmlImporter for the editor, leaving the input
 * stream unused.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

/**
 * Creates OPML importer instances.
 */
public class OpmlImportFormat extends ImportFormat {
    @Override
    public ExtractionHandler createImporter(MindMapEditor document, InputStream input) {
        return new OpmlImporter(document);
    }

    @Override
    public boolean supportsType(MindMapEditor.FileType type) {
        return type == MindMapEditor.FileType.OpmlFile;
    }
}
