/*
 * Manages a slide list in which each slide is a SelectionTracker in the view's command history
 * that records a set of map nodes and a thumbnail. The constructor registers the panel as the
 * view's slide navigator and as the history's listener. It also sets up a single-choice list with
 * drag-to-reorder, an empty hint that adds a slide, and a row of command buttons. Button clicks
 * and popup menu items all go through onMenuAction. The list's checked row is the current slide.
 * showSlide applies a slide's nodes to the map and zooms to them. updateButtonStates recomputes
 * button enablement from the enabled, locked and presenting flags and the current selection, and
 * runs after each of these changes.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.BoundsCollector;
import unnamed.ColorSwatchDrawable;
import unnamed.MapThumbnailAdapter;
import unnamed.SelectionTracker;
import unnamed.TextSizeDialog;

public class SlideListPanel implements MindMapEditorView.SlidesNavigator, ItemList.ChangeListener {
    public interface PresentationListener {
        void onPresentingChanged(boolean presenting);
    }

    public interface ActionListener {
    }

    public SlideListPanel(PresentationListener presentationListener, MindMapEditorView view, View panelView) {
        this.presentationListener = presentationListener;
        this.view = view;
        this.view.setSlidesNavigator(this);
        this.view.getCommandHistory().setListener(this);

        // The button panel's height is used as the list's top margin so the list sits below the
        // buttons. The empty hint is pushed down by a further 48dp.
        int buttonPanelWidth = ((FrameLayout.LayoutParams) panelView.findViewById(R.id.layoutButtons).getLayoutParams()).height;

        adapter = new MapThumbnailAdapter(this.view.getContext(), this.view.getCommandHistory());

        listView = panelView.findViewById(R.id.slideListView);
        ((FrameLayout.LayoutParams) listView.getLayoutParams()).topMargin = buttonPanelWidth;

        emptyView = panelView.findViewById(R.id.emptyListHint);
        ((FrameLayout.LayoutParams) emptyView.getLayoutParams()).topMargin = buttonPanelWidth + this.view.getResources().getDimensionPixelSize(R.dimen.dp48);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        // Single choice makes the checked position the current slide index, which
        // getSelectedPosition reads.
        listView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg) {
                showSlide(index);
                updateButtonStates();
            }
        });
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int oldIndex, int newIndex) {
                // A successful move checks the slide at its new index. A rejected move only
                // refreshes the adapter, so the rows follow the history's order again.
                if (SlideListPanel.this.view.getCommandHistory().moveItem(oldIndex, newIndex))
                    selectSlide(newIndex, false);
                else
                    adapter.notifyDataSetChanged();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addNewSlide();
            }
        });
        initButtons(panelView);
    }

    public boolean isPresenting() {
        return presenting;
    }

    public final PresentationListener presentationListener;
    public final MindMapEditorView view;
    public final MapThumbnailAdapter adapter;
    public final DragSortListView listView;
    public final View emptyView;
    public int tintColor;
    public ImageButton pasteButton;
    public ImageButton deleteButton;
    public ImageButton pasteSubtopicButton;
    public ImageButton presentButton;
    public ImageButton stopPresentButton;
    public ImageButton moreButton;
    public boolean enabled;
    public boolean presenting;
    public boolean locked;
    public boolean active;

    /**
     * Drops every slide's preview image and refreshes the list. The slides themselves stay in the
     * history.
     */
    public final void clearAllSlides() {
        ArrayList<SelectionTracker> items = view.getCommandHistory().getItems();
        for (SelectionTracker item : items)
            item.setPreview(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the current slide and checks the one before it. For example, deleting index 3 checks
     * 2. Deleting index 0 passes -1, which clears the check.
     */
    public final void deleteSelected() {
        int index = getSelectedPosition();
        if (index != -1) {
            view.getCommandHistory().removeItem(index);
            index--;
            selectSlide(index, false);
        }
    }

    /**
     * Builds slides from every root subtree, starting at the insert position, inside one map batch
     * and one history batch. A tracker is taken before generation, and its refreshStates runs
     * after, around the rollup and focus changes that duplicateSubtree makes. The first new slide
     * is then checked.
     */
    public final void addNewSlide() {
        MindMapEditor mindMap = view.getMindMap();
        SelectionTracker tracker = new SelectionTracker(mindMap);
        tracker.refreshIds(null);
        mindMap.beginBatch();
        int index = getInsertPosition();
        ItemList commandHistory = view.getCommandHistory();
        commandHistory.beginBatch();
        int insertIndex = index;
        for (MindNode node : mindMap.getRootNodes())
            insertIndex = duplicateSubtree(node, insertIndex);
        commandHistory.endBatch();
        tracker.refreshStates();
        mindMap.endBatch();
        mindMap.updateLayout();
        selectSlide(index, false);
    }

    /**
     * Walks the tree depth first and adds a slide for each root and for each node with children.
     * Leaves add none. Each slide shows the node expanded with its children rolled up. Returns the
     * next free index. For example, a root with child A, which has children, and leaf child B adds
     * slides for the root and A, returning start + 2.
     */
    public final int duplicateSubtree(MindNode node, int insertIndex) {
        if (node.getParent() == null || node.getChildCount() > 0) {
            SelectionTracker tracker = view.getCommandHistory().insertItem(insertIndex++);
            ArrayList<MindNode> selectedNodes = new ArrayList<>();
            selectedNodes.add(node);
            node.setRollUp(false);
            MindMapEditor mindMap = view.getMindMap();
            mindMap.setFocusNodeAndParents(node);
            for (MindNode child : node.getChildren()) {
                selectedNodes.add(child);
                mindMap.setFocusNodeAndParents(child);
                child.setRollUp(true);
            }
            mindMap.updateLayout();
            tracker.refreshIds(selectedNodes);
            tracker.setPreview(adapter.renderThumbnail(tracker));
            for (MindNode child : node.getChildren()) {
                insertIndex = duplicateSubtree(child, insertIndex);
            }
        }
        return insertIndex;
    }

    /**
     * Adds one slide for the selected node alone, then one per child. The node list grows each
     * time, so with children X and Y the slides show [node], [node, X] and [node, X, Y]. The first
     * of them is checked at the end.
     */
    public final void duplicateSlideTree() {
        MindNode sourceNode = view.getMindMap().getSelectedNode();
        if (sourceNode == null) {
            Toast.makeText(view.getContext(), R.string.text_no_topic_selected, Toast.LENGTH_LONG).show();
        } else {
            MindMapEditor mindMap = view.getMindMap();
            SelectionTracker tracker = new SelectionTracker(mindMap);
            tracker.refreshIds(null);
            mindMap.beginBatch();
            int insertIndex = getInsertPosition();
            int firstIndex = insertIndex;
            ArrayList<MindNode> selectedNodes = new ArrayList<>();
            ItemList commandHistory = view.getCommandHistory();
            commandHistory.beginBatch();
            SelectionTracker previewTracker = commandHistory.insertItem(insertIndex++);
            selectedNodes.add(sourceNode);
            previewTracker.refreshIds(selectedNodes);
            previewTracker.setPreview(adapter.renderThumbnail(previewTracker));
            for (MindNode child : sourceNode.getChildren()) {
                mindMap.setFocusNodeAndParents(child);
                mindMap.updateLayout();
                SelectionTracker childPreviewTracker = commandHistory.insertItem(insertIndex++);
                selectedNodes.add(child);
                childPreviewTracker.refreshIds(selectedNodes);
                childPreviewTracker.setPreview(adapter.renderThumbnail(childPreviewTracker));
            }
            commandHistory.endBatch();
            tracker.refreshStates();
            mindMap.endBatch();
            mindMap.updateLayout();
            selectSlide(firstIndex, false);
        }
    }

    /**
     * Empties the whole slide history. onCleared then drops the presented slide.
     */
    public final void clearSelection() {
        view.getCommandHistory().clear();
    }

    /**
     * Inserts a slide built from the map's current selection, right after the checked slide or at
     * the end, and checks it.
     */
    public final void pasteAsNew() {
        ArrayList<MindNode> selectedNodes = view.getMindMap().getSelectedNodes();
        if (selectedNodes.size() == 0)
            Toast.makeText(view.getContext(), R.string.text_no_topic_selected, Toast.LENGTH_LONG).show();
        else {
            int insertionIndex = getInsertPosition();
            SelectionTracker tracker = view.getCommandHistory().insertItem(insertionIndex);
            tracker.refreshIds(selectedNodes);
            tracker.setPreview(adapter.renderThumbnail(tracker));
            adapter.notifyDataSetChanged();
            selectSlide(insertionIndex, false);
        }
    }

    /**
     * Replaces the checked slide's nodes and thumbnail with the current map selection and makes
     * the map content visible.
     */
    public final void pasteOverSelected() {
        int index = getSelectedPosition();
        if (index != -1) {
            ArrayList<MindNode> selectedNodes = view.getMindMap().getSelectedNodes();
            if (selectedNodes.size() == 0)
                Toast.makeText(view.getContext(), R.string.text_no_topic_selected, Toast.LENGTH_LONG).show();
            else {
                SelectionTracker tracker = view.getCommandHistory().getItems().get(index);
                tracker.refreshIds(selectedNodes);
                tracker.setPreview(adapter.renderThumbnail(tracker));
                view.getMindMap().setContentVisible(true);
                adapter.notifyDataSetChanged();
                selectSlide(index, false);
            }
        }
    }

    /**
     * Forwards to the hosting activity, so the view's context must be a MindMapEditorActivity.
     */
    public final void showDialog() {
        ((MindMapEditorActivity) view.getContext()).onCommandSelected(R.id.cmdEditSlideTransition);
    }

    @Override
    public void nextSlide() {
        // Does nothing without a current slide or at the last slide.
        int currentIndex = getSelectedPosition();
        if (currentIndex != -1 && currentIndex < view.getCommandHistory().size() - 1)
            selectSlide(currentIndex + 1, true);
    }

    @Override
    public void previousSlide() {
        int currentIndex = getSelectedPosition();
        if (currentIndex > 0)
            selectSlide(currentIndex - 1, true);
    }

    /**
     * Checks and shows the first slide. It also runs shortly after presenting starts.
     */
    @Override
    public void endSlideshow() {
        selectSlide(0, true);
    }

    /**
     * Returns the slot after the checked slide, or the history size when nothing is checked. For
     * example, checked 2 gives 3, and no check with 5 slides gives 5.
     */
    public final int getInsertPosition() {
        int index = getSelectedPosition();
        if (index >= 0)
            index++;
        else
            index = view.getCommandHistory().size();
        return index;
    }

    /**
     * While presenting with no checked row, falls back to the presented slide's index in the
     * history. Otherwise it gives -1.
     */
    public final int getSelectedPosition() {
        int index = listView.getCheckedItemPosition();
        if (index < 0 && presenting) {
            SelectionTracker presentedSlide = view.getPresentedSlide();
            if (presentedSlide != null)
                index = view.getCommandHistory().getItems().indexOf(presentedSlide);
        }
        return index;
    }

    /**
     * An out-of-range index clears the check. An in-range index scrolls to the row, checks it and
     * optionally shows it. Button states are refreshed in both cases.
     */
    public final void selectSlide(int index, boolean show) {
        if (index < 0 || index >= view.getCommandHistory().size()) {
            listView.clearChoices();
            adapter.notifyDataSetChanged();
        } else {
            listView.setSelection(index);
            listView.smoothScrollToPosition(index);
            listView.setItemChecked(index, true);
            if (show)
                showSlide(index);
        }
        updateButtonStates();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            updateButtonStates();
        }
    }

    /**
     * Swaps the present and stop buttons, updates the view and clears its presented slide, and
     * tells the listener. When presenting starts, endSlideshow is posted 100 ms later to open the
     * first slide.
     */
    public void setPresenting(boolean presenting) {
        if (this.presenting != presenting) {
            this.presenting = presenting;
            if (presentButton != null) {
                presentButton.setVisibility(presenting ? View.GONE : View.VISIBLE);
                stopPresentButton.setVisibility(this.presenting ? View.VISIBLE : View.GONE);
            }
            view.setPresentingSlides(presenting);
            view.setPresentedSlide(null);
            presentationListener.onPresentingChanged(this.presenting);
            if (this.presenting)
                view.getHandler().postDelayed(
                        new Runnable() {
                            public void run() {
                                endSlideshow();
                            }
                        }, 100);
            updateButtonStates();
        }
    }

    public void setActionListener(ActionListener actionListener) {
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            updateButtonStates();
        }
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
        }
    }

    public final void initButtons(View panelView) {
        // The tint must be read before the buttons are created, because createButton applies it.
        tintColor = view.getResources().getColor(R.color.color_button_tint);

        LinearLayout buttonLayout = (LinearLayout) panelView.findViewById(R.id.layoutButtons);

        pasteButton = createButton(buttonLayout, R.id.cmdPaste, R.drawable.ic_action_paste);
        setLongPressMenu(pasteButton, R.menu.create_slide_actions);

        pasteSubtopicButton = createButton(buttonLayout, R.id.cmdPasteSubtopic, R.drawable.ic_thumbnail_base);
        setLongPressHint(pasteSubtopicButton, R.string.text_copy_to_slide);

        deleteButton = createButton(buttonLayout, R.id.cmdDelete, R.drawable.ic_action_cancel);
        setLongPressMenu(deleteButton, R.menu.delete_slide_actions);

        presentButton = createButton(buttonLayout, R.id.cmdPresent, R.drawable.ic_action_play);
        setLongPressHint(presentButton, R.string.text_present);

        stopPresentButton = createButton(buttonLayout, R.id.cmdStopPresenting, R.drawable.ic_action_cancel_presenting);
        setLongPressHint(stopPresentButton, R.string.text_stop_presentation);

        stopPresentButton.setVisibility(View.GONE);

        moreButton = createButton(buttonLayout, R.id.cmdMore, R.drawable.ic_action_overflow);
        setLongPressHint(moreButton, R.string.text_more);

        // Each button has weight 20, so the sum leaves room for one button fewer than the
        // children. With only these six buttons the sum is 100, which five visible buttons fill,
        // since either the present button or the stop button is gone.
        buttonLayout.setWeightSum((buttonLayout.getChildCount() - 1) * 20);
    }

    /**
     * A click sends the button's id to onMenuAction, so the id must be one of the command ids that
     * onMenuAction handles.
     */
    public final ImageButton createButton(LinearLayout buttonLayout, int buttonId, int iconId) {
        ImageButton cmdButton = new ImageButton(buttonLayout.getContext());

        final LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 20;
        cmdButton.setLayoutParams(params);
        cmdButton.setPadding(0, 0, 0, 0);
        cmdButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cmdButton.setBackgroundResource(R.drawable.button_background);

        cmdButton.setImageDrawable(new ColorSwatchDrawable(buttonLayout.getResources(), iconId));
        cmdButton.setColorFilter(tintColor);

        cmdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onMenuAction(view.getId());
            }
        });

        cmdButton.setId(buttonId);

        buttonLayout.addView(cmdButton);

        return cmdButton;
    }

    /**
     * A long press opens a popup menu. Its item ids go through the same onMenuAction dispatch as
     * button clicks.
     */
    public final void setLongPressMenu(final ImageButton targetButton, final int menuId) {
        targetButton.setLongClickable(true);
        targetButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(targetButton.getContext(), targetButton);
                popup.inflate(menuId);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onMenuAction(item.getItemId());
                    }
                });
                popup.show();
                return true;
            }
        });
    }

    /**
     * Returns false for an unknown id, which a popup menu treats as not handled.
     */
    public final boolean onMenuAction(int actionId) {
        if (actionId == R.id.cmdPaste)
            pasteAsNew();
        else if (actionId == R.id.cmdNewEmpty)
            addNewSlide();
        else if (actionId == R.id.cmdDuplicate)
            duplicateSlideTree();
        else if (actionId == R.id.cmdClear)
            clearSelection();
        else if (actionId == R.id.cmdDelete)
            deleteSelected();
        else if (actionId == R.id.cmdClearAll)
            clearAllSlides();
        else if (actionId == R.id.cmdPasteSubtopic)
            pasteOverSelected();
        else if (actionId == R.id.cmdPresent)
            setPresenting(true);
        else if (actionId == R.id.cmdStopPresenting)
            setPresenting(false);
        else if (actionId == R.id.cmdEditSlideTransition)
            showDialog();
        else if (actionId == R.id.cmdEditTextSize) {
            TextSizeDialog dialogFragment = new TextSizeDialog();
            dialogFragment.show(((Activity) view.getContext()).getFragmentManager(), "");
        } else if (actionId == R.id.cmdMore)
            showMoreMenu();
        else
            return false;
        return true;
    }

    public final void setLongPressHint(final ImageButton targetButton, final int textId) {
        targetButton.setLongClickable(true);
        targetButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(targetButton.getContext(), textId, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public final void showMoreMenu() {
        if (moreButton == null)
            return;
        PopupMenu popup = new PopupMenu(moreButton.getContext(), moreButton);
        popup.inflate(R.menu.slide_manager_actions);

        Menu menu = popup.getMenu();
        // Slide-dependent items need at least one slide and the panel enabled. Creation items also
        // require the panel to be unlocked.
        boolean hasSlides = !view.getCommandHistory().isEmpty() && enabled;
        menu.findItem(R.id.cmdNewEmpty).setEnabled(enabled && !locked);
        menu.findItem(R.id.cmdDuplicate).setEnabled(enabled && !locked);
        menu.findItem(R.id.cmdClear).setEnabled(hasSlides && !locked);
        menu.findItem(R.id.cmdClearAll).setEnabled(hasSlides);
        menu.findItem(R.id.cmdEditSlideTransition).setEnabled(hasSlides);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuAction(item.getItemId());
            }
        });
        popup.show();
    }

    public final void updateButtonStates() {
        // Does nothing until initButtons has created the buttons.
        if (pasteButton == null)
            return;
        final int selectedPosition = getSelectedPosition();
        boolean hasSelectedItem = selectedPosition != -1 && enabled;
        boolean hasPresentation = !view.getCommandHistory().isEmpty() && enabled;
        // Delete and paste-over need a checked slide and an unlocked panel. Present needs slides
        // and no running presentation.
        pasteButton.setEnabled(enabled && !locked);
        deleteButton.setEnabled(hasSelectedItem && !locked);
        pasteSubtopicButton.setEnabled(hasSelectedItem && !locked);
        presentButton.setEnabled(hasPresentation && !presenting);
        stopPresentButton.setEnabled(presenting);
        emptyView.setEnabled(enabled && !locked);
    }

    public final void showSlide(int index) {
        ItemList commandHistory = view.getCommandHistory();
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < commandHistory.size()) {
            MindMapEditor mindMap = view.getMindMap();
            SelectionTracker selectionTracker = commandHistory.getItems().get(index);
            ArrayList<MindNode> slideNodes = selectionTracker.getSelectedNodes();
            mindMap.beginBatch();
            selectionTracker.refreshStates();
            // While presenting, the map selection is cleared and the slide is handed to the view.
            // Otherwise the slide's nodes are focused and selected, with true passed for the first
            // node and false for the rest.
            if (presenting) {
                mindMap.setSelectedItem(null);
                view.setPresentedSlide(selectionTracker);
            } else {
                mindMap.setSelectedItem(null);
                {
                    boolean first = true;
                    for (MindNode slideNode : slideNodes) {
                        mindMap.setFocusNodeAndParents(slideNode);
                        mindMap.toggleSelection(slideNode, first);
                        first = false;
                    }
                }
            }
            mindMap.endBatch();
            // Zooms to the slide's nodes, padded by 30 on each side and scaled by the slideshow
            // zoom factor. A slide without nodes only redraws.
            if (slideNodes.size() > 0) {
                mindMap.updateLayout();
                BoundsCollector collector = new BoundsCollector(mindMap);
                collector.fillFromSelection(slideNodes);
                RectF bounds = collector.getBounds();
                bounds.inset(-30, -30);
                view.zoomToRectScaled(bounds, SlideShowOptions.getInstance().getZoomFactor());
            } else
                view.invalidate();
        }
    }

    @Override
    public void onItemRemoved(SelectionTracker item) {
        // Clears the presented slide only when the removed item is the one being presented.
        if (view.getPresentedSlide() == item)
            view.setPresentedSlide(null);
    }

    @Override
    public void onCleared() {
        view.setPresentedSlide(null);
    }

    /**
     * Refreshes the list, clears the check once the history is empty, and enables the panel only
     * while the map has a document.
     */
    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
        if (view.getCommandHistory().isEmpty())
            listView.clearChoices();
        setEnabled(view.getMindMap().getHasDocument());
        updateButtonStates();
    }
}
