/*
 * Selects the JPEG thumbnail renderer: it claims only the JpegImage file type and wraps the given
 * map in a JpegThumbnail.
 */
package com.lanbevex.simplemind;

import unnamed.ExportFormat;

public class JpegImageHandler extends RendererFactory {
    @Override
    public boolean supportsStyle(MindMapEditor.FileType style) {
        return style == MindMapEditor.FileType.JpegImage;
    }

    @Override
    public ExportFormat createRenderer(MindMapEditor mindMap) {
        return new JpegThumbnail(mindMap);
    }
}
