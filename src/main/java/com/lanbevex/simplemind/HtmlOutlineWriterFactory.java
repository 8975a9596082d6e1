package com.lanbevex.simplemind;

import com.lanbevex.simplemind.MindMapEditor.FileType;

import unnamed.ExportFormat;

public class HtmlOutlineWriterFactory extends RendererFactory {

	/** Return HTML outline writer for the HTML outline format */
	@Override
	public ExportFormat createRenderer(MindMapEditor mapEditor) {
		return new HtmlOutlineExporter(mapEditor);
	}

	@Override
	public boolean supportsStyle(FileType fileType) {
		return fileType == FileType.HtmlOutline;
	}

}
