/*
 * Storage entry backed by the DocumentStore singleton: each operation looks up the document entry
 * by this entry's path and works through it, doing nothing or returning null or "" when none is
 * found. Saving writes the document through the entry and keeps a slide-show file in the app's
 * private files directory in step with it. That file is rewritten when slides exist and deleted
 * when there are none.
 */
package com.lanbevex.simplemind;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import unnamed.AppFiles;
import unnamed.SlideShowXmlStorage;
import unnamed.TreeNode;

public class FileStreamStorage extends FileEntry {
    public FileStreamStorage(StorageProvider providerId, final String path) {
        super(providerId, path);
    }

    @Override
    public void setTitle(String title) {
        // Renames the stored entry; an unknown path is ignored.
        DocumentStore docStore = DocumentStore.getInstance();
        TreeNode entry = docStore.findDocument(getPath());
        if (entry != null) {
            entry.setText(title);
        }
    }

    @Override
    public void render(MindMapEditor document, ItemList slideShows, EditorHooks.EditorCallbacks.SaveMode saveMode) {
        DocumentStore docStore = DocumentStore.getInstance();
        DocumentEntry docEntry = docStore.findDocument(getPath());
        if (docEntry != null) {
            // The document is saved before the slides; the slides file is named by
            // getDocumentFileName and resolved inside the app's files directory.
            docEntry.saveDocument(document);
            // Save slides
            Context actx = MainApplication.getAppContext();
            File slideShowFile = actx.getFileStreamPath(docEntry.getDocumentFileName());
            if (slideShows != null && !slideShows.isEmpty()) {
                // The slides are serialised to memory first, so the file is written in a single
                // call with the full output.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                SlideShowXmlStorage.writeSlideShows(slideShows, buffer);
                // Nothing written means the slides failed to save; the old file is kept.
                if (buffer.size() > 0)
                    AppFiles.writeBytes(buffer.toByteArray(), slideShowFile);
            } else {
                // A null or empty list removes any earlier slides file; the delete result is not
                // checked.
                slideShowFile.delete();
            }
         }
    }

    @Override
    public ImageCache getContent() {
        // Returns the shared app-wide cache, not one for each document.
        return ImageCache.getAppCache();
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        DocumentStore docStore = DocumentStore.getInstance();
        DocumentEntry docEntry = docStore.findDocument(getPath());
        if (docEntry != null) {
            // Returns null, not an exception, when the path has no entry.
            return docEntry.openInputStream();
        }
        return null;
    }

    @Override
    public InputStream openRemoteStream() throws FileNotFoundException {
        DocumentStore docStore = DocumentStore.getInstance();
        DocumentEntry docEntry = docStore.findDocument(getPath());
        if (docEntry != null) {
            // Opens the document file itself through the entry, again returning null when no entry
            // exists.
            return docEntry.openDocumentFile();
        }
        return null;
    }

    @Override
    public String getExtension() {
        DocumentStore docStore = DocumentStore.getInstance();
        DocumentEntry node = docStore.findDocument(getPath());
        if (node != null) {
            // Returns the document file's extension, or "" when no entry exists.
            return AppFiles.getExtension(node.getFileName());
        }
        return "";
    }
}
