/*
 * Holds one entry of a file listing and orders entries for display. Both comparisons first split
 * folder kinds from the rest by enum ordinal. Inside one group they compare a lazily cached sort
 * key naturally, then by kind ordinal, then by plain string order. compareByDate puts newer
 * non-folder entries first when both dates are known.
 */
package com.lanbevex.simplemind;

import android.graphics.drawable.Drawable;

import java.util.Date;

import unnamed.AppFiles;
import unnamed.StringUtils;

public class FileItem implements Comparable<FileItem> {
    public enum FileKind {
        Nothing,
        Directory,
        ParentDirectory,
        SmmxMindMap,
        OpmlFile,
        FreemindFile,
        TextFile,
        StoreArchive,
        ImageFile,
        OtherFile,
        ;

        /**
         * Returns a new array in declaration order, so ordinal i is also index i.
         */
        public static FileKind[] all() {
            return new FileKind[]{Nothing, Directory, ParentDirectory, SmmxMindMap, OpmlFile,
                FreemindFile, TextFile, StoreArchive, ImageFile, OtherFile};
        }

        public boolean isFolderKind() {
            return this == Directory || this == ParentDirectory;
        }
    }

    public final FileKind kind;
    public String name;
    public Drawable icon;
    public Date modified;
    public String path;
    public String sortKey;

    public FileItem(FileKind kind) {
        this.kind = kind;
    }

    @Override
    public int compareTo(FileItem other) {
        // When exactly one side is a folder, the ordinal difference decides. Directory (1) against
        // TextFile (6) gives -5, so the folder sorts first, but Nothing (0) sorts ahead of
        // folders.
        if (isFolder() != other.isFolder()) {
            return kind.ordinal() - other.kind.ordinal();
        }
        // getSortKey fills sortKey on first use, so both fields are non-null when the plain
        // fallback below runs.
        int result = StringUtils.compareNatural(getSortKey(), other.getSortKey());
        if (result == 0) {
            result = kind.ordinal() - other.kind.ordinal();
            if (result == 0) {
                // Fall back to a plain comparison of the sort keys.
                result = sortKey.compareTo(other.sortKey);
            }
        }
        return result;
    }

    public int compareByDate(FileItem other) {
        if (isFolder() != other.isFolder()) {
            return kind.ordinal() - other.kind.ordinal();
        }
        if (!isFolder() && modified != null && other.modified != null) {
            // The arguments are swapped so the later date sorts first. Folders and entries lacking
            // a date fall through to name order.
            int result = other.modified.compareTo(modified);
            if (result != 0) {
                return result;
            }
        }
        int result = StringUtils.compareNatural(getSortKey(), other.getSortKey());
        if (result == 0) {
            result = kind.ordinal() - other.kind.ordinal();
            if (result == 0) {
                // Fall back to a plain comparison of the sort keys.
                result = sortKey.compareTo(other.sortKey);
            }
        }
        return result;
    }

    public boolean isFolder() {
        return kind.isFolderKind();
    }

    /**
     * Cached on first call; a later change to path does not refresh the key. An empty or null path
     * gives "", so all such entries tie on name.
     */
    public final String getSortKey() {
        if (sortKey == null) {
            if (StringUtils.isEmpty(path)) {
                sortKey = "";
            } else {
                // Lower-casing uses the default locale, so entries differing only in case share a
                // key and are then split by kind ordinal.
                sortKey= AppFiles.stripExtension(path).toLowerCase();
            }
        }
        return sortKey;
    }
}
