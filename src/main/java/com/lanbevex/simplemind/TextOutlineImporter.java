/*
 * Accepts the text-outline file type and returns a new TextImporter bound to the editor for it.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

public class TextOutlineImporter extends ImportFormat {

    @Override
    public boolean supportsType(MindMapEditor.FileType type) {
        return type ==  MindMapEditor.FileType.TextOutline;
    }

    @Override
    public ExtractionHandler createImporter(MindMapEditor editor, InputStream stream) {
        return new TextImporter(editor);
    }
}
