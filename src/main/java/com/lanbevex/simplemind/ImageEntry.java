/*
 * Describes one image attached to the map: where it comes from, its cache file name, an optional
 * label and its pixel size. The file itself is resolved through the shared ImageCacheManager
 * instance.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageEntry {
    public enum ImageSource { CachedFile, Drawing};

    public ImageSource source;
    public String fileName;
    public String label;
    public int width;
    public int height;

    public ImageEntry(ImageSource a_source_, String a_path_) {
        source = a_source_;
        fileName = a_path_;
    }

    /**
     * Copies all five fields, so the copy constructor also carries over the source's label and
     * size.
     */
    public void copyFrom(ImageEntry a_source_) {
        source = a_source_.source;
        fileName = a_source_.fileName;
        label = a_source_.label;
        width = a_source_.width;
        height = a_source_.height;
    }

    public ImageEntry(ImageEntry a_source_) {
        copyFrom(a_source_);
    }

    public File getFile() { return ImageCacheManager.getInstance().getImageFile(fileName); }
    public int getMaxDimension() { return Math.max(width, height); }
    public String getFileName() { return fileName != null ? fileName : ""; }
    public String getLabel() { return label != null ? label : ""; }
    public void setLabel(String a_label_) { label = a_label_; }
    public ImageSource getSource() { return source; }
    /**
     * Only cached files can be available. When width or height is still zero, it decodes the whole
     * file once to fill in both. It still returns true if that decode yields null, and the size
     * then stays at zero.
     */
    public boolean isAvailable() {
        if (source != ImageSource.CachedFile) return false;
        File file = getFile();
        if (file == null || !file.exists()) return false;
        if (width == 0 || height == 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        return true;
    }
}
