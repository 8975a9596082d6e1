/*
 * Abstract factory that pairs a file-type check with creating an ExtractionHandler for an editor.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

/**
 * Base contract for format-specific importer factories.
 */
public abstract class ImportFormat {

    public abstract ExtractionHandler createImporter(MindMapEditor document, InputStream input);

    public abstract boolean supportsType(MindMapEditor.FileType type);
}
