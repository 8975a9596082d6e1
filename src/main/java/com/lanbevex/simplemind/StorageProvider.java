/*
 * Base for storage back ends such as local, cloud or temporary storage. Subclasses must supply
 * sign-in state, opening by path, priority and display name. Every other operation has a neutral
 * default (no stream, no features, no path handled, always available, no conflicts) that a back
 * end overrides as needed. openItems tracks the FileEntry objects registered with the provider.
 */
package com.lanbevex.simplemind;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;

import unnamed.ImageSlot;

public abstract class StorageProvider {
    static public enum StorageType {
        Local,
        Dropbox,
        Documents,
        DocumentTree,
        ExternalDirectory,
        Nextcloud,
        Temporary;
        
        public boolean isLocal() {
            return this == Local; 
        }
        
        /**
         * Builds a new array in declaration order on each call.
         */
        public static StorageType[] getAll() {
            return new StorageType[] { 
                Local, Dropbox, Documents, DocumentTree, ExternalDirectory, Nextcloud, Temporary };
        }
    }

    static public enum StorageFeature {
        Synchronize,
        CloudDocuments,
        CreateMindMap,
        PathBasedLinks;

        public static StorageFeature[] getAll() {
            return new StorageFeature[] { Synchronize, CloudDocuments, CreateMindMap, PathBasedLinks };
        }
    }

    public final StorageType storageType;
    /**
     * register skips an entry already present by equals, so each entry appears at most once;
     * unregister removes that one occurrence.
     */
    public final ArrayList<FileEntry> openItems;

    public StorageProvider(StorageType type) {
        storageType = type;
        openItems = new ArrayList<>();
    }

    public abstract boolean isSignedIn();
    public abstract FileEntry openItem(String path);
    public abstract int getPriority();
    public abstract String getDisplayName();

    public void refresh() {
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public InputStream openStream(String path) throws FileNotFoundException {
        return null;
    }

    public SearchIndex getAccount() {
        return null;
    }

    public String normalizeName(String name) {
        return name;
    }

    public boolean canHandle(String path) {
        return false;
    }

    public ImageSlot getItemInfo(String path) {
        return null;
    }

    /**
     * True only for the Local type, matching StorageType.isLocal.
     */
    public boolean isLocal() {
        return storageType == StorageType.Local;
    }

    public void register(FileEntry entry) {
        if (!openItems.contains(entry)) {
            openItems.add(entry);
        }
    }

    public void unregister(FileEntry entry) {
        openItems.remove(entry);
    }

    public void closeItem(FileEntry item) {
    }

    /**
     * A fresh empty set is returned per call, so a caller can add to it without affecting the
     * provider.
     */
    public EnumSet<StorageFeature> getFeatures() {
        return EnumSet.noneOf(StorageFeature.class);
    }

    public void prepare() {
    }

    public void disconnect() {
    }

    public boolean requiresLogin() {
        return false;
    }

    public void importFile(String sourcePath, Context context, boolean overwrite) {
    }

    public String getStorageName() {
        // Falls back to the enum constant name, for example "Dropbox".
        return storageType.name();
    }

    public void openMap(MindMapEditor map, String path) {
    }

    public boolean hasConflicts() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public void writeValue(String key, Object value) {
    }

    @Override
    public String toString() {
        // Uses the subclass display name, so a list of providers shows it directly.
        return getDisplayName();
    }

    public File getLocalFile(String path) {
        // Get possible local file
        return null;
    }
}
