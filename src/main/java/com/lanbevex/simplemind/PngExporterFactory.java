/*
 * Creates `PngExporter` instances and accepts only the PNG image file type.
 */
package com.lanbevex.simplemind;

import unnamed.ExportFormat;

public class PngExporterFactory extends RendererFactory {
    @Override
    public ExportFormat createRenderer(MindMapEditor document) {
        return new PngExporter(document);
    }

    @Override
    public boolean supportsStyle(MindMapEditor.FileType fileType) {
        return fileType == MindMapEditor.FileType.PngImage;
    }
}
