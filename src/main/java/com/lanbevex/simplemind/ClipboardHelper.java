/*
 * Keeps the most recently copied elements in a process-wide singleton and mirrors the copy onto
 * the Android system clipboard. copyToClipboard stores the bytes, kind and label in the instance
 * and puts up a clip whose only MIME type is the edition-specific one from getMimeType.
 * clipboardHasData treats the in-memory bytes as usable only while the system clipboard still
 * carries that MIME type, so anything copied in between hides them. The constructor registers
 * itself as the shared instance, so the most recently constructed helper is the one the static
 * methods read.
 */
package com.lanbevex.simplemind;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import unnamed.StringUtils;

/**
 * The node data itself stays in this process. The system clipboard holds a URI marker with this
 * edition's MIME type, showing that the copy is still current, and the copied text beside it.
 */
public class ClipboardHelper {
    public byte[] copiedData;
    public DesignElement.ElementKind copiedKind = DesignElement.ElementKind.Nothing;
    public String copiedLabel = null;
    public static ClipboardHelper instance;

    public static DesignElement.ElementKind getCopiedKind() {
        // Reports Nothing when no instance has been created yet.
        return instance != null ? instance.copiedKind : DesignElement.ElementKind.Nothing;
    }

    /**
     * Requires both in-memory bytes and a primary clip carrying this edition's MIME type. A clip
     * from the other edition does not match, because the two type strings differ.
     */
    public static boolean clipboardHasData() {
        if (instance != null && instance.copiedData != null) {
            Context context = MainApplication.getAppContext();
            ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null) {
                    ClipDescription description = clipData.getDescription();
                    for(int i = 0; i < description.getMimeTypeCount(); i++) {
                        String itemType = description.getMimeType(i);
                        if (StringUtils.matches(itemType, getMimeType())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    public static boolean clipboardHoldsNode() {
        // Both checks are needed: copiedKind can still say Node after the system clipboard has
        // been overwritten.
        return getCopiedKind() == DesignElement.ElementKind.Node && clipboardHasData();
    }

    public ClipboardHelper() {
        instance = this;
    }
    public static ClipboardHelper getInstance() {
        // Lazily creates the shared instance on first use; the constructor itself assigns it to
        // instance.
        if (instance == null) {
            instance = new ClipboardHelper();
        }
        return instance;
    }

    public static String getMimeType() {
        return MainApplication.isFreeEdition()
                ? "com.lanbevex.simplemind.lite.elements"
                : "com.lanbevex.simplemind.pro.elements";
    }

    public byte[] getData() {
        return this.copiedData;
    }

    /**
     * The in-memory fields are updated even when no clipboard service is available, but
     * clipboardHasData then returns false because no matching clip exists.
     */
    public void copyToClipboard(byte[] data, DesignElement.ElementKind kind, String dataLabel, String label) {
        this.copiedData = data;
        this.copiedKind = kind;
        this.copiedLabel = label;
        Context context = MainApplication.getAppContext();
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            String mime = getMimeType();
            Uri uri = Uri.parse("com.lanbevex.simplemind.elements.copying");
            ClipData.Item item = new ClipData.Item(dataLabel, null, uri);
            String[] mimeTypes = {mime};
            // dataLabel is the copied text and the clip's description; the label argument goes to
            // copiedLabel.
            if (StringUtils.isNullOrEmpty(dataLabel)) {
                // This default only names the clip description; the item built above keeps the
                // original, possibly empty, text.
                dataLabel = "SimpleMind data";
            }
            ClipData cdata = new ClipData(dataLabel, mimeTypes, item);
            clipboardManager.setPrimaryClip(cdata);
        }
    }

}
