/*
 * Provides a plain-text exporter for an editor and reports support only for the TextOutline file
 * type.
 */
package com.lanbevex.simplemind;

import unnamed.ExportFormat;
import unnamed.PlainTextExporter;

public class TextOutlineRendererFactory extends RendererFactory
{
    @Override
    public ExportFormat createRenderer(MindMapEditor mindMapEditor)
    {
        return new PlainTextExporter(mindMapEditor);
    }

    @Override
    public boolean supportsStyle(MindMapEditor.FileType fileType)
    {
        return fileType == MindMapEditor.FileType.TextOutline;
    }
}
