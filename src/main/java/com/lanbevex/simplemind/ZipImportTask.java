package com.lanbevex.simplemind;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.lanbevex.simplemind.DocumentStore.ImportResult;
import com.lanbevex.simplemind.ExtractionHandler.OverwriteMode;
import com.lanbevex.simplemind.MindMapEditor.FileType;

import unnamed.AppFiles;
import unnamed.FolderIndexImporter;
import unnamed.HashUtils;
import unnamed.MapArchive;
import unnamed.ProgressTask;
import unnamed.ResourceIds;
import unnamed.TreeNode;

/**
 * Async task designed to import maps from ZIP file and display import progress
 */
public class ZipImportTask extends ProgressTask<Void, Object, Boolean> {
	/** Listener for finished event */
	public interface ImportListener {
		public void onFinished(int taskId, ImportResult result);
	}

	public final byte[] zipData;
	public final int sourceId;
	public final ImportResult result;

	public ImportListener listener;
	public HashSet<String> existingNames;
	public HashSet<String> existingStyles;
	public FolderIndex folderIndex;
	public FolderNode importFolder;
	public final ArrayList<Object> pendingItems;

	/**
	 * Create task instance operating on supplied ZIP file data
	 * 
	 * @param sourceId
	 *            Identifier passed back to the listener
	 * @param listener
	 *            Optional listener notified when task is finished
	 * @param zipData
	 *            ZIP archive file data
	 */
	public ZipImportTask(int sourceId, ImportListener listener, byte[] zipData) {
		this.sourceId = sourceId;
		this.listener = listener;
		this.zipData = zipData;
		this.result = new ImportResult();
		this.pendingItems = new ArrayList<Object>();
	}

	/** Read the ZIP entries in the background and queue them for import */
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			// Read ZIP file contents
			final ByteArrayInputStream bais = new ByteArrayInputStream(zipData);
			final ZipInputStream zip = new ZipInputStream(new BufferedInputStream(bais));

			try {
				ZipEntry ze;
				while ((ze = zip.getNextEntry()) != null && !isCancelled()) {
					final String entryName = ze.getName();
					try {
						final String ext = AppFiles.getExtension(entryName).toLowerCase(Locale.US);
						if (ext.equals(".smmx")) {
							// Import each document entry found in the archive
							final String docName = AppFiles.stripExtension(entryName);
							if (existingNames.contains(docName)) {
								result.skippedCount += 1; // Skip
							} else {
								final byte[] bytes = AppFiles.readBytes(zip);
								final MapArchive archive = parseArchive(bytes, docName);
								if (archive != null)
									addPending(archive);
								else
									result.skippedCount += 1;
							}
						} else if (ext.equals(".smmstyle")) {
							// Ignore style files with name colliding with existing items
							final String styleName = AppFiles.stripExtension(entryName);
							if (existingStyles.contains(styleName)) {
								result.skippedCount += 1; // Skip
								continue;
							}
							// Import style file
							final byte[] bytes = AppFiles.readBytes(zip);
							addPending(new StyleEntry(bytes, styleName));
						} else if (ext.equals(".smsx")) {
							if (!AppFiles.getInstance().hasPrivateFile(entryName)) {
								final byte[] bytes = AppFiles.readBytes(zip);
								addPending(new MapEntry(bytes, entryName));
							}
						} else if (ext.equals(ImageCache.getAppCache().getExtension())) {
							final String dirName = AppFiles
									.stripTrailingSeparator(AppFiles.getDirectory(entryName.replace('\\', File.separatorChar)));
							final String lowerCaseName = AppFiles
									.getFileName(entryName.replace('\\', File.separatorChar)).toLowerCase(Locale.US);
							// Ignore private files with name colliding with existing items
							if (dirName.equalsIgnoreCase("images")) {
								if (!AppFiles.getInstance().hasPrivateFile(lowerCaseName)) {
									final byte[] bytes = AppFiles.readBytes(zip);
									addPending(new ImageEntry(bytes, lowerCaseName));
								} else 
									result.skippedCount += 1;  // Skip
							}
						} else if (entryName.equalsIgnoreCase("folder-index.xml")) {
							try {
								DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
								dBuilder.setEntityResolver(StyleXmlHelper.noExternalEntities);
								final byte[] bytes = AppFiles.readBytes(zip);
								Document doc = dBuilder.parse(new ByteArrayInputStream(bytes));
								folderIndex = new FolderIndex(doc);
							} catch (Exception e) {
								e.printStackTrace();
								result.warningCount += 1;
								folderIndex = null;
							}
						} 
					} catch (Exception e) {
						result.warningCount += 1;
						e.printStackTrace();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			result.warningCount += 1;
			e.printStackTrace();
		}
		// Store extracted items
		if (folderIndex != null && !isCancelled()) 
			addPending(folderIndex);
		return Boolean.TRUE;
	}

	/** Add parsed item to pending list */
	public final void addPending(Object value) {
		// Add to pending and notify foreground thread
		synchronized (pendingItems) {
			pendingItems.add(value);
		}
		publishProgress(value);
	}
	
	/** Notify listener the imports are finished */
	@Override
	public void onPostExecute(Boolean aBoolean) {
		// Import and move to target folder
		if (pendingItems.size() > 0) {
			Object[] updates = new Object[pendingItems.size()];
			for (int i = 0; i < pendingItems.size(); ++i)
				updates[i] = pendingItems.get(i);
			onProgressUpdate(updates);
		}
		commitImports();
		
		// Remove from queue
		ItemQueue.getInstance().removeItem(progressItem);
		// Notify
		if (listener != null)
			listener.onFinished(sourceId, result);
		this.listener = null; // Don't call again
	}

	public final void commitImports() {
		// Move the items and folders of the temporary import folder into the root folder
		if (importFolder != null) {
			DocumentStore ds = DocumentStore.getInstance();
			final FolderNode folder = ds.getRootFolder();
			final ArrayList<TreeNode> items = new ArrayList<TreeNode>(importFolder.getChildren());
			for (TreeNode item : items)
				item.setParent(folder);

			// Remove the temporary import folder
			DocumentStore.getInstance().purgeFolder(importFolder);
		}
	}

	/** Show status */
	public final void showStatus(String fileName) {
		String shortenFileName = fileName;
		if (fileName.length() > 20)
			shortenFileName = fileName.substring(0, 20);
		final String formatString = getString(ResourceIds.import_status_format);
		progressItem.setText(String.format(formatString, shortenFileName));
	}

	/**
	 * Extract information from zipped archive instance
	 * 
	 * @param mapBytes
	 *            Map container byte
	 * @param fileName
	 *            Map file name
	 * @return Return map archive object
	 */
	public static MapArchive parseArchive(final byte[] mapBytes, final String fileName) throws Exception {

		final MapArchive fileInfo = new MapArchive(mapBytes, fileName);

		// Extract map title
		final MindMapTextExtractor textExtractor = new MindMapTextExtractor();
		textExtractor.extractFromBytes(fileInfo.data, EnumSet.noneOf(MindMapTextExtractor.ExtractOption.class));
		fileInfo.title = textExtractor.getDisplayTitle();

		// File name matches the GUID of the map
		final boolean isModifiableStoreFile = textExtractor.isDocVersionAtLeast3()
				&& fileName.equals(textExtractor.getGuid());

		// Generate map thumbnail
		final MindMapEditor mapEditor = new MindMapEditor(ImageCache.getAppCache());
		try {
			mapEditor.openFromBytes(fileInfo.data, fileName, FileType.SimpleMindX,
					OverwriteMode.Extract);
			fileInfo.thumbnail = DiagramPageRenderer.renderScreenSized(mapEditor);
			// Re-export the map data and title
			if (!isModifiableStoreFile) {
				fileInfo.data = mapEditor.exportBytes(MindMapEditor.defaultFileType);
				fileInfo.title = mapEditor.getTitleText();
			}
			// Update checksum
			fileInfo.checksum = HashUtils.computeHash(fileInfo.data);
		} finally {
			mapEditor.detachFromView();
		}

		return fileInfo;
	}

	/** Release the progress item when cancelled */
	@Override
	public void onCancelled() {
		commitImports();
		ItemQueue.getInstance().removeItem(progressItem);
		listener = null;
	}

	/** Preprocess */
	@Override
	public void onPreExecute() {
		// Create pending indicator item
		progressItem = ItemQueue.getInstance().addItem(getString(ResourceIds.importing_title));

		// Collect existing names
		existingNames = DocumentStore.getInstance().getDocumentNames();
		existingStyles = StyleManager.getInstance().getStyleNames();
		
		// Temporary folder holding all imports until they are committed
		importFolder = new FolderNode(null, "", null);
	}

	/** Import the queued items on the UI thread */
	@Override
	public void onProgressUpdate(Object... values) {
		for (Object value : values) {
			// Remove from pending queue
			synchronized (pendingItems) {
				pendingItems.remove(value);
			}
			if (value instanceof MapArchive) {
				// Import the map into the temporary import folder
				final MapArchive archive = (MapArchive) value;
				showStatus(archive.getFileName());
				DocumentEntry doc = DocumentStore.getInstance().importDocument(archive, importFolder);
				if (doc != null) {
					result.totalCount += 1;
					result.successCount += 1;
					result.document = doc;
				} else
					result.skippedCount += 1;
			} else if (value instanceof StyleEntry) {
				// Import style file
				final StyleEntry entry = (StyleEntry) value;
				showStatus(entry.name);
				try {
					final StyleFile sf = StyleFile.importStyle(MainApplication.getAppContext(), entry.data,
							entry.getFileName(), false, false);
					if (sf != null)
						result.successCount += 1;
					else
						result.skippedCount += 1;
				} catch (Exception e) {
					result.skippedCount += 1;
					result.warningCount += 1;
				}
			} else if (value instanceof ImageEntry) {
				// Write image to private storage
				final ImageEntry entry = (ImageEntry) value;
				showStatus(entry.name);
				if (AppFiles.getInstance().writePrivateFile(entry.name, entry.data)) {
					result.successCount += 1;
				} else {
					result.skippedCount += 1;
					result.warningCount += 1;
				}
			} else if (value instanceof MapEntry) {
				// Write private file
				final MapEntry entry = (MapEntry) value;
				showStatus(entry.name);
				if (!AppFiles.getInstance().writePrivateFile(entry.name, entry.data)) {
					result.warningCount += 1;
				}
			} else if (value instanceof FolderIndex) {
				// Restore folder structure from the index
				if (importFolder != null) {
					progressItem.setText(getString(ResourceIds.restoring_folders));

					DocumentStore documentStore = DocumentStore.getInstance();
					new FolderIndexImporter(documentStore).importIndex(folderIndex.document, importFolder);
				}
			}
		}
	}

	public static class FolderIndex {
		public final Document document;

		public FolderIndex(Document document) {
			this.document = document;
		}
		
	}
	
	/** Private file import entry */
	public static class MapEntry {
		public final byte[] data;
		public final String name;
		public MapEntry(byte[] data, String name) {
			this.data = data;
			this.name = name;
		}
	}

	/** Image file import entry for retaining data */
	public static class ImageEntry {
		public final byte[] data;
		public final String name;

		public ImageEntry(byte[] data, String name) {
			this.data = data;
			this.name = name;
		}
	}

	/** Style file import entry for retaining data */
	public static class StyleEntry {
		public final byte[] data;
		public final String name;

		public StyleEntry(byte[] data, String name) {
			this.data = data;
			this.name = name;
		}

		public String getFileName() {
			return name + ".smmstyle";
		}
	}
}
