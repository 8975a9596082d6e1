/*
 * A text label inside a ShapeContainer that turns its raw text into a styled SpannableString
 * according to its TextFormat. It measures that text and derives a padded box used for bounds.
 * Changes are batched in pendingFlags: setText, style changes and editing call addPendingFlags,
 * which notifies the container only on the first pending change. updateLayout, called lazily by
 * getBounds and getTextBounds, then recomputes the sizes and clears the flags. TextItemCallback
 * lets TextLayout measure and replace the text while wrapping.
 */
package com.lanbevex.simplemind;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import unnamed.ContentItem;
import unnamed.MarkupParser;
import unnamed.MarkupText;
import unnamed.StringUtils;
import unnamed.TextFormat;
import unnamed.TextStyle;

public class TextItem extends ContentItem implements DeferredFlags.Listener {

    /**
     * Passes measurement and text calls from TextLayout through to its owning item via TextItem's
     * static accessors.
     */
    public static class TextItemCallback implements TextLayout.TextMeasurer {

        public final PointF size = new PointF();
        public final TextItem owner;

        public TextItemCallback(TextItem owner) {
            this.owner = owner;
        }

        @Override
        public int measureText(String text) {
            // The shared size point is overwritten on every call; the width is rounded up, so 12.2
            // gives 13.
            TextItem.measureTextOf(owner, text, size);
            return (int)Math.ceil(size.x);
        }

        @Override
        public float getAvailableWidth() {
            return TextItem.getMinTextWidth(owner);
        }

        @Override
        public float getExtraWidth() {
            return TextItem.getTextSizeOf(owner).x;
        }

        @Override
        public void setText(String text) {
            owner.setText(text, TextItem.getFormatOf(owner));
        }

        @Override
        public String getText() {
            return TextItem.getTextOf(owner);
        }

    }

    /**
     * Field initializers run after super(container) returns, so this relies on the superclass
     * having set owner. The override is layered on the secondary stack's text style and reports
     * changes to the listener set in the constructor.
     */
    public final TextStyleOverride textStyle = new TextStyleOverride(owner.getSecondaryStack().getTextStyle());

    public final RectF bounds = new RectF();
    public final RectF labelBounds = new RectF();
    public final PointF paddedSize = new PointF();
    public final PointF textSize = new PointF();
    /**
     * Set while updateLayout runs: a nested updateLayout does nothing, and addPendingFlags sends
     * no notification.
     */
    public boolean updating;
    /**
     * Bit set of LayoutFlag and StyleFlag; any nonzero value means the stored sizes are stale.
     */
    public int pendingFlags;
    public String text = "";
    public TextLayout textLayout;
    public TextFormat format = TextFormat.Markdown1;
    public SpannableString styledText = new SpannableString("");
    public boolean inEditMode;
    public float minTextWidth;
    public float minTextHeight;
    /**
     * Set when setText finds right-to-left characters in the text.
     */
    public boolean wrapped;
    /**
     * The padded width as measured, before placeAt may widen paddedSize.x.
     */
    public float boxWidth;

    private static final int LayoutFlag = 1;
    private static final int StyleFlag = 2;

    public TextItem(ShapeContainer container) {
        super(container);
        textStyle.setListener(this);
        // Both flags start out set, so the first updateLayout measures the minimum size as well as
        // the text.
        pendingFlags = LayoutFlag | StyleFlag;
    }

    @Override
    public boolean isActive() {
        return inEditMode;
    }

    @Override
    public void reset() {
        textStyle.resetToDefaults();
    }

    @Override
    public void onChanged() {
        addPendingFlags(StyleFlag);
    }

    public TextStyleOverride getTextStyle() {
        return textStyle;
    }

    public String getText() {
        return text;
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.Text;
    }

    @Override
    public RectF getBounds() {
        // Lays out first, so the box is current. It is centred on the anchor.
        updateLayout();
        final PointF anchor = getAnchor();
        bounds.set(
            anchor.x - paddedSize.x / 2,
            anchor.y - paddedSize.y / 2,
            anchor.x + paddedSize.x / 2,
            anchor.y + paddedSize.y / 2);
        return bounds;
    }

    public RectF getTextBounds() {
        updateLayout();
        final PointF anchor = getAnchor();
        float left = anchor.x - textSize.x / 2;
        // A selector value of 2 or 3 shifts the text within a box widened by placeAt. Example:
        // boxWidth 100 and paddedSize.x 160 give a shift of (100 - 160) / 2 = -30. So value 2
        // moves the text 30 left, and value 3 moves it 30 right.
        switch (getLineCount()) {
            case 2:
                left += (boxWidth - paddedSize.x) / 2;
                break;
            case 3:
                left -= (boxWidth - paddedSize.x) / 2;
                break;
        }
        labelBounds.set(
            left,
            anchor.y - textSize.y / 2,
            left + textSize.x,
            anchor.y + textSize.y / 2);
        return labelBounds;
    }

    /**
     * A stored 0 means unset and becomes 1. When defaults apply and the item is being edited
     * inside a MindNode, the node's line width is used instead.
     */
    public int getLineCount() {
        int lineCount = textStyle.getSelectedIndex();
        if (TextStyleOverride.useDefaults && lineCount == 0 && inEditMode
            && container instanceof MindNode) {
            lineCount = container.asMindMap().getLineWidth();
        }
        return lineCount != 0 ? lineCount : 1;
    }

    public int getDefaultFontSize() {
        int size = textStyle.getFirstIndex();
        // DeferredFlags.transparent marks an unset size, which falls back to the document's
        // primary element.
        return size != DeferredFlags.transparent ? size : owner.getDocument().getPrimaryElement().getSelectedIndex();
    }

    public int getFontStyleFlags() {
        return textStyle.isEmpty() ? textStyle.getLastIndex() : StyleManager.getInstance().getTextStyle().getFontStyleFlags();
    }

    public final void addPendingFlags(int flags) {
        // Only flags not already pending count. A notification goes out only when the set goes
        // from empty to non-empty outside updateLayout. Example: from 0, adding 2 notifies and
        // leaves 2; adding 2 again does nothing; adding 1 then gives 3 with no notice.
        flags = flags & ~pendingFlags;
        if (flags != 0) {
            final boolean needNotification = (pendingFlags == 0) && !updating;
            pendingFlags |= flags;
            if (needNotification) {
                container.notifyChanged(this);
            }
        }
    }

    @Override
    public void updateLayout() {
        if (pendingFlags != 0 && !updating) {
            updating = true;
            // The minimum size is re-measured only after a style change.
            if ((pendingFlags & StyleFlag) != 0) {
                measureMinimum();
            }
            applyFormat();
            measureLayout(styledText, textSize);
            // Example: a 200x30 measure with a 50x20 minimum and non-empty text gives 210x30.
            // Padding makes that 216x36; 30 is below 4 * 20, so there is no extra 5% height. Both
            // sides are floored at 24, and boxWidth becomes 216.
            final float widthPadding = (styledText.length() > 0) ? 1.05f : 1.00f;
            textSize.x *= widthPadding;
            textSize.x = Math.max(minTextWidth, textSize.x);
            textSize.y = Math.max(minTextHeight, textSize.y);
            paddedSize.set(textSize);
            paddedSize.x += 6;
            // This local shadows the field. Only text at least four minimum heights tall, such as
            // several lines, gets 5% extra height.
            final float minTextHeight = this.minTextHeight * 4;
            if (paddedSize.y >= minTextHeight) {
                paddedSize.y *= 1.05f;
            }
            paddedSize.y += 6;
            paddedSize.x = Math.max(paddedSize.x, 24);
            paddedSize.y = Math.max(paddedSize.y, 24);
            boxWidth = paddedSize.x;
            if (inEditMode) {
                container.notifyChanged(this);
            }
            owner.requestRedraw(this);
            // Flags are cleared after the pass, so any flag added during it is cleared too.
            pendingFlags = 0;
            updating = false;
        }
    }

    /**
     * Widens the box to totalWidth but never below boxWidth. The anchor is at x 0, centred below
     * top: top 10 with height 36 gives y 28.
     */
    public void placeAt(float top, float totalWidth) {
        paddedSize.x = Math.max(boxWidth, totalWidth);
        anchor.set(0, top + paddedSize.y / 2);
    }

    public boolean isEditing() {
        return inEditMode;
    }

    public void setEditing(boolean editing) {
        // Only items inside a MindNode can change edit mode. Leaving it schedules a style
        // re-measure.
        if (inEditMode != editing && container instanceof MindNode) {
            inEditMode = editing;
            if (!editing) {
                addPendingFlags(StyleFlag);
            }
            container.notifyChanged(this);
        }
    }

    public boolean isBlank() {
        return styledText.length() == 0 || StringUtils.isBlank(styledText.toString());
    }

    public void setText(final String text, final TextFormat format) {
        // Line breaks are normalised and the ends trimmed before comparing, so changes only at the
        // ends cause no relayout. Formatting runs at once, so getStyledText is current before the
        // next layout.
        final String newText = MindNode.normalizeLineBreaks(text).trim();
        if (!this.text.equals(newText) || this.format != format) {
            this.text = newText;
            this.format = format;
            applyFormat();
            wrapped = TextStyle.containsRtl(this.text);
            addPendingFlags(LayoutFlag);
            owner.requestRelayout();
        }
    }

    public boolean isNumberText() {
        return TextLayout.hasSeparator(text);
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public void fitToSize(final boolean vertically) {
        updateLayout();
        if (textSize.y <= 0) {
            return;
        }
        // Stops for blank text or text with no spaces. When fitting vertically, a newline is also
        // enough to continue.
        if (StringUtils.isBlank(text) || (!(text.contains(" ") || vertically && text.contains("\n")))) {
            return;
        }
        float textRatio = textSize.x / textSize.y;
        // Horizontal fitting only applies to single-line text more than 10 times wider than tall.
        if (!vertically && (textRatio <= 10 || text.contains("\n"))) {
            return;
        }
        final TextLayout textLayout = new TextLayout(new TextItemCallback(this), false);
        if (vertically) {
            // When fitting vertically, the ratio is the layout's maximum width over the minimum
            // height, floored at 6.
            textRatio = textLayout.getMaxWidth() / Math.max(6, minTextHeight);
        }
        float textWidth = vertically ? textLayout.getMaxWidth() : textSize.x;
        final float preferredRatio = 1.2f;
        // integer division: the ratio is applied in steps of 30
        textRatio = Math.round(textRatio) / 30;
        // Example: a 600x20 text has ratio 30, so 30 / 30 = 1, plus 2 gives 3, and 1.2 / 3 = 0.4
        // gives a width of 240. A ratio of 15 gives 0 + 2, so a factor of 0.6.
        textRatio += 2;
        textRatio = preferredRatio / textRatio;
        textWidth *= textRatio;
        textLayout.applyWrapWidth(Math.round(textWidth), true);
    }

    public boolean hasTextLayout() {
        return textLayout != null;
    }

    public int getEditWidth() {
        return textLayout != null ? textLayout.getMaxWidth() : Math.round(textSize.x);
    }

    public int getMinEditWidth() {
        return textLayout != null ? textLayout.getMinWidth() : Math.round(textSize.x);
    }

    @Override
    public void setLevel(final int level) {
        // The level argument is used as a mask of bits to clear from the style flags.
        textStyle.setFlags(textStyle.getFlags() & ~level);
    }

    private void measureLayout(SpannableString text, PointF size) {
        // Uses a shared paint, so its settings are overwritten here for each measure. The typeface
        // is forced to normal so that emphasis comes from the spans.
        final TextPaint textPaint = TextStyle.getSharedPaint();
        Typeface font = StyleManager.getInstance().getTextStyle().getTypeface();
        if (font.getStyle() != Typeface.NORMAL) {
            font = Typeface.create(font, Typeface.NORMAL);
        }
        textPaint.setTypeface(font);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getFontSize());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The width is the text's desired width rounded up, so it wraps only at explicit line
        // breaks; the height covers every line.
        final StaticLayout staticLayout = new StaticLayout(text, textPaint, (int)Math.ceil(Layout.getDesiredWidth(text, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        size.x = staticLayout.getWidth();
        size.y = staticLayout.getHeight();
    }

    private void measureString(String text, PointF size) {
        // Measures with the relation style built from the override when the override is empty,
        // otherwise with the global text style. The height is floored at the minimum.
        TextStyle textStyle = this.textStyle.isEmpty() ? StyleManager.getInstance().getRelationStyle().copyFrom(StyleManager.getInstance().getTextStyle(),
                                                                                                                 this.textStyle.getLastIndex(), this.textStyle.getSizeInPoints()) : StyleManager.getInstance().getTextStyle();
        textStyle.measureWrapped(text, size);
        size.y = Math.max(minTextHeight, size.y);
    }

    private void measureMinimum() {
        final TextStyle style = textStyle.isEmpty() ? StyleManager.getInstance().getRelationStyle().copyFrom(StyleManager.getInstance().getTextStyle(),
                                                                                                            textStyle.getLastIndex(), textStyle.getSizeInPoints()) : StyleManager.getInstance().getTextStyle();
        // The minimum width and height come from the chosen style's size.
        final PointF size = style.getSize();
        minTextWidth = size.x;
        minTextHeight = size.y;
    }

    public void createTextLayout() {
        // Creates an editing layout; getEditWidth, getMinEditWidth and setMaxWidth use it while it
        // exists.
        textLayout = new TextLayout(new TextItemCallback(this), true);
    }

    public void clearTextLayout() {
        textLayout = null;
    }

    public float getFontSize() {
        return textStyle.isEmpty() ? textStyle.getSizeInPoints() : StyleManager.getInstance().getTextStyle().getFontSize();
    }

    public int getFontStyle() {
        int style = textStyle.getCount();
        return style != DeferredFlags.transparent ? style : Typeface.NORMAL;
    }

    private void applyFormat() {
        // A format not listed here leaves styledText unchanged.
        switch (format) {
            case PlainText:
                styledText = MarkupParser.createSpannableFromFlags(text, getFontStyleFlags());
                break;
            case Markdown1:
                styledText = MarkupParser.buildSpannable(text, getFontStyleFlags());
                break;
            case RichText1:
                styledText = MarkupText.buildSpannable(text, getFontStyleFlags());
                break;
        }
    }

    public SpannableString getStyledText() {
        return styledText;
    }

    public void setMaxWidth(int maxWidth) {
        // Does nothing when no editing layout exists.
        if (textLayout != null) {
            textLayout.setWrapWidth(maxWidth);
            updateLayout();
        }
    }

    public PointF getPaddedSize() {
        return paddedSize;
    }

    public TextFormat getFormat() {
        return format;
    }

    public PointF getTextSize() {
        return textSize;
    }

    public static float getMinTextWidth(TextItem text) {
        return  text.minTextWidth;
    }

    public static void measureTextOf(TextItem text, String newText, PointF size) {
        text.measureString(newText, size);
    }

    public static PointF getTextSizeOf(TextItem text) {
        return  text.textSize;
    }

    public static TextFormat getFormatOf(TextItem text) {
        return text.format;
    }

    public static String getTextOf(TextItem text) {
        return text.text;
    }


}
