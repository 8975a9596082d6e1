package unnamed;

import android.graphics.PointF;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.ShapeContainer;

/**
 * Text or image shown on a shape. Its anchor is kept as an offset from the container's anchor, so
 * the item moves with the shape.
 */
public abstract class ContentItem extends DesignElement {

    public ShapeContainer container;
    public final PointF anchor = new PointF();
    public final PointF absoluteAnchor = new PointF();

    public ContentItem(ShapeContainer container) {
        super(container.getOwner());
        this.container = container;
    }

    public abstract void updateLayout();

    /**
     * The container's anchor plus the offset. The same PointF is returned each time.
     */
    @Override
    public PointF getAnchor() {
        final PointF base = container != null ? container.getAnchor() : null;
        absoluteAnchor.set(anchor);
        if (base != null)
            absoluteAnchor.offset(base.x, base.y);
        return absoluteAnchor;
    }

    /**
     * The offset from the container's anchor.
     */
    @Override
    public PointF getPosition() {
        return anchor;
    }

    @Override
    public void setPosition(float x, float y) {
        anchor.set(x, y);
    }

    @Override
    public void moveBy(float dx, float dy) {
        anchor.offset(dx, dy);
    }

    public ShapeContainer getContainer() {
        return container;
    }

    public void setContainer(ShapeContainer container) {
        this.container = container;
    }

    /**
     * -1 when the item has no container.
     */
    public int getIndex() {
        return container != null ? container.indexOfItem(this) : -1;
    }

    /**
     * Index of the item before this one in the container, or -1 for the first item.
     */
    public int getPrimaryIndex() {
        final int index = getIndex();
        return index > 0 ? index - 1 : -1;
    }

    /**
     * Index of the item after this one in the container, or -1 for the last item.
     */
    public int getSecondaryIndex() {
        final int index = getIndex();
        return index != -1 && index + 1 < container.getItems().size() ? index + 1 : -1;
    }

    public boolean hitTest(PointF point) {
        return getBounds().contains(point.x, point.y);
    }

    public boolean isText() {
        return getKind() == ElementKind.Text;
    }

    /**
     * True while the item is being edited.
     */
    public boolean isActive() {
        return false;
    }

    public boolean isDraggable() {
        return !isActive();
    }

    public void delete() {
        if (container != null)
            container.removeItem(this);
    }
}
