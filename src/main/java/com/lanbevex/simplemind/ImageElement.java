/*
 * An image item in a map layout that keeps a bitmap plus the zoom, shape, crop and full-size
 * settings, and derives its displayed width, height and crop offsets. The bitmap is fetched from
 * the owner's host cache by name, falling back to fallbackName, and is reloaded when the names
 * change or onFileEvent reports a matching file. Setters that affect display change state only
 * when the value differs; most then call updateLayout, which asks the owner to redraw, and notify
 * the container.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Locale;
import java.util.Set;

import unnamed.ContentItem;
import unnamed.ShapeType;
import unnamed.StringUtils;

public class ImageElement extends ContentItem {
    public Bitmap image;
    public String filePath;
    public final RectF bounds = new RectF();
    public float width;
    public float height;
    public float offsetX;
    public float offsetY;
    public float zoom = 1.0f;
    public String fallbackName = "";
    public String name = "";
    public ImageEntry crop;
    public boolean fullSize;
    public ShapeType shape = ShapeType.None;

    /**
     * 0 means not yet set; getDefaultScale assigns the constant on first use.
     */
    public static float dpScale = 0;

    public static float getDefaultScale() {
        if (dpScale == 0.0)
        {
            dpScale = 0.53333336f;
        }
        return dpScale;
    }

    public ImageElement(ShapeContainer owner, String fileName, String name) {
        super(owner);
        // updateLayout runs while image is still null, which gives the 32 by 32 placeholder. With
        // two empty or null names, setNames finds nothing changed and loads no bitmap.
        updateLayout();
        setNames(fileName, name);
    }

    @Override
    public void collectLabels(Set<String> labels) {
        // fallbackName is added even when empty, but name is added only when non-empty.
        if (fallbackName != null) labels.add(fallbackName);
        if( name != null && !name.isEmpty() ) labels.add(name);
    }

    public void setFilePath(String filePath) {
        // An empty path becomes null and backslashes become forward slashes, so "a\b.png" is
        // stored as "a/b.png". This setter does not notify the container.
        if( filePath != null ) {
            if( filePath.isEmpty() )
                filePath = null;
            else
                filePath = filePath.replace('\\', '/');
        }
        this.filePath = filePath;
    }

    public float getZoom() { return zoom; }

    public boolean isFullSize() { return fullSize; }

    public ShapeType getShape() { return shape; }

    public ImageEntry getCrop() { return crop; }

    public String getName() { return name; }

    public void setZoom(float zoom) {
        final float kZoomMin = 0.1f;
        final float kZoomMax = 10f;
        // Zoom is clamped to 0.1..10, so 25 becomes 10. updateLayout can still raise it further to
        // meet the minimum side size.
        zoom = Math.max(kZoomMin, Math.min(kZoomMax, zoom));
        if( this.zoom != zoom )
        {
            this.zoom = zoom;
            updateLayout();
            container.notifyChanged(this);
        }
    }

    public void setExtendedZoom(float zoom) {
        // Same as setZoom but with the wider 0.05..100 range.
        zoom = Math.max(0.05f, Math.min(100.0f, zoom));
        if( this.zoom != zoom )
        {
            this.zoom = zoom;
            updateLayout();
            container.notifyChanged(this);
        }
    }

    public void setNames(String fileName, String name)
    {
        if( fileName == null ) fileName = "";
        if( name == null ) name = "";
        final Locale kLocale = Locale.US;
        // Both names are lower-cased with Locale.US, so onFileEvent only matches file names that
        // are passed in lower case.
        fileName = fileName.toLowerCase(kLocale);
        name = name.toLowerCase(kLocale);
        boolean namesChanged = !this.fallbackName.equals(fileName) || !this.name.equals(name);
        if( !namesChanged )
            return;
        this.fallbackName = fileName;
        this.name = name;
        // A name change discards any explicit filePath and reloads the bitmap from the new names.
        filePath = null;
        loadBitmap();
    }

    public void setCrop(ImageEntry crop) {
        this.crop = null;
        if( crop != null )
            this.crop = new ImageEntry(crop);
    }

    public void setFullSize(boolean fullSize) {
        if( this.fullSize != fullSize )
        {
            this.fullSize = fullSize;
            container.notifyChanged(this);
        }
    }

    public void setShape(ShapeType shape) {
        if( this.shape != shape )
        {
            this.shape = shape;
            updateLayout();
            container.notifyChanged(this);
        }
    }

    public void onFileEvent(String fileName, int fileEvent) {
        if (!StringUtils.isNullOrEmpty(fileName))
        {
            if (fallbackName != null && fallbackName.equals(fileName)) {
                // 0 reloads the image, 1 clears it
                switch (fileEvent) {
                    case 0:
                        loadBitmap();
                        break;
                    case 1:
                        setImage(null);
                        break;
                }
            }
            // A match on name reloads the bitmap whatever the event code.
            if (name != null && name.equals(fileName)) {
                loadBitmap();
            }
        }
    }

    @Override
    public RectF getBounds() {
        // The rectangle is centred on the anchor. The shared bounds field is reused, so a returned
        // rect changes on the next call.
        PointF c = getAnchor();
        bounds.left = c.x - width/2;
        bounds.top = c.y - height/2;
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;
        return bounds;
    }

    public float getBitmapSize() {
        return (image != null) ? Math.max(image.getWidth(), image.getHeight()) : 0.0f;
    }

    public boolean hasSource() {
        // True with an explicit file path, or when both names are non-empty.
        return !StringUtils.isNullOrEmpty(filePath) || (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(fallbackName));
    }

    @Override
    public ElementKind getKind() { return ElementKind.Image; }

    public Bitmap getImage() { return image; }

    public float getOffsetX() { return offsetX; }

    public float getOffsetY() { return offsetY; }

    public String getFallbackName() { return fallbackName; }

    public String getFilePath() { return filePath; }

    public boolean isLarge() {
        // The threshold is 6*32 = 192 units on either side, or the full-size flag.
        return fullSize || height > 6*32 || width > 6*32;
    }

    public final void setImage(Bitmap bitmap)
    {
        if( image != bitmap )
        {
            image = bitmap;
            updateLayout();
            container.notifyChanged(this);
        }
    }

    public final void updateLayout() {
        if (image == null) {
            // Without a bitmap the element lays out as a 32 by 32 placeholder with no offsets.
            offsetX = offsetY = 0;
            height = width = 32;
        } else {
            width = image.getWidth();
            height = image.getHeight();
            float effectiveScale = zoom * getDefaultScale();
            int minWidth = (int) (8f*3);

            // Keep the smaller side at least minWidth pixels, adjusting the zoom to match
            if( Math.min(width, height) * effectiveScale < minWidth )
            {
                // For example, a 20x100 bitmap at zoom 1 has a smaller side of about 10.7, which
                // is below 24. effectiveScale becomes 24/20 = 1.2 and zoom is raised to match,
                // giving 24x120; Math.max(1, ...) avoids dividing by a zero-sized side.
                effectiveScale = minWidth / Math.max(1, Math.min(width, height));
                // zoom is rewritten here without notifying the container.
                zoom = effectiveScale / getDefaultScale();
            }

            width *= effectiveScale;
            height *= effectiveScale;

            if( shape.cropsToSquare() )
            {
                // A square-cropping shape keeps the centred square of the smaller side. The 24x120
                // example becomes 24x24 with offsetX 0 and offsetY (120-24)/2 = 48.
                float diameter = Math.min(width, height);
                offsetX = (width - diameter)/2;
                offsetY = (height - diameter)/2;
                width = height = diameter;
            }
            else
            {
                offsetX = 0;
                offsetY = 0;
            }
        }
        owner.requestRedraw(this);
    }

    public final void loadBitmap() {
        // The bitmap for name is tried first and fallbackName only when that yields nothing.
        // setImage then notifies only if the bitmap actually changed.
        Bitmap nameBitmap = name.isEmpty() ? null
                : owner.getHostCache().loadBitmap( name );
        if( nameBitmap == null && !fallbackName.isEmpty() )
            nameBitmap = owner.getHostCache().loadBitmap( fallbackName );
        setImage(nameBitmap);
    }
}
