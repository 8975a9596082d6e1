/*
 * Keeps one IndexEntry per path of a storage provider and filters them by a lower-case substring.
 * Keys fold to lower case unless the provider requires login. A search checks each entry's title
 * and, in deep mode, loads and caches the document's text once through MindMapTextExtractor. Two
 * indexes on the same provider can share one entries map through shareEntries.
 */
package com.lanbevex.simplemind;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppFiles;

public class SearchIndex {
    public static class IndexEntry {
        public final StorageProvider owner;
        public final String path;
        public long modifiedTime;
        public String title;
        public String searchTitle;
        /**
         * Null means not loaded yet. An empty list means loaded with nothing found or a failed
         * load, and it is not retried until clearTextLines.
         */
        public ArrayList<String> textLines;
        /**
         * When set, every filter matches, even in shallow searches.
         */
        public boolean matchAll;
        public Object tag;

        public IndexEntry(StorageProvider owner, String path) {
            this.owner = owner;
            this.path = path;
            // Starts as "", so matchesText can call contains before any setTitle.
            this.searchTitle = "";
        }

        public void clearTextLines() {
            this.textLines = null;
        }

        public Object getTag() {
            return tag;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        /**
         * Expects an already lower-cased filter, as search supplies. Example: filter "plan"
         * against searchTitle "project plan" matches without opening the file.
         */
        public final boolean matchesText(final String filter, boolean deep) {
            boolean result = false;
            if (matchAll) {
                result = true;
            } else if (searchTitle.contains(filter)) {
                result = true;
            } else if (deep) {
                // Entries with modifiedTime 0 never load text. The list is created before opening,
                // so a failed read is not repeated on the next search.
                if (textLines == null && this.modifiedTime != 0) {
                    textLines = new ArrayList<>();
                    try {
                        InputStream stream = owner.openStream(path);
                        if (stream != null) {
                            try {
                                // Extract text data and check all pieces.
                                MindMapTextExtractor extractor = new MindMapTextExtractor();
                                EnumSet<MindMapTextExtractor.ExtractOption> options =
                                        EnumSet.of(MindMapTextExtractor.ExtractOption.ExtractFullText);
                                // Parse errors are swallowed inside extractFromStream, so a bad
                                // file leaves textLines empty instead of throwing here.
                                extractor.extractFromStream(stream, options);
                                textLines.addAll(extractor.getTexts());
                            } finally {
                                // Closed in finally, so the stream is released even when
                                // extraction throws.
                                stream.close();
                            }
                        }
                    } catch (IOException e) {
                        // An IOException leaves the empty list in place, so the entry only matches
                        // by title from now on.
                        e.printStackTrace();
                    }
                }
                if (textLines != null) {
                    for (String text : textLines) {
                        if (text.contains(filter)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        /**
         * The title is lower-cased with Locale.US before stripping. "Plan.SMMX" becomes
         * "plan.smmx" and only then loses its extension if asked. A null title gives "".
         */
        public void setTitle(String title, boolean removeExtension) {
            this.title = title;
            if (this.title != null) {
                searchTitle = this.title.toLowerCase(Locale.US);
                if (removeExtension) {
                    searchTitle = AppFiles.stripExtension(searchTitle);
                }
            } else {
                searchTitle = "";
            }
        }

        public static boolean matches(IndexEntry entry, String keyword, boolean deep) {
            return entry.matchesText(keyword, deep);
        }

        /**
         * Returns the raw path; callers normalise it before using it as a key.
         */
        public static String keyOf(IndexEntry entry) {
            return entry.path;
        }
    }

    /**
     * Keyed by normalizeKey(path); after shareEntries it may be the same map object as another
     * index's.
     */
    public HashMap<String, IndexEntry> entries;
    public final StorageProvider owner;
    public final boolean caseSensitive;

    public SearchIndex(StorageProvider owner) {
        this.owner = owner;
        // Providers requiring login keep path case in keys; others fold it, so "A.smmx" and
        // "a.smmx" share one slot.
        this.caseSensitive = owner.requiresLogin();
        this.entries = new HashMap<>();
    }

    public IndexEntry addEntry(String path) {
        IndexEntry entry = new IndexEntry(owner, path);
        // Replaces any entry already stored under the same normalised key.
        entries.put(normalizeKey(path), entry);

        return entry;
    }

    public IndexEntry getEntry(String path) {
        return entries.get(normalizeKey(path));
    }

    public ArrayList<IndexEntry> search(String filter, boolean deep) {
        ArrayList<IndexEntry> results = new ArrayList<>();
        // A null filter returns an empty list, not every entry; results follow HashMap order,
        // which is undefined.
        if (filter != null) {
            // Locale.US keeps the folding independent of the device language.
            filter = filter.toLowerCase(Locale.US);
            for (IndexEntry entry : entries.values()) {
                if (IndexEntry.matches(entry, filter, deep)) {
                    results.add(entry);
                }
            }
        }
        return results;
    }

    public void putEntry(IndexEntry entry) {
        entries.put(normalizeKey(IndexEntry.keyOf(entry)), entry);
    }

    public final String normalizeKey(String key) {
        return !caseSensitive ? key.toLowerCase(Locale.US) : key;
    }

    public void shareEntries(SearchIndex other) {
        // Shares only between two different indexes on the same provider object. The map is then
        // aliased, so additions through either index are seen by both.
        if (other != this && other.owner == owner) {
            entries = other.entries;
        }
    }
}
