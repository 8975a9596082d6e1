/*
 * Keeps the in-memory list of mind-map documents and the folder tree under rootFolder, saves both
 * when they are dirty, and tells registered listeners about changes. Methods that change the tree
 * wrap their work in beginBatch and endBatch. While batchDepth is positive, flushNotifications
 * only records the change in dirty, and the outermost endBatch then delivers a single structure
 * notification. The constructor stores the single instance in a static field, and the static
 * helpers do nothing until that field is set. Imports turn FreeMind or OPML bytes into SimpleMindX
 * through a MindMapEditor, and importAsync refuses to start while a background task is recorded.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import unnamed.FolderIndexLoader;
import unnamed.FolderIndexSaver;
import unnamed.MapArchive;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TreeNode;
import unnamed.AppFiles;

public class DocumentStore {
    /**
     * Assigned as the constructor's first step, so getInstance returns this object even while
     * loading is still running.
     */
    public static DocumentStore instance;
    public final FolderNode rootFolder;
    public final ArrayList<DocumentEntry> documents;
    /**
     * Registered holders; releaseHold clears every document's thumbnail once this list becomes
     * empty, and addHold ignores duplicates.
     */
    public final ArrayList<Object> holds;
    public final ArrayList<DocumentStoreListener> listeners;
    /**
     * The running background import or null; checkNotBusy rejects a new import while it is set,
     * and the import's finish callback resets it to null.
     */
    public AsyncTask<?, ?, ?> task;
    /**
     * Incremented before each import starts, so the first id handed out is 1.
     */
    public int taskId = 0;
    /**
     * When set, saveIfDirty writes folder-index.xml and then clears the flag; documentsDirty plays
     * the same role for the store cache.
     */
    public boolean folderIndexDirty;
    public boolean documentsDirty;
    // Nesting depth of beginBatch/endBatch; structure notifications are deferred while it is positive
    public int batchDepth;
    // Set when a structure notification was deferred during a batch
    public boolean dirty;

    public DocumentStore() {
        instance = this;
        documents = new ArrayList<>();
        holds = new ArrayList<>();
        // Keeps batchDepth positive while the store is built, so a flushNotifications call during
        // loading only sets dirty instead of iterating listeners, which is assigned further down.
        ++batchDepth;
        rootFolder = new FolderNode(null, MainApplication.getAppResources().getString(ResourceIds.folder_root), "/.root");
        rootFolder.setFolderType(FolderNode.FolderType.SystemRoot);
        listeners = new ArrayList<>();
        loadDocuments();
        new FolderIndexLoader(this).load("folder-index.xml");
        // Both flags are raised so the first saveIfDirty writes out the index and cache that were
        // just loaded.
        folderIndexDirty = true;
        documentsDirty = true;
        // Lowered directly rather than through endBatch, so a notification deferred during loading
        // is not delivered here.
        --batchDepth;
    }

    /**
     * Builds the store on first use; the constructor loads every document and the folder index, so
     * the first call can be slow.
     */
    public static DocumentStore getInstance() {
        if (instance == null)
            instance = new DocumentStore();
        return instance;
    }

    public static void flagDocumentsDirty() {
        if (instance != null)
            instance.markDocumentsDirty();
    }

    public static void notifyFolderIndexChanged() {
        if (instance != null) {
            instance.folderIndexDirty = true;
            instance.flushNotifications();
        }
    }

    /**
     * Passing true also schedules the folder index for saving; listeners get a structure
     * notification either way, or a deferred one inside a batch.
     */
    public static void notifyChanged(boolean folderIndexChanged) {
        if (instance != null) {
            if (folderIndexChanged)
                instance.folderIndexDirty = true;
            instance.flushNotifications();
        }
    }

    public static void removeListener(DocumentStoreListener listener) {
        if (instance != null)
            instance.listeners.remove(listener);
    }

    /**
     * Static accessors used by the anonymous import listener in importAsync to reach this store's
     * fields.
     */
    public static ArrayList getListeners(DocumentStore store) {
        return store.listeners;
    }

    public static void assignTask(DocumentStore store, AsyncTask task) {
        store.setTask(task);
    }

    /**
     * Each part is written only when its flag is set, and the flag is cleared after the write, so
     * a save that throws leaves its flag set.
     */
    public static void saveIfDirty() {
        if (instance != null) {
            if (instance.folderIndexDirty) {
                new FolderIndexSaver(instance).save("folder-index.xml");
                instance.folderIndexDirty = false;
            }
            if (instance.documentsDirty) {
                StoreCacheManager manager = new StoreCacheManager();
                manager.saveStoreCache(instance.documents);
                instance.documentsDirty = false;
            }
        }
    }

    /**
     * A random UUID prefixed with "/", the same form as the fixed ids "/.root" and "/.recycler".
     */
    public static String newUniquePath() {
        return "/" + UUID.randomUUID().toString();
    }

    public static void releaseHold(Object holder) {
        if (instance != null) {
            instance.holds.remove(holder);
            if (instance.holds.size() == 0) {
                for (DocumentEntry document : instance.documents)
                    document.clearThumbnail();
            }
        }
    }

    /**
     * True for the recycler itself, found by its type, or for any folder whose chain of parents
     * reaches the recycler. For example, with recycler > A > B, B's parent A leads to the
     * recycler, so the result is true. Without a recycler, only the type check can succeed.
     */
    public boolean isInRecycler(FolderNode folder) {
        if (folder == null)
            return false;
        if (folder.getFolderType() == FolderNode.FolderType.Recycler)
            return true;
        FolderNode recycler = getRecycler();
        if (recycler != null) {
            TreeNode node = folder.getParent();
            while (node != null && node != recycler)
                node = node.getParent();
            if (node == recycler)
                return true;
        }
        return false;
    }

    /**
     * Linear scan comparing each document's key; returns null for an empty name or when nothing
     * matches.
     */
    public DocumentEntry findDocument(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return null;
        for (DocumentEntry document : documents)
            if (document.getKey().equals(fileName))
                return document;
        return null;
    }

    public void markDocumentsDirty() {
        documentsDirty = true;
    }

    public int getDocumentCount() {
        return documents.size();
    }

    /**
     * Unlike structure changes, this notification is delivered immediately even inside a batch.
     */
    public void notifyDocumentAdded(DocumentEntry entry) {
        documentsDirty = true;
        for (DocumentStoreListener listener : listeners)
            listener.onDocumentAdded(entry);
    }

    /**
     * Delivers onStructureChanged to every listener when no batch is open; otherwise it only sets
     * dirty for endBatch to flush.
     */
    public final void flushNotifications() {
        if (batchDepth == 0) {
            for (DocumentStoreListener listener : listeners)
                listener.onStructureChanged();
        } else
            dirty = true;
    }

    public ArrayList<DocumentEntry> getDocuments() {
        return documents;
    }

    /**
     * Refuses null, the root, the recycler and anything already inside it. Each collected folder
     * whose type is not User is first moved back under the root, and then the folder is reparented
     * under the recycler, which is created if needed. The batch turns all these moves into one
     * notification.
     */
    public boolean deleteFolder(FolderNode folder) {
        if (folder == null || isInRecycler(folder) ||
                folder == rootFolder ||
                folder.getFolderType() == FolderNode.FolderType.Recycler)
            return false;
        beginBatch();
        try {
            ArrayList<FolderNode> folders = new ArrayList<>();
            folder.collectFolders(folders);
            for (FolderNode child : folders) {
                if (child.getFolderType() != FolderNode.FolderType.User)
                    moveToRoot(child);
            }
            folder.setParent(getOrCreateRecycler());
        } finally {
            endBatch();
        }
        return true;
    }

    /**
     * A no-op for the root and for direct children of the root; any other folder is moved to the
     * top position, index 0, under the root.
     */
    public final void moveToRoot(FolderNode folder) {
        if (folder == null || folder == rootFolder || folder.getParent() == rootFolder)
            return;
        folder.moveTo(rootFolder, 0);
    }

    public final FolderNode getRecycler() {
        return findFolder("/.recycler");
    }

    public void addHold(Object holder) {
        if (!holds.contains(holder))
            holds.add(holder);
    }

    public void addListener(DocumentStoreListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public final void notifyDocumentRemoving(DocumentEntry entry) {
        for (DocumentStoreListener listener : listeners)
            listener.onDocumentRemoving(entry);
    }

    public FolderNode getRootFolder() {
        return rootFolder;
    }

    /**
     * Only replaces the reference; the task itself is not started or cancelled here.
     */
    public final void setTask(AsyncTask<?, ?, ?> task) {
        if (this.task != task) {
            this.task = task;
        }
    }

    /**
     * Returns true only when the stored version is below 3, and records 3 so later launches return
     * false. For example, a stored 0 gives true and writes 3, and the next run reads 3 and returns
     * false. loadDocuments uses a true result to drop each document's cached thumbnail.
     */
    public final boolean updateThumbnailVersion() {
        Context context = MainApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences("LocalStore", Context.MODE_PRIVATE);
        int thumbVersion = preferences.getInt("thumbnailVersion", 0);
        int expectedVersion = 3;
        if (thumbVersion >= expectedVersion)
            return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("thumbnailVersion", expectedVersion);
        editor.apply();
        return true;
    }

    /**
     * A detached folder, one with no parent that is not the root, falls back to the root just like
     * null.
     */
    public FolderNode resolveFolder(FolderNode folder) {
        if (folder == null)
            return rootFolder;
        if (folder.getParent() == null && folder != rootFolder)
            return rootFolder;
        return folder;
    }

    /**
     * An empty uuid gets a random id. With end set, the new folder is moved just past the parent's
     * last folder; for example, lastFolderIndex 2 places it at 3. Otherwise it stays where the
     * FolderNode constructor put it.
     */
    public FolderNode createFolder(FolderNode parent, String title, String uuid, boolean end) {
        if (StringUtils.isEmpty(uuid))
            uuid = newUniquePath();
        beginBatch();
        try {
            parent = resolveParent(parent);
            int index = 0;
            if (end)
                index = parent.lastFolderIndex();
            FolderNode folder = new FolderNode(parent, title, uuid);
            if (end)
                folder.moveTo(parent, index + 1);
            return folder;
        } finally {
            endBatch();
        }
    }

    /**
     * The thumbnail and title are set inside the batch, so listeners get one structure
     * notification for the whole creation.
     */
    public DocumentEntry createDocument(FolderNode folder) {
        beginBatch();
        try {
            DocumentEntry document = newDocument(folder);
            document.regenerateThumbnail();
            document.setTitle(MainApplication.getAppResources().getString(ResourceIds.item_new_document));
            return document;
        } finally {
            endBatch();
        }
    }

    /**
     * Returns null for an invalid source or when a document keyed by source.name already exists.
     * The entry is added to documents before importing, so a failed import can be undone through
     * removeDocument.
     */
    public DocumentEntry importDocument(MapArchive source, FolderNode folder) {
        if (source == null || !source.isValid())
            return null;
        if (findDocument(source.name) != null)
            return null;
        beginBatch();
        try {
            String name = source.name + ".smmx";
            DocumentEntry entry = new DocumentEntry(resolveParent(folder), name);
            documents.add(entry);
            if (!entry.importFrom(source)) {
                removeDocument(entry);
                entry = null;
            }
            return entry;
        } finally {
            endBatch();
        }
    }

    public FolderNode createNamedFolder(FolderNode parent, String title) {
        return createFolder(parent, title, null, true);
    }

    /**
     * Looks the recycler up by its fixed id "/.recycler" and creates it at the end of the root's
     * folders only when it is missing.
     */
    public FolderNode getOrCreateRecycler() {
        FolderNode recycler = findFolder("/.recycler");
        if (recycler == null) {
            beginBatch();
            try {
                String title = MainApplication.getAppResources().getString(ResourceIds.folder_recycler);
                recycler = createFolder(rootFolder, title, "/.recycler", true);
                recycler.setFolderType(FolderNode.FolderType.Recycler);
            } finally {
                endBatch();
            }
        }
        return recycler;
    }

    /**
     * SimpleMindX bytes pass through unchanged. FreeMind and OPML files are opened in a temporary
     * editor and re-exported as SimpleMindX. Other types, or a failed export, give null. The
     * editor is always detached in the finally block, even when opening throws.
     */
    public final byte[] convertToSimpleMindX(String fileName, byte[] bytes) {
        MindMapEditor.FileType fileType;
        if (bytes == null)
            return null;
        fileType = MindMapEditor.fileTypeOf(bytes);
        switch (fileType) {
            case SimpleMindX:
                break;
            case FreeMindFile:
            case OpmlFile:
                MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
                try {
                    editor.openFromBytes(bytes, fileName, fileType, ExtractionHandler.OverwriteMode.Disabled);
                    try {
                        bytes = editor.exportBytes(MindMapEditor.FileType.SimpleMindX);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bytes = null;
                    }
                } finally {
                    editor.detachFromView();
                }
                break;
            default:
                bytes = null;
        }
        return bytes;
    }

    public final FolderNode resolveParent(FolderNode folder) {
        if (folder != null)
            return folder;
        return rootFolder;
    }

    /**
     * Only the outermost call resets dirty, so a nested batch keeps any change already deferred by
     * an enclosing one.
     */
    public void beginBatch() {
        if (++batchDepth == 1) {
            dirty = false;
        }
    }

    /**
     * Shows a short toast and throws a plain Exception while an import task is recorded; callers
     * must stop on that exception.
     */
    public final void checkNotBusy() throws Exception {
        if (task != null) {
            Toast.makeText(MainApplication.getAppContext(),
                    MainApplication.getAppResources().getString(ResourceIds.msg_transfer_in_progress),
                    Toast.LENGTH_SHORT).show();
            throw new Exception();
        }
    }

    /**
     * Draws random hex tokens until the resulting ".smmx" name matches no existing private file.
     * The entry is inserted at index 0, so the newest document comes first.
     */
    public final DocumentEntry newDocument(FolderNode folder) {
        String key;
        do {
            key = AppFiles.concat(MainApplication.createRandomHexToken(), ".smmx");
        } while (AppFiles.getInstance().hasPrivateFile(key));
        DocumentEntry entry = new DocumentEntry(resolveParent(folder), key);
        documents.add(0, entry);
        return entry;
    }

    /**
     * Saves first so that folder-index.xml and the cache on disk are current. It writes each
     * document's two files, every cached image under "images/", and then the folder index. The
     * return value counts documents, not zip entries.
     */
    public int exportZip(File target) throws IOException {
        int exportedCount = 0;
        saveIfDirty();
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            for (DocumentEntry document : documents) {
                ZipHelper.addAppFileToZip(zipOutputStream, document.getFileName(), null);
                ZipHelper.addAppFileToZip(zipOutputStream, document.getDocumentFileName(), null);
                ++exportedCount;
            }
            ImageCache cache = ImageCache.getAppCache();
            File[] cachedFiles = cache.listCacheFiles();
            for (File cachedFile : cachedFiles)
                ZipHelper.addFileToZip(zipOutputStream, cachedFile, "images/" + cachedFile.getName());
            ZipHelper.addAppFileToZip(zipOutputStream, "folder-index.xml", null);
        } finally {
            // Closing the zip stream also closes the buffered stream and file stream it wraps; the
            // explicit file close covers a failure before the zip stream existed.
            if (zipOutputStream != null)
                zipOutputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
        return exportedCount;
    }

    /**
     * Removes every document collected from the folder, detaches User folders and moves every
     * other folder type back to the root. The folder itself is detached only when it is a User
     * folder, so system folders survive.
     */
    public void purgeFolder(FolderNode folder) {
        if (folder == null || folder == rootFolder)
            return;
        beginBatch();
        try {
            ArrayList<DocumentEntry> entries = new ArrayList<>();
            folder.collectItems(entries);
            for (DocumentEntry entry : entries)
                removeDocument(entry);
            ArrayList<FolderNode> folders = new ArrayList<>();
            folder.collectFolders(folders);
            for (FolderNode child : folders) {
                if (child.getFolderType() == FolderNode.FolderType.User)
                    child.setParent(null);
                else
                    moveToRoot(child);
            }
            if (folder.getFolderType() == FolderNode.FolderType.User)
                folder.setParent(null);
        } finally {
            endBatch();
        }
    }

    /**
     * Listeners hear onDocumentRemoving before the files are deleted and the entry is detached, so
     * they can still read it; onDocumentRemoved follows once it has left the list.
     */
    public void removeDocument(DocumentEntry entry) {
        if (entry == null)
            return;
        beginBatch();
        try {
            notifyDocumentRemoving(entry);
            entry.deleteFiles();
            entry.setParent(null);
            documents.remove(entry);
            for (DocumentStoreListener listener : listeners)
                listener.onDocumentRemoved();
        } finally {
            endBatch();
        }
    }

    /**
     * The copy is placed right after the original in the same parent and opened with NoRedefine.
     * Its title gets " Copy", and the slides file is copied, ignoring a failed copy. An
     * IOException while reading or saving removes the half-made copy and returns null.
     */
    public DocumentEntry duplicateDocument(DocumentEntry entry) {
        if (entry == null)
            return null;
        DocumentEntry newEntry = null;
        beginBatch();
        try {
            newEntry = newDocument(entry.getParent());
            newEntry.getParent().moveChild(newEntry, entry.getIndex() + 1);
            MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
            try {
                try {
                    InputStream stream = entry.openInputStream();
                    try {
                        editor.openStream(stream, newEntry.getKey(),
                                MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.NoRedefine);
                    } finally {
                        stream.close();
                    }
                    editor.setTitle(editor.getTitleText() + " Copy");
                    newEntry.saveDocument(editor);
                    File sourceFile = MainApplication.getAppContext().getFileStreamPath(entry.getDocumentFileName());
                    File destinationFile = MainApplication.getAppContext().getFileStreamPath(newEntry.getDocumentFileName());
                    try {
                        AppFiles.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {/* ignore */}
                } catch (IOException fileError) {
                    fileError.printStackTrace();
                    removeDocument(newEntry);
                    newEntry = null;
                }
            } finally {
                editor.detachFromView();
            }
        } finally {
            endBatch();
        }
        return newEntry;
    }

    /**
     * Only the outermost end flushes, and only when a notification was deferred; dirty is cleared
     * first so the flush does not re-defer it.
     */
    public void endBatch() {
        if (--batchDepth == 0) {
            if (dirty) {
                dirty = false;
                flushNotifications();
            }
        }
    }

    /**
     * Restores the Recycler type on the folder with the recycler id, for example after the folder
     * index has been loaded.
     */
    public void markRecycler() {
        FolderNode recycler = getRecycler();
        if (recycler != null)
            recycler.setFolderType(FolderNode.FolderType.Recycler);
    }

    /**
     * Searches the whole tree below the root; an empty id returns null without searching.
     */
    public FolderNode findFolder(String uuid) {
        if (StringUtils.isEmpty(uuid))
            return null;
        return rootFolder.findDescendantFolder(uuid);
    }

    public HashSet<String> getDocumentNames() {
        HashSet<String> names = new HashSet<>();
        for (DocumentEntry document : documents)
            names.add(document.getKey());
        return names;
    }

    /**
     * Zip input is unwrapped to its mind-map XML, then converted and opened with Extract. A
     * conversion failure, or a result with no document or no nodes, discards the new entry and
     * returns null. Images and slides are extracted only for zip input. The flushNotifications
     * call here only sets dirty, because the batch is still open.
     */
    public DocumentEntry importBytes(byte[] bytes, FolderNode folder) {
        if (bytes == null)
            return null;
        beginBatch();
        try {
            DocumentEntry entry = newDocument(folder);
            ZipHelper.ZipReader zipReader = null;
            if (ZipHelper.isZipData(bytes)) {
                zipReader = new ZipHelper.ZipReader(bytes);
                bytes = zipReader.readMindMapXml();
            }
            bytes = convertToSimpleMindX(entry.getKey(), bytes);
            if (bytes == null) {
                removeDocument(entry);
                entry = null;
            } else {
                MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
                try {
                    editor.openFromBytes(bytes, entry.getKey(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Extract);
                    if (!editor.getHasDocument() || editor.getNodeCount() <= 0) {
                        removeDocument(entry);
                        entry = null;
                    } else {
                        if (zipReader != null) {
                            zipReader.extractImages();
                            bytes = zipReader.readSlidesXml();
                            if (bytes != null)
                                AppFiles.writeBytes(bytes, MainApplication.getAppContext().getFileStreamPath(entry.getDocumentFileName()));
                        }
                        entry.saveDocument(editor);
                        flushNotifications();
                    }
                } finally {
                    editor.detachFromView();
                }
            }
            return entry;
        } finally {
            endBatch();
        }
    }

    /**
     * Returns the new task id, which listeners later receive in onImportResult. When the import
     * finishes, the recorded task is cleared, a summary toast is shown and the result is forwarded
     * to every listener.
     */
    public int importAsync(byte[] bytes) throws Exception {
        checkNotBusy();
        ZipImportTask.ImportListener listener = new ZipImportTask.ImportListener() {
            @Override
            public void onFinished(int taskId, ImportResult aResult) {
                DocumentStore.assignTask(DocumentStore.this, null);
                String message = aResult.describe(MainApplication.getAppContext());
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                ArrayList listeners = DocumentStore.getListeners(DocumentStore.this);
                for (Object o : listeners) {
                    DocumentStoreListener delegate = (DocumentStoreListener) o;
                    delegate.onImportResult(taskId, aResult);
                }
            }
        };
        taskId++;
        setTask(new ZipImportTask(taskId, listener, bytes).execute());
        return taskId;
    }

    /**
     * Every file in the app's private files with the ".smmx" extension, compared without regard to
     * case, becomes an entry under the root. Its cached info, possibly null, is passed to
     * loadInfo, and an unreadable cache counts as empty.
     */
    public final void loadDocuments() {
        StoreCacheManager manager = new StoreCacheManager();
        Map<String, StoreCacheManager.StoreCacheItem> cachedItems = manager.readStoreCache();
        if (cachedItems == null)
            cachedItems = new HashMap<>();
        boolean dirtyVersion = updateThumbnailVersion();
        Context context = MainApplication.getAppContext();
        String[] fileNames = context.fileList();
        for (String fileName : fileNames) {
            String extension = AppFiles.getExtension(fileName);
            if (extension.equalsIgnoreCase(".smmx")) {
                DocumentEntry entry = new DocumentEntry(rootFolder, fileName);
                documents.add(entry);
                if (dirtyVersion)
                    entry.deleteThumbnailCache();
                StoreCacheManager.StoreCacheItem item = cachedItems.get(fileName);
                entry.loadInfo(item);
            }
        }
    }

    public static class ImportResult {
        public DocumentEntry document;
        public int totalCount;
        public int successCount;
        public int failureCount;
        public int skippedCount;
        public int warningCount;

        /**
         * Formats the four counts into one message and puts a truncated-shapes notice on the line
         * above it when any warning was recorded.
         */
        public String describe(Context context) {
            String message = context.getString(ResourceIds.msg_import_results,
                    totalCount, successCount, failureCount, skippedCount);
            if (warningCount > 0)
                message = context.getString(ResourceIds.msg_import_truncated_shapes) + "\n" + message;
            return message;
        }
    }

    public interface DocumentStoreListener {
        void onDocumentAdded(DocumentEntry entry);

        void onStructureChanged();

        void onImportResult(int taskId, ImportResult result);

        void onDocumentRemoving(DocumentEntry entry);

        void onDocumentRemoved();
    }

    /**
     * Supplies empty bodies for three callbacks, so subclasses must implement only onDocumentAdded
     * and onStructureChanged.
     */
    static public abstract class DocumentStoreListenerAdapter implements DocumentStoreListener {
        @Override
        public void onImportResult(int taskId, ImportResult result) {
        }

        @Override
        public void onDocumentRemoving(DocumentEntry entry) {
        }

        @Override
        public void onDocumentRemoved() {
        }
    }
}
