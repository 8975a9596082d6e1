package com.lanbevex.simplemind;

import java.io.FileNotFoundException;
import java.io.InputStream;

import unnamed.AppFiles;

/**
 * An open document: the handle that a StorageProvider gives for one path while the editor shows
 * it. Subclasses read and write the document where their storage keeps it.
 */
public abstract class FileEntry {
    public interface FileEntryListener {
        void onVisibilityChanged(FileEntry item);
        void onRefresh(FileEntry item);
        void onDetached(FileEntry item);
    }

    public interface FileEntryCallback {
        void onLoaded(FileEntry item);
    }

    public final StorageProvider storage;
    public final String path;
    // Kept for the screen that shows the entry (the editor parks its history here while it is recreated).
    public Object tag;
    public FileEntryListener listener;
    public boolean connected;

    public FileEntry(StorageProvider storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public StorageProvider getStorage() {
        return storage;
    }

    /**
     * The provider's name, under which DocumentManager's lists and history find the provider again.
     */
    public String getStorageLocation() {
        return storage.getStorageName();
    }

    public boolean matchesPath(StorageProvider provider, String path) {
        return storage == provider && this.path.equals(path);
    }

    /**
     * True while the entry is the document the editor works on, from loading until it is closed.
     */
    public boolean isConnected() {
        return connected;
    }

    // The storage still holds the document.
    public boolean isAvailable() {
        return storage.canHandle(path);
    }

    public boolean isTemporary() {
        return storage.getStorageType() == StorageProvider.StorageType.Temporary;
    }

    // The editor marks a document that is no longer connected (one that waits for a refresh).
    public boolean showsWatermark() {
        return !connected;
    }

    public void setListener(FileEntryListener listener) {
        this.listener = listener;
    }

    /**
     * The document is read when the editor opens its streams, so the entry is ready at once and the
     * callback (if any) runs before this returns.
     */
    public void startLoading(FileEntryCallback callback) {
        storage.register(this);
        attach();
        if (callback != null)
            callback.onLoaded(this);
    }

    public void attach() {
        connected = true;
    }

    public void finishLoading() {
        connected = false;
    }

    public void dispose() {
        storage.unregister(this);
    }

    /**
     * A path relative to the document's own folder, e.g. "img/a.png" beside "/maps/x.smmx" gives
     * "/maps/img/a.png".
     */
    public String resolvePath(String relativePath) {
        return AppFiles.resolvePath(relativePath, AppFiles.getDirectory(path));
    }

    public abstract InputStream openStream() throws FileNotFoundException;

    // The document's second stream: its slide shows, or null when it has none.
    public abstract InputStream openRemoteStream() throws FileNotFoundException;

    public abstract ImageCache getContent();

    public abstract void render(MindMapEditor document, ItemList slideShows, EditorHooks.EditorCallbacks.SaveMode saveMode);

    // Called when the map's title changes, so the storage's listing shows the new title.
    public abstract void setTitle(String title);

    public abstract String getExtension();
}
