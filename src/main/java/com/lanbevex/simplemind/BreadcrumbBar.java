/*
 * Draws a horizontal bar of path segments: a root icon cell followed by one text cell per
 * directory, laid out left to right or right to left by layout direction. setRelativePath splits a
 * path into cumulative entries, and setPathItems turns those into measured cells with text
 * layouts. updateVisibleItems then picks the cells that fit the current width, replacing dropped
 * leading cells with a back arrow. onTouchEvent stores the touch x, and both onDraw (to shade the
 * pressed cell) and the click handler (to find the tapped cell) walk the same cell widths against
 * it. Tapping any cell except the back arrow passes that cell's stored path to the listener.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.AlignmentIds;
import unnamed.AppFiles;
import unnamed.BoolIds;
import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.StringUtils;

public class BreadcrumbBar extends View
{
    /**
     * Receives the stored path of the tapped cell; for the root cell this is whatever setRootPath
     * last set, which may be null.
     */
    public interface NavigationListener
    {
        void onNavigate(String path);
    }

    /**
     * One parsed segment: label is a single directory name and fullPath is the slash-wrapped path
     * up to and including it, such as "/a/b/" for label "b".
     */
    public static class PathEntry
    {
        public final String label;
        public final String fullPath;

        public PathEntry(String label, String fullPath)
        {
            this.label = label;
            this.fullPath = fullPath;
        }
    }

    /**
     * Set by setRootIconResId; while null the root cell keeps its width but draws no icon.
     */
    public Bitmap rootIcon;

    /**
     * visibleItems is rebuilt by updateVisibleItems from rootItem, pathItems and possibly
     * backItem; onDraw and notifyItemTapped both walk it in the same order, so hit testing matches
     * the drawing.
     */
    public ArrayList<BreadcrumbItem> visibleItems;
    public ArrayList<BreadcrumbItem> pathItems;
    public BreadcrumbItem rootItem, backItem;

    public Bitmap backArrowIcon;

    public TextPaint textPaint;
    public Path separatorPath;
    /**
     * Scratch rectangle reused for every rectangle and bitmap target in onDraw, so its contents
     * are only meaningful until the next set call.
     */
    public RectF hitRect;
    public int backgroundColor;
    public int textColor;
    public int pressedColor;
    public int strokeColor;
    public float density;
    public int minItemWidth;
    public int iconSize;
    public int iconPadding;
    public int arrowSize;
    public boolean isRtl;
    public boolean hasRootIconBackdrop;

    /**
     * X of the latest touch event in view coordinates, written by onTouchEvent before the pressed
     * redraw or the click handler reads it.
     */
    public float touchX;

    public NavigationListener navigationListener;

    public BreadcrumbBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public static class BreadcrumbItem
    {
        public enum ItemType
        {
            Root,
            BackArrow,
            Button,
            ComboButton;

            /**
             * Only non-final path cells and the root draw the triangle separator after themselves;
             * the last path cell and the back arrow do not.
             */
            public boolean showsSeparator()
            {
                return this == ComboButton || this == Root;
            }
        }

        /**
         * width is the whole cell, used for layout and hit testing; textWidth is the measured
         * label width, used to right-align text in right-to-left mode.
         */
        public int width;
        public int textWidth;
        public String text;
        public String path;
        public ItemType type;
        public StaticLayout layout;

        public BreadcrumbItem(ItemType type)
        {
            this.type = type;
        }
    }

    /**
     * Layout direction is read once here, so the separator triangle and back arrow are fixed to
     * the direction at construction. With textHeight 40 the triangle is 20 tall, offset 10 from
     * the text top, and sits 2 * density + 10 below the text origin used in onDraw.
     */
    public final void initialize()
    {
        isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        hasRootIconBackdrop = getResources().getBoolean(BoolIds.BreadcrumbBarHasRootIconBackdrop);

        visibleItems = new ArrayList<>();
        pathItems = new ArrayList<>();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        int textHeight = getResources().getDimensionPixelSize(DimenIds.BreadcrumbBarTextHeight);
        // the separator arrow is half as tall as the text
        int separatorWidth = textHeight / 2;

        minItemWidth = getResources().getDimensionPixelSize(DimenIds.BreadcrumbBarItemMinWidth);
        iconPadding = getResources().getDimensionPixelSize(DimenIds.BreadcrumbBarIconPadding);
        arrowSize = getResources().getDimensionPixelSize(DimenIds.BreadcrumbBarComboButtonArrowSize);
        iconSize = getResources().getDimensionPixelSize(DimenIds.BreadcrumbBarIconSize);

        density = getResources().getDisplayMetrics().density;

        rootItem = new BreadcrumbItem(BreadcrumbItem.ItemType.Root);
        // The root cell must fit its icon plus padding on both sides, e.g. iconPadding 8 and
        // iconSize 24 give at least 40.
        rootItem.width = Math.max(minItemWidth, 2 * iconPadding + iconSize);

        backItem = new BreadcrumbItem(BreadcrumbItem.ItemType.BackArrow);
        backItem.width = 2 * iconPadding + iconSize;

        backgroundColor = getResources().getColor(ColorIds.BreadcrumbBarBackground);
        textColor = getResources().getColor(ColorIds.BreadcrumbBarText);
        pressedColor = getResources().getColor(ColorIds.BreadcrumbBarBackgroundPressed);
        strokeColor = getResources().getColor(ColorIds.BreadcrumbBarStroke);

        separatorPath = new android.graphics.Path();
        float offset = (textHeight - separatorWidth) / 2f;
        float separatorY = 2 * density + offset;

        // In right-to-left mode the canvas origin is the cell's left edge when the separator is
        // drawn, so the triangle lies at positive x and points left.
        if (isRtl)
        {
            separatorPath.moveTo(iconPadding + arrowSize, separatorY);
            separatorPath.lineTo(iconPadding, separatorY + separatorWidth / 2f);
            separatorPath.lineTo(iconPadding + arrowSize, separatorY + separatorWidth);
            separatorPath.close();
        }
        else
        {
            // In left-to-right mode the separator is drawn after translating to the cell's right
            // edge, so the triangle lies at negative x, iconPadding inside that edge, and points
            // right.
            separatorPath.moveTo(-(iconPadding + arrowSize), separatorY);
            separatorPath.lineTo(-iconPadding, separatorY + separatorWidth / 2f);
            separatorPath.lineTo(-(iconPadding + arrowSize), separatorY + separatorWidth);
            separatorPath.close();
        }

        textPaint.setTextSize(textHeight);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setFilterBitmap(true);

        if (isRtl)
            backArrowIcon = BitmapFactory.decodeResource(getResources(), AlignmentIds.ic_nav_arrow_right);
        else
            backArrowIcon = BitmapFactory.decodeResource(getResources(), AlignmentIds.ic_nav_arrow_left);

        hitRect = new RectF();

        // The click fires after the press ends, and notifyItemTapped uses the touchX recorded
        // during that gesture.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyItemTapped();
            }
        });
    }

    public final int measureText(String s)
    {
        // Rounded up so a cell sized from this width is never narrower than the label's fractional
        // width.
        return (int)Math.ceil(android.text.Layout.getDesiredWidth(s, textPaint));
    }

    @Override
    public void dispatchSetPressed(boolean pressed)
    {
        // Redraw so onDraw adds or clears the pressed shading.
        super.dispatchSetPressed(pressed);
        invalidate();
    }

    /**
     * Adds up cell widths in drawing order until the cell under touchX is found. Left to right
     * with widths 40 and 60, touchX 50 passes 40 and stops below 100, so the second cell is
     * tapped. Right to left counts down from the view's width instead. A touch beyond all cells or
     * on the back arrow does nothing.
     */
    public final void notifyItemTapped()
    {
        BreadcrumbItem tapped = null;
        if (isRtl)
        {
            float x = getWidth();
            for (BreadcrumbItem item: visibleItems)
            {
                x -= item.width;
                if (touchX > x)
                {
                    tapped = item;
                    break;
                }
            }
        }
        else
        {
            float x = 0;
            for (BreadcrumbItem item: visibleItems)
            {
                x += item.width;
                if (touchX < x)
                {
                    tapped = item;
                    break;
                }
            }
        }

        if (tapped != null && tapped.type != BreadcrumbItem.ItemType.BackArrow && navigationListener != null)
            navigationListener.onNavigate(tapped.path);
    }

    /**
     * A null or empty path gives an empty array. For "/a/b" the leading slash is removed and the
     * rest split on "/", giving ("a", "/a/") and ("b", "/a/b/"). A doubled slash inside the path
     * yields an entry with an empty label.
     */
    public PathEntry[] parsePath(String path)
    {
        if (path == null)
            path = "";
        if (path.startsWith("/"))
            path = path.substring(1);
        path = AppFiles.stripTrailingSeparator(path);
        String[] parts = StringUtils.isEmpty(path) ? new String[] {} : path.split("/");
        StringBuilder cumulative = new StringBuilder("/");
        ArrayList<PathEntry> result = new ArrayList<>();
        for (String part : parts)
        {
            cumulative.append(part);
            cumulative.append('/');
            result.add(new PathEntry(part, cumulative.toString()));
        }
        return result.toArray(new PathEntry[result.size()]);
    }

    /**
     * The root always comes first, so it is the first cell dropped when space runs out. Width 300,
     * back arrow 40, cells 40, 100, 100, 100: the total of 340 exceeds 300, so cells are removed
     * against 260. Dropping the root leaves 300, and dropping the next leaves 200, which fits. The
     * bar shows the back arrow plus two cells. At least one path cell is always kept, even if it
     * alone is too wide.
     */
    public final void updateVisibleItems()
    {
        visibleItems.clear();
        visibleItems.add(rootItem);
        visibleItems.addAll(pathItems);

        int totalWidth = 0;
        for (BreadcrumbItem item : visibleItems)
            totalWidth += item.width;

        // Before layout the width is 0, which trims to one cell; onSizeChanged repeats this once a
        // real width is known.
        int maxWidth = getWidth();
        if (totalWidth > maxWidth && visibleItems.size() > 1)
        {
            // drop leading items until the rest fits next to a back arrow
            int availableWidth = maxWidth - backItem.width;
            while (totalWidth > availableWidth && visibleItems.size() > 1)
            {
                BreadcrumbItem removed = visibleItems.get(0);
                visibleItems.remove(0);
                totalWidth -= removed.width;
            }
            visibleItems.add(0, backItem);
        }

        invalidate();
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The whole bar is painted first, which is what lets isOpaque return true.
        canvas.drawColor(backgroundColor);
        if (visibleItems.size() == 0)
            return;

        if (isRtl)
        {
            // Canvas is moved down by yText so text layouts draw from the text top; yIcon is
            // relative to that origin, hence the subtraction.
            float x = getWidth();
            float yText = (getHeight() - textPaint.getFontSpacing()) / 2f;
            float yIcon = (getHeight() - iconSize) / 2f - yText;
            boolean pressedDrawn = false;
            canvas.translate(x, yText);
            for (BreadcrumbItem item : visibleItems)
            {
                x -= item.width;
                // Moving left before drawing puts the origin at the current cell's left edge.
                canvas.translate(-item.width, 0);

                // The same comparison as notifyItemTapped marks the first cell reaching touchX as
                // pressed; the back arrow gets no shading.
                if (!pressedDrawn && isPressed() && touchX > x)
                {
                    pressedDrawn = true;
                    if (item.type != BreadcrumbItem.ItemType.BackArrow)
                    {
                        hitRect.set(0, -yText, item.width, getHeight() - yText);
                        textPaint.setColor(pressedColor);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(hitRect, textPaint);
                    }
                }

                switch (item.type)
                {
                    case Root:
                        if (rootIcon != null)
                        {
                            // The icon sits iconPadding in from the cell's right edge, mirroring
                            // the left-to-right layout.
                            hitRect.set(item.width - iconSize - iconPadding, yIcon, item.width - iconPadding, yIcon + iconSize);
                            // Without a backdrop resource, a white square is painted behind the
                            // icon.
                            if (!hasRootIconBackdrop)
                            {
                                textPaint.setColor(Color.WHITE);
                                textPaint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(hitRect, textPaint);
                            }
                            canvas.drawBitmap(rootIcon, null, hitRect, textPaint);
                        }
                        break;

                    case BackArrow:
                        hitRect.set(0, yIcon, iconSize, yIcon + iconSize);
                        canvas.drawBitmap(backArrowIcon, null, hitRect, textPaint);
                        break;

                    case ComboButton:
                    case Button:
                        textPaint.setColor(textColor);
                        textPaint.setStyle(Paint.Style.FILL);
                        // Shifts the label so it ends iconPadding before the cell's right edge,
                        // then shifts back so the origin stays at the cell's left edge.
                        canvas.translate(item.width - item.textWidth - iconPadding, 0);
                        item.layout.draw(canvas);
                        canvas.translate(-(item.width - item.textWidth - iconPadding), 0);
                        break;
                }

                if (item.type.showsSeparator())
                {
                    textPaint.setColor(textColor);
                    textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(separatorPath, textPaint);
                }

                // Each cell gets a 1dp outline across the full view height; this leaves the shared
                // paint in stroke style.
                textPaint.setColor(strokeColor);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(density);
                hitRect.set(0, -yText, item.width, getHeight() - yText);
                canvas.drawRect(hitRect, textPaint);
            }
        }
        else
        {
            float x = 0;
            float yText = (getHeight() - textPaint.getFontSpacing()) / 2f;
            float yIcon = (getHeight() - iconSize) / 2f - yText;
            boolean pressedDrawn = false;
            canvas.translate(0, yText);
            for (BreadcrumbItem item : visibleItems)
            {
                x += item.width;

                // Uses <= where notifyItemTapped uses <, so a touch exactly on a boundary shades
                // the left cell.
                if (!pressedDrawn && isPressed() && touchX <= x)
                {
                    pressedDrawn = true;
                    if (item.type != BreadcrumbItem.ItemType.BackArrow)
                    {
                        hitRect.set(0, -yText, item.width, getHeight() - yText);
                        textPaint.setColor(pressedColor);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(hitRect, textPaint);
                    }
                }

                switch (item.type)
                {
                    case Root:
                        if (rootIcon != null)
                        {
                            hitRect.set(iconPadding, yIcon, iconPadding + iconSize, yIcon + iconSize);
                            if (!hasRootIconBackdrop)
                            {
                                textPaint.setColor(Color.WHITE);
                                textPaint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(hitRect, textPaint);
                            }
                            canvas.drawBitmap(rootIcon, null, hitRect, textPaint);
                        }
                        break;

                    case BackArrow:
                        hitRect.set(0, yIcon, iconSize, yIcon + iconSize);
                        canvas.drawBitmap(backArrowIcon, null, hitRect, textPaint);
                        break;

                    case ComboButton:
                    case Button:
                        textPaint.setColor(textColor);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.translate(iconPadding, 0);
                        item.layout.draw(canvas);
                        canvas.translate(-iconPadding, 0);
                        break;
                }

                // From here the origin is the cell's right edge, so the separator and outline
                // below use negative x back to the cell's start.
                canvas.translate(item.width, 0);

                if (item.type.showsSeparator())
                {
                    textPaint.setColor(textColor);
                    textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(separatorPath, textPaint);
                }

                textPaint.setColor(strokeColor);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(density);
                hitRect.set(-item.width, -yText, 0, getHeight() - yText);
                canvas.drawRect(hitRect, textPaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes which cells fit, because trimming depends on getWidth().
        updateVisibleItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Records x and still defers to View so pressed state and clicks are handled as usual.
        touchX = event.getX();
        return super.onTouchEvent(event);
    }

    /**
     * A resource id of 0 clears the icon instead of decoding.
     */
    public void setRootIconResId(int resId)
    {
        if (resId != 0)
            rootIcon = BitmapFactory.decodeResource(getResources(), resId);
        else
            rootIcon = null;
    }

    public void setRootPath(String path)
    {
        // This is the path the listener receives when the root cell is tapped.
        rootItem.path = path;
    }

    public void setRelativePath(String relative)
    {
        PathEntry[] entries = parsePath(relative);
        setPathItems(entries);
    }

    /**
     * Builds one cell per entry and retypes the last one. Each non-final cell needs room for text,
     * padding and the separator: textWidth 50, iconPadding 8 and arrowSize 10 give
     * max(minItemWidth, 84). A null array gives no path cells.
     */
    public void setPathItems(PathEntry[] entries)
    {
        // onDraw leaves this shared paint in stroke style, so fill is restored before it measures
        // labels and is handed to the new layouts.
        textPaint.setStyle(Paint.Style.FILL);
        pathItems.clear();

        if (entries != null)
        {
            for (PathEntry entry : entries)
            {
                BreadcrumbItem button = new BreadcrumbItem(BreadcrumbItem.ItemType.ComboButton);
                button.text = entry.label;
                button.textWidth = measureText(entry.label);
                button.width = Math.max(minItemWidth, button.textWidth + 3 * iconPadding + arrowSize);
                button.path = entry.fullPath;
                // The layout is one pixel wider than the cell, which is wider than the measured
                // label.
                button.layout = new StaticLayout(button.text, textPaint, button.width + 1, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                pathItems.add(button);
            }
        }

        // the last item is a plain button without a separator arrow
        if (pathItems.size() > 0)
        {
            BreadcrumbItem lastItem = pathItems.get(pathItems.size() - 1);
            lastItem.type = BreadcrumbItem.ItemType.Button;
            // The last cell has no separator, so its width drops the arrow and one padding: 50 +
            // 16 = 66 in the example above. Its layout keeps the earlier, wider width.
            lastItem.width = Math.max(minItemWidth, lastItem.textWidth + 2 * iconPadding);
        }
        updateVisibleItems();
    }

    public void setNavigationListener(NavigationListener listener)
    {
        this.navigationListener = listener;
    }
}
