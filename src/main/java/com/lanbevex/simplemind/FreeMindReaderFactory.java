/*
 * Import format that accepts only FileType.FreeMindFile and builds an importer bound to the target
 * document; the stream argument is not passed on.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

import unnamed.FreeMindImporter;

public class FreeMindReaderFactory extends ImportFormat {
    @Override
    public boolean supportsType(MindMapEditor.FileType fileType) {
        return fileType == MindMapEditor.FileType.FreeMindFile;
    }

    @Override
    public ExtractionHandler createImporter(final MindMapEditor document, final InputStream stream) {
        return new FreeMindImporter(document);
    }
}
