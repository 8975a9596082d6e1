/*
 * Loads bitmaps for a topic's note image or for an image element of the current document. Each
 * lookup first resolves a path to a local file and then decodes it. Paths with the "cloud" scheme
 * resolve through the document's storage, and only when that storage supports cloud documents. An
 * empty path falls back to a named file in the document content, and the image source or crop file
 * is used when nothing resolves.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import unnamed.ImageLoader;
import unnamed.StringUtils;

public class ImageBitmapLoader implements ImageLoader {
    @Override
    public Bitmap loadTopicImage(MindNode topic) {
        if (topic != null && topic.hasNote()) {
            File file = resolveFile(topic.getNote().getLinkUrl(), null);
            if (file == null && topic.getNote().getImageSource() != null)
                file = topic.getNote().getImageSource().getFile();
            return decodeFile(file);
        }
        return null;
    }

    @Override
    public Bitmap loadImageElement(ImageElement image) {
        if (image == null)
            return null;
        File file;
        // Only a named image may use its fallback name; an unnamed one resolves from its file path
        // alone.
        if (!StringUtils.isEmpty(image.getName())) {
            file = resolveFile(image.getFilePath(), image.getFallbackName());
        } else
            file = resolveFile(image.getFilePath(), null);
        if (file == null && image.getCrop() != null)
            file = image.getCrop().getFile();
        return decodeFile(file);
    }

    public final Bitmap decodeFile(File imageFile) {
        Bitmap bitmap = null;
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off scaling keeps the bitmap at the file's pixel size instead of scaling it
            // for the display density.
            options.inScaled = false;
            bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        }
        return bitmap;
    }

    /**
     * Returns null when no document is open, when a path has any scheme other than "cloud", or
     * when both paths are empty.
     */
    public final File resolveFile(String filePath, String fallbackPath) {
        FileEntry document = DocumentManager.getInstance().getCurrentDocument();
        if (document == null)
            return null;
        File imageFile;
        if (!StringUtils.isEmpty(filePath)) {
            String prefix = UrlUtils.getScheme(filePath);
            if (prefix != null && prefix.equalsIgnoreCase("cloud")) {
                if (!document.getStorage().getFeatures().contains(StorageProvider.StorageFeature.CloudDocuments))
                    return null;
                String relativePath = UrlUtils.stripScheme(filePath);
                if (relativePath == null)
                    return null;
                String resolvedName = document.resolvePath(relativePath);
                imageFile = document.getStorage().getLocalFile(resolvedName);
            } else
                return null;
        } else {
            if (StringUtils.isEmpty(fallbackPath))
                return null;
            imageFile = document.getContent().fileFor(fallbackPath);
        }
        return imageFile;
    }
}
