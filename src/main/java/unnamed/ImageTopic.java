/*
 * An image shape tied to a MindNode owner, whose picture is named by the topic's text.
 * invalidateLayout loads that bitmap from the owner's host cache, and setImage stores it and calls
 * updateLayout, which writes the box size into position, sets the centering offsets for circular
 * shapes and asks the owner to redraw when the size changed. Changes of scale, shape and image all
 * go through updateLayout, and detach cuts the owner link so later calls no longer reach it.
 */
package unnamed;

import android.graphics.Bitmap;
import com.lanbevex.simplemind.ImageEntry;
import com.lanbevex.simplemind.MindNode;

public class ImageTopic extends ImageShape {
    public MindNode document;
    public ShapeType shape;
    public float size;
    public float offsetX, offsetY;
    public String linkUrl;
    public ImageEntry imageSource;

    public void initialize() {}

    @Override
    public float getMinSize() { return size; }
    @Override
    public boolean isDraggable() { return size > 0.01f; }
    @Override
    public void setScale(float scale) {
        if (size != scale) {
            size = scale;
            updateLayout();
        }
    }

    @Override
    public void invalidateLayout() {
        // With no owner attached, or when the cache returns null, the default bitmap is used.
        Bitmap loadedImage = document != null ?
                document.getOwner().getHostCache().loadBitmap(getImageName()) : null;
        setImage(loadedImage == null ?
                getDefaultBitmap() : loadedImage);
    }

    public ImageTopic(MindNode owner, String name, float leftOffset, float topOffset) {
        document = owner;

        shape = ShapeType.None;

        initialize();

        // position holds the computed box size, not a location; (1, 1) stays until updateLayout
        // replaces it.
        position.set(1, 1);
        // width and height act as padding: updateLayout adds twice each value to the scaled bitmap
        // size.
        width = leftOffset;
        height = topOffset;

        setText(name);
    }

    public ImageTopic(MindNode owner, String name) {
        document = owner;

        shape = ShapeType.None;

        initialize();

        position.set(1, 1);

        setText(name);
    }

    public ShapeType getShape() { return shape; }

    public String getLinkUrl() { return linkUrl; }

    /**
     * An empty link is stored as null.
     */
    public void setLink(String link) { linkUrl = StringUtils.isEmpty(link) ? null : link; }

    public ImageEntry getImageSource() { return imageSource; }

    public void setSource(ImageEntry source) { imageSource = source; }

    /**
     * Events for other image names are ignored; an action other than 0 or 1 leaves the image alone
     * but still notifies the owner.
     */
    public void onChanged(String imageName, int action) {
        if (StringUtils.isEqual(getImageName(), imageName)) {
            // 0 reloads the image, 1 falls back to the default bitmap
            switch (action) {
                case 0:
                    invalidateLayout();
                    break;
                case 1:
                    setImage(getDefaultBitmap());
                    break;
            }
            notifyOwner();
        }
    }

    public float getDisplayScale() {
        // Dividing by the constant that updateLayout multiplies by makes the effective scale equal
        // size when draggable: size 0.8 gives 1.5 here and 0.8 there, otherwise the scale becomes
        // 0.53333336 times 1.25, about 0.667.
        return isDraggable() ? (size / 0.53333336f) : 1.25f;
    }

    public String getImageName() {
        // Drops the first character when the text has at least two; a one-character or null text
        // is returned as is.
        return ((text != null) && (text.length() > 1)) ? text.substring(1) : text;
    }

    public float getDefaultSize() { return 96; }

    public void notifyOwner() {
        if (document != null) {
            document.requestRedraw();
        }
    }

    public void detach() { document = null; }

    public void setShape(ShapeType shape) {
        if ((shape != null) && (this.shape != shape)) {
            this.shape = shape;
            updateLayout();
            notifyOwner();
        }
    }

    public final void setImage(Bitmap image) {
        if (bitmap != image) {
            bitmap = image;
            updateLayout();
        }
    }

    public void updateLayout() {
        float xPos = position.x;
        float yPos = position.y;
        if (bitmap != null) {
            position.x = bitmap.getWidth();
            position.y = bitmap.getHeight();

            float scale = 0.53333336f * getDisplayScale();

            float minScreenSize = scale * Math.min(position.x, position.y);
            // A bitmap whose smaller side would fall under 1 pixel is scaled so that side becomes
            // 1: 2x10 at scale 0.3 gives 0.6, so scale becomes 0.5 and the size 1x5.
            if (minScreenSize < 1) {
                scale = 1 / Math.max(1, Math.min(position.x, position.y));
            }
            else {
                // Otherwise the larger side is capped at getDefaultSize(): 300x150 at scale 0.8
                // gives 240, above 96, so scale becomes 0.32 and the size 96x48.
                float maxDefaultSize = getDefaultSize();
                float maxScreenSize = scale * Math.max(position.x, position.y);
                if (maxScreenSize > maxDefaultSize) {
                    scale = maxDefaultSize / Math.max(position.x, position.y);
                }
            }
            position.x *= scale;
            position.y *= scale;
            position.x += width * 2;
            position.y += height * 2;

            // Circular shapes use a square of the smaller side, centred by the offsets: with width
            // and height of 4, 96x48 grows to 104x56 and then becomes 56x56 with offsetX 24 and
            // offsetY 0.
            if (shape.isCircular()) {
                float bitmapSize = Math.min(position.x, position.y);
                offsetX = (position.x - bitmapSize) / 2;
                offsetY = (position.y - bitmapSize) / 2;
                position.x = bitmapSize;
                position.y = bitmapSize;
            }
            else {
                offsetX = 0;
                offsetY = 0;
            }
        }
        else {
            position.x = 0;
            position.y = 0;
            offsetX = 0;
            offsetY = 0;
        }
        if ((xPos != position.x) || (yPos != position.y)) {
            notifyOwner();
        }
    }
}
