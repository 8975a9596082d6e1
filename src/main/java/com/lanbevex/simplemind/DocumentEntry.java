/*
 * A tree node for one stored mind-map document, kept in a private file named fileName, with cached
 * metadata: title text, the encrypted flag, a content hash, a modification time and a thumbnail.
 * loadInfo compares a StoreCacheItem's sha with the hash of the file's current bytes and reuses
 * the cached metadata on a match; otherwise loadDocument re-extracts it, and may rewrite the file.
 * Thumbnails come from memory, then a PNG in the cache named after the key, and as a last resort
 * from rendering the map, which is then saved back to the cache. Writes through saveDocument,
 * importFrom and regenerateThumbnail refresh the hash and lastModified and mark DocumentStore
 * dirty.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

import unnamed.AppFiles;
import unnamed.HashUtils;
import unnamed.MapArchive;
import unnamed.ResourceIds;
import unnamed.TreeNode;

public class DocumentEntry extends TreeNode {
    public boolean encrypted;
    public Bitmap thumbnail;
    public final String fileName;
    public long lastModified;
    public String contentHash;

    /**
     * Shared blank bitmap, created on first use by getDefaultThumbnail and returned whenever no
     * real thumbnail can be loaded.
     */
    public static Bitmap defaultThumbnail;

    public DocumentEntry(FolderNode parent, String fileName) {
        // The node text starts as the file name without its extension, while fileName keeps the
        // full private file name used for every read and write.
        super(parent, AppFiles.stripExtension(fileName));
        this.fileName = fileName;
    }

    public static Bitmap getDefaultThumbnail() {
        if (defaultThumbnail == null) {
            defaultThumbnail = DiagramPageRenderer.createBlankBitmap();
        }
        return defaultThumbnail;
    }

    public void clearThumbnail() {
        this.thumbnail = null;
    }

    public String getDocumentFileName() {
        // Companion file with the same base name and a .smsx extension; openDocumentFile returns
        // null, not an exception, when that file does not exist.
        return AppFiles.replaceExtension(fileName, ".smsx");
    }

    public InputStream openDocumentFile() throws FileNotFoundException {
        String documentFileName = getDocumentFileName();
        return AppFiles.getInstance().hasPrivateFile(documentFileName) ?
                AppFiles.getInstance().openPrivateInput(documentFileName) : null;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The cache record's images field carries the encrypted flag, and loadInfo reads it back the
     * same way.
     */
    public void fillInfo(StoreCacheManager.StoreCacheItem info) {
        info.file = fileName;
        info.title = text;
        info.sha = contentHash;
        info.images = encrypted;
    }

    public void loadInfo(StoreCacheManager.StoreCacheItem info) {
        File file = MainApplication.getAppContext().getFileStreamPath(fileName);
        // A missing file gives lastModified 0.
        lastModified = file.exists() ? file.lastModified() : 0;
        byte[] data = readBytes();
        // readBytes returns null on any IOException, so an unreadable file is treated the same as
        // a missing cache record and forces loadDocument.
        boolean cacheInvalid = info == null || data == null;
        if (!cacheInvalid) {
            String docHash = HashUtils.computeHash(data);
            // The hash comparison ignores case, so an upper-case and a lower-case hex form of the
            // same digest still count as a match.
            cacheInvalid = docHash == null || !docHash.equalsIgnoreCase(info.sha);
        }
        if (cacheInvalid) {
            loadDocument(data);
        } else {
            // On a hash match the cached title, hash and flag are reused without parsing the
            // document.
            contentHash = info.sha;
            encrypted = info.images;
            text = info.title;
        }
    }

    public final void loadDocument(byte[] data) {
        MindMapTextExtractor extractor = new MindMapTextExtractor();
        extractor.extractFromBytes(data, EnumSet.<MindMapTextExtractor.ExtractOption>noneOf(MindMapTextExtractor.ExtractOption.class));
        setText(extractor.getDisplayTitle());
        encrypted = extractor.getContainsImages();
        contentHash = HashUtils.computeHash(data);
        // A document older than version 3, or one whose guid differs from this entry's key, is
        // reopened in Extract mode and saved again. saveDocument sets the document name to the key
        // before it exports.
        if (!extractor.isDocVersionAtLeast3() || !getKey().equals(extractor.getGuid())) {
            MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
            try {
                editor.openFromBytes(data, getKey(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Extract);
                saveDocument(editor);
            } finally {
                // detachFromView runs in finally, so the temporary editor is released even if
                // opening or saving throws.
                editor.detachFromView();
            }
        }
        // This uses the static DocumentStore.flagDocumentsDirty, while saveDocument and importFrom
        // go through DocumentStore.getInstance().
        DocumentStore.flagDocumentsDirty();
    }

    public final void saveThumbnail() {
        // Without an in-memory thumbnail there is nothing to write, and any existing cache file is
        // left as it is.
        if (thumbnail == null)
            return;
        try {
            String fileName = getThumbnailPath();
            FileOutputStream stream = AppFiles.getInstance().openCachedOutput(fileName);
            try {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // Write failures are only printed; the in-memory thumbnail stays set.
            e.printStackTrace();
        }
    }

    public Bitmap loadThumbnail() {
        if (thumbnail == null) {
            // The cache file is tried first, and the map is rendered only when no cached PNG could
            // be decoded.
            readThumbnailFromCache();
            if (thumbnail == null) {
                try {
                    InputStream stream = openInputStream();
                    try {
                        MindMapEditor mindMap = new MindMapEditor(ImageCache.getAppCache());
                        try {
                            // A missing document file raises FileNotFoundException, which the
                            // IOException handler below catches, so the method still ends by
                            // returning the default thumbnail.
                            mindMap.openStream(stream, getKey(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Disabled);
                            thumbnail = DiagramPageRenderer.renderScreenSized(mindMap);
                        } finally {
                            mindMap.detachFromView();
                        }
                    } finally {
                        stream.close();
                    }
                    // The freshly rendered thumbnail is persisted so the next cold load can decode
                    // it from the cache instead of rendering again.
                    saveThumbnail();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thumbnail != null ? thumbnail : getDefaultThumbnail();
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String getText() {
        // A null title shows the localized untitled string; the text field itself stays null.
        return text != null ? text : MainApplication.getAppResources().getString(ResourceIds.untitled_document);
    }

    public final String getThumbnailPath() {
        String key = getKey();
        return key.concat("-tn.png");
    }

    public final byte[] readBytes() {
        try {
            InputStream stream = openInputStream();
            try {
                // The stream is closed in finally whether or not reading succeeds; any
                // IOException, including a missing file, makes the method return null.
                return AppFiles.readBytes(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void readThumbnailFromCache() {
        try {
            String filePath = getThumbnailPath();
            FileInputStream stream;
            if (AppFiles.getInstance().hasCachedFile(filePath)) {
                stream = AppFiles.getInstance().openCachedInput(filePath);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false decodes the PNG at its stored pixel size with no density
                    // scaling.
                    options.inScaled = false;
                    // If decoding fails the thumbnail is left null, and loadThumbnail falls back
                    // to rendering.
                    thumbnail = BitmapFactory.decodeStream(stream, null, options);
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return AppFiles.getInstance().openPrivateInput(fileName);
    }

    public void deleteThumbnailCache() {
        String filePath = getThumbnailPath();
        AppFiles.getInstance().deleteCachedFile(filePath);
        // Clearing both the cache file and the memory copy makes the next loadThumbnail re-render
        // from the document.
        clearThumbnail();
    }

    public void regenerateThumbnail() {
        try {
            // The private file is overwritten with a fresh map built by MindMapXmlWriter for this
            // key; the thumbnail fields are not changed here.
            byte[] bytes = MindMapXmlWriter.createNewMapBytes(getKey(), null);
            AppFiles.getInstance().writePrivateFile(fileName, bytes);
            lastModified = System.currentTimeMillis();
            contentHash = HashUtils.computeHash(bytes);
            DocumentStore.flagDocumentsDirty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveDocument(MindMapEditor model) {
        try {
            model.setDocumentName(getKey());
            AppFiles files = AppFiles.getInstance();
            // State below changes only when writePrivateFile reports success; a failed write or
            // any exception leaves the hash, time, title and thumbnail untouched.
            byte[] data = model.exportBytes(MindMapEditor.defaultFileType);
            if (files.writePrivateFile(fileName, data)) {
                model.setContentVisible(false);
                lastModified = System.currentTimeMillis();
                contentHash = HashUtils.computeHash(data);
                thumbnail = DiagramPageRenderer.renderScreenSized(model);
                saveThumbnail();
                // encrypted is taken from anyNodeHasFlag on the saved model.
                encrypted = model.anyNodeHasFlag();
                setText(model.getTitleText());
                DocumentStore.getInstance().markDocumentsDirty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        // Nothing happens when the new title equals the displayed one; a null title always
        // proceeds.
        if (title != null && title.equals(getText())) {
            return;
        }
        FileEntry fileEntry = DocumentManager.getInstance().getCurrentDocument();
        // When this document is the connected one currently open, the title goes to the editor
        // hooks and the file is not rewritten here.
        if (fileEntry != null && fileEntry.isConnected() && fileEntry.getPath().equals(getKey())) {
            EditorHooks.defaultHooks.setCustomTitle(title);
            return;
        }
        byte[] bytes = readBytes();
        if (bytes != null) {
            MindMapEditor mindMap = new MindMapEditor(ImageCache.getAppCache());
            try {
                // Otherwise the bytes are opened in a temporary editor in NoRedefine mode,
                // retitled and saved; unreadable bytes or an editor without a document leave the
                // file unchanged.
                mindMap.openFromBytes(bytes, getKey(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.NoRedefine);
                if (mindMap.getHasDocument()) {
                    mindMap.setTitle(title);
                    saveDocument(mindMap);
                }
            } finally {
                mindMap.detachFromView();
            }
        }
    }

    public void deleteFiles() {
        MainApplication.getAppContext().deleteFile(fileName);
        MainApplication.getAppContext().deleteFile(getDocumentFileName());
        AppFiles.getInstance().deleteCachedFile(getThumbnailPath());
        // The in-memory thumbnail is not cleared, so loadThumbnail can still return it after the
        // files are gone.
        lastModified = 0;
    }

    public boolean importFrom(MapArchive info) {
        boolean result = AppFiles.getInstance().writePrivateFile(fileName, info.data);
        if (result) {
            // The hash is taken from the archive's checksum, not computed from the written data.
            contentHash = info.checksum;
            this.lastModified = System.currentTimeMillis();
            if (thumbnail != null) {
                thumbnail = null;
                // The old cached thumbnail file is deleted only when a thumbnail was held in
                // memory.
                AppFiles.getInstance().deleteCachedFile(getThumbnailPath());
            }
            thumbnail = info.thumbnail;
            // The archive's thumbnail replaces the old one; if it is null, saveThumbnail writes
            // nothing.
            saveThumbnail();
            setText(info.title);
            DocumentStore.getInstance().notifyDocumentAdded(this);
        }
        return result;
    }
}
