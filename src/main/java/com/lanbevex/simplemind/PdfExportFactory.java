/*
 * Supplies MapPdfExporter renderers for an editor and accepts only the PdfDocument file type.
 */
package com.lanbevex.simplemind;

import unnamed.ExportFormat;

public class PdfExportFactory extends RendererFactory {
	@Override
	public ExportFormat createRenderer(MindMapEditor editor) {
		return new MapPdfExporter(editor);
	}

	@Override
	public boolean supportsStyle(MindMapEditor.FileType style) {
		return style == MindMapEditor.FileType.PdfDocument;
	}
}
