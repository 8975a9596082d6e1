package com.lanbevex.simplemind;

import java.io.InputStream;
import java.util.ArrayList;

import com.lanbevex.simplemind.MindMapEditor.FileType;

import unnamed.ExportFormat;
import unnamed.ResourceIds;

/**
 * Collection of readers and writers.
 */
public class FormatRegistry {

	/** Singleton instance */
	public static FormatRegistry instance;

	/**
	 * Get singleton registry instance
	 * 
	 * @return Returns the instance
	 */
	public static FormatRegistry getInstance() {
		if (instance == null)
			instance = new FormatRegistry();
		return instance;
	}

	public final ArrayList<ImportFormat> readers;
	public final ArrayList<RendererFactory> writers;

	/** Create initial registry instance */
	public FormatRegistry() {
		instance = this;
		readers = new ArrayList<ImportFormat>();
		writers = new ArrayList<RendererFactory>();
	}

	/**
	 * Get reader for supplied file type and initialize with input stream.
	 * 
	 * @param mapEditor
	 *            Map editor to read into
	 * @param inputStream
	 *            Input stream for reading
	 * @param fileType
	 *            Import file type
	 * @throws Exception
	 *             Exception thrown when failing to create reader
	 */
	public ExtractionHandler getReader(MindMapEditor mapEditor, InputStream inputStream, FileType fileType) throws Exception {
		// Find reader implementation for supplied file type and initialize it with
		// document storage.
		for (ImportFormat format : readers) {
			if (format.supportsType(fileType)) {
				return format.createImporter(mapEditor, inputStream);
			}
		}
		throw new Exception(MainApplication.getAppResources().getString(ResourceIds.unsupported_file_type, fileType.toString()));
	}

	/**
	 * Get writer exporter suitable for supplied file type and initialize with map
	 * model.
	 * 
	 * @param mapEditor
	 *            Map editor to write from
	 * @param fileType
	 *            Export file type
	 * @throws Exception
	 *             Exception thrown when failing to create writer
	 */
	public ExportFormat getWriter(MindMapEditor mapEditor, FileType fileType) throws Exception {
		// Find writer implementation for supplied file type and initialize it with
		// the map.
		for (RendererFactory factory : writers) {
			if (factory.supportsStyle(fileType)) {
				return factory.createRenderer(mapEditor);
			}
		}
		throw new Exception(MainApplication.getAppResources().getString(ResourceIds.unsupported_file_type, fileType.toString()));
	}

	/** Add reader to registry */
	public void addReader(ImportFormat formatReader) {
		readers.add(formatReader);
	}

	/** Add writer to registry */
	public void addWriter(RendererFactory exportFactory) {
		writers.add(exportFactory);
	}

}
