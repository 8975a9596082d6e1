/*
 * Tracks which mind map document is open, switches between documents and keeps two histories of
 * them: a closed list for reopening (at most 32 entries, newest at the end) and a recent list (at
 * most 10, newest at the front) that is saved to the "History" preferences. openDocument checks
 * the storage provider and hands off to loadDocument. loadDocument records the outgoing document's
 * position as an Entry snapshot, disposes it, opens the new FileEntry and applies a payload once
 * asynchronous loading finishes. nestingDepth blocks re-entrant loads while this is under way.
 * Registered listeners hear of every document change, and FileEntry events come back through the
 * FileEntryListener methods at the end.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TreeNode;

/**
 * Coordinates the opening, closing, recent-history tracking, and pending-open
 * book-keeping for mind map documents.
 */
public class DocumentManager implements FileEntry.FileEntryListener {
    /**
     * Every constructor call overwrites this, so the most recently built manager is the one
     * getInstance and removeListener use.
     */
    public static DocumentManager instance;

    public final ArrayList<Listener> listeners;
    public final ClosedList closedList;
    public final RecentList recentList;
    public FileEntry currentDocument;
    /**
     * Holds a document requested while its provider was unavailable; any successful open in
     * loadDocument clears it.
     */
    public Entry pendingOpen;

    /**
     * Together with lastGuid and currentGuid this gates the openItem call in loadDocument; while
     * it is null the item is opened unconditionally.
     */
    public String lastProviderName = null;
    public String lastGuid = null;
    public String currentGuid = null;

    /**
     * Counts loads in progress, and isLoading is true whenever it is nonzero. loadDocument raises
     * it once around the switch and once more for the asynchronous load, so it stays at 1 until
     * onLoaded runs.
     */
    public int nestingDepth;

    public DocumentManager() {
        instance = this;
        listeners = new ArrayList<>();
        recentList = new RecentList();
        closedList = new ClosedList();
    }

    public static DocumentManager getInstance() {
        if (instance == null) {
            instance = new DocumentManager();
        }
        return instance;
    }

    public interface Listener {
        void onStateChanged(FileEntry doc);
    }

    public static class EntryList {
        public final ArrayList<Entry> entries = new ArrayList<>();

        /**
         * Walks backwards so that removing an element does not shift the next one to be checked. A
         * null guid is a no-op, and onListChanged fires at most once however many entries matched.
         */
        public void removeMatching(String provider, String guid) {
            if (guid != null) {
                boolean listChanged = false;
                final int count = entries.size();
                for (int i = count - 1; i >= 0; --i) {
                    Entry entry = entries.get(i);
                    if (entry.matches(provider, guid)) {
                        entries.remove(i);
                        listChanged = true;
                    }
                }
                if (listChanged)
                    onListChanged();
            }
        }

        /**
         * Scans from the newest end and drops entries whose provider is missing, signed out or
         * unable to handle the guid. With loadKeys false it stops at the first usable entry, so
         * only trailing bad entries go, which is enough for callers that read only the last entry.
         * The live list is returned.
         */
        public ArrayList<Entry> pruneAndGetEntries(boolean loadKeys) {
            final int oldCount = entries.size();
            for (int i = entries.size() - 1; i >= 0; --i) {
                Entry entry = entries.get(i);
                StorageProvider provider = entry.resolveProvider();

                boolean ready = provider != null && provider.isSignedIn() && provider.canHandle(entry.getGuid());
                if (!ready) {
                    entries.remove(i);
                } else if (!loadKeys) {
                    break;
                }
            }
            final int count = entries.size();
            if (oldCount != count)
                onListChanged();
            return entries;
        }

        /**
         * Hook for subclasses; the base list does nothing on a change.
         */
        public void onListChanged() {

        }
    }

    public static class ClosedList extends EntryList {
        @Override
        public void onListChanged() {
        }

        /**
         * Appends, then trims from index 0, so adding a 33rd entry drops the oldest one. Null
         * entries are ignored.
         */
        public final void addEntry(final Entry entry) {
            if (entry != null) {
                entries.add(entry);
                while (entries.size() > 32) {
                    entries.remove(0);
                }
                onListChanged();
            }
        }

        /**
         * Pops the newest entry, or returns null when the list is empty.
         */
        public final Entry takeLast() {
            Entry entry = null;
            if (entries.size() > 0) {
                entry = entries.remove(entries.size() - 1);
                onListChanged();
            }
            return entry;
        }
    }

    public static class RecentList extends EntryList {
        /**
         * Removing any entry with the same provider and guid first keeps each document listed
         * once; after the insert, the oldest entries past the tenth are dropped from the tail.
         */
        public final void insertAtFront(final Entry entry) {
            if (entry != null) {
                removeMatching(entry.getProviderId(), entry.getGuid());
                entries.add(0, entry);
                while (entries.size() > 10) {
                    entries.remove(entries.size() - 1);
                }
            }
        }
    }

    public static class Entry {
        public final String providerId;
        public String guid;
        public LinkTarget snapshot;

        public Entry(String providerId, String guid) {
            this.providerId = providerId;
            this.guid = guid;
        }

        /**
         * The provider is compared case-insensitively and the guid exactly; a null argument never
         * matches.
         */
        public boolean matches(String provider, String guid) {
            return provider != null && getProviderId().equalsIgnoreCase(provider) && guid != null && getGuid().equals(guid);
        }

        /**
         * Returns an empty string for a null guid so callers can compare and store it without null
         * checks.
         */
        public String getGuid() {
            return guid != null ? guid : "";
        }

        public StorageProvider resolveProvider() {
            return ModelRegistry.getInstance().findByName(providerId);
        }

        public String getProviderId() {
            return providerId != null ? providerId : "";
        }

        public LinkTarget getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(LinkTarget container) {
            snapshot = container;
        }
    }

    /**
     * Wrapping a snapshot marks a payload as a reopen, so loadDocument does not push the outgoing
     * document back onto the closed list.
     */
    public static class SavedState {
        public final LinkTarget tree;

        public SavedState(LinkTarget tree) {
            this.tree = tree;
        }
    }


    public void autoSave() {
        applySaveMode(EditorHooks.EditorCallbacks.SaveMode.AutoSave);
    }

    // --- Document access ---

    public boolean hasClosedDocuments() {
        // Pruning leaves a usable entry at the end whenever the list is non-empty, so this matches
        // whether reopenLastClosed would find something.
        closedList.pruneAndGetEntries(false);
        return closedList.entries.size() > 0;
    }

    /**
     * Ignored when no document is open.
     */
    public void applySaveMode(EditorHooks.EditorCallbacks.SaveMode mode) {
        if (currentDocument != null) {
            EditorHooks.defaultHooks.setSaveMode(mode);
        }
    }

    public FileEntry getCurrentDocument() {
        return currentDocument;
    }

    public ArrayList<Entry> getRecentFiles() {
        return recentList.pruneAndGetEntries(true);
    }

    /**
     * A different document, or none, goes through openDocument for its provider checks. If the
     * entry is the current document, loadDocument sees the same path and only applies the saved
     * snapshot. An empty list shows a toast.
     */
    public void reopenLastClosed() {
        closedList.pruneAndGetEntries(false);

        Entry lastClosed = closedList.takeLast();
        if (lastClosed != null) {
            SavedState savedState = new SavedState(lastClosed.getSnapshot());

            if (currentDocument == null || !currentDocument.matchesPath(lastClosed.resolveProvider(), lastClosed.getGuid())) {
                openDocument(lastClosed.getProviderId(), lastClosed.getGuid(), savedState);
            } else {
                loadDocument(lastClosed.resolveProvider(), lastClosed.getGuid(), savedState);
            }
        } else {
            Toast.makeText(MainApplication.getAppContext(), ResourceIds.noDocumentToReopen, Toast.LENGTH_SHORT).show();
        }

    }

    public boolean isLoading() {
        return nestingDepth != 0;
    }

    // --- Opening documents ---

    public void restoreHistory() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("History", Context.MODE_PRIVATE);

        final int count = prefs.getInt("count", 0);
        // From the oldest (the highest index) on, so that insertAtFront leaves the newest first.
        for (int i = count - 1; i >= 0; --i) {
            final String guid = prefs.getString(String.format(Locale.US, "guid_%d", i), "");
            // A missing provider key falls back to the local storage's name.
            final String provider = prefs.getString(String.format(Locale.US, "provider_%d", i),
                    ModelRegistry.getInstance().findLocal().getStorageName());

            // Blank guids or providers are skipped rather than kept as unopenable entries.
            if (guid.length() > 0 && provider.length() > 0)
                recentList.insertAtFront(new Entry(provider, guid));
        }

        final String current = prefs.getString("current", "");
        final String currentProvider = prefs.getString("current_provider", ModelRegistry.getInstance().findLocal().getStorageName());
        // An empty "current" value makes openDocument return at once, so nothing opens.
        openDocument(currentProvider, current, null);
    }

    /**
     * Looks the guid up in DocumentStore and opens the node's key on the local provider, with the
     * search string as the payload. Returns whether the node was found.
     */
    public boolean openByGuid(String guid, String searchString) {
        TreeNode node = DocumentStore.getInstance().findDocument(guid);
        if (node != null)
            loadDocument(ModelRegistry.getInstance().findLocal(), node.getKey(), searchString);
        return node != null;
    }

    // Payload is a SavedState, a LinkTarget selection, or a search string

    public void openDocument(final String providerId, String path, Object payload) {
        // An empty path is treated as null, so the next check returns without opening anything.
        if (StringUtils.isEmpty(path))
            path = null;
        if (providerId == null || path == null)
            return;

        StorageProvider provider = ModelRegistry.getInstance().findByName(providerId);
        if (provider == null)
            return;

        // The request is parked in pendingOpen instead of being loaded.
        if (!provider.isAvailable()) {
            pendingOpen = new Entry(providerId, path);
            return;
        }

        // With conflicts, the path and payload go to the provider's writeValue, and nothing is
        // loaded here.
        if (provider.hasConflicts()) {
            provider.writeValue(path, payload);
            return;
        }

        boolean canHandle = provider.canHandle(path);
        if (canHandle)
            loadDocument(provider, path, payload);
        else
            Toast.makeText(MainApplication.getAppContext(), ResourceIds.documentNotAvailable, Toast.LENGTH_LONG).show();
    }

    // --- Navigation and selection ---

    public void loadDocument(StorageProvider provider, String path, Object payload) {
        // Requests that arrive during a load are dropped, not queued.
        if (isLoading())
            return;

        // A SavedState is unwrapped to its tree, and isSaved remembers that it was a reopen.
        final boolean isSaved = payload instanceof SavedState;
        if (isSaved)
            payload = ((SavedState) payload).tree;

        if (currentDocument == null || !currentDocument.matchesPath(provider, path)) {
            this.nestingDepth++;
            try {
                if (currentDocument != null) {
                    applySaveMode(EditorHooks.EditorCallbacks.SaveMode.Default);
                    // The snapshot must be taken before disposal, while the editor still shows the
                    // outgoing map. A reopen skips the closed list so that reopening does not
                    // refill it, but the outgoing document still goes to the recent list.
                    Entry closingDocument = captureCurrent();
                    if (closingDocument != null) {
                        if (!isSaved)
                            closedList.addEntry(closingDocument);
                        recentList.insertAtFront(closingDocument);
                    }

                    FileEntry closingItem = currentDocument;
                    // Cleared before the removal callbacks so that they run with no current
                    // document.
                    currentDocument = null;

                    EditorHooks.defaultHooks.onItemRemoved(closingItem);
                    closingItem.finishLoading();
                    closingItem.setListener(null);
                    closingItem.dispose();
                }

                if (provider != null) {
                    // Example: lastProviderName "a" and currentGuid "b" open the item only if
                    // lastGuid equals "b" ignoring case. A null currentGuid, or one equal to
                    // lastProviderName, opens it directly; otherwise currentDocument stays null.
                    if (lastProviderName != null) {
                        if (currentGuid != null && !lastProviderName.equalsIgnoreCase(currentGuid)) {
                            if (lastGuid != null && currentGuid.equalsIgnoreCase(lastGuid)) {
                                currentDocument = provider.openItem(path);
                            }
                        } else {
                            currentDocument = provider.openItem(path);
                        }
                    } else {
                        currentDocument = provider.openItem(path);
                    }
                }

                if (currentDocument != null) {
                    pendingOpen = null;
                    // The now-current document is taken off the recent list; it goes back on when
                    // it is closed.
                    recentList.removeMatching(currentDocument.getStorageLocation(), currentDocument.getPath());
                    currentDocument.setListener(this);

                    // This extra count outlives the finally block below, which runs on the return,
                    // and is released in onLoaded.
                    nestingDepth++;
                    final Object restoredPayload = payload;

                    currentDocument.startLoading(new FileEntry.FileEntryCallback() {
                        @Override
                        public void onLoaded(final FileEntry provider) {
                            EditorHooks.defaultHooks.onItemAdded(currentDocument);
                            notifyListeners();
                            nestingDepth--;
                            applyPayload(restoredPayload);
                            // Runs after the payload is applied, asking the storage to open the
                            // map in the editor.
                            currentDocument.getStorage().openMap(EditorHooks.defaultHooks.getMindMap(), currentDocument.getPath());
                        }
                    });
                    // The payload is applied once loading has finished
                    return;
                } else {
                    // No document could be opened, so listeners are told with null.
                    notifyListeners();
                }
            } finally {
                nestingDepth--;
            }
        } else {
            // Same document: a search string naming a topic other than the selected one records
            // the current position first, so reopenLastClosed can return to it.
            if (payload instanceof String) {
                String targetName = (String) payload;
                MindMapEditor mindMap = EditorHooks.defaultHooks.getMindMap();
                if (mindMap != null && !StringUtils.isEmpty(targetName) &&
                        !targetName.equalsIgnoreCase(mindMap.getSelectedLabel())) {
                    rememberCurrent();
                }
            }
        }
        // Reached on the same-document path or when no new document opened; the loaded path
        // applies its payload in onLoaded instead.
        applyPayload(payload);
    }

    public final void rememberCurrent() {
        Entry closingDocument = captureCurrent();
        if (closingDocument != null) {
            closedList.addEntry(closingDocument);
        }
    }

    public void addListener(Listener listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Static, and a no-op before any manager exists.
     */
    public static void removeListener(Listener listener) {
        if (instance != null)
            instance.listeners.remove(listener);
    }

    /**
     * Resolves the link target against the current map, then selects and focuses the topic.
     * Nothing happens if it does not resolve.
     */
    public final void insertNodes(LinkTarget target) {
        MindMapEditor mindMap = EditorHooks.defaultHooks.getMindMap();
        if (target != null && mindMap != null) {
            NodeLookup navigator = new NodeLookup(target, mindMap);
            DesignElement topic = navigator.resolveTarget();
            if (topic != null) {
                mindMap.setSelectedItem(topic);
                if (mindMap.getCanvas() != null) {
                    mindMap.getCanvas().focusItem(topic);
                }
            }
        }
    }

    // --- Listener notifications ---

    public final void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onStateChanged(currentDocument);
        }
    }

    /**
     * Builds an entry from the storage location and path, and attaches a selection snapshot when
     * an editor is present. Returns null with no open document.
     */
    public final Entry captureCurrent() {
        Entry doc = null;
        if (currentDocument != null) {
            doc = new Entry(currentDocument.getStorageLocation(), this.currentDocument.getPath());
            MindMapEditor mindMap = EditorHooks.defaultHooks.getMindMap();
            if (mindMap != null) {
                LinkTarget container = new LinkTarget();
                new TopicIndexLookup(container, mindMap).update();
                doc.setSnapshot(container);
            }
        }
        return doc;
    }

    /**
     * A string selects by title, and a LinkTarget goes through insertNodes. Other payloads,
     * including null, do nothing.
     */
    public final void applyPayload(Object payload) {
        if (payload instanceof String) {
            MindMapEditor mindMap = EditorHooks.defaultHooks.getMindMap();
            if (mindMap != null) {
                DesignElement topic = mindMap.findItemByTitle((String) payload);
                if (mindMap.getCanvas() != null)
                    mindMap.getCanvas().focusItem(topic);
            }
        } else if (payload instanceof LinkTarget) {
            insertNodes((LinkTarget) payload);
        }
    }

    public void saveHistory() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("History", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first removes stale provider_/guid_ keys from a longer earlier list.
        editor.clear();

        // A full prune so that only openable entries are stored.
        recentList.pruneAndGetEntries(true);

        if (currentDocument != null) {
            editor.putString("current_provider", currentDocument.getStorageLocation());
            editor.putString("current", currentDocument.getPath());
        } else {
            // Empty values here are what make restoreHistory open nothing.
            editor.putString("current_provider", "");
            editor.putString("current", "");
        }
        final int count = recentList.entries.size();
        editor.putInt("count", count);
        // Index 0 is the newest, which is the order restoreHistory reads back from the highest
        // index.
        for (int i = 0; i < count; ++i) {
            final Entry doc = recentList.entries.get(i);
            editor.putString(String.format(Locale.US, "provider_%d", i), doc.getProviderId());
            editor.putString(String.format(Locale.US, "guid_%d", i), doc.getGuid());
        }
        editor.apply();
    }

    @Override
    public void onVisibilityChanged(FileEntry item) {
        // Events for anything but the current document are ignored.
        if (currentDocument == item) {
            EditorHooks.defaultHooks.onChanged(item);
        }
    }

    @Override
    public void onRefresh(final FileEntry item) {
        // Acts only for the current item, and only once it is no longer connected.
        if (currentDocument != item || item.isConnected())
            return;

        StorageProvider provider = item.getStorage();
        // With unsaved edits on a provider that can create mind maps, the local version is kept:
        // its position is recorded, it is reattached and a conflict toast is shown. Otherwise it
        // is reloaded from storage.
        if (provider.getFeatures().contains(StorageProvider.StorageFeature.CreateMindMap) &&
                EditorHooks.defaultHooks.isModified()) {
            Entry doc = captureCurrent();
            if (doc != null) {
                closedList.addEntry(doc);
                recentList.insertAtFront(doc);
            }
            currentDocument.attach();
            EditorHooks.defaultHooks.setSaveMode(EditorHooks.EditorCallbacks.SaveMode.Default);
            notifyListeners();
            Toast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getString(ResourceIds.documentConflict), Toast.LENGTH_LONG).show();
        } else {
            currentDocument.startLoading(new FileEntry.FileEntryCallback() {
                @Override
                public void onLoaded(FileEntry provider) {
                    EditorHooks.defaultHooks.onItemAdded(currentDocument);
                    Toast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getString(ResourceIds.documentReloaded), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onDetached(FileEntry item) {
        // Only the current item is torn down, in the same order as in loadDocument, and listeners
        // are told with null.
        if (currentDocument != item || item == null)
            return;

        currentDocument = null;
        item.setListener(null);
        EditorHooks.defaultHooks.onItemRemoved(item);
        item.dispose();

        notifyListeners();
    }

}
