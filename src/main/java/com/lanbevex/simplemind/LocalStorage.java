package com.lanbevex.simplemind;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.EnumSet;

import unnamed.DrawableIds;
import unnamed.ImageSlot;
import unnamed.ResourceIds;

/**
 * The storage provider of the maps kept on the device: the documents of the DocumentStore, each
 * known by its key.
 */
public class LocalStorage extends StorageProvider {

    public LocalStorage() {
        super(StorageType.Local);
    }

    @Override
    public boolean isSignedIn() {
        return true;
    }

    @Override
    public FileEntry openItem(String path) {
        return canHandle(path) ? new FileStreamStorage(this, path) : null;
    }

    // The storage's icon.
    @Override
    public int getPriority() {
        return DrawableIds.ic_storage_local;
    }

    @Override
    public String getDisplayName() {
        return MainApplication.getAppResources().getString(ResourceIds.storage_local);
    }

    @Override
    public boolean canHandle(String path) {
        return DocumentStore.getInstance().findDocument(path) != null;
    }

    @Override
    public EnumSet<StorageFeature> getFeatures() {
        return EnumSet.of(StorageFeature.CreateMindMap);
    }

    @Override
    public InputStream openStream(String path) throws FileNotFoundException {
        DocumentEntry document = DocumentStore.getInstance().findDocument(path);
        return document != null ? document.openInputStream() : null;
    }

    /**
     * A new index of the documents as they are now, with each document as its entry's tag.
     */
    @Override
    public SearchIndex getAccount() {
        SearchIndex index = new SearchIndex(this);
        for (DocumentEntry document : DocumentStore.getInstance().getDocuments()) {
            SearchIndex.IndexEntry entry = index.addEntry(document.getKey());
            entry.setTitle(document.getText(), false);
            entry.setModifiedTime(document.getLastModified());
            entry.setTag(document);
        }
        return index;
    }

    /**
     * The label is the folder path of the document, e.g. "/Work/".
     */
    @Override
    public ImageSlot getItemInfo(String path) {
        ImageSlot slot = new ImageSlot();
        DocumentEntry document = DocumentStore.getInstance().findDocument(path);
        slot.key = path;
        slot.label = document != null ? document.getPath() : "";
        return slot;
    }

    public FileEntry findByHash(String hash) {
        for (DocumentEntry document : DocumentStore.getInstance().getDocuments())
            if (hash != null && hash.equalsIgnoreCase(document.contentHash))
                return openItem(document.getKey());
        return null;
    }
}
