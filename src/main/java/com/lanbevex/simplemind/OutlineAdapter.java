/*
 * Shows the nodes of the editor's mind map as rows of a drag-sortable list, either as an indented,
 * collapsible tree or as flat lists filtered by check state or sorted by date. The constructor
 * attaches the adapter to the list and registers a listener with the editor. Editor changes and
 * the enabled and loaded flags all lead to refreshIfReady, which rebuilds visibleItems only when
 * both flags are true. getView binds each row from visibleItems by position, and row clicks, drags
 * and button taps act back on the editor. updateDepth counts changes the adapter itself is making,
 * so the selection callback does not scroll while it is above zero.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AlignmentIds;
import unnamed.BoolIds;
import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.MaterialColors;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class OutlineAdapter extends BaseAdapter {

    /**
     * Hierarchy shows the tree. Checkbox, Unchecked and Checked list nodes with an indicator,
     * filtered by check state. Date lists dated nodes in date order.
     */
    public enum ViewMode {
        Hierarchy,
        Checkbox,
        Unchecked,
        Checked,
        Date;

        /**
         * Used by setViewModeByName to match a name; returns a new array on each call.
         */
        public static ViewMode[] all() {
            return new ViewMode[]{Hierarchy, Checkbox, Unchecked, Checked, Date};
        }
    }


    public final Context context;
    public final DragSortListView listView;
    /**
     * Flattened rows in display order; list positions index directly into this list.
     */
    public final ArrayList<MindNode> visibleItems;
    /**
     * Primary strength ignores case and accent differences. It is used only to break ties between
     * equal dates in Date mode.
     */
    public final Collator collator;
    public final boolean showDecorations;
    public final boolean rightToLeft;
    public final int indentWidth;
    public final int arrowSize;
    public final int plainIndent;
    public final int collapsedHeight;
    public final int expandedHeight;
    public final int tintColor;
    public final Drawable uncheckedIcon;
    public final Drawable checkedIcon;
    /**
     * When true, the row icon is hidden; changing it rebinds rows without rebuilding them.
     */
    public boolean compactMode;
    public ViewMode viewMode = ViewMode.Hierarchy;
    public boolean enabled;
    public boolean loaded;
    public final boolean editable;
    public MindMapEditor editor;
    /**
     * Nesting counter for changes started by this adapter; while it is non-zero,
     * onSelectionChanged does not scroll the list.
     */
    public int updateDepth;

    public OutlineAdapter(MindMapEditorView editorView, DragSortListView parentView, boolean editable) {
        this.editable = editable;
        this.editor = editorView.getMapEditor();

        this.listView = parentView;
        this.context = this.listView.getContext();

        this.visibleItems = new ArrayList<>();

        this.collator = Collator.getInstance();
        this.collator.setStrength(Collator.PRIMARY);

        this.rightToLeft = editorView.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        this.indentWidth = this.context.getResources().getDimensionPixelSize(DimenIds.indentWidth);
        this.arrowSize = this.context.getResources().getDimensionPixelSize(DimenIds.arrowSize);
        this.plainIndent = this.context.getResources().getDimensionPixelSize(DimenIds.plainIndent);
        this.collapsedHeight = this.context.getResources().getDimensionPixelSize(DimenIds.collapsedHeight);
        this.expandedHeight = this.context.getResources().getDimensionPixelSize(DimenIds.expandedHeight);

        this.showDecorations = context.getResources().getBoolean(BoolIds.showDecorationsDefault);
        this.tintColor = DrawableUtils.getColor(context, ColorIds.tint);
        this.uncheckedIcon = DrawableUtils.getTintedBitmapDrawable(context, AlignmentIds.arrowRight, this.tintColor);
        this.checkedIcon = DrawableUtils.getTintedBitmapDrawable(context, AlignmentIds.arrowDown, this.tintColor);

        // loaded is set before the list and editor hooks are attached. enabled is still false, so
        // nothing is built until setEnabled(true).
        this.setLoaded(this.editor.getHasDocument());

        this.listView.setAdapter(this);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A finished drag reports list positions, which moveItemInternal converts into a tree
        // move.
        this.listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int fromIndex, int toIndex) {
                moveItemInternal(fromIndex, toIndex);
            }
        });

        observeEditor();

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MindNode item = visibleItems.get(position);

                // Raising updateDepth stops the selection callback from scrolling the list back to
                // a row the user has just tapped.
                updateDepth += 1;
                editor.setFocusNodeAndParents(item);
                editor.selectNode(item);
                if (editor.getCanvas() != null) {
                    editor.getCanvas().deselectItem(item);
                }
                updateDepth -= 1;
            }
        });

        // Long press opens the node for editing only in editable outlines; otherwise no long-click
        // listener is installed.
        if (editable) {
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    MindNode item = visibleItems.get(position);

                    updateDepth += 1;
                    editor.setFocusNodeAndParents(item);
                    editor.selectNode(item);
                    if (editor.getCanvas() != null) {
                        editor.getCanvas().deselectItem(item);
                    }
                    editor.editSelectedNode();
                    updateDepth -= 1;

                    return true;
                }
            });
        }
    }

    /**
     * Disabling drops the rows at once, and re-enabling rebuilds only if a document is loaded.
     * Repeated calls with the same value do nothing.
     */
    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (!enabled) {
                clearItems();
            } else {
                refreshIfReady();
            }
        }
    }

    /**
     * The listener is handed to the editor through setListener, and release passes null to the
     * same method when the adapter goes away.
     */
    public final void observeEditor() {
        MindMapEditor.ViewListener listener = new MindMapEditor.ViewListener() {
            @Override
            public void onFilterChanged() {
                // A filter change also shows whether a document is now present. If that changed,
                // setLoaded clears or rebuilds on its own; otherwise the rows are simply rebuilt.
                if (loaded != editor.getHasDocument()) {
                    setLoaded(editor.getHasDocument());
                } else {
                    refreshIfReady();
                }
            }

            @Override
            public void onCleared() {
                clearItems();
            }

            @Override
            public void onItemDeselected(DesignElement item) {
            }

            @Override
            public void onSelectionChanged(DesignElement item) {
                // Scrolls only when the change did not come from this adapter (updateDepth is 0)
                // and the list is editable, loaded and enabled.
                if (editable && loaded && enabled && updateDepth == 0) {
                    scrollToItem(item);
                }
            }

            @Override
            public void onItemIndexChanged(DesignElement item, int oldIndex) {
            }
        };

        this.editor.setListener(listener);
    }

    public final void revealSelection() {
        scrollToItem(editor.getPrimarySelection());
    }

    /**
     * If the item is a visible row, marks it checked and scrolls only when it or a neighbour falls
     * outside the visible range, placing it mid-list over 100 ms. For example, in a 600 px list
     * with 60 px rows, the row lands 270 px from the top. Before layout the height is 0, so the
     * list jumps with setSelection instead. An item that is not shown clears the checked row.
     */
    public final void scrollToItem(DesignElement item) {
        final int index = indexOfItem(item);
        if (index >= 0) {
            if (index != listView.getCheckedItemPosition()) {
                listView.setItemChecked(index, true);
            }
            if (listView.getHeight() == 0)
                listView.setSelection(index);
            else if ((index - 1 < listView.getFirstVisiblePosition()) || (index + 1 > listView.getLastVisiblePosition()))
                listView.smoothScrollToPositionFromTop(index, (listView.getHeight() - expandedHeight) / 2, 100);
        } else {
            listView.clearChoices();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View rowView = convertView;
        RowHolder rowHolder;

        // Any recycled view that is not a LinearLayout is treated as absent, and a fresh row is
        // inflated.
        if (!(rowView instanceof LinearLayout)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(LayoutIds.outlineRow, parent, false);

            // Holder pattern implementation to cache the row views
            rowHolder = new RowHolder();
            rowView.setTag(rowHolder);

            rowHolder.expandButton = rowView.findViewById(ViewIds.expandButton);
            rowHolder.iconView = rowView.findViewById(ViewIds.iconView);
            rowHolder.indentView = rowView.findViewById(ViewIds.indentView);
            rowHolder.titleView = rowView.findViewById(ViewIds.titleView);
            rowHolder.detailView = rowView.findViewById(ViewIds.detailView);
            rowHolder.checkButton = rowView.findViewById(ViewIds.checkButton);

            // Prepare the progress/checkbox drawable
            ProgressCheckDrawable checkDrawable = new ProgressCheckDrawable(null);
            rowHolder.checkDrawable = checkDrawable;
            rowHolder.checkButton.setImageDrawable(checkDrawable);
            checkDrawable.setAccentColor(DrawableUtils.getColor(context, ColorIds.progressAccent));

            final View itemView = rowView;
            // The listeners read the holder's current position when tapped, because the same row
            // view is rebound to other items. The bounds check covers a list that has shrunk since
            // binding.
            rowHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowHolder holder = (RowHolder) itemView.getTag();
                    if (holder.position >= 0 && holder.position < visibleItems.size()) {
                        MindNode item = visibleItems.get(holder.position);

                        // Toggling collapse changes which descendants collectTree yields, so the
                        // whole list is rebuilt.
                        item.setCollapsed(!item.isCollapsed());
                        refreshIfReady();
                    }
                }
            });
            rowHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowHolder holder = (RowHolder) itemView.getTag();
                    // rebinding is true while getView fills the row, so a click fired during
                    // binding is not treated as a user tap.
                    if (holder.rebinding) {
                        // Ignore
                    } else if (holder.position >= 0 && holder.position < visibleItems.size()) {
                        MindNode item = visibleItems.get(holder.position);

                        updateDepth += 1;
                        editor.setSelectedItem(item);
                        if (editable && editor.getCanvas() != null) {
                            editor.getCanvas().deselectItem(item);
                        }
                        // Nothing changes when there is no canvas or it is read-only. Checkbox
                        // nodes cycle their state, while progress nodes go to the activity
                        // command, which requires context to be a MindMapEditorActivity.
                        if (editor.getCanvas() != null && !editor.getCanvas().isReadOnly()) {
                            switch (item.getRollUpState()) {
                                case Checkbox:
                                    editor.cycleCheckboxes();
                                    break;
                                case RollUpProgress:
                                case ProgressBar:
                                    ((MindMapEditorActivity) context).onCommandSelected(ViewIds.Z3);
                                    break;
                            }
                        }
                        updateDepth -= 1;
                    }
                }
            });

            rowHolder.iconView.setColorFilter(tintColor);
        } else {
            rowHolder = (RowHolder) rowView.getTag();
        }

        rowHolder.rebinding = true;
        // The icon appears only in the full-size tree view.
        rowHolder.iconView.setVisibility(((!compactMode) && viewMode == ViewMode.Hierarchy) ? View.VISIBLE : View.GONE);
        // Initialize row content to avoid mangled controls
        rowHolder.position = position;
        if (position >= 0 && position < visibleItems.size()) {
            MindNode item = visibleItems.get(position);

            if (viewMode != ViewMode.Hierarchy) {
                rowHolder.expandButton.setVisibility(View.GONE);
            } else if (item.getChildCount() == 0) {
                // Reserve space for leaf nodes
                rowHolder.expandButton.setVisibility(View.INVISIBLE);
            } else {
                rowHolder.expandButton.setVisibility(View.VISIBLE);
                if (item.isCollapsed()) {
                    rowHolder.expandButton.setImageDrawable(uncheckedIcon);
                } else {
                    rowHolder.expandButton.setImageDrawable(checkedIcon);
                }
            }

            int itemIndent;
            if (viewMode == ViewMode.Hierarchy) {
                // The tree indent grows by indentWidth per depth level plus the button width; for
                // example, depth 2 with a 24 px indent and a 40 px button gives 88 px. getWidth
                // returns 0 until the button has been laid out.
                itemIndent = item.getDepth() * indentWidth + rowHolder.expandButton.getWidth();
            } else {
                itemIndent = plainIndent;
            }
            // Padding goes on the start side, which is the right side in right-to-left layouts.
            rowHolder.indentView.setPadding(rightToLeft ? 0 : itemIndent, 0, rightToLeft ? itemIndent : 0, 0);

            // Newlines become spaces so multi-line titles fit on one row; an empty title shows a
            // placeholder in disabled style.
            String titleString = item.getStyledText().toString().replace('\n', ' ');
            boolean empty = StringUtils.isEmpty(titleString);
            if (empty) {
                titleString = context.getString(ResourceIds.emptyTitle);
            }
            rowHolder.titleView.setText(titleString);
            rowHolder.titleView.setEnabled(!empty);

            boolean hasIcon = false;
            if (item.hasRichTextValue()) {
                // The date icon goes on the end side of the detail text, which is the left side in
                // right-to-left layouts.
                rowHolder.detailView.setCompoundDrawablesWithIntrinsicBounds(rightToLeft ? AlignmentIds.dateIcon : 0, 0, rightToLeft ? 0 : AlignmentIds.dateIcon, 0);
                hasIcon = true;
            } else {
                rowHolder.detailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            StringBuilder details = new StringBuilder();
            if (item.getOwner().getNoteMode() != MindMapEditor.NoteMode.Disabled) {
                details.append(item.getDisplayText());
            }
            if (item.hasDate()) {
                // The first character of the gap before the date carries the date image. With no
                // note, datePos is 0 and two spaces precede the date. With a 5-character note,
                // datePos is 8, the fourth of the five spaces, leaving three spaces between the
                // note and the icon and one after it.
                int datePos = details.length();
                if (datePos > 0) datePos += 3;
                details.append(datePos == 0 ? "  " : "     ");
                details.append(item.getDateText());
                // Format the details with a special image span
                SpannableString ss = new SpannableString(details.toString());
                Drawable d = context.getResources().getDrawable(AlignmentIds.dateDrawable);
                d.setBounds(0, 0, arrowSize, arrowSize);
                ImageSpan mis = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
                ss.setSpan(mis, datePos, datePos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rowHolder.detailView.setText(ss);
            } else {
                rowHolder.detailView.setText(details);
            }
            // The detail line is shown when it has an icon or any text.
            hasIcon = hasIcon || details.length() > 0;
            rowHolder.detailView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);

            // Indicators always appear in the flat modes, but appear in the tree only when the
            // outline is editable.
            boolean showIndicator = item.hasIndicator() && (editable || viewMode != ViewMode.Hierarchy);
            if (!showIndicator) {
                rowHolder.checkButton.setVisibility(View.GONE);
            } else {
                rowHolder.checkButton.setVisibility(View.VISIBLE);
                rowHolder.checkDrawable.setProgress(item.getProgress());
                rowHolder.checkDrawable.setDisplayMode(item.getRollUpState());
                if (showDecorations) {
                    rowHolder.checkDrawable.setBackgroundColor(MaterialColors.GREY_800);
                }
            }

            // Rows with a visible detail line get the taller height.
            rowHolder.indentView.getLayoutParams().height = hasIcon ? expandedHeight : collapsedHeight;
            rowHolder.rebinding = false;
        }

        return rowView;
    }

    /**
     * Detaches from the list and the editor; editor becomes null, so no other method may be called
     * afterwards.
     */
    public void release() {
        this.listView.setAdapter(null);
        this.visibleItems.clear();
        this.editor.setListener(null);
        this.editor = null;
    }

    public final void clearItems() {
        visibleItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not rebuild the list or change any check state; the expanded rows appear only after the
     * next rebuild.
     */
    public void uncheckAll() {
        MindNode item = this.editor.getSelectedNode();
        // Expand every ancestor of the selected node
        if (item != null) {
            for (item = item.getParent(); item != null; item = item.getParent()) {
                item.setCollapsed(false);
            }
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Cached child views of one row, plus the position it currently shows, which its click
     * listeners read.
     */
    public static class RowHolder {
        public boolean rebinding;
        public TextView titleView;
        public TextView detailView;
        public ImageButton expandButton;
        public ImageView iconView;
        public View indentView;
        public ImageButton checkButton;
        public int position;
        public ProgressCheckDrawable checkDrawable;
    }

    /**
     * Result of a drag: the dragged node, the node passed to moveNodeToIndex as its new parent
     * (insertAfter, null at top level), and its index there (targetLevel). When valid is false,
     * the drop is refused.
     */
    public static class DropTarget {
        public MindNode dragged;
        public MindNode insertAfter;
        public int targetLevel = 0;
        public boolean valid = false;
    }

    /**
     * Decides where a row dropped at dropIndex lands in the tree by looking at its new neighbours.
     * When a row moves down, the index is raised by one because the rows below the dragged one
     * shift up once it is taken out. For example, dragging row 2 onto row 5 compares rows 5 and 6
     * as prev and next.
     */
    public final DropTarget computeDropTarget(int dragIndex, int dropIndex) {
        DropTarget result = new DropTarget();

        // Ignore invalid indexes and dragging the node on itself
        if (dropIndex == dragIndex || dragIndex < 0 || dropIndex < 0 || dropIndex >= visibleItems.size() || dragIndex >= visibleItems.size()) {
            return result;
        }

        result.valid = true;
        result.dragged = visibleItems.get(dragIndex);

        MindNode dropTarget = visibleItems.get(dropIndex);
        // For the last row, the node goes right after the drop row's node among that node's
        // siblings.
        if (dropIndex == visibleItems.size() - 1) {
            // Add to bottom
            result.insertAfter = dropTarget.getParent();
            result.targetLevel = dropTarget.getIndex() + 1;
            return result;

        } else if (dropIndex == 0) {
            // Add to top
            result.insertAfter = null;
            result.targetLevel = 0;
            return result;

        } else {
            if (dropIndex > dragIndex) {
                ++dropIndex;
            }
            MindNode nextItem = visibleItems.get(dropIndex);
            MindNode prevItem = visibleItems.get(dropIndex - 1);

            // Checked in order: a next row with the same parent as the dragged node or the
            // previous row gives the next row's slot. A previous row that is the next row's parent
            // makes the node its first child. A previous row that ends its sibling list gives the
            // slot after it. Anything else is refused.
            if (nextItem.getParent() == result.dragged.getParent()) {
                // Target now sits at same level
                result.insertAfter = nextItem.getParent();
                result.targetLevel = nextItem.getIndex();

            } else if (prevItem.getParent() == nextItem.getParent()) {
                // Target now sits at same level
                result.insertAfter = nextItem.getParent();
                result.targetLevel = nextItem.getIndex();

            } else if (prevItem == nextItem.getParent()) {
                // We became the first child
                result.insertAfter = prevItem;
                result.targetLevel = nextItem.getIndex();

            } else if (prevItem.isLastChild()) {
                // Target now sits at same level
                result.insertAfter = prevItem.getParent();
                result.targetLevel = prevItem.getIndex() + 1;
            } else {
                result.valid = false;
            }
        }

        return result;
    }

    public final int indexOfItem(DesignElement item) {
        // Only MindNode items can be rows; anything else, including null, gives -1.
        if (item instanceof MindNode) {
            return visibleItems.indexOf(item);
        }
        return -1;
    }

    /**
     * A valid drop selects the node and moves it in the editor with updateDepth raised, so the
     * selection callback does not scroll. An invalid drop redraws to undo the visual reorder and
     * scrolls back to the selection.
     */
    public final void moveItemInternal(int dragIndex, int dropIndex) {
        DropTarget target = computeDropTarget(dragIndex, dropIndex);
        if (target.valid) {
            ++updateDepth;
            editor.selectNode(target.dragged);
            editor.moveNodeToIndex(target.dragged, target.insertAfter, target.targetLevel);
            --updateDepth;
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
            revealSelection();
        }
    }

    /**
     * Rebuilds visibleItems from the editor for the current mode, then notifies the list and
     * re-checks the selected row. updateDepth stays raised throughout, so selection callbacks
     * fired during the rebuild do not scroll.
     */
    public final void rebuildItems() {
        ++updateDepth;
        visibleItems.clear();

        switch (viewMode) {
            case Hierarchy: {
                ArrayList<MindNode> roots = editor.getRootNodes();
                for (MindNode root : roots) {
                    root.collectTree(visibleItems);
                }
            }
            break;

            // Date mode lays out each dated node and sorts by date, breaking ties by title with
            // the case- and accent-insensitive collator.
            case Date: {
                ArrayList<MindNode> all = editor.getAllNodes();
                for (MindNode node : all) {
                    if (node.hasDate()) {
                        node.updateLayout();
                        this.visibleItems.add(node);
                    }
                }
                // Sort nodes
                Collections.sort(visibleItems, new Comparator<MindNode>() {
                    @Override
                    public int compare(MindNode o1, MindNode o2) {
                        int result = o1.getDate().compareTo(o2.getDate());
                        if (result == 0) {
                            String t1 = o1.getStyledText().toString();
                            String t2 = o2.getStyledText().toString();
                            result = collator.compare(t1, t2);
                        }

                        return result;
                    }
                });
            }
            break;

            default: {
                ArrayList<MindNode> allnodes = new ArrayList<>(editor.getNodeCount());
                {
                    ArrayList<MindNode> roots = editor.getRootNodes();
                    for (MindNode root : roots) {
                        root.collectAll(allnodes);
                    }
                }
                for (MindNode node : allnodes) {
                    if (node.hasIndicator()) {
                        boolean isChecked = (node.getCheckState() == MindNode.CheckState.Checked);
                        // Checkbox mode keeps every node with an indicator; Checked keeps only
                        // checked nodes, and Unchecked keeps every node in any other state.
                        if (this.viewMode == ViewMode.Checkbox || isChecked == (this.viewMode == ViewMode.Checked)) {
                            this.visibleItems.add(node);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        revealSelection();
        --updateDepth;
    }


    /**
     * Nothing is rebuilt until the adapter is both enabled and has a loaded document.
     */
    public final void refreshIfReady() {
        if (enabled && loaded) {
            rebuildItems();
        }
    }

    /**
     * Matches a mode name case-insensitively, so "checked" selects Checked; a null or unknown name
     * leaves the mode unchanged.
     */
    public void setViewModeByName(String modeString) {
        if (modeString != null) {
            for (ViewMode mode : ViewMode.all()) {
                if (mode.name().equalsIgnoreCase(modeString)) {
                    this.setViewMode(mode);
                    break;
                }
            }
        }
    }

    /**
     * Losing the document clears the rows at once, and gaining one rebuilds only if the adapter is
     * enabled.
     */
    public void setLoaded(boolean b) {
        if (loaded != b) {
            loaded = b;
            if (!loaded) {
                clearItems();
            } else {
                refreshIfReady();
            }
        }
    }

    /**
     * Changing the mode rebuilds the rows, since each mode selects a different set of nodes.
     */
    public void setViewMode(ViewMode value) {
        if (viewMode != value) {
            viewMode = value;
            refreshIfReady();
        }
    }

    /**
     * Compact mode only affects how rows are bound, so a redraw is enough.
     */
    public void setCompactMode(boolean value) {
        if (compactMode != value) {
            compactMode = value;
            notifyDataSetChanged();
        }
    }

}
