/*
 * Models one topic of a mind map: its place in the parent/child tree, its colours and shape with
 * per-node style overrides, and the note, icon, link, date, voice memo and progress indicator
 * attached to it, along with the geometry derived from all of these. Setters record what must be
 * recomputed as bits in dirtyFlags through requestUpdate, which notifies the owning editor only
 * when a clean node first becomes dirty. updateLayout later consumes those bits in a fixed order
 * (restyle, base size, text measurement, numbering, date, then the shape-dependent size) and
 * clears them. While isBuilding is true most setters only store values, and finishBuilding sets
 * the bits again. The compute*Origin methods place text, checkbox, icon, marker, link, voice memo,
 * date and note around position, and hitTest reuses them to classify a touch point.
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import unnamed.AppFiles;
import unnamed.ContentItem;
import unnamed.ImageShape;
import unnamed.ImageTopic;
import unnamed.NoteItem;
import unnamed.MapImageUris;
import unnamed.MarkupParser;
import unnamed.MarkupText;
import unnamed.ShapeType;
import unnamed.StockIconShape;
import unnamed.StringUtils;
import unnamed.TextFormat;
import unnamed.TextStyle;

/**
 * Registers itself as the listener of its own styleProps in the constructor, so edits to the style
 * override come back through onChanged.
 */
public final class MindNode extends ShapeContainer implements DeferredFlags.Listener {
    /**
     * Used only by shape 6 in updateLayout: the width grows by height divided by this value, and
     * the height is derived from the width multiplied by it.
     */
    public static final float TAN_30 = (float) Math.tan(Math.PI / 6);
    /**
     * Shared by every node: getClickArea and getAnchorBox both write and return this one instance,
     * so a returned rectangle is overwritten by the next such call on any node.
     */
    public static final RectF scratchRect = new RectF();

    /**
     * Lets TextLayout measure and rewrite a node's text without knowing MindNode; every call goes
     * through the static accessors below.
     */
    public static class TextCallback implements TextLayout.TextMeasurer {
        public final MindNode node;
        public final PointF size = new PointF();

        public TextCallback(MindNode node) {
            this.node = node;
        }

        @Override
        public int measureText(String text) {
            MindNode.measureText(node, text, size);
            // Rounds up so that a fractional width such as 12.2 is reported as 13 rather than
            // truncated to 12.
            return (int) Math.ceil(size.x);
        }

        @Override
        public float getAvailableWidth() {
            // The available width is the style's base size, while the extra width is the measured
            // text area from the last layout pass.
            return getBaseSize(node).x;
        }

        @Override
        public float getExtraWidth() {
            return getTextAreaOf(node).x;
        }

        @Override
        public void setText(String text) {
            // Keeps the node's current text format, so only the text itself changes.
            node.setText(text, getTextFormatOf(node));
        }

        @Override
        public String getText() {
            return getTextOf(node);
        }
    }


    /**
     * Snapshot of a node's centre and size with a rectangle derived from them; it does not follow
     * later moves of the node until loadFrom runs again.
     */
    public static final class NodeBounds {
        public final PointF center;
        public final PointF extent;
        public final RectF rect;
        public float padding;

        public NodeBounds(MindNode node) {
            // Registers itself on the node before filling its values, so node.bounds points at
            // this object even while it is being initialised.
            node.bounds = this;
            rect = new RectF();
            center = new PointF();
            extent = new PointF();
            loadFrom(node);
        }

        /**
         * Must be called after changing center or extent by hand. Example: center (100,50) and
         * extent (40,20) give left 80, top 40, right 120, bottom 60.
         */
        public void updateRect() {
            rect.left = center.x - extent.x / 2;
            rect.top = center.y - extent.y / 2;
            rect.right = rect.left + extent.x;
            rect.bottom = rect.top + extent.y;
        }

        public void loadFrom(MindNode node) {
            // Copies with set(), so the snapshot keeps its own PointF objects instead of aliasing
            // the node's position and size.
            center.set(getPosition(node));
            extent.set(getSize(node));
            updateRect();
        }
    }

    public static class OutlineStyle {
        public boolean dashed;
        public int width;
    }


    /**
     * Only bits 1 and 2 are read in the shown code, by getDirectionSign, to force the node to one
     * side.
     */
    public int flags = 0;

    /**
     * Derived from progress by getCheckState: exactly 100 is Checked, anything lower is Unchecked.
     */
    public enum CheckState {
        Unchecked, Checked
    }

    public enum IndicatorType {
        Hidden, Checkbox, ProgressBar, RollUpProgress
    }

    public enum LayoutType {
        ParentDefined, FreeForm, Horizontal, Vertical, List,
            TopDown, HorizontalLinear, Radial, Matrix;
        public static LayoutType getDefault() {
            return FreeForm;
        }
        /**
         * Depends on declaration order: every constant after FreeForm (Horizontal through Matrix)
         * counts as positioned, while ParentDefined and FreeForm do not.
         */
        public boolean isPositioned() {
            return ordinal() > FreeForm.ordinal();
        }
        public boolean isListLike() {
            return this == List || this == TopDown ||
                    this == HorizontalLinear || this == Matrix;
        }
    }

    public enum BranchPlacement {
        Automatic, AutomaticCW,
        Right, Left, Top, Bottom, Manual,
        Alternating, AlternatingCompact, EqualAngles;
        /**
         * Only the two automatic variants return true; the alternating and equal-angle placements
         * do not.
         */
        public boolean isAutomatic() {
            return this == Automatic || this == AutomaticCW;
        }
    }

    public enum BranchDirection {
        Default, LeftToRight, RightToLeft, Automatic, Compact;
    }

    public enum ConnectorSide {
        Automatic, Right, Left, Top, TopLTR, TopRTL, Bottom, BottomRTL, Manual;
    }

    public enum EditState {
        Inactive, DefaultNode, Editing, Creating
    }

    public enum HitTarget {
        /**
         * Returned by hitTest, which checks the zones in the order Checkbox, Icon, Link,
         * VoiceMemo, Date and otherwise reports Inside or Outside.
         */
        Outside, Inside, Icon, Link, VoiceMemo, Checkbox, Date
    }

    /**
     * Null for a root; the roots themselves are listed by the owner through getRootNodes.
     */
    public MindNode parent;
    /**
     * Written only for shapes 8, 9 and 10 in updateLayout; other shapes leave the previous value.
     */
    public float cornerRadius;
    /**
     * The centre of the node: getMovableBounds extends half the size on each side of it.
     */
    public final PointF position;
    /**
     * Half the horizontal slack between the node width and its content width, set in updateLayout
     * and used for left and right text alignment and for the width of content rows.
     */
    public float sidePadding;
    public final PointF size;
    /**
     * List order is sibling order; getIndex, getHierarchicalNumber and the sibling lookups depend
     * on it.
     */
    public final ArrayList<MindNode> children;
    public final ParentRelationItem connectors;
    /**
     * Replaced as a whole by each setLink* method; null when the node has no link.
     */
    public MapSource link;
    public LayoutType layoutType;

    /**
     * Width and height of the text row together with its inline decorations, recomputed by
     * computeContentSize.
     */
    public final PointF textSize = new PointF();
    /**
     * Size of the block of text content items below the main content; a positive height is what
     * hasConnectorRow tests.
     */
    public final PointF extraSize = new PointF();

    /**
     * Reused by computeBounds as its return value, so each call overwrites the previous result for
     * this node.
     */
    public final RectF labelRect = new RectF();

    public BranchPlacement branchPlacement;
    public BranchDirection branchDirection;
    /**
     * Recomputed by setText from TextStyle.containsRtl on the new text.
     */
    public boolean hasBreaks;
    public boolean collapsed;

    /**
     * Width includes extra room of the date height plus 4 beyond the measured text, set in
     * updateLayout.
     */
    public final PointF dateSize = new PointF();
    public String dateText;
    /**
     * Created once per node with the default locale at construction time and used only when the
     * date bit of dirtyFlags is processed.
     */
    public final DateFormat dateFormat = java.text.DateFormat.getDateInstance(
            DateFormat.MEDIUM,
            Locale.getDefault()
    );

    public EditState editState = EditState.Inactive;
    public boolean isBuilding;

    public TextStyle style;
    /**
     * Field initializers run after super(editor), so owner is already set at this point.
     */
    public final StyleOverride styleProps = new StyleOverride(
                                            owner.getSecondaryStack().getTopicStyles());

    public boolean isRollUp() {
        return rollUp;
    }

    /**
     * When true, collectTree includes this node but skips its children; removeChild clears it once
     * the last child is gone.
     */
    public boolean rollUp;

    public int fillColor;
    public int textColor;
    public int borderColor;
    public int lineWidth;
    public int shape;
    public String text;
    public SpannableString styledText;
    public TextFormat textFormat;
    public final PointF offsetA, offsetB;
    /**
     * Effective lower bound produced by computeMinimumSize: the natural size in minSize raised by
     * the style's minimum width and height.
     */
    public final PointF minimumSize;
    /**
     * Natural size computed by the last resize in updateLayout, before style minimums are applied.
     */
    public final PointF minSize;
    /**
     * Measured size of the styled text, at least the base size when text is present and zero when
     * only a note or date is shown.
     */
    public final PointF textAreaSize;
    public int iconIndex;
    public final PointF extraOffset;
    public NoteItem note;
    public String richText;
    public TextFormat contentFormat;
    public TextLayout textLayout;
    /**
     * When set, updateChildrenVisibility and setHiddenByParent keep this node hidden regardless of
     * its parent.
     */
    public boolean hiddenByParent;
    public boolean isVisibleFlag;
    /**
     * Reset to 0 when the node is reparented near the top of the tree, when style changes at depth
     * two or more, and by resetFoldLevel.
     */
    public int foldLevel;
    // The outline colour TopicColorizer gives the node while it builds the group hulls.
    public int pending;
    /**
     * Set by the NodeBounds constructor, not by this class.
     */
    public NodeBounds bounds;
    public String voiceMemoFile;
    public OutlineStyle outline;
    // True if node is currently in progress of updating layout parameters:
    public boolean updating;

    /**
     * Holds the hierarchical number such as "1.2" built by updatePlainText, not the topic text.
     */
    public String plainText = "";
    public final PointF baseSize;
    /**
     * Derived in setBaseSize as (base height * 1.41 + 16) / 2; for a base height of 20 that is
     * 22.1. Shape 1 adds two thirds of it to the width.
     */
    public float fontScale;
    public int textIndex;
    public final PointF markerSize;
    public final PointF markerPosition;
    public boolean isSelected;
    public boolean marked;
    public int sortIndex;
    public int viewIndex;
    public Date date;
    /**
     * Bits consumed by updateLayout: 1 restyle through the document, 2 base size from style, 4
     * text measurement, 8 size recomputation, 0x20 numbering, 0x40 date text; 16 is requested for
     * colour and progress changes and is simply cleared with the rest.
     */
    public int dirtyFlags;
    /**
     * Kept within 0..100 by setProgress.
     */
    public int progress;
    public IndicatorType indicator = IndicatorType.Hidden;

    /**
     * Order matters: super(editor) must set owner before the styleProps initializer reads it, and
     * the style is chosen before setParent attaches the node so that the tree notifications run
     * with a style in place.
     */
    public MindNode(MindMapEditor editor, MindNode parent, PointF position, boolean building) {
        super(editor);
        styleProps.setListener(this);
        isBuilding = building;
        this.position = new PointF();
        // Copies the argument so later changes to the caller's PointF do not move the node.
        this.position.set(position);
        size = new PointF(50, 20);
        minSize = new PointF();
        minimumSize = new PointF();
        baseSize = new PointF();
        baseSize.set(size);
        textAreaSize = new PointF();
        textAreaSize.set(size);
        offsetA = new PointF();
        offsetB = new PointF();
        extraOffset = new PointF();
        // Called before children exists; setLayoutAndBranch only touches dirtyFlags and the owner,
        // so it does not need the list.
        setLayoutType(LayoutType.ParentDefined);
        markerSize = new PointF(0, 16);
        markerPosition = new PointF();
        fontScale = 10;
        fillColor = 0xffffffff;
        textColor = 0xff000000;
        borderColor = 0xff000000;
        shape = 1;
        lineWidth = 1;
        foldLevel = 0;
        iconIndex = -1;
        textIndex = -1;
        isSelected = false;
        isVisibleFlag = true;
        children = new ArrayList<>();
        connectors = new ParentRelationItem(this);
        text = "";
        textFormat = TextFormat.Markdown1;
        styledText = new SpannableString(text);
        richText = "";
        contentFormat = TextFormat.PlainText;
        // A root gets the main topic style, a child of a root the sub-topic style, and every
        // deeper node the central style.
        if (parent == null) {
            setStyle(StyleManager.getInstance().getMainTopicStyle());
        } else {
            if (parent.parent == null)
                setStyle(StyleManager.getInstance().getSubTopicStyle());
            else setStyle(StyleManager.getInstance().getCentralStyle());
        }
        setParent(parent);
        // 107 is 1|2|8|0x20|0x40 and replaces whatever bits the setters above produced, so the
        // first pass restyles, reloads the base size, resizes, numbers and formats the date. Bit 4
        // is not included directly; updateStyle adds it through setBaseSize when the base size
        // changes.
        dirtyFlags = 107;
    }

    /**
     * These static accessors give TextCallback and NodeBounds a single way to read a node's
     * fields.
     */
    public static PointF getPosition(MindNode node) {
        return node.position;
    }

    public static PointF getBaseSize(MindNode node) {
        return node.baseSize;
    }

    public static PointF getSize(MindNode node) {
        return node.size;
    }

    public static String getTextOf(MindNode node) {
        return node.text;
    }

    public static TextFormat getTextFormatOf(MindNode node) {
        return node.textFormat;
    }

    public static PointF getTextAreaOf(MindNode node) {
        return node.textAreaSize;
    }

    // Converts tabs, line and paragraph separators to plain characters; other control characters become spaces.
    public static String normalizeLineBreaks(String value) {
        // Null becomes an empty string so callers always get a non-null result.
        if (value == null) {
            return "";
        }
        int length = value.length();
        if (length == 0) {
            return value;
        }
        // Worked example: "a\r\nb" becomes "a\nb", a lone "\r" becomes "\n", U+2028 becomes "\n",
        // and a control character such as U+0007 becomes a space; tabs are kept as tabs.
        StringBuilder builder = new StringBuilder(length);
        char[] chars = value.toCharArray();
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c != '\t') {
                if (c != '\n' && c != '\f') {
                    if (c == '\r') {
                        builder.append('\n');
                        int next = i + 1;
                        // Skips the "\n" of a CRLF pair so that it produces one line break instead
                        // of two.
                        if (next < length && chars[next] == '\n') {
                            i = next;
                        }
                        continue;
                    }
                    if (c != '\u2028' && c != '\u2029') {
                        if (Character.isISOControl(c)) {
                            builder.append(' ');
                            continue;
                        }
                        builder.append(chars[i]);
                        continue;
                    }
                }
                // Reached for "\n", "\f", U+2028 and U+2029, which all become a single "\n".
                builder.append('\n');
            } else {
                builder.append('\t');
            }
        }
        return builder.toString();
    }

    public final void layoutConnectorRows() {
        // Does nothing when there are no text items or the editor is locked.
        if (!hasConnectorRow() || owner.isLocked()) return;
        // Rows span the inner width, that is the node width minus the side padding on both sides.
        float width = size.x - sidePadding * 2;
        // Rows start 10 below the offset returned by getVerticalCenterOffset, matching the 10 that
        // computeConnectorSizes adds to the block height.
        float y = getVerticalCenterOffset() + 10;
        ArrayList<ContentItem> items = getItems();
        int m = items.size();
        for (int i = 0; i < m; i++) {
            ContentItem item = items.get(i);
            if (item.isText()) {
                TextItem textItem = (TextItem) item;
                textItem.placeAt(y, width);
                // The 3-unit gap matches the per-gap spacing in computeConnectorSizes. Example:
                // items with padded heights 20 and 30 start at y and y + 23.
                y += textItem.getPaddedSize().y + 3;
            }
        }
    }

    public boolean hasConnectorRow() {
        return extraSize.y > 0;
    }

    public void translate(float dx, float dy) {
        // A zero move neither changes position nor requests a relayout.
        if (dx == 0 && dy == 0) return;
        position.set(position.x + dx, position.y + dy);
        // Bit 8 asks updateLayout for a size and position pass.
        requestUpdate(8);
    }

    /**
     * A 16 by 16 box centred beside the node, half the width plus 8 away, on the side opposite
     * getDirectionSign. Example: x 100, width 60, sign 1 gives a centre at x 62 and a box from 54
     * to 70.
     */
    public RectF getClickArea() {
        int directionSign = -getDirectionSign();
        float x = position.x + directionSign * (size.x + 16) / 2;
        scratchRect.left = x;
        scratchRect.top = position.y;
        scratchRect.right = x;
        scratchRect.bottom = position.y;
        scratchRect.inset(-8, -8);
        return scratchRect;
    }

    @Override
    public PointF getAnchor() {
        return position;
    }

    @Override
    public void moveBy(float dx, float dy) {
        translate(dx, dy);
    }

    @Override
    public void setPosition(float x, float y) {
        // NaN is replaced by 0 so the position never becomes NaN.
        if (Float.isNaN(x)) x = 0;
        // Position changes made while building or while the owner is busy are stored without
        // requesting a layout pass.
        if (Float.isNaN(y)) y = 0;
        if (!position.equals(x, y)) {
            position.set(x, y);
            if (!isBuilding && !owner.isBusy())
                requestUpdate(8);
        }
    }

    public void getFullBounds(RectF rect) {
        getMovableBounds(rect);
        unionBounds(rect);
    }

    /**
     * Computed directly from position and size, so it is correct even before a layout pass has
     * run.
     */
    public void getMovableBounds(RectF rect) {
        rect.left = position.x - size.x / 2;
        rect.top = position.y - size.y / 2;
        rect.right = rect.left + size.x;
        rect.bottom = rect.top + size.y;
    }

    /**
     * Seeds the result from the first qualifying node and then unions the rest. Returns null for
     * an empty list or when no node qualifies. includeHiddenLocation also accepts nodes whose
     * isVisibleFlag is false, and includeHiddenNodes adds each node's connector bounds.
     */
    public static RectF unionBounds(ArrayList<MindNode> nodes, boolean includeHiddenLocation,
                             boolean includeHiddenNodes) {
        int m = nodes.size();
        RectF result = null;
        if (m == 0) {
            return null;
        }
        int i = 0;
        while (i < m) {
            MindNode node = nodes.get(i);
            if (includeHiddenLocation || node.isMovable()) {
                result = new RectF();
                node.getFullBounds(result);
                if (includeHiddenNodes) {
                    result.union(node.getConnectors().getBounds());
                    node.getConnectors().layoutBounds(result);
                }
                // Advances past the seed node before breaking, so the second loop starts with the
                // next node.
                i++;
                break;
            }
            i++;
        }
        if (result != null) {
            // One scratch rectangle is reused for every remaining node.
            RectF rect = new RectF();
            while (i < m) {
                MindNode node = nodes.get(i);
                if (includeHiddenLocation || node.isMovable()) {
                    node.getFullBounds(rect);
                    result.union(rect);
                    if (includeHiddenNodes) {
                        result.union(node.getConnectors().getBounds());
                        node.getConnectors().layoutBounds(result);
                    }
                }
                i++;
            }
        }
        return result;
    }

    public boolean hasIndicator() {
        return indicator != IndicatorType.Hidden;
    }

    @Override
    public boolean isMovable() {
        return isVisibleFlag;
    }

    /**
     * styleProps.getIndent() carries the border colour override; DeferredFlags.transparent means
     * there is none, and the node's own borderColor is used instead.
     */
    public int getBorderColor() {
        int c = styleProps.getIndent();
        if (c == DeferredFlags.transparent) {
            return borderColor;
        }
        return c;
    }

    /**
     * True when any inline decoration is present. Because && binds tighter than ||, the numbering
     * marker counts only in the Inside note mode.
     */
    public final boolean isBareNode() {
        return (icon != null || hasVoiceMemo() || hasIndicator() || link != null ||
                markerSize.x > 0 && owner.getNoteMode() == MindMapEditor.NoteMode.Inside);
    }

    public boolean hasDate() {
        return this.date != null;
    }

    public boolean hasNoteText() {
        return note != null && !StringUtils.isEmpty(note.getLinkUrl());
    }

    /**
     * Post-order: each child is updated first so rolled-up children report fresh values. The
     * average is floored; progress values 100, 50 and 0 give 150 / 3 = 50. With no indicated
     * children the value is 0.
     */
    public void updateRollUpProgress(boolean includeChildrenWithProgress) {
        int sum = 0;
        int count = 0;
        if (!children.isEmpty()) {
            int m = children.size();
            for (int i = 0; i < m; i++) {
                MindNode child = children.get(i);
                child.updateRollUpProgress(includeChildrenWithProgress);
                if (child.hasIndicator()) {
                    sum += child.progress;
                    count++;
                }
            }
        }
        // A node is promoted to roll-up only when the caller asks for it and at least two children
        // show an indicator.
        if (includeChildrenWithProgress &&
                indicator != IndicatorType.RollUpProgress && count >= 2) {
            setIndicator(IndicatorType.RollUpProgress);
        }

        if (indicator == IndicatorType.RollUpProgress) {
            int value;
            if (count <= 0) {
                value = sum;
            } else {
                float f = sum / (float) count;
                value = (int) Math.floor(f);
            }
            setProgress(value);
        }
    }

    // Number of outlined nodes on the path from this node to the root.
    public int countVisibleSubtree() {
        // Returns 0 when this node has no outline, even if its ancestors have one; otherwise an
        // outlined node under two outlined ancestors returns 3.
        if (!hasOutline()) return 0;
        int count = 1;
        MindNode node = parent;
        while (node != null) {
            if (node.hasOutline()) ++count;
            node = node.parent;
        }
        return count;
    }

    /**
     * Pre-order walk of the whole subtree, collapsed and rolled-up branches included.
     */
    public void collectAll(ArrayList<MindNode> nodes) {
        nodes.add(this);
        int m = children.size();
        for (int i = 0; i < m; i++) {
            children.get(i).collectAll(nodes);
        }
    }

    public boolean hasVoiceMemo() {
        return !StringUtils.isEmpty(voiceMemoFile);
    }

    /**
     * When styleProps.isEmpty() returns true, measures with the shared connection style after
     * copyFrom applies this node's style plus the override font flags and point size; otherwise it
     * measures with the node's own style. updateStyle chooses the style the same way.
     */
    public final void measureText(String text, PointF target) {
        (styleProps.isEmpty() ? StyleManager.getInstance().getConnectionStyle().copyFrom(style,
                styleProps.getLastIndex(), styleProps.getPointSize()) : style).measureWrapped(text, target);
    }

    public static void measureText(MindNode node, String text, PointF target) {
        node.measureText(text, target);
    }

    /**
     * Mutates the shared TextPaint, so its settings are only valid until the next caller changes
     * it.
     */
    public final void measureStyledText(SpannableString text, PointF target) {
        TextPaint paint = TextStyle.getSharedPaint();
        Typeface typeface = style.getTypeface();
        // Measures with the plain variant of the typeface, dropping its own bold or italic style.
        paint.setTypeface(typeface.getStyle() != Typeface.NORMAL ? Typeface.create(typeface, Typeface.NORMAL) : typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getFontSize());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        // Using the desired width as the layout width means lines break only at explicit line
        // breaks, so the result is the natural size of the styled text.
        Layout layout = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        target.x = layout.getWidth();
        target.y = layout.getHeight();
    }

    @Override
    public void resetPosition(ContentItem item) {
        // Shifts the item up by half its height plus half the node height plus 16. Example: item
        // height 20 and node height 40 move it up by 46.
        item.moveBy(0, -((item.getBounds().height() + getSize().y) / 2 + 16));
    }

    @Override
    public void notifyChanged(ContentItem item) {
        requestUpdate(8);
    }

    /**
     * Gathers image names from an image icon, the link's image icon, every content item and the
     * note, including a map image name derived from the note's link URL when one exists.
     */
    @Override
    public void collectLabels(Set<String> labels) {
        if (icon instanceof ImageTopic)
            labels.add(((ImageTopic) icon).getImageName());
        if (link != null && link.getIcon() instanceof ImageTopic)
            labels.add(((ImageTopic) link.getIcon()).getImageName());

        ArrayList<ContentItem> items = getItems();
        int m = items.size();
        for (int i = 0; i < m; i++) {
            items.get(i).collectLabels(labels);
        }
        if (note != null) {
            labels.add(note.getImageName());
            String mapFile = MapImageUris.getMapImageName(note.getLinkUrl());
            if (!StringUtils.isEmpty(mapFile)) {
                labels.add(mapFile);
            }
        }
    }

    @Override
    public void setLinkProperty(String name, int value) {
        // After the base handling, forwards the change to each attached image-based part so they
        // stay in step.
        super.setLinkProperty(name, value);
        if (icon instanceof ImageTopic) {
            ((ImageTopic) icon).onChanged(name, value);
        }
        if (note != null) {
            note.onChanged(name, value);
        }

        if (link != null && link.getIcon() instanceof ImageTopic) {
            ((ImageTopic) link.getIcon()).onChanged(name, value);
        }
    }

    public void setTextColor(int textColor) {
        // Each colour setter requests bit 16 only when the value actually changes.
        if (this.textColor != textColor) {
            this.textColor = textColor;
            requestUpdate(16);
        }
    }

    public void setFillColor(int fillColor) {
        if (this.fillColor != fillColor) {
            this.fillColor = fillColor;
            requestUpdate(16);
        }
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            requestUpdate(16);
        }
    }

    public void setRichText(String value, TextFormat contentFormat) {
        // Unlike setText, rich text is trimmed after line breaks are normalised.
        value = normalizeLineBreaks(value).trim();
        if (!richText.equals(value) ||
                this.contentFormat != contentFormat) {
            boolean hasText = this.hasRichTextValue();
            richText = value;
            this.contentFormat = contentFormat;
            if (!isBuilding) {
                // The view is told of a change only when the rich text switches between empty and
                // non-empty; any other edit only requests a relayout.
                if (this.hasRichTextValue() != hasText) {
                    requestUpdate(16);
                    owner.notifyViewChanged();
                }
                owner.requestRelayout();
                if (isSelected) owner.notifyItemIndex(this, 0);
            }
        }
    }

    public boolean hasRichTextValue() {
        String richText = this.richText;
        return richText != null && richText.length() > 0;
    }

    public String getRichText() {
        return richText;
    }

    public TextFormat getContentFormat() {
        return contentFormat;
    }

    public void setText(String value, TextFormat textFormat) {
        // Null becomes an empty string; the text is normalised but not trimmed.
        value = normalizeLineBreaks(value != null ? value : "");
        if (!text.equals(value) ||
                this.textFormat != textFormat) {
            text = value;
            this.textFormat = textFormat;
            hasBreaks = TextStyle.containsRtl(value);
            if (!isBuilding) {
                // Bit 4 makes the next pass remeasure the text, while updateFormattedText rebuilds
                // the spans at once so getStyledText is current even before that pass.
                requestUpdate(4);
                updateFormattedText();
                if (owner.getFocusNode() == this) {
                    owner.notifyFocusChanged();
                }
                owner.requestRelayout();
                owner.notifyViewChanged();
            }
        }
    }

    public TextFormat getTextFormat() {
        return textFormat;
    }

    public SpannableString getStyledText() {
        return styledText;
    }

    public void setLineWidth(int width) {
        // Stores the value without requesting an update.
        this.lineWidth = width;
    }

    public int getLineWidth() {
        // A value of 0 means there is no override: the node's own lineWidth is used when
        // TextStyleOverride.useDefaults is set, otherwise 1. Values 2 and 3 switch computeBounds
        // to left- and right-aligned text.
        int value = styleProps.getSelectedIndex();
        if (value == 0) {
            if (TextStyleOverride.useDefaults) {
                return lineWidth;
            }
            return 1;
        }
        return value;
    }

    public ArrayList<MindNode> getChildren() {
        return children;
    }

    public MindNode getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getDepth() {
        // Counts ancestors: a root is 0, a child of a root 1.
        final MindNode parent = this.parent;
        int depth = 0;
        MindNode item = parent;
        while (item != null) {
            ++depth;
            item = item.parent;
        }
        return depth;
    }

    public boolean isFirstChild() {
        return (parent != null && parent.children.get(0) == this);
    }

    public boolean isLastChild() {
        return (parent != null && parent.children.get(parent.children.size() - 1) == this);
    }

    public void collapseAll() {
        // Leaves stay expanded, because setCollapsed turns a collapse request into false for a
        // node without children when not building.
        setCollapsed(true);
        int m = children.size();
        for (int i = 0; i < m; i++)
            children.get(i).collapseAll();
    }

    public void expandAll() {
        setCollapsed(false);
        int m = children.size();
        for (int i = 0; i < m; i++)
            children.get(i).expandAll();
    }

    public void expandWithChildren() {
        // Expands this node and its direct children only, not deeper levels.
        setCollapsed(false);
        int m = children.size();
        for (int i = 0; i < m; i++)
            children.get(i).setCollapsed(false);
    }

    public void collapseChildren() {
        // Collapses the direct children and leaves this node's own state unchanged.
        int m = children.size();
        for (int i = 0; i < m; i++)
            children.get(i).setCollapsed(true);
    }

    public MindNode getParent() {
        return parent;
    }

    public void setParent(MindNode newParent) {
        // Depth is measured before reparenting, so it is the old depth: an old root resets its own
        // and its children's fold level, and an old depth-1 node resets its own.
        if (parent != newParent && !isBuilding) {
            if (newParent != null) {
                int depth = getDepth();
                if (depth == 0) {
                    foldLevel = 0;
                    int m = children.size();
                    for (int i = 0; i < m; i++) {
                        children.get(i).foldLevel = 0;
                    }
                } else if (depth == 1) {
                    foldLevel = 0;
                }
            } else {
                // A node that becomes a root is no longer hidden by a parent.
                setHiddenByParent(false);
            }
        }
        reparent(newParent);
        if (!isBuilding) {
            // After the move every node in the subtree is restyled through the document.
            markTreeDirty();
        }
    }

    public void collectTree(ArrayList<MindNode> list) {
        list.add(this);
        // Includes a rolled-up node but none of its descendants.
        if (!rollUp && children.size() > 0) {
            int m = children.size();
            for (int i = 0; i < m; i++) {
                children.get(i).collectTree(list);
            }
        }
    }

    public final void markTreeDirty() {
        // Calls the document's styleNode right away for every node of the subtree in pre-order,
        // instead of setting a dirty bit.
        if (!isBuilding) {
            owner.getDocument().styleNode(this);
            int m = children.size();
            for (int i = 0; i < m; i++) {
                children.get(i).markTreeDirty();
            }
        }
    }

    public void markAllDirty() {
        if (!isBuilding) {
            // 40 is 32|8, so every node in the subtree renumbers and resizes; numbering changes
            // whenever children are added, removed or reordered.
            requestUpdate(40);
            int m = children.size();
            for (int i = 0; i < m; i++) {
                children.get(i).markAllDirty();
            }
        }
    }

    public void resetFoldLevel() {
        foldLevel = 0;
        markTreeDirty();
        invalidate();
    }

    public boolean isNotInSubtree(MindNode item) {
        // Walks up from item: returns false when this node is item or one of its ancestors, true
        // otherwise and for null. Example: called on A with A's grandchild returns false.
        while (item != null) {
            if (item == this) return false;
            item = item.parent;
        }
        return true;
    }

    public DesignElement findHitPoint(PointF hitPoint) {
        // A visible node that is not collapsed only forwards the search to its children, last to
        // first, and never returns itself.
        if (isVisibleFlag) {
            if (isCollapsed()) {
                if (!isSelected) {
                    RectF clickArea = getClickArea();
                    // getClickArea is already 16 by 16, so this widens the target to 32 by 32
                    // around that point.
                    clickArea.inset(-8, -8);
                    if (clickArea.contains(hitPoint.x, hitPoint.y)) {
                        return this;
                    }
                }
                // A collapsed node does not search its hidden children; when it is selected, it
                // returns null.
                return null;
            }
            for (int i = children.size() - 1; i >= 0; i--) {
                DesignElement element = children.get(i).findHitPoint(hitPoint);
                if (element != null) {
                    return element;
                }
            }
            return null;
        }
        // A hidden node can still be hit at its connector end anchor, within a 32 by 32 box, when
        // its connectors allow moving.
        if (!connectors.isMovable()) {
            return null;
        }
        RectF anchorBox = getAnchorBox();
        anchorBox.inset(-8, -8);
        if (!anchorBox.contains(hitPoint.x, hitPoint.y)) {
            return null;
        }
        return this;
    }

    /**
     * Children are searched last to first before this node, then this node's content items (when
     * includeItems is set), then its own bounds. The excluded node itself is skipped, but its
     * children are still searched; a hidden node and its subtree return null.
     */
    public DesignElement findElementAt(PointF point, ShapeContainer excluded, boolean includeItems) {
        if (isVisibleFlag) {
            for (int i = children.size() - 1; i >= 0; i--) {
                DesignElement element = children.get(i).findElementAt(point, excluded, includeItems);
                if (element != null) {
                    return element;
                }
            }
            if (this != excluded) {
                ContentItem item;
                if (includeItems) {
                    item = findItemAt(point, null);
                } else {
                    item = null;
                }
                if (item != null) {
                    return item;
                }
                if (getBounds().contains(point.x, point.y)) {
                    return this;
                }
            }
        }
        return null;
    }

    @Override
    public RectF getBounds() {
        // Allocates a new rectangle on each call, so callers such as hitTest may change it freely.
        RectF rect = new RectF();
        getMovableBounds(rect);
        return rect;
    }

    @Override
    public DesignElement.ElementKind getKind() {
        return DesignElement.ElementKind.Node;
    }

    @Override
    public PointF getPosition() {
        return position;
    }

    public PointF getSize() {
        return size;
    }

    public OutlineStyle getOutline() {
        return outline;
    }

    public OutlineStyle ensureOutline() {
        // Goes through setOutline, so creating the outline also requests a relayout when not
        // building.
        if (outline == null) {
            setOutline(new OutlineStyle());
        }
        return outline;
    }

    public void setOutline(OutlineStyle outline) {
        if (this.outline != outline) {
            this.outline = outline;
            if (!isBuilding)
                requestUpdate(8);
        }
    }

    public final void updatePlainText() {
        // The marker is at least 16 wide, otherwise the measured width * 1.05 + 2: measured 20
        // gives 23, and measured 10 gives 12.5, which is raised to 16.
        if (hasSiblings()) {
            plainText = getHierarchicalNumber();
            StyleManager.getInstance().getCaptionStyle().measureLine(plainText, markerSize);
            markerSize.x = Math.max(16, markerSize.x * 1.05f + 2);
        } else {
            plainText = "";
            markerSize.x = 0;
        }
        // Sets bit 8 so the size follows the new marker, and clears 0x20; it writes dirtyFlags
        // directly, so the owner is not notified here.
        dirtyFlags = (dirtyFlags | 8) & ~0x20;
    }

    public String getUpdatedPlainText() {
        // Recomputes lazily only when numbering is stale and no layout pass is already running.
        if ((dirtyFlags & 0x20) != 0 && !updating) {
            updatePlainText();
        }
        return plainText;
    }

    public boolean hasSiblings() {
        // True for every non-root node and for roots when the map has more than one root.
        return parent != null || owner.getRootNodes().size() > 1;
    }


    // Nearest ancestor with a layout of its own; null when a free-form ancestor comes first.
    public MindNode getSelectableAncestor() {
        // ParentDefined ancestors are skipped. Example: a parent that is ParentDefined under a
        // grandparent with a List layout returns the grandparent.
        MindNode node = this.parent;
        while (node != null) {
            switch (node.layoutType) {
                case ParentDefined:
                    break;
                case FreeForm:
                    return null;
                default:
                    return node;
            }
            node = node.parent;
        }
        return null;
    }

    public String getHierarchicalNumber() {
        // Root indices are included only when there are several roots; with a single root the root
        // itself returns "".
        boolean includeRoot = owner.getRootNodes().size() > 1;
        if (!includeRoot && parent == null) return "";
        StringBuilder builder = new StringBuilder();
        // Builds from this node outward, inserting each ancestor's 1-based index in front.
        // Example: with one root, the second child of the root's first child gives "1.2"; with
        // several roots, the first child of the second root gives "2.1".
        builder.append(getIndex() + 1);
        MindNode node = this.parent;
        while (node != null && (includeRoot || node.parent != null)) {
            builder.insert(0, '.');
            builder.insert(0, node.getIndex() + 1);
            node = node.parent;
        }
        return builder.toString();
    }

    public int getIndex() {
        MindNode parent = this.parent;
        int index = parent != null ?
                parent.children.indexOf(this) : owner != null ?
                owner.indexOfRoot(this) : 0;
        // An index of -1 from a node missing in its list is reported as 0.
        return index >= 0 ? index : 0;
    }

    public final void removeChild(MindNode child) {
        // Unlinks directly without setParent, so the fold-level and visibility handling of
        // setParent does not run here.
        child.parent = null;
        children.remove(child);
        if (children.size() == 0) {
            // A node with no children can be neither collapsed nor rolled up.
            collapsed = rollUp = false;
        }
        refreshTree();
    }

    public final void addChild(MindNode child) {
        // A child that already has this parent is not added a second time; the refresh runs either
        // way.
        if (child.parent != this) {
            children.add(child);
            child.parent = this;
        }
        refreshTree();
    }

    public void moveChild(int from, int to) {
        // The target index counts positions after the removal. Example: [A, B, C] with
        // moveChild(0, 2) gives [B, C, A].
        if (from != to && to >= 0 && to < children.size()) {
            MindNode child = children.get(from);
            children.remove(from);
            children.add(to, child);
            refreshTree();
        }
    }

    private void refreshTree() {
        if (!isBuilding) {
            markAllDirty();
            owner.notifyViewChanged();
        }
    }

    public void sortChildren() {
        final Comparator<MindNode> nodeComparator = (first, second) -> {
            // Natural ordering first; on a tie, plain string comparison decides, so that texts
            // that are equal under natural ordering still get a fixed order.
            int result = StringUtils.compareNatural(first.getStyledText().toString(), second.getStyledText().toString());
            if (result == 0) {
                return first.getStyledText().toString().compareTo(second.getStyledText().toString());
            }
            return result;
        };
        try {
            children.sort(nodeComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshTree();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        // Outside building, a request to collapse a node without children is turned into a request
        // to expand.
        if (!isBuilding && collapsed && children.size() == 0) {
            collapsed = false;
        }
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            if (!isBuilding) {
                // Children are hidden or shown before the relayout is requested.
                updateChildrenVisibility();
                requestUpdate(8);
                owner.notifyViewChanged();
            }
        }
    }

    public void setRollUp(boolean rollUp) {
        this.rollUp = rollUp;
    }

    public void requestRedraw() {
        requestUpdate(8);
    }

    /**
     * Places the text rectangle inside the node. Line width 2 aligns it left after the side
     * padding and leading decorations, 3 aligns it right before the link and voice memo, and any
     * other value centres it, shifted by half the difference between leading and trailing
     * decorations. Example: x 100, text width 60, an indicator only: left = 100 - 30 + 23 / 2 =
     * 81.5.
     */
    public RectF computeBounds() {
        RectF bounds = labelRect;
        int lineW = getLineWidth();
        float linkOffset = 0;
        float iconOffset;
        if (lineW != 3) {
            if (hasIndicator()) {
                iconOffset = 23;
            } else {
                iconOffset = 0;
            }
            // The leading decorations, in order from the text outward, are the numbering marker in
            // Inside note mode, the 23-wide checkbox and the icon, each followed by a 5-unit gap.
            if (markerSize.x > 0 && owner.getNoteMode() == MindMapEditor.NoteMode.Inside)
                iconOffset += markerSize.x + 5;

            if (icon != null) {
                iconOffset += icon.getPosition().x + 5;
            }
        } else {
            iconOffset = 0;
        }

        if (lineW != 2) {
            if (link != null) {
                linkOffset += link.getIcon().getPosition().x + 5;
            }
            if (hasVoiceMemo()) {
                linkOffset += 21;
                // The extra 8 separates the voice memo from a link, matching
                // computeVoiceMemoOrigin.
                if (link != null)
                    linkOffset += 8;
            }
        }
        if (lineW != 2) {
            if (lineW != 3) {
                bounds.left = position.x - textAreaSize.x / 2 + (iconOffset - linkOffset) / 2;
            } else {
                bounds.left = position.x + size.x / 2 - textAreaSize.x - sidePadding -
                        linkOffset;
            }
        } else {
            bounds.left = position.x - size.x / 2 + sidePadding + iconOffset;
        }

        bounds.top = position.y - textAreaSize.y / 2;
        // Vertically the rectangle starts centred, moves down by half the note height (plus 2
        // unless the node is note-only), and moves up by half the date height plus 2 and by half
        // the content-row height.
        if (note != null) {
            bounds.top += note.getPosition().y / 2;
            if (!isNoteOnly()) bounds.top += 2;
        }

        if (hasDate()) {
            bounds.top -= (dateSize.y + 4) / 2;
        }

        if (hasConnectorRow()) {
            bounds.top -= extraSize.y / 2;
        }

        bounds.right = bounds.left + textAreaSize.x;
        bounds.bottom = bounds.top + textAreaSize.y;
        // The rectangle returned is the node's labelRect, which the next call overwrites.
        return bounds;
    }

    public void computeTextOrigin(PointF origin) {
        RectF bounds = computeBounds();
        origin.set(bounds.left, bounds.top);
    }

    public void computeDateOrigin(PointF origin) {
        // The date is centred horizontally and sits below the text and below the note;
        // computeContentSize is refreshed first so that the text height is current.
        origin.x = position.x - dateSize.x / 2;
        origin.y = position.y - dateSize.y / 2;

        computeContentSize();
        float textHeight = textSize.y;
        if (textHeight > 0) {
            origin.y += (textHeight + 4) / 2;
        }

        if (note != null) {
            origin.y += (note.getPosition().y + 4) / 2;
        }

        if (hasConnectorRow()) {
            origin.y -= extraSize.y / 2;
        }
    }

    /**
     * Without a note this falls back to the text origin.
     */
    public void computeNoteOrigin(PointF origin) {
        if (note == null) {
            computeTextOrigin(origin);
            return;
        }
        origin.x = position.x - note.getPosition().x / 2;
        origin.y = position.y - note.getPosition().y / 2;
        float textH;
        if (isNoteOnly()) {
            textH = 0;
        } else {
            computeContentSize();
            textH = textSize.y;
        }

        // The note moves up when text, a date or content rows share the node; it stays centred
        // when it is alone.
        if (textH > 0 || hasDate() || hasConnectorRow()) {
            origin.y -= (textH + 4) / 2;
        }

        if (hasDate()) {
            origin.y -= dateSize.y / 2;
            if (textH > 0) {
                origin.y -= 2;
            }
        }

        if (hasConnectorRow()) {
            origin.y -= extraSize.y / 2;
        }
    }

    public PointF computeMarkerPosition() {
        RectF outerBounds = computeBounds();
        // The marker sits to the left of the text rectangle with a 5-unit gap, centred vertically
        // on it.
        markerPosition.x = outerBounds.left - (markerSize.x + 5);
        markerPosition.y = outerBounds.centerY() - markerSize.y / 2;
        return markerPosition;
    }

    public void computeCheckboxOrigin(PointF origin) {
        RectF bounds = computeBounds();
        // The 16 by 16 checkbox sits 23 to the left of the text and moves further left past the
        // marker when the marker is shown inside, so the order from the left is icon, checkbox,
        // marker, text.
        origin.set(bounds.left - 23, bounds.centerY() - 8);
        if (markerSize.x > 0 && owner.getNoteMode() == MindMapEditor.NoteMode.Inside)
            origin.x -= markerSize.x + 5;
    }

    public void computeIconOrigin(PointF origin) {
        RectF bounds = computeBounds();
        // origin is left unchanged when there is no icon.
        if (icon != null) {
            origin.set(bounds.left - (icon.getPosition().x + 5), bounds.centerY() - icon.getPosition().y / 2);
            if (markerSize.x > 0 && owner.getNoteMode() == MindMapEditor.NoteMode.Inside)
                origin.x -= markerSize.x + 5;
            if (hasIndicator()) {
                origin.x -= 23;
            }
        }
    }

    public void computeLinkOrigin(PointF origin) {
        RectF bounds = computeBounds();
        // The link sits 5 to the right of the text rectangle; origin is left unchanged when there
        // is no link.
        if (link != null)
            origin.set(bounds.right + 5,
                    bounds.centerY() - link.getIcon().getPosition().y / 2);
    }

    public void computeVoiceMemoOrigin(PointF origin) {
        RectF bounds = computeBounds();
        // The voice memo follows the text, or the link plus an 8-unit gap when there is one.
        origin.set(bounds.right + 5, bounds.centerY() - 8);
        if (link != null)
            origin.x += link.getIcon().getPosition().x + 8;
    }

    public RectF getAnchorBox() {
        // A 16 by 16 box around the connector's end anchor, returned in the shared scratchRect.
        PointF anchor = connectors.getHandles().endAnchor;
        scratchRect.set(anchor.x, anchor.y, anchor.x, anchor.y);
        scratchRect.inset(-8, -8);
        return scratchRect;
    }

    public void setSize(float width, float height) {
        // A requested size smaller than the minimum is raised to it, and content rows are laid out
        // again for the new width.
        computeMinimumSize();
        size.x = Math.max(minimumSize.x, width);
        size.y = Math.max(minimumSize.y, height);
        layoutConnectorRows();
    }

    public void applyMinimumSize() {
        size.set(computeMinimumSize());
        layoutConnectorRows();
    }

    /**
     * Starts from the natural size and applies the style's minimum width (getPadding) and height
     * (getOffset) only when they exceed 1. Example: natural 80x40 with a minimum width of 100
     * gives 100x40; shape 4 then makes it 100x100.
     */
    public PointF computeMinimumSize() {
        minimumSize.set(minSize);
        float minWidth = styleProps.getPadding();
        if (minWidth > 1) {
            minimumSize.x = Math.max(minimumSize.x, minWidth);
        }
        float minHeight = styleProps.getOffset();
        if (minHeight > 1) {
            minimumSize.y = Math.max(minimumSize.y, minHeight);
        }
        // Shape 4 is kept square by using the larger dimension for both.
        if (shape == 4) {
            minimumSize.x = Math.max(minimumSize.x, minimumSize.y);
            minimumSize.y = minimumSize.x;
        }
        return minimumSize;
    }

    public PointF getMinSize() {
        return minSize;
    }

    public PointF getTextAreaSize() {
        return textAreaSize;
    }

    public PointF getMarkerSize() {
        return markerSize;
    }

    public PointF getDateSize() {
        return dateSize;
    }

    public String getDateText() {
        String dateText = this.dateText;
        if (dateText != null) {
            return dateText;
        }
        return "";
    }

    public float getSidePadding() {
        return sidePadding;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getFontScale() {
        return fontScale;
    }

    public float getTextTopOffset() {
        // Shape 11 has no offset; other shapes return 5 minus half of getTextHeight.
        if (styleProps.getShape() != 11) {
            return 5 - getTextHeight() / 2;
        }
        return 0;
    }

    public float getTextHeight() {
        // Uses the override value when property 128 is set on styleProps, otherwise the base
        // style's getBorderWidth.
        if (styleProps.hasProperty(128)) {
            return styleProps.getLineWidth();
        }
        return style.getBorderWidth();
    }

    public float getFontSize() {
        // Chooses between the override values and the base style under the same isEmpty test that
        // measureText and updateStyle use.
        if (styleProps.isEmpty()) {
            return styleProps.getPointSize();
        }
        return style.getFontSize();
    }

    public int getFontStyleFlags() {
        if (styleProps.isEmpty()) {
            return styleProps.getLastIndex();
        }
        return style.getFontStyleFlags();
    }

    public int getTextColor() {
        // getFirstIndex carries the text colour override; DeferredFlags.transparent falls back to
        // the node's own textColor.
        final int c = styleProps.getFirstIndex();
        if (c == DeferredFlags.transparent) {
            return textColor;
        }
        return c;
    }

    public int getOwnTextColor() {
        return textColor;
    }

    public int getFillColor() {
        // getCount carries the fill colour override; DeferredFlags.transparent falls back to the
        // node's own fillColor.
        final int c = styleProps.getCount();
        if (c == DeferredFlags.transparent) {
            return fillColor;
        }
        return c;
    }

    public StyleOverride getStyle() {
        return styleProps;
    }

    public TextStyle getTextStyle() {
        return style;
    }

    public void setStyle(TextStyle newStyle) {
        if (this.style != newStyle) {
            // Bit 2 makes the next pass reload the base size from the new style.
            this.style = newStyle;
            invalidate();
        }
    }

    public void invalidate() {
        requestUpdate(2);
    }

    public final void updateStyle() {
        // setBaseSize requests text remeasurement only when the size actually changes.
        setBaseSize((styleProps.isEmpty() ? StyleManager.getInstance().getConnectionStyle().copyFrom(style,
                styleProps.getLastIndex(), styleProps.getPointSize()) : style).getSize());
    }

    @Override
    public void onChanged() {
        onStyleChanged();
    }

    public void onStyleChanged() {
        // Nodes at depth two or more lose their fold level when their style changes.
        if (getDepth() >= 2) {
            foldLevel = 0;
        }
        // The override is marked clean before the document restyles the node.
        styleProps.dirty = false;
        owner.getDocument().styleNode(this);
    }

    public void onStyleReset() {
        if (!isBuilding) {
            // 14 is 2|4|8: base size, text and node size are all recomputed.
            requestUpdate(14);
            markTreeDirty();
        }
    }

    /**
     * Sums the text width with each decoration and its gap, and raises the height to the tallest
     * decoration. Example: text 60x18 with an indicator and a voice memo gives 60 + 23 + 21 = 104
     * wide and 18 high.
     */
    public final void computeContentSize() {
        float width = textAreaSize.x;
        float height = textAreaSize.y;
        if (markerSize.x > 0 && owner.getNoteMode() == MindMapEditor.NoteMode.Inside) {
            width += markerSize.x + 5;
            height = Math.max(16, height);
        }
        if (hasIndicator()) {
            width += 23;
            height = Math.max(16, height);
        }
        if (icon != null) {
            width += icon.getPosition().x + 5;
            height = Math.max(icon.getPosition().y, height);
        }
        if (link != null) {
            PointF linkSize = link.getIcon().getPosition();
            width += linkSize.x + 5;
            height = Math.max(linkSize.y, height);
        }
        if (hasVoiceMemo()) {
            width += 21;
            height = Math.max(16, height);
            if (link != null) {
                width += 8;
            }
        }
        textSize.set(width, height);
    }

    /**
     * Width is the widest text item; height is the sum of padded heights plus 10, plus 3 for each
     * gap. Example: heights 20 and 30 give 50 + 10 + 3 = 63.
     */
    public final void computeConnectorSizes() {
        extraSize.set(0, 0);
        ArrayList<ContentItem> items = getItems();
        int m = items.size();
        int count = 0;
        for (int i = 0; i < m; i++) {
            ContentItem item = items.get(i);
            if (item.isText()) {
                count++;
                TextItem textItem = (TextItem) item;
                float width = textItem.getBoxWidth();
                float height = textItem.getPaddedSize().y;
                extraSize.x = Math.max(extraSize.x, width);
                extraSize.y += height;
            }
        }
        if (count > 0) {
            extraSize.y += 10;
            if (count > 1) {
                extraSize.y += (count - 1) * 3;
            }
        }
    }

    public final float getVerticalCenterOffset() {
        // Refreshes textSize first, so the result reflects the current text and decorations.
        computeContentSize();
        float textHeight = textSize.y;
        float offset = textHeight / 2;
        if (note != null) {
            offset += note.getPosition().y / 2;
        }
        if (hasDate()) {
            offset += dateSize.y / 2;
            if (textHeight > 0) {
                offset += 2;
            }
        }
        // Example: text height 20 with no note or date and content rows 63 high gives 10 - 31.5 =
        // -21.5.
        return offset - extraSize.y / 2;
    }

    public float getItemsTop() {
        // Adds a 5-unit gap below the offset and converts it to an absolute y.
        return getVerticalCenterOffset() + 5 + position.y;
    }

    public void updateLayout() {
        // Guards against re-entry; nodes that are still building wait for finishBuilding.
        if (isBuilding || updating) {
            return;
        }
        if (dirtyFlags != 0) {
            // While updating is true, requestUpdate still adds bits but does not notify the owner;
            // every bit, including those added during the pass, is cleared at the end.
            this.updating = true;
            if ((dirtyFlags & 1) != 0) {
                owner.getDocument().styleNode(this);
            }
            if ((dirtyFlags & 2) != 0) {
                // setBaseSize may add bit 4 here, and the check that follows picks it up in the
                // same pass.
                updateStyle();
            }
            if ((dirtyFlags & 4) != 0) {
                updateFormattedText();
                measureStyledText(styledText, textAreaSize);
                if (styledText.length() > 0) {
                    // Measured width is padded by 5% and neither side may fall below the base
                    // size. Example: measured 100x18 with base 50x20 gives 105x20; empty text uses
                    // the base size.
                    textAreaSize.set(Math.max(1.05f * textAreaSize.x, baseSize.x),
                            Math.max(textAreaSize.y, baseSize.y));
                } else textAreaSize.set(baseSize);
                dirtyFlags |= 8;
            }

            // A node that shows only a note or a date and has no text gets no text row at all.
            if ((hasNote() || hasDate()) && text.length() == 0) {
                textAreaSize.set(0, 0);
            }

            if ((dirtyFlags & 0x20) != 0) {
                updatePlainText();
            }

            computeContentSize();
            float contentWidth = textSize.x;
            float contentHeight = textSize.y;

            computeConnectorSizes();
            if (hasConnectorRow()) {
                contentWidth = Math.max(contentWidth, extraSize.x);
                contentHeight += extraSize.y;
            }

            // The 4-unit gap is added only when the note shares the node with text, a date or
            // content rows.
            if (note != null) {
                if (!isNoteOnly() || hasDate() || hasConnectorRow())
                    contentHeight += 4;
                contentHeight += note.getPosition().y;
                contentWidth = Math.max(contentWidth, note.getPosition().x);
            }

            // The shape comes from the style override, and a change forces a resize.
            if (shape != styleProps.getShape()) {
                shape = styleProps.getShape();
                dirtyFlags |= 8;
            }

            if ((dirtyFlags & 0x40) != 0) {
                if (hasDate()) {
                    // The date is reformatted only when bit 0x40 is set. Example: measured 80x14
                    // becomes 84 + 18 = 102 wide.
                    dateText = dateFormat.format(this.date);
                    StyleManager.getInstance().getCaptionStyle().measureLine(dateText, dateSize);
                    dateSize.x = dateSize.x * 1.05f + (dateSize.y + 4);
                } else {
                    dateText = "";
                    dateSize.set(0, 0);
                }
                dirtyFlags |= 8;
            }

            if (hasDate()) {
                contentWidth = Math.max(contentWidth, dateSize.x);
                contentHeight += dateSize.y;
                if (!isNoteOnly()) contentHeight += 4;
            }

            // Example for shape 0 with content 100x20 and a base height of 20: width = 100 + 16 +
            // max(12, 5) + 3 = 131, and height = 20 + 16 + 8.2 = 44.2.
            if ((dirtyFlags & 8) != 0) {

                // Grow enough to fit the content, then adjust for the shape:
                size.set(contentWidth, contentHeight);
                size.x += 16;
                size.x += Math.max(baseSize.y * 0.6f, 5);

                size.y += 16;
                // A node holding only a note, without text or content rows, skips the extra height
                // tied to the font.
                if (note == null || text.length() > 0 || hasConnectorRow()) {
                    size.y += baseSize.y * 0.41f;
                }

                switch (shape) {
                    case 0:
                    case 2:
                        size.x += 3;
                        break;
                    case 1:
                        size.x += fontScale * 2 / 3;
                        break;
                    case 3:
                        size.x = size.x * 1.3f + 4;
                        // Shape 3 scales the width by 1.3 and sets the height from the content
                        // height rather than from the padded height.
                        size.y = contentHeight * 1.41f + 16 + baseSize.y * 0.4f;
                        break;
                    case 4:
                        // The side of the square is the content diagonal plus 16, plus 0.4 of the
                        // base height.
                        size.x = (float) (Math
                                .sqrt(contentWidth * contentWidth + contentHeight * contentHeight) + 16);
                        size.x += baseSize.y * 0.4f;
                        size.y = size.x;
                        break;
                    case 5:
                        size.x += 3;
                        break;
                    case 6:
                        size.x = 8 + contentWidth + (contentHeight + 4) / TAN_30;
                        size.y = size.x * TAN_30 + baseSize.y * 0.4f;
                        break;
                    case 7:
                        size.x = (contentWidth + 12) * 1.3357664f;
                        size.y = (contentHeight + 12) * 1.4857143f;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        // Example: a height of 44 with no larger style offset gives a radius of
                        // 11, which adds 22 to the width.
                        cornerRadius = size.y;
                        if (styleProps.getOffset() > 1) {
                            cornerRadius = Math.max(cornerRadius, styleProps.getOffset());
                        }
                        cornerRadius /= 4;
                        size.x += cornerRadius * 2;
                        break;
                    case 11:
                        // Shape 11 wraps the content tightly with small fixed margins, discarding
                        // the padding added above.
                        size.set(contentWidth, contentHeight);
                        size.x += 8;
                        size.y = size.y + 4 + 1;
                        break;
                    default:
                        break;
                }
                sidePadding = (size.x - contentWidth) / 2;
                // The natural size is saved before the style minimums are applied, so
                // computeMinimumSize can always start from it.
                minSize.set(size);
                size.set(computeMinimumSize());
                layoutConnectorRows();
                // The owner is asked to redraw only when the size was recomputed.
                owner.requestRedraw(this);
            }
            updating = false;
            dirtyFlags = 0;
        }
    }

    public void autoWrap() {
        autoWrap(false);
    }

    // Picks a wrap width for long single-line texts (or any text when forced).
    public void autoWrap(boolean force) {
        // Runs a layout pass first so that textAreaSize is current.
        updateLayout();
        if (!(textAreaSize.y <= 0) && !StringUtils.isBlank(text) &&
                (text.contains(" ") || force && text.contains("\n"))) {
            float ratio = textAreaSize.x / textAreaSize.y;
            if (force || !(ratio <= 10) && !text.contains("\n")) {
                TextLayout layout = new TextLayout(new TextCallback(this), false);
                float aspect = force ? layout.getMaxWidth() / Math.max(6, baseSize.y) : ratio;
                float width = force ? layout.getMaxWidth() : textAreaSize.x;
                // round(aspect) / 30 is integer division. Example: 330x20 unforced gives ratio
                // 16.5, rounded 17, 17 / 30 = 0, so the width is 1.2 / 2 * 330 = 198; a ratio of
                // 35 gives 1.2 / 3 = 0.4 of the width.
                layout.applyWrapWidth(Math.round(1.2f / (Math.round(aspect) / 30 + 2) * width), true);
            }
        }
    }

    public HitTarget hitTest(PointF point) {
        // Zones are checked in priority order and the first match wins; bounds is a fresh
        // rectangle, so it is reused as each zone's target.
        RectF bounds = getBounds();
        if (!bounds.contains(point.x, point.y)) {
            return HitTarget.Outside;
        }
        PointF origin = new PointF();
        if (hasIndicator()) {
            computeCheckboxOrigin(origin);
            float cx = origin.x + 8;
            float cy = origin.y + 8;
            // The 16-unit checkbox gets a 32 by 32 touch target around its centre.
            bounds.left = cx - 16;
            bounds.top = cy - 16;
            bounds.right = cx + 16;
            bounds.bottom = cy + 16;
            if (bounds.contains(point.x, point.y)) {
                return HitTarget.Checkbox;
            }
        }

        if (icon != null) {
            computeIconOrigin(origin);
            PointF iconSize = icon.getPosition();
            float x = origin.x;
            float cx = iconSize.x / 2 + x;
            float cy = origin.y + iconSize.y / 2;
            // The icon target covers the icon and at least 32 by 32 around its centre.
            bounds.left = Math.min(cx - 16, x);
            bounds.top = Math.min(cy - 16, origin.y);
            bounds.right = Math.max(cx + 16, x + iconSize.x);
            bounds.bottom = Math.max(cy + 16, origin.y + iconSize.y);
            if (bounds.contains(point.x, point.y)) {
                return HitTarget.Icon;
            }
        }

        if (link != null) {
            computeLinkOrigin(origin);
            PointF linkSize = link.getIcon().getPosition();
            float x = origin.x, y = origin.y;
            bounds.set(x, y, linkSize.x + x, linkSize.y + y);
            // Link targets smaller than 16 are grown to 16. Example: a 10x10 icon grows by 3 on
            // each side; icons of 16 or more are unchanged.
            bounds.inset(-(Math.max(0f, 16 - linkSize.x) / 2),
                    -(Math.max(0f, 16 - linkSize.y) / 2));
            if (bounds.contains(point.x, point.y)) {
                return HitTarget.Link;
            }
        }

        if (hasVoiceMemo()) {
            computeVoiceMemoOrigin(origin);
            float cx = origin.x + 8;
            float cy = origin.y + 8;
            bounds.left = cx - 16;
            bounds.top = cy - 16;
            bounds.right = cx + 16;
            bounds.bottom = cy + 16;
            if (bounds.contains(point.x, point.y)) {
                return HitTarget.VoiceMemo;
            }
        }

        if (hasDate()) {
            computeDateOrigin(origin);
            bounds.left = origin.x;
            bounds.top = origin.y;
            bounds.right = origin.x + dateSize.x;
            bounds.bottom = origin.y + dateSize.y;
            if (bounds.contains(point.x, point.y)) {
                return HitTarget.Date;
            }
        }

        return HitTarget.Inside;
    }


    public void setNote(String imageName) {
        // Compares by image name; an existing note is detached before it is replaced or removed.
        if (!getNoteText().equals(imageName)) {
            if (note != null) {
                note.detach();
                note = null;
            }
            if (!StringUtils.isEmpty(imageName)) {
                note = new NoteItem(this, imageName);
            } else {
                // Only removing a note requests text remeasurement here.
                requestUpdate(4);
            }
        }
    }

    public NoteItem getNote() {
        return note;
    }

    public String getNoteText() {
        return (note != null) ? note.getImageName() : "";
    }

    public boolean hasIconOrLink() {
        // True for image-based icons, any note, node images and an image-based link icon; stock
        // icons do not count.
        return (icon instanceof ImageTopic || note != null || hasImages() ||
                (link != null && link.getIcon() instanceof ImageTopic));
    }

    public ImageShape icon;

    public void setIcon(String iconName) {
        // Comparison is by name, and the old icon is detached only when it is image-based.
        String currentName = getIconName();
        if (!currentName.equals(iconName)) {
            if (icon instanceof ImageTopic) {
                ((ImageTopic) icon).detach();
            }
            icon = null;
            if (iconName != null && iconName.length() > 0) {
                // Names starting with "#" become image icons, any other non-empty name a stock
                // icon, and null or empty clears the icon.
                if (iconName.startsWith("#")) {
                    icon = new ImageTopic(this, iconName);
                } else {
                    icon = new StockIconShape(iconName);
                }
            }
            requestRedraw();
        }
    }

    public ImageShape getIcon() {
        return icon;
    }

    public String getIconName() {
        return icon != null ? icon.getText() : "";
    }

    public void createTextLayout() {
        // While a TextLayout is attached, getLayoutWidth and getLayoutHeight read from it instead
        // of the text area.
        textLayout = new TextLayout(new TextCallback(this), true);
    }

    public void clearTextLayout() {
        textLayout = null;
    }

    public String getDisplayText() {
        // Built from the rich text, not the topic text; markup is removed only for the RichText1
        // format.
        String text = contentFormat == TextFormat.RichText1 ?
                MarkupText.stripMarkup(richText) : richText;
        return text;
    }

    public String getRawText() {
        return text;
    }

    public boolean hasLineBreaks() {
        return TextLayout.hasSeparator(text);
    }

    public boolean isNoteOnly() {
        // True when the node holds a note with no text and no inline decoration.
        return note != null && text.length() == 0 && !isBareNode();
    }

    public ShapeType getNoteType() {
        return (note != null) ? note.getShape() : ShapeType.None;
    }

    public void setNoteType(ShapeType type) {
        if (note == null || note.getShape() == type) return;
        note.setShape(type);
        if (!isBuilding) {
            // 12 is 8|4: the node is resized and its text remeasured.
            requestUpdate(12);
        }
    }

    /**
     * Returns the non-empty text items separated by empty strings, so items "a" and "b" give ["a",
     * "", "b"]; returns null when there are no items or none has text.
     */
    public ArrayList<String> getPlainTextLines() {
        if (!hasItems()) return null;
        ArrayList<String> lines = null;
        ArrayList<ContentItem> items = getItems();
        int m = items.size();
        for (int i = 0; i < m; i++) {
            ContentItem item = items.get(i);
            if (item.getKind() != DesignElement.ElementKind.Text)
                continue;
            String itemText = ((TextItem) item).getStyledText().toString();
            if (itemText.length() > 0) {
                if (lines == null) {
                    lines = new ArrayList<>();
                }
                lines.add(itemText);
                lines.add("");
            }
        }
        if (lines != null) {
            // Drops the trailing separator added after the last item.
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    public boolean isEmpty() {
        return note == null && text.length() == 0 && !isBareNode();
    }


    // Left/right position:
    public int getDirectionSign() {
        // Bit 2 forces -1 and bit 1 alone forces +1; with neither bit, a root or a node at or
        // right of its parent gets +1 and a node left of its parent gets -1. The result is negated
        // when the style manager reports the hide tool.
        int flags = this.flags;
        int sign = -1;
        if ((flags & 3) != 0) {
            if ((flags & 2) == 0) {
                sign = 1;
            }
        } else if (parent == null || !(position.x < parent.position.x)) {
            sign = 1;
        }
        return StyleManager.getInstance().hasHideTool() ? -sign : sign;
    }

    public String getPlainText() {
        return plainText;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public LayoutType getInheritedLayout() {
        // Starts at the parent, so the node's own layout type is ignored; returns FreeForm when
        // every ancestor is ParentDefined.
        MindNode node = parent;
        while (node != null) {
            if (node.layoutType != LayoutType.ParentDefined)
                return node.layoutType;
            node = node.parent;
        }
        return LayoutType.getDefault();
    }

    public boolean hasFreeLayout() {
        // True only when the inherited layout is one of the types after FreeForm in the enum.
        return getInheritedLayout().isPositioned();
    }

    public BranchPlacement getBranchPlacement() {
        return branchPlacement;
    }

    public BranchDirection getBranchDirection() {
        return branchDirection;
    }

    public MindNode getNextSibling() {
        // Roots use the owner's root list as their sibling list.
        ArrayList<MindNode> nodes = parent != null ? parent.getChildren() :
                owner.getRootNodes();
        int index = nodes.indexOf(this);
        // Returns null for the last node and for a node missing from the list.
        return (index >= 0 && index != nodes.size() - 1) ? nodes.get(index + 1) : null;
    }

    public MindNode getPreviousSibling() {
        ArrayList<MindNode> nodes = parent != null ? parent.getChildren() :
                owner.getRootNodes();
        int index = nodes.indexOf(this);
        return (index > 0) ? nodes.get(index - 1) : null;
    }

    public void setLayoutFrom(ArrangementStyle style) {
        setLayoutAndBranch(style.getLayoutType(), style.getPlacement(),
                style.getOrdering());
    }

    public void setLayoutAndBranch(LayoutType layoutType, BranchPlacement branchPlacement,
                                    BranchDirection branchDirection) {
        // Bit 8 is requested only when at least one of the three values changes.
        if (this.layoutType != layoutType ||
                this.branchPlacement != branchPlacement ||
                this.branchDirection != branchDirection) {
            this.layoutType = layoutType;
            this.branchPlacement = branchPlacement;
            this.branchDirection = branchDirection;
            if (!isBuilding) {
                requestUpdate(8);
            }
        }
    }

    public void setLayoutType(LayoutType layoutType) {
        // Placement and ordering are derived from the layout type through ArrangementStyle.
        setLayoutAndBranch(layoutType, ArrangementStyle.placementFor(layoutType),
                ArrangementStyle.orderingFor(layoutType));
    }

    public int getLayoutWidth() {
        // Falls back to the rounded text area width when no TextLayout is attached.
        return textLayout != null ? textLayout.getMaxWidth() :
                Math.round(textAreaSize.x);
    }


    public void setLayoutWidth(int value) {
        if (textLayout != null) {
            textLayout.setWrapWidth(value);
        }
    }

    public boolean hasTextLayout() {
        return textLayout != null;
    }

    public int getLayoutHeight() {
        // Reads getMinWidth from an attached TextLayout, and otherwise the rounded text area
        // width.
        return textLayout != null ? textLayout.getMinWidth() :
                Math.round(textAreaSize.x);
    }

    public CheckState getCheckState() {
        if (progress < 100) {
            return CheckState.Unchecked;
        }
        return CheckState.Checked;
    }

    public void setChecked(CheckState state) {
        setProgress(state == CheckState.Checked ? 100 : 0);
    }

    /** A topic without an indicator gets a checkbox first, so that its done state shows. */
    public void toggleDone() {
        if (indicator == IndicatorType.Hidden)
            setIndicator(IndicatorType.Checkbox);
        // Any progress below 100 counts as unchecked, so a partly done task becomes 100 and a
        // checked one becomes 0.
        setChecked(getCheckState() == CheckState.Checked ? CheckState.Unchecked : CheckState.Checked);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        value = Math.min(100, Math.max(0, value));
        if (this.progress != value) {
            this.progress = value;
            markDirty(16);
        }
    }

    public final void markDirty(int mask) {
        // Unlike requestUpdate, this also asks the owner for a relayout.
        if (!isBuilding) {
            owner.requestRelayout();
            requestUpdate(mask);
        }
    }

    public IndicatorType getRollUpState() {
        return indicator;
    }

    public void setCheckboxVisible(boolean visible) {
        if (visible) {
            setIndicator(IndicatorType.Checkbox);
            return;
        }
        setIndicator(IndicatorType.Hidden);
    }

    public void setIndicator(IndicatorType state) {
        if (indicator != state) {
            boolean visible = hasIndicator();
            this.indicator = state;
            switch (state) {
                // Hidden always resets progress to 0; Checkbox keeps 100 and resets any partial
                // value, so 60 becomes 0; roll-up and progress bar keep the value.
                case Hidden:
                    progress = 0;
                    break;
                case Checkbox:
                    if (progress < 100) progress = 0;
                    break;
                default:
                    break;
            }
            if (!isBuilding) {
                // Showing or hiding the indicator changes the node width and requests bit 8;
                // switching between visible kinds only requests 16.
                if (visible != hasIndicator()) {
                    markDirty(8);
                    return;
                }
                markDirty(16);
            }
        }
    }

    public boolean hasNote() {
        return note != null;
    }

    public void updateLink() {
        if (link != null)
            link.refresh();
    }

    public MapSource getLink() {
        return link;
    }

    public void setLinkFromFile(String path, String title) {
        // The old link is replaced, and an empty path leaves the node without a link; bit 8 is
        // requested either way.
        link = null;
        if (!StringUtils.isEmpty(path)) {
            link = new MapSource(this);
            // A ".smmx" extension, in any letter case, makes the link a map with an empty
            // description; any other path makes it a document.
            boolean isMapFile = ".smmx".equalsIgnoreCase(AppFiles.getExtension(path));

            if (isMapFile) {
                link.setCloudMap(path, title, "");
            } else link.setCloudDocument(path, title);
        }
        requestUpdate(8);
    }

    public void setLinkTarget(String address, String desc) {
        // The setLink* methods all follow one pattern: drop the link, create a new MapSource only
        // for non-empty input, then request a resize.
        link = null;
        if (!StringUtils.isEmpty(address)) {
            link = new MapSource(this);
            link.setEmailContact(address, desc);
        }
        requestUpdate(8);
    }

    public void setLinkWithTitle(String address, String title, String desc) {
        link = null;
        if (!StringUtils.isEmpty(address)) {
            link = new MapSource(this);
            link.setCloudMap(address, title, desc);
        }
        requestUpdate(8);
    }

    public void setLinkUrl(String address) {
        link = null;
        if (!StringUtils.isEmpty(address)) {
            link = new MapSource(this);
            link.setUrlLink(address);
        }
        requestUpdate(8);
    }

    public void setLinkSubject(String subject, String recipients) {
        link = null;
        if (!StringUtils.isEmpty(subject)) {
            link = new MapSource(this);
            link.setPhoneContact(subject, recipients);
        }
        requestUpdate(8);
    }

    public void setLinkLabel(String label, String desc) {
        link = null;
        if (!StringUtils.isEmpty(label)) {
            link = new MapSource(this);
            link.setLocalMap(label, desc);
        }
        requestUpdate(8);
    }

    public void setDate(Date date) {
        // Compares references, so a different Date object with the same time still counts as a
        // change; bit 64 reformats the date text.
        if (this.date != date) {
            this.date = date;
            if (!isBuilding) {
                requestUpdate(64);
                owner.requestRelayout();
            }
        }
    }

    public void setVoiceMemoFile(String fileName) {
        // Empty names are stored as null, which hasVoiceMemo treats as no memo.
        voiceMemoFile = StringUtils.isEmpty(fileName) ? null :
                fileName;
        if (!this.isBuilding) requestUpdate(8);
    }

    public String getVoiceMemoFile() {
        return voiceMemoFile;
    }

    public boolean hasOutline() {
        return outline != null;
    }

    public ParentRelationItem getConnectors() {
        return connectors;
    }

    public void reparent(MindNode newParent) {
        // removeChild and addChild each refresh their own parent's subtree.
        if (parent != newParent) {
            if (parent != null) {
                parent.removeChild(this);
            }
            if (newParent != null) {
                newParent.addChild(this);
            } else requestUpdate(32);
        }
    }

    public Date getDate() {
        return date;
    }

    /**
     * The date takes no edits while the editor holds the map locked.
     */
    public boolean isDateLocked() {
        return owner.isLocked();
    }

    public void setHiddenByParent(boolean value) {
        if (hiddenByParent != value) {
            hiddenByParent = value;
            if (!isBuilding) {
                if (parent != null) {
                    // A child becomes visible only when it is not hidden, its parent is visible
                    // and its parent is not collapsed; a root is visible unless hidden.
                    setVisible(hiddenByParent || !parent.isVisibleFlag ||
                            parent.collapsed ? false : true);
                } else {
                    setVisible(!hiddenByParent);
                }
            }
        }
    }

    public boolean isHiddenByParent() {
        return hiddenByParent;
    }

    public final void setVisible(boolean visible) {
        if (isVisibleFlag != visible) {
            isVisibleFlag = visible;
            requestUpdate(8);
        }
        // Cascades to the children even when this node's own visibility did not change.
        updateChildrenVisibility();
    }

    public void updateChildrenVisibility() {
        // Children of a hidden or collapsed node are hidden, and a child marked hiddenByParent
        // stays hidden; recursion continues through setVisible.
        boolean childrenVisible = isVisibleFlag && !collapsed;
        int m = children.size();
        for (int i = 0; i < m; i++) {
            MindNode child = children.get(i);
            child.setVisible(childrenVisible && !child.hiddenByParent);
        }
    }

    @Override
    public void setLevel(int flags) {
        // Clears the given bits from the override flags. Example: flags 0b1011 with
        // setLevel(0b0010) leave 0b1001.
        styleProps.setFlags(~flags & styleProps.getFlags());
    }

    public StyleOverride getStyleOverride() {
        return styleProps;
    }

    // Passing DeferredFlags.transparent for a color removes its override.
    public void applyStyleColors(int fillColor, int borderColor, int textColor) {
        // Batches the three updates between suspend and resume; the finally block resumes even if
        // an update throws.
        styleProps.suspend();
        try {
            boolean b = (fillColor != DeferredFlags.transparent);
            // Flag 1 marks the fill override, 32 the border colour and 2 the text colour. A
            // transparent argument clears its flag.
            styleProps.setFlag(1, b);
            if (b) {
                // Each colour is stored through a different StyleOverride call: fill through
                // deselectIndex, border through setIndent and text through removeAt.
                styleProps.deselectIndex(fillColor);
            }
            b = (borderColor != DeferredFlags.transparent);
            styleProps.setFlag(32, b);
            if (b) {
                styleProps.setIndent(borderColor);
            }
            b = (textColor != DeferredFlags.transparent);
            styleProps.setFlag(2, b);
            if (b) {
                styleProps.removeAt(textColor);
            }
        } finally {
            styleProps.resume();
        }
    }

    public final void requestUpdate(int mask) {
        if (!isBuilding) {
            int dirty = this.dirtyFlags;
            // Nothing happens when every bit in mask is already set. The owner is notified only
            // when the node goes from clean to dirty outside an update pass. Example: dirty 8 with
            // a request for 16 becomes 24 without a notification.
            if ((dirty & mask) != mask) {
                boolean notify = (dirty == 0 && !updating);
                this.dirtyFlags = mask | dirty;
                if (notify) {
                    owner.markLayoutDirty();
                }
            }
        }
    }

    public void finishBuilding() {
        if (isBuilding) {
            isBuilding = false;
            // A root node is never hidden by a parent.
            if (hiddenByParent && parent == null) {
                hiddenByParent = false;
                setVisible(true);
            }
            // 0x63 is 1|2|0x20|0x40: the next pass restyles, reloads the base size (which in turn
            // triggers text measurement), renumbers and formats the date; the owner is not
            // notified here.
            dirtyFlags |= 0x63;
        }
    }

    public final void setBaseSize(PointF value) {
        if (!baseSize.equals(value.x, value.y)) {
            baseSize.set(value);
            // The font scale follows the base height; a height of 20 gives 22.1.
            fontScale = (baseSize.y * 1.41f + 16) / 2;
            requestUpdate(4);
        }
    }

    public final void updateFormattedText() {
        // Each format has its own span builder, which receives the effective font style flags; any
        // other format keeps the previous styledText.
        switch (textFormat) {
            case PlainText:
                styledText = MarkupParser.createSpannableFromFlags(text, getFontStyleFlags());
                return;
            case Markdown1:
                styledText = MarkupParser.buildSpannable(text, getFontStyleFlags());
                return;
            case RichText1:
                styledText = MarkupText.buildSpannable(text, getFontStyleFlags());
                return;
            default:
                return;
        }
    }
}
