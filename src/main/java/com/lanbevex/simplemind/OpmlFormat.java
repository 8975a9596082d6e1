/*
 * Factory that accepts only the OPML file type and makes an OpmlExporter for a given mind map.
 */
package com.lanbevex.simplemind;

import unnamed.ExportFormat;
import unnamed.OpmlExporter;

public class OpmlFormat extends RendererFactory {
    @Override
    public boolean supportsStyle(MindMapEditor.FileType targetFormat) {
        return targetFormat == MindMapEditor.FileType.OpmlFile;
    }

    @Override
    public ExportFormat createRenderer(MindMapEditor mindMap) {
        return new OpmlExporter(mindMap);
    }
}
