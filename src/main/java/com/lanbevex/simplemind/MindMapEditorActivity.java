/*
 * Hosts the mind map editor screen: a split layout holding the map view, one optional side panel
 * (outliner, note, style inspector or slides list), a top-right panel, a full-screen button and a
 * bottom bar. Every options, popup, context and map command funnels through onCommandSelected,
 * which calls the map editor directly or starts a child activity whose result comes back in
 * onActivityResult under request codes 1 to 7. The editor mode and the side panel state drive
 * visibility, menu state and margins, and margins are recomputed from window insets each time they
 * are dispatched. onCreate builds the views, handler and listeners, and the first layout with a
 * nonzero map size calls tryInitialize, which runs once and starts the periodic handler tick. The
 * loaded map's editor state is stashed on its FileEntry tag when state is saved and on destroy,
 * and picked up again in the next onCreate.
 */
package com.lanbevex.simplemind;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ResourceIds;
import unnamed.TextFormat;
import unnamed.PopupController;
import unnamed.ScreenUtils;
import unnamed.DimenIds;
import unnamed.EditToolbar;
import unnamed.AlignmentIds;
import unnamed.NewFeaturesDialog;
import unnamed.ImageSlot;
import unnamed.ViewIds;
import unnamed.ShapeType;
import unnamed.NavigationRouter;
import unnamed.TreeNode;
import unnamed.LayoutIds;
import unnamed.MenuIds;
import unnamed.StringUtils;
import unnamed.ToolbarPanel;
import unnamed.TopRightHolder;
import unnamed.ColorSwatchDrawable;

/**
 * Several public methods here are plain defaults that a subclass can override: isSinglePane
 * returns true and isDesktopMode false, getSlidesListener returns null, and the map and selection
 * hooks are empty, so with these defaults the multi-column menu items and the slides editor stay
 * hidden.
 */
@SuppressWarnings("deprecation")
public class MindMapEditorActivity extends EditorActivity implements SlideListPanel.PresentationListener {
    /**
     * Static count of live editor activities in the process: onCreate increments it and onDestroy
     * decrements it.
     */
    public static int activeInstances;

    public View rootView;
    public ImageButton presentationButton;
    public Menu optionsMenu;
    /**
     * Created in createMindMapView during initViews; nearly every other method reads it, so it
     * must exist before panels, buttons and listeners are set up.
     */
    public MindMapEditorView mindMapView;
    public LinearLayout splitLayout;
    public RelativeLayout mapContainer;
    /**
     * Built in createHandler. Message 2 is the periodic tick started by scheduleHandlerTick, and
     * message 3 is the delayed model refresh posted on configuration changes; onPause removes
     * both.
     */
    public Handler handler;
    /**
     * Built only on large screens in setupPanels; when it is null, setPanel turns an Outliner
     * request into Hidden and the outliner command opens a dialog instead.
     */
    public OutlineAdapter outlinerView;
    /**
     * Built only on large screens; when it is null the notes command falls back to the full-screen
     * text input and no keyboard layout observer is registered.
     */
    public EditTextController noteEditor;
    /**
     * Set when restoreMindMapStorage applies a stash; tryInitialize passes it to setToolsVisible
     * once and then clears it.
     */
    public boolean layoutPending;
    /**
     * Becomes true inside tryInitialize so that its work happens once; onResume checks it to
     * choose between initializing and only refreshing.
     */
    public boolean initialized;

    public FrameLayout sidePanel;
    public View outlinerPanel;
    public View notePanel;
    public View slidesPanel;
    public View stylePanel;
    public ToolbarPanel styleInspector;
    public SlideListPanel slidesEditor;
    /**
     * Taken from the configuration's layout direction in onCreate; picks the mirrored
     * quick-access, undo and redo icons.
     */
    public boolean isRtl;
    /**
     * The panel now shown. setupPanels seeds it with Outliner before calling setPanel(Hidden) so
     * that the first call sees a change and applies every visibility.
     */
    public SidePanel panelState;

    public TopRightHolder topRightHolder;
    /**
     * Read from the style manager's immersive setting in onCreate. When true, insets come through
     * setupInsetsController and the system bars are hidden and shown through
     * windowInsetsController; when false, hideSystemUi writes the layout-stable flag instead.
     */
    public boolean legacyWindowInsets;
    /**
     * Set only by setupInsetsController, so it stays null on the listener path and setEditorMode
     * then skips hiding and showing the bars.
     */
    public WindowInsetsController windowInsetsController;
    public ImageButton fullScreenButton;
    public ConnectionSettingsDialog bottomBarHolder;
    /**
     * Base bottom margin of the full-screen button; applyMargins adds the bottom inset to it.
     */
    public int fabBottomInset;

    /**
     * Created and registered only on API 36 and later; onDestroy unregisters it under the same
     * check.
     */
    public OnBackInvokedCallback backCallback;

    /**
     * Last system insets received by an insets listener. It starts at zero on all sides, so
     * margins and paddings are zero until the first dispatch.
     */
    public Insets insets = Insets.NONE;

    /**
     * Runs on every global layout pass (observeLayout) and from onStart, and acts only when the
     * visible frame height differs from lastWindowHeight, which is what a keyboard appearing or
     * leaving changes. The bottom padding is the part of the note editor below the visible frame
     * plus its top padding. Example: an editor 600 px tall at window y 400 with a frame bottom of
     * 800 gives bottom = 400 and overlap = 200; with a top padding of 16 the bottom padding
     * becomes 216. With no overlap the padding is just 16.
     */
    public final void adjustForKeyboard() {
        Rect r = new Rect();
        mindMapView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        if (height != lastWindowHeight) {
            lastWindowHeight = height;
            if (null != noteEditor) {
                // Adjust for keyboard
                View editor = noteEditor.getEditText();
                // An editor with no height yet has not been laid out, so its position means
                // nothing. lastWindowHeight is already updated, so this frame height is not looked
                // at again until it changes.
                if (editor.getHeight() != 0) {
                    int[] viewPos = new int[2];
                    editor.getLocationInWindow(viewPos);
                    final int bottom = r.bottom - viewPos[1];
                    int padding = Math.max(0, editor.getHeight() - bottom);
                    padding += editor.getPaddingTop();
                    editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), padding);
                }
            }
        }
    }

    /**
     * Four modes built from two traits: screen-filling (PresentationMode, FullScreenEditing) hides
     * the bars and action bar, and locked (PresentationMode, ReadOnly) makes the map and panels
     * read-only. PresentationMode has both traits and NormalEditing has neither.
     */
    public enum EditorMode {
        NormalEditing,
        ReadOnly,
        PresentationMode,
        FullScreenEditing;

        /**
         * Same members in the same order as values().
         */
        public static EditorMode[] allModes() {
            return new EditorMode[] {NormalEditing, ReadOnly, PresentationMode, FullScreenEditing};
        }

        /**
         * Static form of isScreenFilling, used wherever the mode decides whether the window is
         * full screen.
         */
        public static boolean isFullScreen(EditorMode mode) {
            return mode.isScreenFilling();
        }

        /**
         * Static form of isLocked, used by setEditorMode to switch the map, outliner, note and
         * slides into read-only state.
         */
        public static boolean isReadOnlyMode(EditorMode mode) {
            return mode.isLocked();
        }

        /**
         * Used by onCreate on the "editor_mode" string saved in onSaveInstanceState.
         */
        public static EditorMode fromString(String value) {
            return parse(value);
        }

        /**
         * Matches names case-insensitively, so "readonly" gives ReadOnly. A null or unknown value
         * gives NormalEditing, so a missing saved state restores the default mode.
         */
        public static EditorMode parse(String mode) {
            if (mode != null) {
                for (EditorMode editMode : EditorMode.values()) {
                    if (mode.equalsIgnoreCase(editMode.name())) {
                        return editMode;
                    }
                }
            }
            return NormalEditing;
        }

        public final boolean isScreenFilling() {
            return (this == PresentationMode || this == FullScreenEditing);
        }

        public final boolean isLocked() {
            return (this == PresentationMode || this == ReadOnly);
        }
    }

    /**
     * At most one panel shows at a time in the side area; Hidden collapses that area to zero
     * weight.
     */
    public enum SidePanel {
        Hidden,
        Note,
        Outliner,
        StyleInspector,
        SlidesEditor;

        public static SidePanel[] allPanels() {
            return new SidePanel[] {Hidden, Note, Outliner, StyleInspector, SlidesEditor};
        }
    }

    /**
     * Changes only through setEditorMode, which skips its work when the mode is already set.
     */
    public EditorMode editorMode = EditorMode.NormalEditing;
    /**
     * Screen size in dp from the configuration. onConfigurationChanged compares against it so that
     * width and height changes, and not other configuration changes, redo the layout work.
     */
    public final Point screenSize = new Point();

    /**
     * Empty hook, called before the top-right panel toggles and on pause.
     */
    public void onPanelsClosed() {}

    /**
     * Activity opened by the home button through openLocalExplorer.
     */
    public Class<?> getActivityClass() {
        return LocalExplorerActivity.class;
    }

    public MindMapEditorView getMindMapView() {
        return mindMapView;
    }

    /**
     * Handed to the slides editor when setupPanels builds it; null here.
     */
    public SlideListPanel.ActionListener getSlidesListener() {
        return null;
    }

    public void onMapChanged(MapEvent action) {
    }

    /**
     * Called by the slides panel. Starting a presentation clears the selection before entering
     * PresentationMode. Stopping leaves only PresentationMode, so a mode chosen in the meantime,
     * such as full screen, is kept.
     */
    @Override
    public void onPresentingChanged(boolean value) {
        if (value) {
            mindMapView.clearSelection();
            setEditorMode(EditorMode.PresentationMode);
        } else {
            if (editorMode == EditorMode.PresentationMode)
                setEditorMode(EditorMode.NormalEditing);
        }
    }

    /**
     * Carries editor state across activity recreation: storeMindMapStorage fills one and hangs it
     * on the loaded FileEntry's tag, and restoreMindMapStorage takes it off and applies it. The
     * static accessors are the only way the activity reads or writes its fields.
     */
    public static class MindMapStorageHolder {
        public final UndoHistory storage = new UndoHistory(null);
        public LinkTarget loader;

        public static UndoHistory getStorage(MindMapStorageHolder holder) {
            return holder.storage;
        }
        public static LinkTarget getLoader(MindMapStorageHolder holder) {
            return holder.loader;
        }
        public static void setLoader(MindMapStorageHolder holder, LinkTarget loader) {
            holder.loader = loader;
        }

    }

    /**
     * Needs optionsMenu, so onCreateOptionsMenu calls it after storing the menu. A bitmap icon is
     * wrapped in ColorSwatchDrawable; any other drawable is left as is.
     */
    public final void setupPresentationButton() {
        MenuItem item = optionsMenu.findItem(ViewIds.menuQuickAccess);
        item.setActionView(LayoutIds.quickAccessButton);
        presentationButton = (ImageButton)item.getActionView();
        presentationButton.setImageResource(isRtl ? AlignmentIds.quickAccessRtl : AlignmentIds.quickAccess);
        Drawable drawable = presentationButton.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            ColorSwatchDrawable colorDrawable = new ColorSwatchDrawable(getResources(), ((BitmapDrawable)drawable).getBitmap());
            presentationButton.setImageDrawable(colorDrawable);
        }

        presentationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap reopens the last closed document when there is one, and otherwise shows
                // the recent list. A long tap always shows the list.
                DocumentManager dm = DocumentManager.getInstance();
                if (dm.hasClosedDocuments()) {
                    SharedPreferences prefs = getPreferences(0);
                    // Counts how often the hint toast was shown, in the activity's preferences.
                    // Example: a stored 9 is below 10, so it is written as 10 and the toast shows;
                    // on the next tap 10 is not below 10, so nothing is written and no toast
                    // shows.
                    int displayHint = prefs.getInt("navigationHintDisplays", 0);
                    boolean showMessage = (displayHint < 10) ;
                    if (showMessage) {
                        displayHint += 1;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("navigationHintDisplays", displayHint);
                        editor.apply();
                    }

                    // The document is reopened before the toast, so the hint appears over the
                    // reopened map.
                    DocumentManager.getInstance().reopenLastClosed();

                    if (showMessage) {
                        Toast tip = Toast.makeText(MindMapEditorActivity.this, ResourceIds.navigationHint, Toast.LENGTH_SHORT);
                        tip.show();
                    }
                } else {
                    MindMapEditorActivity.this.onCommandSelected(ViewIds.menuQuickAccess);
                }
            }
        });
       presentationButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MindMapEditorActivity.this.onCommandSelected(ViewIds.menuQuickAccess);
                return true;
            }
        });
    }

    /** The recent maps by their titles in the document store; the one picked opens. */
    public final void showRecentDocuments() {
        // One title per recent entry, looked up by GUID in the document store; the index picked in
        // the dialog indexes the same list for provider id and GUID.
        final ArrayList<DocumentManager.Entry> recent = DocumentManager.getInstance().getRecentFiles();
        String[] titles = new String[recent.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = DocumentStore.getInstance().findDocument(recent.get(i).getGuid()).getText();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocumentManager.getInstance().openDocument(recent.get(which).getProviderId(), recent.get(which).getGuid(), null);
            }
        });
        // With no recent entries the dialog shows a message in place of an empty list.
        if (titles.length == 0)
            builder.setMessage(ResourceIds.noDocumentToReopen);
        builder.show();
    }

    /** The search field in the action bar: a submitted text marks the matching items, closing it clears them. */
    public final void setupSearch() {
        // Only a submitted query reaches the editor; returning false from onQueryTextChange leaves
        // typing to the SearchView's own handling.
        SearchView searchView = (SearchView) optionsMenu.findItem(ViewIds.menuSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mindMapView.getMapEditor().setSearchText(query);
                return true;
            }
            @Override public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override public boolean onClose() {
                mindMapView.getMapEditor().setSearchText("");
                return false;
            }
        });
    }

    /**
     * top is the span taken by the toolbar and bottom the bottom inset, both from
     * updateLayoutMargins. Each view is relaid out only when its margin actually changes, so
     * repeated inset dispatches with the same values trigger no layout. The full-screen button
     * also keeps its own base margin: with fabBottomInset 48 and a bottom inset of 24 its bottom
     * margin becomes 72.
     */
    public void applyMargins(int top, int bottom) {
        mindMapView.setSafeAreaMargins(top, bottom);
        if (sidePanel != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sidePanel.getLayoutParams();
            if (lp.topMargin != top) {
                lp.topMargin = top;
                sidePanel.requestLayout();
            }
        }
        if (topRightHolder != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topRightHolder.getView().getLayoutParams();
            if (lp.topMargin != top) {
                lp.topMargin = top;
                topRightHolder.getView().requestLayout();
            }
        }
        if (fullScreenButton != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fullScreenButton.getLayoutParams();
            int fabBottom = fabBottomInset + bottom;
            if (lp.bottomMargin != fabBottom) {
                lp.bottomMargin = fabBottom;
                fullScreenButton.requestLayout();
            }
        }
        if (bottomBarHolder != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBarHolder.getView().getLayoutParams();
            if (lp.bottomMargin != bottom) {
                lp.bottomMargin = bottom;
                bottomBarHolder.getView().requestLayout();
            }
        }
    }

    /**
     * Splits the split layout's weight sum between the side panel and the map. The panel's share
     * is its pixel width as a fraction of the window width, scaled to the weight sum. Outliner and
     * note shares are clamped into 37 to 60 units. Example with a weight sum of 100 and a 1600 px
     * window: a 400 px note panel gives 25, raised to 37, so the map gets 63; a 480 px style
     * inspector gives 30, unclamped, so the map gets 70.
     */
    public final void updateSplitWeights() {
        float weight = splitLayout.getWeightSum();

        // A hidden panel takes no weight, so the map fills the whole width.
        if (panelState == SidePanel.Hidden) {
            ((LinearLayout.LayoutParams) sidePanel.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) mapContainer.getLayoutParams()).weight = weight;
        } else {
            int reserveSize = getResources().getDimensionPixelSize(DimenIds.sidePanelWidth);
            // The style inspector and slides editor keep their width, other panels are clamped.
            boolean fixedSize = true;
            switch (panelState) {
                case StyleInspector:
                    reserveSize = getResources().getDimensionPixelSize(DimenIds.styleInspectorWidth);
                    break;
                case SlidesEditor:
                    reserveSize = getResources().getDimensionPixelSize(DimenIds.slidesPanelWidth);
                    break;
                default:
                    fixedSize = false;
                    break;
            }

            float n1 = 1f * weight * reserveSize / ScreenUtils.getWindowSize(MindMapEditorActivity.this).x;
            if (!fixedSize) {
                float m1 = n1;
                n1 = Math.max(37, m1);
                n1 = Math.min(60, n1);
            }

            float n2 = weight - n1;
            ((LinearLayout.LayoutParams) sidePanel.getLayoutParams()).weight = n1;
            ((LinearLayout.LayoutParams) mapContainer.getLayoutParams()).weight = n2;
        }
    }

    /**
     * Works out how far the toolbar reaches down from the top of the window and hands that span
     * and the bottom inset to applyMargins. Example with an action bar of 56 and a top inset of
     * 24: on API 35 and later the toolbar itself grows to 80 and pads its content below the status
     * bar, so the span is 80, or 24 while the toolbar is hidden; on older versions the toolbar is
     * pushed down by a 24 top margin, so the span is 80 while shown and 0 while hidden.
     */
    public void updateLayoutMargins() {
        View toolbar = getToolbar();
        int toolbarSpan = 0;
        if (toolbar != null) {
            FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams)toolbar.getLayoutParams();
            if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Android 15
                tlp.topMargin = 0;
                tlp.height = actionBarHeight + insets.top;
                toolbar.setPadding(insets.left, insets.top, insets.right, 0);
                toolbarSpan = tlp.height;
                if (!toolbar.isShown())
                    toolbarSpan = insets.top;
            } else {
                tlp.topMargin = insets.top;
                if (toolbar.isShown())
                    toolbarSpan = insets.top + actionBarHeight;
            }
        }

        // The side panel sits at the right edge over the system bars, so only while a panel shows
        // does the split layout take the right inset and each panel take the bottom inset as
        // padding.
        if (splitLayout != null) {
            splitLayout.setPadding(0, 0, (panelState == SidePanel.Hidden ? 0 : insets.right), 0);
            int bottomSpan = (panelState == SidePanel.Hidden) ? 0 : insets.bottom;
            outlinerPanel.setPadding(0, 0, 0, bottomSpan);
            notePanel.setPadding(0, 0, 0, bottomSpan);
            slidesPanel.setPadding(0, 0, 0, bottomSpan);
            stylePanel.setPadding(0, 0, 0, bottomSpan);
        }
        applyMargins(toolbarSpan, insets.bottom);
    }

    /**
     * Any request for a panel that was not built becomes Hidden. On a change the method clears the
     * map selection, recomputes the weights, shows only the chosen panel's view, enables only its
     * controller and sets the menu check marks.
     */
    public final void setPanel(SidePanel panel) {
        if (panel == SidePanel.Outliner && this.outlinerView == null)
            panel = SidePanel.Hidden;
        if (panel == SidePanel.Note && noteEditor == null)
            panel = SidePanel.Hidden;
        if (panel == SidePanel.StyleInspector && styleInspector == null)
            panel = SidePanel.Hidden;
        if (panel == SidePanel.SlidesEditor && slidesEditor == null)
            panel = SidePanel.Hidden;
        boolean panelHidden = (panelState == SidePanel.Hidden);
        if (panelState != panel) {
            panelState = panel;

            mindMapView.clearSelection();

            updateSplitWeights();
            sidePanel.setVisibility((panelState != SidePanel.Hidden) ? View.VISIBLE : View.GONE);
            outlinerPanel.setVisibility((panelState == SidePanel.Outliner) ? View.VISIBLE : View.GONE);
            notePanel.setVisibility((panelState == SidePanel.Note) ? View.VISIBLE : View.GONE);
            stylePanel.setVisibility((panelState == SidePanel.StyleInspector) ? View.VISIBLE : View.GONE);
            slidesPanel.setVisibility((panelState == SidePanel.SlidesEditor) ? View.VISIBLE : View.GONE);
            if (outlinerView != null)
                outlinerView.setEnabled(panelState == SidePanel.Outliner);
            if (styleInspector != null) {
                styleInspector.setVisible( panelState == SidePanel.StyleInspector);
                // The inspector is refreshed for the current selection every time the panel
                // changes, and is editable only when the map is not read-only.
                styleInspector.onSelectionChanged(mindMapView.getMapEditor().getPrimarySelection(), !mindMapView.isReadOnly());
            }

            if (noteEditor != null)
                noteEditor.setActive(panelState == SidePanel.Note);
            if (slidesEditor != null)
                slidesEditor.setActive(panelState == SidePanel.SlidesEditor);

            if (null != optionsMenu) {
                if (outlinerView != null) {
                    MenuItem mi = optionsMenu.findItem(ViewIds.menuOutliner);
                    mi.setCheckable(true).setChecked(panel == SidePanel.Outliner);
                }
                if (noteEditor != null) {
                    MenuItem mi = optionsMenu.findItem(ViewIds.menuNotes);
                    mi.setCheckable(true).setChecked(panel == SidePanel.Note);
                }
                if (styleInspector != null) {
                    MenuItem mi = optionsMenu.findItem(ViewIds.menuStyleInspectorToggle);
                    mi.setCheckable(true).setChecked(panel == SidePanel.StyleInspector);
                }
                if (slidesEditor != null) {
                    MenuItem mi = optionsMenu.findItem(ViewIds.menuSlidesEditor);
                    mi.setCheckable(true).setChecked(panel == SidePanel.SlidesEditor);
                }
            }
        }
        // Margins are recomputed only when the panel goes from hidden to shown or back, since only
        // then do the inset paddings set in updateLayoutMargins change. Switching from one panel
        // to another leaves them alone.
        if (panelHidden != (panelState == SidePanel.Hidden))
            updateLayoutMargins();
    }

    /**
     * Does nothing when the mode is unchanged, except that the menu state is refreshed on every
     * call. Example: going to ReadOnly is locked but not screen-filling, so the top-right panel
     * hides, the bars and action bar show, the map goes into presentation mode and the outliner,
     * note and slides become read-only.
     */
    public final void setEditorMode(EditorMode mode) {
        if (editorMode != mode) {
            editorMode = mode;

            boolean fullscreen = EditorMode.isFullScreen(editorMode);

            if (EditorMode.isReadOnlyMode(editorMode))
                hideRightPanel();

            fullScreenButton.setImageDrawable(fullscreen ? getResources().getDrawable(AlignmentIds.exitFullScreen) : getResources().getDrawable(AlignmentIds.enterFullScreen));
            // On screens that are not large, the button appears only in screen-filling modes,
            // where it is the way back to normal editing.
            boolean hasPanels = fullscreen || isLargeScreen();
            fullScreenButton.setVisibility(hasPanels ? View.VISIBLE : View.GONE);

            if (windowInsetsController != null) {
                if (fullscreen)
                    windowInsetsController.hide(WindowInsets.Type.systemBars());
                else
                    windowInsetsController.show(WindowInsets.Type.systemBars());
            }
            hideSystemUi();

            ActionBar actionBar = getActionBar();
            if (null != actionBar) {
                if (fullscreen)
                    actionBar.hide();
                else
                    actionBar.show();
            }
            // Showing or hiding the action bar changes the toolbar span, so the margins are
            // recomputed after it.
            updateLayoutMargins();

            mindMapView.setPresentationMode(EditorMode.isReadOnlyMode(mode));
            if (outlinerView != null)
                outlinerView.setCompactMode(EditorMode.isReadOnlyMode(mode));
            if (noteEditor != null)
                noteEditor.setReadOnly(EditorMode.isReadOnlyMode(mode));
            if (slidesEditor != null) {
                slidesEditor.setLocked(EditorMode.isReadOnlyMode(mode));
                // Any mode other than PresentationMode ends an active slide presentation.
                if (mode !=  EditorMode.PresentationMode)
                    slidesEditor.setPresenting(false);
            }
        }
        updateMenuState();
    }

    /**
     * The document is saved before the explorer starts. This activity is not finished, so it stays
     * on the back stack.
     */
    public void openLocalExplorer() {
        exitFullScreenIfNeeded();
        DocumentManager.getInstance().autoSave();
        Intent intent = new Intent(this, getActivityClass());
        startActivity(intent);
    }


    /**
     * The about command shows the same dialog class that showAdDialogIfNeeded uses for its desktop
     * prompt, under an empty tag.
     */
    public final void showAboutDialog() {
        DesktopAdDialog dialog = DesktopAdDialog.create();
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Frame height last seen by adjustForKeyboard; resetting it to 0 in onStart forces the next
     * call to recompute the padding.
     */
    public int lastWindowHeight = 0;

    /**
     * Registered with the DocumentManager in onCreate and removed in onDestroy.
     */
    public DocumentManager.Listener selectionListener;

    /**
     * Filled by onAttachFragment. Weak references let dismissDialogs reach attached fragments
     * without keeping closed ones alive; cleared entries are pruned when the list is walked.
     */
    public final ArrayList<WeakReference<android.app.Fragment>> fragmentRefs = new ArrayList<>();

    /**
     * Walks from the end so that removing an entry does not shift entries not yet visited; besides
     * the given fragment, every cleared reference is dropped too.
     */
    public void removeFragment(Fragment fragment) {
        for (int i = fragmentRefs.size() - 1;  i >= 0; i--) {
            WeakReference<android.app.Fragment> ref = fragmentRefs.get(i);
            android.app.Fragment fr = ref.get();
            if (fr == null || fr == fragment)
                fragmentRefs.remove(i);
        }
    }

    /**
     * Returns attached fragments in reverse attach order, skips detached ones and prunes
     * references whose fragment is gone.
     */
    public final ArrayList<android.app.Fragment> getLiveFragments() {
        ArrayList<android.app.Fragment> result = new ArrayList<>();
        for (int i = fragmentRefs.size() - 1; i >= 0; i--) {
            WeakReference<android.app.Fragment> ref = fragmentRefs.get(i);
            android.app.Fragment fragment = ref.get();
            if (fragment != null) {
                if (!fragment.isDetached())
                    result.add(fragment);
            } else {
                fragmentRefs.remove(i);
            }
        }
        return result;
    }

    /**
     * In a screen-filling mode this hides the system bars again and rewrites the UI flags; in
     * other modes it does nothing.
     */
    public void exitFullScreenIfNeeded() {
        if (EditorMode.isFullScreen(editorMode)) {
            if (windowInsetsController != null)
                windowInsetsController.hide(WindowInsets.Type.systemBars());
            hideSystemUi();
        }
    }

    /**
     * Forwards to the onMapChanged hook.
     */
    public void onMapChangedAlias(MapEvent action) {
        onMapChanged(action);
    }

    /**
     * Forwards to the onSelectionChanged hook.
     */
    public void onSelectionChangedAlias(DesignElement action) {
        onSelectionChanged(action);
    }

    public void onOutlinerEvent(MapSource source) {
    }

    public void onSelectionChanged(DesignElement event) {
    }

    /**
     * A tapped contact link opens its value the way other link values are opened.
     */
    public void openContact(MapSource contact) {
        MainApplication.openUri(contact.getTextValue(), this);
    }

    /**
     * A double tap on a free text item edits it in the text screen (request 4).
     */
    public void editText(TextItem item) {
        // The result comes back as request 4 in onActivityResult, where it is applied to whatever
        // text item is selected then, not necessarily this one.
        Intent intent = new Intent(this, TextInputActivity.class);
        intent.putExtra("TextInputStringValue", item.getText());
        intent.putExtra("TextInputTextFormat", item.format.name());
        intent.putExtra("TextInputMode", 1);
        startActivityForResult(intent, 4);
    }

    /**
     * Opens the full image of an image item, or a topic's image, for viewing.
     */
    public void showImage(DesignElement image) {
        // For a topic the file name comes from its note text, and for an image element from its
        // fallback name. The name is resolved to a file in the editor's host cache and opened as a
        // file URI.
        String name = image instanceof MindNode ? ((MindNode) image).getNoteText() : ((ImageElement) image).getFallbackName();
        MainApplication.openUri(Uri.fromFile(mindMapView.getMapEditor().getHostCache().fileFor(name)).toString(), this);
    }

    /**
     * Does nothing once the activity is destroyed. Dismissing a dialog after the fragment manager
     * has saved its state throws IllegalStateException, which is printed and stops the remaining
     * dismissals.
     */
    public void dismissDialogs() {
        if (lifecycleState.isDestroyed())
            return;
        try {
            ArrayList<android.app.Fragment> fragments = getLiveFragments();
            for (android.app.Fragment f : fragments) {
                if (f instanceof DialogFragment)
                    ((DialogFragment) f).dismiss();
            }
            // Finishes the text input, style selector and icon picker activities started with
            // request codes 1 to 3.
            finishChildActivities();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle state is set first so that checks made during teardown see it. The stash is
     * taken before closeMindMap, while the map is still loaded, and the menu references are
     * dropped so that later menu updates do nothing.
     */
    @Override
    public void onDestroy() {
        lifecycleState = SelectionState.Destroying;

        storeMindMapStorage();
        optionsMenu = null;
        presentationButton = null;

        if (android.os.Build.VERSION.SDK_INT >= 36 && backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }

        DocumentManager.removeListener(selectionListener);
        selectionListener = null;

        // The static image provider set in onCreate is cleared with this activity.
        DiagramPageRenderer.imageProvider = null;

        activeInstances--;

        mindMapView.closeMindMap();

        super.onDestroy();
    }

    /**
     * Does nothing before the menu exists. hasFocus needs an interactive map with a document, and
     * isMultiSelect additionally needs a map that is not read-only and a multi-select view state.
     * Each item gets an enabled flag from the selection and a visible flag from the layout and
     * presenting state. Example: in a single pane isSinglePane is true, so the export, share,
     * send, copy and link items are hidden and the desktop item is shown and enabled.
     */
    public void updateMenuState() {
        if (null != optionsMenu) {
            boolean active = mindMapView.isInteractive();
            MindMapEditor mapEditor = mindMapView.getMapEditor();
            boolean hasFocus = active && mapEditor.getHasDocument();
            MindNode focused = (hasFocus ? mapEditor.getSelectedNode() : null);
            boolean isRolledUp = (focused != null && focused.isRollUp());
            boolean singleLayout = isSinglePane();
            boolean multiColumn = !singleLayout;
            boolean editingOrUndo = mindMapView.isReadOnly();
            boolean presenting = mindMapView.isPresentingSlides();
            // These selection-based commands require hasFocus and a map that is not read-only.
            boolean isMultiSelect = hasFocus && !editingOrUndo && mindMapView.isMultiSelect();
            boolean hasMultiSelect = mapEditor.hasMultipleSelection();

            if (null != presentationButton)
                presentationButton.setEnabled(active);

            setMenuItemState(ViewIds.menuMapSettings, hasFocus, !singleLayout && !presenting);

            setMenuItemState(ViewIds.menuExport, hasFocus,  multiColumn);

            setMenuItemState(ViewIds.menuDocumentInfo, hasFocus, true);

            setMenuItemState(ViewIds.menuOutliner, active, !presenting);
            setMenuItemState(ViewIds.menuStyleInspectorToggle, active, styleInspector != null);
            setMenuItemState(ViewIds.menuSlidesEditor, active, slidesEditor != null);

            setMenuItemState(ViewIds.menuSearch, active, !presenting);

            setMenuItemState(ViewIds.menuArrange, active && hasFocus, !presenting);

            setMenuItemState(ViewIds.menuFilter, active, !presenting);

            setMenuItemState(ViewIds.menuExportImage, hasFocus,  multiColumn);

            setMenuItemState(ViewIds.menuTopRightPanel, hasFocus, !editingOrUndo);

            // Storage features come from the current file's provider, or from the local provider
            // when no file is open.
            FileEntry currentFile = DocumentManager.getInstance().getCurrentDocument();
            StorageProvider storage = (currentFile != null) ? currentFile.getStorage() : ModelRegistry.getInstance().findLocal();
            MenuItem mi = optionsMenu.findItem(ViewIds.menuSync);
            if (mi != null) {
                if (!singleLayout && hasFocus && storage.getFeatures().contains(StorageProvider.StorageFeature.Synchronize)) {
                    mi.setEnabled(true).setVisible(true);
                    // The stored caption uses "%@" as its placeholder, replaced with "%s" so that
                    // String.format can insert the storage name.
                    String caption = getString(ResourceIds.syncWithFormat).replace("%@", "%s");
                    mi.setTitle(String.format(Locale.getDefault(), caption, storage.getDisplayName()));
                } else {
                    // Restore caption
                    mi.setTitle(ResourceIds.syncTitle).setVisible(hasFocus).setEnabled(hasFocus);
                }
            }

            mi = optionsMenu.findItem(ViewIds.menuCloudDocuments);
            if (mi != null) {
                if (!singleLayout && storage.getFeatures().contains(StorageProvider.StorageFeature.CloudDocuments)) {
                    mi.setEnabled(hasFocus).setVisible(hasFocus);
                    String caption = getString(ResourceIds.cloudDocumentsFormat).replace("%@", "%s");
                    mi.setTitle(String.format(Locale.getDefault(), caption, storage.getDisplayName()));
                } else {
                    mi.setVisible(false).setEnabled(false);
                }
            }

            mi = optionsMenu.findItem(ViewIds.menuLocalDocuments);
            if (mi != null) {
                // The cloud and local documents items exclude each other: a provider with the
                // CloudDocuments feature shows the cloud item, and any other shows the local one;
                // a single pane shows neither.
                if (singleLayout || storage.getFeatures().contains(StorageProvider.StorageFeature.CloudDocuments)) {
                    mi.setEnabled(false).setVisible(false);
                } else {
                    mi.setVisible(hasFocus).setEnabled(hasFocus);
                }
            }

            setMenuItemState(ViewIds.menuMapExport, hasFocus, multiColumn);
            setMenuItemState(ViewIds.menuMapShare, hasFocus, multiColumn);

            setMenuItemState(ViewIds.menuMapSend, hasFocus, multiColumn);
            setMenuItemState(ViewIds.menuMapCopy, hasFocus, multiColumn);
            setMenuItemState(ViewIds.menuDesktop, true, singleLayout);
            setMenuItemState(ViewIds.menuStyleSelector,  hasFocus, !presenting);
            setMenuItemState(ViewIds.menuDelete,  isMultiSelect && mapEditor.getPrimarySelection() != null, !editingOrUndo);
            setMenuItemState(ViewIds.menuRedo, hasFocus && mapEditor.canRedo(), !editingOrUndo);
            setMenuItemState(ViewIds.menuUndo, hasFocus && mapEditor.canUndo(), !editingOrUndo);
            setMenuItemState(ViewIds.menuMapTools,  hasFocus, !singleLayout && !presenting);
            setMenuItemState(ViewIds.menuTopicEdit, isMultiSelect, ! editingOrUndo);

            // Adding a child needs exactly one focused topic that is not rolled up; a sibling
            // below and moving earlier also need that topic to have a parent.
            optionsMenu.findItem(ViewIds.menuInsertNode).setEnabled(isMultiSelect && !hasMultiSelect && focused != null && !isRolledUp);
            boolean hasParent = isMultiSelect && !hasMultiSelect && focused != null && focused.getParent() != null;
            optionsMenu.findItem(ViewIds.menuAddSiblingBelow).setEnabled(hasParent);
            optionsMenu.findItem(ViewIds.menuMoveEarlier).setEnabled(hasParent);
            // Insert parent is also enabled when a parent relation is selected, even without a
            // focused topic.
            optionsMenu.findItem(ViewIds.menuInsertParent).setEnabled((isMultiSelect && !hasMultiSelect && focused != null && focused.getParent() != null) || (mapEditor.getSelectedType() == DesignElement.ElementKind.ParentRelation));
            setMenuItemState(ViewIds.menuTopicLink, isMultiSelect && focused != null,  multiColumn);

            boolean relationsSelected = isMultiSelect && !singleLayout && mapEditor.getPrimarySelection() != null &&
                    !hasMultiSelect &&
                    mapEditor.getSelectedGroup() == null;
            setMenuItemState(ViewIds.menuAddRelation, relationsSelected, !singleLayout && !editingOrUndo);

            boolean docManEnabled = storage.getFeatures().contains(StorageProvider.StorageFeature.CreateMindMap);
            setMenuItemState(ViewIds.menuNewMapFromTopic, docManEnabled && focused != null && !hasMultiSelect, !singleLayout && docManEnabled);
            setMenuItemState(ViewIds.menuMoveToNewMap, docManEnabled && focused != null && !hasMultiSelect, !singleLayout && docManEnabled);

            setMenuItemState(ViewIds.menuTopicClipboardCopy, isMultiSelect, multiColumn);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            // Paste is enabled when the app's own clipboard holds a node or the system clipboard
            // has any clip.
            boolean clipboardAvailable = isMultiSelect && (ClipboardHelper.clipboardHoldsNode() || (clipboard != null && clipboard.hasPrimaryClip()));
            setMenuItemState(ViewIds.menuClipboardPaste, clipboardAvailable, multiColumn);
            setMenuItemState(ViewIds.menuTopicDuplicate, isMultiSelect, multiColumn);
            setMenuItemState(ViewIds.menuPreferences, active, !presenting);

            setMenuItemState(ViewIds.menuTopicStyle, isMultiSelect, !singleLayout && !editingOrUndo);

            optionsMenu.findItem(ViewIds.menuFormatAction).setEnabled(focused != null && !hasMultiSelect);

            optionsMenu.findItem(ViewIds.menuMore).setVisible(!editingOrUndo);

            if (null != styleInspector) {
                styleInspector.onSelectionChanged(mindMapView.getMapEditor().getPrimarySelection(), !editingOrUndo);
            }
        }
    }

    /**
     * A missing id is ignored. A hidden item is always disabled as well, so the enabled flag
     * matters only for visible items.
     */
    public final void setMenuItemState(int id, boolean enabled, boolean visible) {
        MenuItem item = optionsMenu.findItem(id);
        if (item != null) {
            if (visible) {
                item.setEnabled(enabled);
                item.setVisible(true);
                return;
            }
            item.setVisible(false);
            item.setEnabled(false);
        }
    }

    public boolean isDesktopMode() {
        return false;
    }

    public boolean isSinglePane() {
        return true;
    }

    /**
     * Called from tryInitialize when a document already exists; subclasses can replace it.
     */
    public void maybeShowRatingOrAd() {
        showAdDialogIfNeeded();
    }

    /**
     * Every dialog here uses one shared tag, so while any of them is attached no other is shown. A
     * desktop prompt in a single pane runs the desktop command, which onCommandSelected consumes
     * without further action, instead of opening the dialog. Any other choice falls through to the
     * new features check.
     */
    public final void showAdDialogIfNeeded() {
        if (getFragmentManager().findFragmentByTag("com.lanbevex.simplemind.adDialogFragment") != null)
            return;
        switch (AdPopups.next()) {
            case Rating:
                new RatingDialog().show(getFragmentManager(), "com.lanbevex.simplemind.adDialogFragment");
                return;
            case DesktopAd:
                if (isSinglePane()) {
                    onCommandSelected(ViewIds.menuDesktop);
                    return;
                }
                new DesktopAdDialog().show(getFragmentManager(), "com.lanbevex.simplemind.adDialogFragment");
                return;
            default:
                showNewFeaturesIfNeeded();
                return;
        }
    }

    // Shows the new features dialog once per app version.
    public final boolean showNewFeaturesIfNeeded() {
        // The key holds the installed version code, so a versionCode of 120 gives
        // "new_features_v120". The flag is written before the dialog shows, so each version's
        // dialog appears at most once even if it never finishes showing.
        String key;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            key = String.format(Locale.US, "new_features_v%d", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs.getBoolean(key, false))
            return false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.apply();
        // A flag under a second, fixed key also suppresses the dialog; the current version's flag
        // has already been written either way.
        if (prefs.getBoolean("new_features_v111", false))
            return false;
        new NewFeaturesDialog().show(getFragmentManager(), "com.lanbevex.simplemind.adDialogFragment");
        return true;
    }

    /**
     * A destroyed activity keeps its mode unchanged.
     */
    public void exitPresentationIfNeeded() {
        if (!lifecycleState.isDestroyed() && editorMode == EditorMode.PresentationMode) {
            setEditorMode(EditorMode.NormalEditing);
        }
    }

    /**
     * Builds a holder whose UndoHistory the editor binds into, then has a TopicIndexLookup over a
     * fresh LinkTarget record data from the editor, and hangs the holder on the loaded entry's
     * tag, where restoreMindMapStorage looks for it. Called from onSaveInstanceState and
     * onDestroy.
     */
    public final void storeMindMapStorage() {
        FileEntry holder = mindMapView.getLoadedMindMapStorage();
        // A stash is taken only while a map is loaded. A later call, such as onDestroy after the
        // editor came back from another screen, replaces an earlier stash with the current state.
        if (null != holder) {
            MindMapStorageHolder storageHolder = new MindMapStorageHolder();
            mindMapView.getMapEditor().bindPersistence(MindMapStorageHolder.getStorage(storageHolder));
            MindMapStorageHolder.setLoader(storageHolder, new LinkTarget());
            TopicIndexLookup lookup = new TopicIndexLookup(MindMapStorageHolder.getLoader(storageHolder), mindMapView.getMapEditor());
            lookup.update();
            holder.tag = storageHolder;
        }
    }

    /**
     * The map view's callbacks are attached on every call, with or without a stash. A tag that is
     * not a MindMapStorageHolder is left untouched. A holder is removed from the tag before use,
     * so it is applied once. After saveTo hands the editor the stored history, the target recorded
     * in the loader is resolved and becomes the selection if it differs from the current one.
     */
    public final void restoreMindMapStorage() {
        mindMapView.attachCallbacks();
        FileEntry holder = mindMapView.getLoadedMindMapStorage();
        Object mapHolder;
        if (null != holder) {
            mapHolder = holder.tag;
            if ((mapHolder instanceof MindMapStorageHolder)) {
                MindMapStorageHolder storageHolder = (MindMapStorageHolder)mapHolder;
                holder.tag = null;
                layoutPending = true;
                mindMapView.getMapEditor().saveTo(MindMapStorageHolder.getStorage(storageHolder));
                if (null != MindMapStorageHolder.getLoader(storageHolder)) {
                    NodeLookup lookup = new NodeLookup(MindMapStorageHolder.getLoader(storageHolder), mindMapView.getMapEditor());
                    DesignElement action = lookup.resolveTarget();
                    if (null != action && mindMapView.getMapEditor().getPrimarySelection() != action)
                        mindMapView.getMapEditor().setSelectedItem(action);
                }
            }
        }
    }

    /**
     * Runs once, and only when the map view is interactive, has a width and the lifecycle is
     * active; it is retried from the first layout with a size, from activateEditor and from
     * onResume. Outside desktop mode, an empty store with no open document opens the welcome map,
     * or a new blank document when none loads; otherwise the rating or ad check runs.
     */
    public final void tryInitialize() {
        if (!initialized && mindMapView.isInteractive() && mindMapView.getWidth() > 0 &&
                lifecycleState.isActive()) {
            initialized = true;
            if (!isDesktopMode()) {
                if (DocumentStore.getInstance().getDocumentCount() == 0 && DocumentManager.getInstance().getCurrentDocument() == null) {
                    TreeNode item = SampleDocuments.loadWelcomeDocument(isSinglePane());
                    if (item == null)
                        item = DocumentStore.getInstance().createDocument(null);
                    if (item != null)
                        DocumentManager.getInstance().openByGuid(item.getKey(), null);
                } else {
                    maybeShowRatingOrAd();
                }
            }
            // Tools show only when a stash was restored, and the flag is cleared at once.
            mindMapView.setToolsVisible(layoutPending);
            layoutPending = false;
            mindMapView.updateEditorState();
            updateMenuState();
            scheduleHandlerTick();
        }
    }

    /**
     * Only the first activation of a live view registers the context menu and activates the map.
     */
    public void activateEditor() {
        if (!mindMapView.isInteractive() && !lifecycleState.isDestroyed()) {
            registerForContextMenu(mindMapView);
            mindMapView.activate();
            tryInitialize();
        }
    }

    /**
     * Removing a pending tick before posting keeps only one tick queued, however often this is
     * called. The first tick comes after 10 seconds; createHandler then reposts with the delay the
     * map view gives.
     */
    public final void scheduleHandlerTick() {
        if (mindMapView.isInteractive() && lifecycleState.isActive()) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 10000);
        }
    }

    /**
     * Request codes 1 to 3 are the text input, style selector and icon picker; the text item and
     * link requests 4 to 7 are not finished here.
     */
    public void finishChildActivities() {
        finishActivity(1);
        finishActivity(2);
        finishActivity(3);
    }

    public void hidePanels() {
        setPanel(SidePanel.Hidden);
    }

    /**
     * A second call while the slides editor shows hides the side panel.
     */
    public void toggleSlidesEditor() {
        if (panelState != SidePanel.SlidesEditor) {
            setPanel(SidePanel.SlidesEditor);
        } else {
            setPanel(SidePanel.Hidden);
        }
    }

    /**
     * Without an open document a short toast says so. Otherwise a long, vertically centered toast
     * shows the file's extension and label, the storage name with an icon, and the counts of
     * topics and links.
     */
    public final void showTopicInfoToast() {
        FileEntry entry = DocumentManager.getInstance().getCurrentDocument();
        if (entry == null) {
            Toast.makeText(this, ResourceIds.noDocumentOpen, Toast.LENGTH_SHORT).show();
        } else  {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(LayoutIds.documentInfoToast, null);
            ImageSlot slot = entry.getStorage().getItemInfo(entry.getPath());
            ((TextView)layout.findViewById(ViewIds.infoExtension)).setText(entry.getExtension());
            ((TextView)layout.findViewById(ViewIds.infoLabel)).setText(slot.label);
            TextView textView = (TextView)layout.findViewById(ViewIds.infoStorage);
            textView.setText(entry.getStorage().getDisplayName());

            Configuration config = getResources().getConfiguration();
            boolean isRtl = (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            // The storage's getPriority value serves as the icon's drawable id unless the item
            // info gives a nonzero index. The icon goes on the left in left-to-right layouts and
            // on the right in right-to-left ones.
            int icon = entry.getStorage().getPriority();
            if (slot.index != 0 )
                icon = slot.index;
            textView.setCompoundDrawablesWithIntrinsicBounds((isRtl ? 0 : icon), 0, (isRtl ? icon : 0), 0);
            ((TextView)layout.findViewById(ViewIds.infoNodeCount)).setText(getString(ResourceIds.nodeCountFormat, mindMapView.getMapEditor().getNodeCount(), mindMapView.getMapEditor().getNodeLinks().size()));

            Toast toast = new Toast(getApplicationContext());
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Needs a focus topic; the dialog's scope follows whether several topics are selected, and it
     * receives the topic's owner.
     */
    public final void showTopicSelectionDialog() {
        MindNode node = mindMapView.getMapEditor().getFocusNode();
        if (node == null)
            return;
        NodePickerDialog.Scope scope = getMindMapView().getMapEditor().hasMultipleSelection()
                ? NodePickerDialog.Scope.MultipleSelection : NodePickerDialog.Scope.SingleNode;
        NodePickerDialog.newInstance(new NodePickerSource(node), scope, NodePickerDialog.Filter.None, node.getOwner())
                .show(getFragmentManager(), "");
    }

    /**
     * Saves first so that the refresh sees the latest local state; without an open document only
     * the save happens.
     */
    public final void syncCloudDocument() {
        DocumentManager.getInstance().autoSave();
        FileEntry entry = DocumentManager.getInstance().getCurrentDocument();
        if (entry != null)
            entry.getStorage().refresh();
    }

    /**
     * Selection and gestures are cleared before the picker opens; its result, as request 3, sets
     * the picked image hash as topic text.
     */
    public void openIconPicker() {
        mindMapView.clearSelection();
        mindMapView.cancelGestures();
        startActivityForResult(new Intent(this, LiteIconPickerActivity.class), 3);
    }

    /**
     * Empty handler for the topic hook command, whose menu item onCreateOptionsMenu removes or
     * hides.
     */
    public final void onTopicMenuHook() {
    }

    /**
     * The layout of the selected topics: LayoutDialog starts from the primary topic's layout, and
     * its OK applies the choice to the selection.
     */
    public final void showLayoutDialog() {
        MindNode node = mindMapView.getMapEditor().getSelectedNode();
        if (node == null)
            return;
        LayoutDialog.ViewMode viewMode = mindMapView.getMapEditor().hasMultipleSelection()
                ? LayoutDialog.ViewMode.MultipleSelection : LayoutDialog.ViewMode.SingleNode;
        LayoutDialog.newInstance(new ArrangementStyle(node), viewMode, LayoutDialog.DefaultType.None, node.getInheritedLayout())
                .show(getFragmentManager(), "");
    }

    /**
     * An edition's editor checks its signing certificate here and calls onSignatureVerified when
     * it matches. Nothing in the app calls it, and nothing waits for the verification.
     */
    public void checkSignature() {
    }

    public void onSignatureVerified() {
    }

    /**
     * Central dispatcher for the options menu, the full-screen popup and the map's own commands.
     * It returns true for each id it handles and false otherwise, which lets onOptionsItemSelected
     * fall back to the default handling. Commands that reach another screen return at once; their
     * results come back in onActivityResult.
     */
    @Override
    public boolean onCommandSelected(int id) {
        // The home button is consumed even when the map is not interactive, but only an
        // interactive map opens the explorer.
        if (id == android.R.id.home) {
            if (mindMapView.isInteractive())
                openLocalExplorer();
            return true;
        }
        if (id == ViewIds.menuTopicHook) {
            onTopicMenuHook();
            return true;
        }
        if (id == ViewIds.menuSync) {
            syncCloudDocument();
            return true;
        }
        if (id == ViewIds.menuDocumentInfo) {
            showTopicInfoToast();
            return true;
        }
        // The hook runs before the top-right panel toggles.
        if (id == ViewIds.menuTopRightPanel) {
            onPanelsClosed();
            topRightHolder.toggle();
            return true;
        }
        if (id == ViewIds.menuInsertNode) {
            mindMapView.getMapEditor().addChildNode();
            return true;
        }
        if (id == ViewIds.menuAddSiblingBelow) {
            mindMapView.getMapEditor().addSiblingBelow();
            return true;
        }
        if (id == ViewIds.menuMoveEarlier) {
            mindMapView.getMapEditor().moveNodeEarlier();
            return true;
        }
        if (id == ViewIds.menuInsertParent) {
            mindMapView.getMapEditor().insertParentOfSelected();
            return true;
        }
        if (id == ViewIds.menuEditText) {
            final MindNode selectedTopic = mindMapView.getMapEditor().getSelectedNode();
            if (selectedTopic != null) {
                // Mode 2 is used while the map is read-only, otherwise mode 1. The topic id is
                // sent only in mode 1.
                int editMode = (mindMapView.isReadOnly() ? 2 : 1);
                // Selection, gestures and any extra selection are cleared before the text screen
                // opens; the edited note comes back as request 1.
                mindMapView.clearSelection();
                mindMapView.cancelGestures();
                mindMapView.getMapEditor().clearExtraSelection();

                Intent intent = new Intent(this, TextInputActivity.class);
                intent.putExtra("TextInputStringValue", selectedTopic.getRichText());
                intent.putExtra("TextInputTextFormat", selectedTopic.getContentFormat().toString());
                intent.putExtra("TextInputMode", editMode);
                intent.putExtra("TextInputTopic", selectedTopic.getStyledText().toString());
                if (!mindMapView.isReadOnly())
                    intent.putExtra("TextInputTopicID", selectedTopic.getGuid());
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, ResourceIds.noTopicSelected, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == ViewIds.menuTopicEdit) {
            mindMapView.getMapEditor().editSelectedNode();
            return true;
        }
        if (id == ViewIds.menuDelete) {
            mindMapView.confirmDelete();
            return true;
        }
        if (id == ViewIds.menuRemoveKeepChildren) {
            mindMapView.getMapEditor().removeNodeKeepChildren();
            return true;
        }
        if (id == ViewIds.menuCut) {
            mindMapView.showCutConfirmation();
            return true;
        }
        if (id == ViewIds.menuCopyText) {
            mindMapView.getMapEditor().copySelectionText();
            return true;
        }
        // The outline and OPML commands pass true for their plain form and false for their "All"
        // form; a toast confirms only when the copy reports success.
        if (id == ViewIds.menuExportOutline) {
            if (mindMapView.getMapEditor().copyAsTextOutline(true))
                Toast.makeText(this, ResourceIds.outlineExported, Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == ViewIds.menuExportOutlineAll) {
            if (mindMapView.getMapEditor().copyAsTextOutline(false))
                Toast.makeText(this, ResourceIds.outlineExported, Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == ViewIds.menuExportOpml) {
            if (mindMapView.getMapEditor().copyAsOpml(true))
                Toast.makeText(this, ResourceIds.opmlExported, Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == ViewIds.menuExportOpmlAll) {
            if (mindMapView.getMapEditor().copyAsOpml(false))
                Toast.makeText(this, ResourceIds.opmlExported, Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == ViewIds.menuPaste) {
            mindMapView.getMapEditor().pasteFromClipboard();
            return true;
        }
        if (id == ViewIds.menuPasteText) {
            mindMapView.getMapEditor().pasteText();
            return true;
        }
        if (id == ViewIds.menuToggleFlag) {
            mindMapView.getMapEditor().toggleNodeFlag();
            return true;
        }
        if (id == ViewIds.menuSelectNodes) {
            showTopicSelectionDialog();
            return true;
        }
        if (id == ViewIds.menuToggleDone) {
            mindMapView.getMapEditor().toggleNodeDone();
            return true;
        }
        if (id == ViewIds.menuRedo) {
            mindMapView.getMapEditor().redo();
            return true;
        }
        if (id == ViewIds.menuUndo) {
            mindMapView.getMapEditor().undo();
            return true;
        }
        if (id == ViewIds.menuStyleSelector) {
            openStyleSelector();
            return true;
        }
        if (id == ViewIds.menuPresentationMode) {
            setEditorMode(EditorMode.PresentationMode);
            return true;
        }
        if (id == ViewIds.menuFullScreen) {
            setEditorMode(EditorMode.FullScreenEditing);
            return true;
        }
        if (id == ViewIds.menuNormalEditing) {
            setEditorMode(EditorMode.NormalEditing);
            return true;
        }
        if (id == ViewIds.menuReadOnly) {
            setEditorMode(EditorMode.ReadOnly);
            return true;
        }
        if (id == ViewIds.menuLayoutAction) {
            mindMapView.applyLayoutAction();
            return true;
        }
        if (id == ViewIds.menuFormatAction) {
            mindMapView.applyFormatAction();
            return true;
        }
        // Flips the editor's filter on or off.
        if (id == ViewIds.menuFilter) {
            mindMapView.getMapEditor().setFilterActive(!mindMapView.getMapEditor().isFilterActive());
            return true;
        }
        if (id == ViewIds.menuQuickAccess) {
            showRecentDocuments();
            return true;
        }
        if (id == ViewIds.menuConnectorsDisabled) {
            setConnectorMode(TopicSelection.SelectionMode.Disabled);
            return true;
        }
        if (id == ViewIds.menuConnectorsSelected) {
            setConnectorMode(TopicSelection.SelectionMode.Selected);
            return true;
        }
        if (id == ViewIds.menuConnectorsChildren) {
            setConnectorMode(TopicSelection.SelectionMode.Children);
            return true;
        }
        if (id == ViewIds.menuConnectorsBranch) {
            setConnectorMode(TopicSelection.SelectionMode.Branch);
            return true;
        }
        if (id == ViewIds.menuConnectorsLocked) {
            setConnectorMode(TopicSelection.SelectionMode.Locked);
            return true;
        }
        if (id == ViewIds.menuIncludeCrossLinks) {
            toggleCrossLinkedNodes();
            return true;
        }
        // With an embedded outliner the command toggles the panel; without one, as on small
        // screens, it opens the outliner options dialog.
        if (id == ViewIds.menuOutliner) {
            if (this.outlinerView != null) {
                if (panelState != SidePanel.Outliner) {
                    setPanel(SidePanel.Outliner);
                } else {
                    setPanel(SidePanel.Hidden);
                }
            } else {
                OutlinerOptionsDialog dialog = OutlinerOptionsDialog.newInstance();
                dialog.show(getFragmentManager(), "");
            }
            return true;
        }
        // Without a note panel the command edits the note in the full-screen text input through
        // the edit-text command.
        if (id == ViewIds.menuNotes) {
            if (noteEditor != null) {
                if (panelState != SidePanel.Note) {
                    setPanel(SidePanel.Note);
                } else {
                    setPanel(SidePanel.Hidden);
                }
                return true;
            }
            return onCommandSelected(ViewIds.menuEditText);
        }
        if (id == ViewIds.menuIconPicker) {
            openIconPicker();
            return true;
        }
        // This command always shows the inspector, while the toggle below hides it when it already
        // shows.
        if (id == ViewIds.menuStyleInspector) {
            setPanel(SidePanel.StyleInspector);
            return true;
        }
        if (id == ViewIds.menuStyleInspectorToggle) {
            if (panelState != SidePanel.StyleInspector) {
                setPanel(SidePanel.StyleInspector);
            } else {
                setPanel(SidePanel.Hidden);
            }
            return true;
        }
        if (id == ViewIds.menuSlidesEditor) {
            toggleSlidesEditor();
            return true;
        }
        // Consumed here with no further action; the ad check routes the desktop prompt to this id
        // in single panes.
        if (id == ViewIds.menuDesktop) {
            return true;
        }
        if (id == ViewIds.menuPreferences) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        }
        if (id == ViewIds.menuSupport) {
            NavigationRouter.getInstance().open("support-android", this);
            return true;
        }
        if (id == ViewIds.menuHelp) {
            NavigationRouter.getInstance().open("editor-help", this);
            return true;
        }
        if (id == ViewIds.menuFeedback) {
            sendFeedbackEmail();
            return true;
        }
        if (id == ViewIds.menuVideoHelp) {
            openYoutubeChannel();
            return true;
        }
        if (id == ViewIds.menuAbout) {
            showAboutDialog();
            return true;
        }
        // The map's own commands: the selection handle and Ctrl+N for the note, a tapped icon, and
        // the text item, group and image popups (the same work as the menu items and keys).
        if (id == ViewIds.i3)
            return onCommandSelected(ViewIds.menuNotes);
        if (id == ViewIds.T3)
            return onCommandSelected(ViewIds.menuIconPicker);
        if (id == ViewIds.delete_smart || id == ViewIds.GroupDelete)
            return onCommandSelected(ViewIds.menuDelete);
        if (id == ViewIds.cut_smart)
            return onCommandSelected(ViewIds.menuCut);
        if (id == ViewIds.copy_smart)
            return onCommandSelected(ViewIds.menuCopyText);
        if (id == ViewIds.paste_smart)
            return onCommandSelected(ViewIds.menuPaste);
        // Bold maps to style flag 1 and italic to 2.
        if (id == ViewIds.set_text_bold || id == ViewIds.set_text_italic) {
            mindMapView.getMapEditor().setStyleFlag(id == ViewIds.set_text_bold ? 1 : 2);
            return true;
        }
        if (id == ViewIds.menu_group_open) {
            mindMapView.resetGesture();
            return true;
        }
        if (id == ViewIds.toggle_full_size) {
            mindMapView.getMapEditor().toggleImageAspect();
            return true;
        }
        if (id == ViewIds.Z3) {
            mindMapView.getMapEditor().cycleCheckboxes();
            return true;
        }
        if (id == ViewIds.q) {
            mindMapView.getMapEditor().toggleLinkDirection();
            return true;
        }
        if (id == ViewIds.move_to_next || id == ViewIds.move_to_previous) {
            mindMapView.getMapEditor().moveSelectedImage(id == ViewIds.move_to_next);
            return true;
        }
        if (id == ViewIds.ZOrderIncrease || id == ViewIds.ZOrderDecrease) {
            mindMapView.getMapEditor().moveSelectedGroup(id == ViewIds.ZOrderIncrease ? -1 : 1);
            return true;
        }
        // The picker opens on the selected topic's date. Its month is 0-based, as Calendar's is,
        // so the values go straight into set. An undo group starts before the date changes, so the
        // edit lands in the editor's undo history.
        if (id == ViewIds.a4) {
            final MindNode node = mindMapView.getMapEditor().getSelectedNode();
            final Calendar day = Calendar.getInstance();
            day.setTime(node.getDate());
            new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
                day.set(year, month, dayOfMonth);
                mindMapView.getMapEditor().startUndoGroup(getString(ResourceIds.undoEditNode));
                node.setDate(day.getTime());
            }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
            return true;
        }
        // The link kind dialog's commands: a new address, or a map or contact picked for the
        // selected topic's link (the results arrive in onActivityResult).
        if (id == ViewIds.url_link_command) {
            // The field starts with the topic's current link value. OK sets the typed text as the
            // link URL inside an undo group; cancel changes nothing.
            final MindNode node = mindMapView.getMapEditor().getSelectedNode();
            final EditText address = new EditText(this);
            address.setText(node.getLink().getTextValue());
            new AlertDialog.Builder(this).setTitle(ResourceIds.link_dialog_title).setView(address)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        mindMapView.getMapEditor().startUndoGroup(getString(ResourceIds.undoEditNode));
                        node.setLinkUrl(address.getText().toString());
                    }).setNegativeButton(android.R.string.cancel, null).show();
            return true;
        }
        if (id == ViewIds.map_link_command) {
            // The explorer opens in map-link selection mode; the chosen map comes back as request
            // 5.
            startActivityForResult(new Intent(this, LocalExplorerActivity.class).putExtra("com.lanbevex.simplemindpro.explorermode",
                    FileExplorerActivity.ExplorerMode.SelectMindMapLink.name()), 5);
            return true;
        }
        // Phone contacts use request 6 and email contacts request 7; onActivityResult sets the
        // picked contact URI as the link subject or the link target respectively.
        if (id == ViewIds.phone_contact_link_command || id == ViewIds.email_contact_link_command) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    id == ViewIds.phone_contact_link_command ? 6 : 7);
            return true;
        }
        // The shape submenu lists the clip shapes in the style inspector's order.
        int[] shapes = { ViewIds.shape_command, ViewIds.shape_command_2, ViewIds.shape_command_3, ViewIds.shape_command_4, ViewIds.shape_command_5 };
        // Position i selects ShapeType.values()[i], so the id array must list the commands in the
        // enum's declaration order.
        for (int i = 0; i < shapes.length; i++) {
            if (id == shapes[i]) {
                mindMapView.getMapEditor().setImage(ShapeType.values()[i]);
                return true;
            }
        }

        // Unknown ids report false so the caller can pass them on.
        return false;
    }

    /**
     * A chooser wraps the view intent; if starting it throws, the exception's localized message is
     * shown when there is one.
     */
    public final void openYoutubeChannel() {
        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
        youtubeIntent.setData(Uri.parse("https://www.youtube.com/c/examplechannel"));
        String title = getResources().getString(ResourceIds.videoHelpChooser);
        Intent chooser = Intent.createChooser(youtubeIntent, title);
        try {
            startActivity(chooser);
        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Example subject: a versionName of 3.1 with versionCode 42 gives "3.1 (42)" between the app
     * name and the store type; without package info the version reads "(version NA)".
     */
    public final void sendFeedbackEmail() {
        String version = null;
        PackageManager manager = MainApplication.getAppContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    MainApplication.getAppContext().getPackageName(), 0
            );
            version = String.format(Locale.getDefault(), "%s (%d)", info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null == version)
            version = "(version NA)";
        String subject = String.format("Feedback for %s android: %s - %s", MainApplication.getAppName(), version, MainApplication.storeType.toString());

        Intent emailSend = new Intent(Intent.ACTION_SEND);
        emailSend.setType("message/rfc822");
        emailSend.putExtra(Intent.EXTRA_EMAIL, new String[] {"android@feedback.example"});
        emailSend.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body's installer line carries DocumentManager.currentGuid, which onCreate fills from
        // the installer package name, or "(null)" when it is unset.
        String storageName = DocumentManager.getInstance().currentGuid;
        if (storageName == null)
            storageName = "(null)";
        storageName = String.format(Locale.US, "installer:\"%s\"", storageName);
        String msgBody = String.format("\nandroid version %s\n%s %s\n%s\n\n", android.os.Build.VERSION.RELEASE, android.os.Build.MANUFACTURER, android.os.Build.MODEL, storageName);
        emailSend.putExtra(Intent.EXTRA_TEXT, msgBody);
        String chooserTitle = getString(ResourceIds.feedbackChooser);
        Intent chooserIntent = Intent.createChooser(emailSend, chooserTitle);
        try {
            startActivity(chooserIntent);
        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            if (error != null)
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The current style's label goes to the selector so it can start there; the chosen key comes
     * back as request 2.
     */
    public final void openStyleSelector() {
        mindMapView.clearSelection();
        mindMapView.cancelGestures();
        Intent newIntent = new Intent(this, StyleSelectorActivity.class);
        TreeNodeItem document = mindMapView.getMapEditor().getDocument();
        if (document != null)
            newIntent.putExtra("CurrentStyleKey", document.getLabel());
        startActivityForResult(newIntent, 2);
    }

    /**
     * A cancelled result or one without data is ignored, except that text input (request 1) checks
     * for pending shared text that handleTextInputResult can reopen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == 1) {
                handleTextInputResult();
            }
            return;
        }

        switch (requestCode) {
            // Handle text input
            case 1:
                String value = data.getStringExtra("TextInputStringValue");
                String formatText = data.getStringExtra("TextInputTextFormat");
                String topicId = data.getStringExtra("TextInputTopicID");
                // A topic id that names no topic any more falls back to the current selection
                // after a toast; an empty id just leaves no owner, and nothing is set.
                MindNode ownerTopic = mindMapView.getMapEditor().findNodeByGuid(topicId);
                if (ownerTopic == null && !StringUtils.isBlank(topicId)) {
                    Toast.makeText(this, "Lost connection to owner topic. id=" + topicId, Toast.LENGTH_SHORT).show();
                    ownerTopic = mindMapView.getMapEditor().getSelectedNode();
                }
                // The format is matched by exact enum name, with PlainText when the name is blank
                // or unknown.
                TextFormat format = TextFormat.PlainText;
                if (!StringUtils.isBlank(formatText)) {
                    for (TextFormat item : TextFormat.values()) {
                        if (item.name().equals(formatText)) {
                            format = item;
                            break;
                        }
                    }
                }
                if (ownerTopic != null && value != null)
                    mindMapView.getMapEditor().setNodeNoteText(ownerTopic, value, format);
                break;
            // Handle a free text item's new text
            case 4:
                // The text goes into the text item selected now, inside an undo group.
                TextItem textItem = mindMapView.getMapEditor().getSelectedText();
                if (textItem != null) {
                    mindMapView.getMapEditor().startUndoGroup(getString(ResourceIds.undoEditText));
                    textItem.setText(data.getStringExtra("TextInputStringValue"), TextFormat.valueOf(data.getStringExtra("TextInputTextFormat")));
                }
                break;
            // Handle a map or a contact picked for the selected topic's link
            case 5:
            case 6:
            case 7:
                // Each link result applies to the selected topic inside an undo group: request 5
                // sets the chosen map's label, 6 the contact URI as subject, and 7 the contact URI
                // as target.
                MindNode linked = mindMapView.getMapEditor().getSelectedNode();
                if (linked != null) {
                    mindMapView.getMapEditor().startUndoGroup(getString(ResourceIds.undoEditNode));
                    if (requestCode == 5)
                        linked.setLinkLabel(data.getStringExtra("com.lanbevex.simplemindpro.selecteditem"), null);
                    else if (requestCode == 6)
                        linked.setLinkSubject(data.getDataString(), null);
                    else
                        linked.setLinkTarget(data.getDataString(), null);
                }
                break;
            // Handle style selection
            case 2:
                String styleId = data.getStringExtra("CurrentStyleKey");
                // An unknown style key leaves the document's style unchanged.
                TreeNodeItem style = StyleManager.getInstance().findStyle(styleId, false);
                if (null != style)
                    mindMapView.getMapEditor().switchDocument(style);
                break;
            // Handle icon pick
            case 3:
                String imageCode = data.getStringExtra("imageHash");
                if (imageCode != null)
                    mindMapView.getMapEditor().setNodeText(imageCode);
                break;
        }
    }

    /**
     * When text input ended without a result but left pending shared text, the text screen reopens
     * in mode 1 with that text, format and topic so the text comes back on screen. A topic that no
     * longer exists only produces a toast.
     */
    public final void handleTextInputResult() {
        TextInputActivity.PendingText pendingText = TextInputActivity.PendingText.getShared();
        if (pendingText.hasContent()) {
            String topicId = pendingText.getTopicId();

            // Try to find topic.
            MindNode topic = mindMapView.getMapEditor().findNodeByGuid(topicId);
            if (topic == null) {
                Toast.makeText(this, "Lost connection to owner topic. id=" + topicId, Toast.LENGTH_SHORT).show();
                return;
            }

            // Start text editor.
            Intent intent = new Intent(this, TextInputActivity.class);
            intent.putExtra("TextInputMode", 1);
            intent.putExtra("TextInputStringValue", pendingText.getText());
            intent.putExtra("TextInputTextFormat", pendingText.getFormat().toString());
            intent.putExtra("TextInputTopicID", pendingText.getTopicId());
            intent.putExtra("TextInputTopic", pendingText.getTopic());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Every attached fragment is recorded weakly for dismissDialogs.
     */
    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        this.fragmentRefs.add(new WeakReference<android.app.Fragment>(fragment));
        super.onAttachFragment(fragment);
    }

    /**
     * Full-screen modes go back to normal editing. Otherwise back first clears a multiple
     * selection, then lets pending editing consume it, and only when neither applies does the
     * default back run. The API 36 callback in onCreate repeats these steps but finishes the
     * activity directly.
     */
    @Override
    public void onBackPressed() {
        if (EditorMode.isFullScreen(editorMode)) {
            setEditorMode(EditorMode.NormalEditing);
        } else {
            boolean processed = mindMapView.clearMultipleSelection();
            if (!processed)
                processed = mindMapView.hasEditingOrPending();
            if (!processed)
                super.onBackPressed();
        }
    }

    /**
     * Only the map view, while interactive, gets a menu, chosen by the active tool; any other tool
     * adds nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        if (v == mindMapView && mindMapView.isInteractive()) {
            MenuInflater mi = getMenuInflater();
            switch (mindMapView.getActiveTool()) {
                case CollapseExpand:
                    mi.inflate(MenuIds.collapseExpand, menu);
                    menu.setHeaderTitle(ResourceIds.collapseExpandTitle);
                    break;
                case HideTool: {
                    MindNode selected = mindMapView.getMapEditor().getSelectedNode();
                    mi.inflate(MenuIds.hideTool, menu);
                    // Hide and unhide share one condition: both are enabled unless the selected
                    // topic has no parent.
                    boolean enableHide = selected == null || selected.getParent() != null;
                    menu.findItem(ViewIds.menuHide).setEnabled(enableHide);
                    boolean enableShow = selected != null && selected.getParent() == null ? false : true;
                    menu.findItem(ViewIds.menuUnhide).setEnabled(enableShow);
                    menu.setHeaderTitle(ResourceIds.hideToolTitle);
                    break;
                }
                case ImageDropped: {
                    mi.inflate(MenuIds.imageDropped, menu);
                    mindMapView.getImageDropInformation();
                    menu.findItem(ViewIds.menuImageDrop);
                    break;
                }
                case RotateTool: {
                    mi.inflate(MenuIds.rotate, menu);
                    menu.setHeaderTitle(ResourceIds.rotateTitle);
                    break;
                }
                case AddSiblingTool:
                    mi.inflate(MenuIds.addSibling, menu);
                    menu.setHeaderTitle(ResourceIds.addSiblingTitle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flips whether cross-linked topics are included, checks the menu item to match and stores the
     * choice under the key onCreate reads back. Needs the options menu.
     */
    public void toggleCrossLinkedNodes() {
        boolean includeCrossLinked = !mindMapView.getRedrawScheduler().isExpanded();
        mindMapView.getRedrawScheduler().setExpanded(includeCrossLinked);
        MenuItem mi = optionsMenu.findItem(ViewIds.menuIncludeCrossLinks);
        mi.setChecked(includeCrossLinked);

        SharedPreferences prefs = getPreferences(0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("af.include_cross_linked_nodes", includeCrossLinked);
        editor.apply();
    }

    /**
     * The map view handles context commands first; the rest go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mindMapView.handleMenuCommand(item.getItemId()))
            return true;

        return super.onContextItemSelected(item);
    }

    /**
     * Only a change of the dp screen size does this work. Removing a pending message 3 before
     * posting a new one collapses quick successive changes into one model refresh 5 ms later, and
     * the weights are recomputed because the window width feeds them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Point compareSize = new Point(newConfig.screenWidthDp, newConfig.screenHeightDp);
        if (!screenSize.equals(compareSize)) {
            screenSize.set(compareSize.x, compareSize.y);
            if (optionsMenu != null)
                updateActionItems(optionsMenu, false);

            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 5);

            updateSplitWeights();
        }
    }

    /**
     * optionsMenu is stored before setupPresentationButton, setupSearch and any menu update, since
     * they all read it. The topic hook item is removed from the More submenu; if that submenu is
     * missing, the item is hidden and disabled and a debug line is logged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.editor, menu);
        optionsMenu = menu;
        MenuItem mip = menu.findItem(ViewIds.menuMore);
        if (mip != null && mip.hasSubMenu()) {
            SubMenu subMenu = mip.getSubMenu();
            subMenu.removeItem(ViewIds.menuTopicHook);
        } else {
            MenuItem mi = optionsMenu.findItem(ViewIds.menuTopicHook);
            if (mi != null) {
                mi.setVisible(false);
                mi.setEnabled(false);
                Log.d("Editor", "CHECK: Unexpected menu structure");
            }
        }

        if (isRtl) {
            MenuItem mi;
            mi = optionsMenu.findItem(ViewIds.menuRedo);
            mi.setIcon(AlignmentIds.redoRtl);
            mi = optionsMenu.findItem(ViewIds.menuUndo);
            mi.setIcon(AlignmentIds.undoRtl);
        }

        if (noteEditor == null)
            optionsMenu.findItem(ViewIds.menuNotes).setVisible(false);

        // Arrange and image export are hidden in single panes from the start; updateMenuState
        // keeps them that way.
        optionsMenu.findItem(ViewIds.menuArrange).setVisible(!isSinglePane());
        optionsMenu.findItem(ViewIds.menuExportImage).setVisible(!isSinglePane());

        optionsMenu.findItem(ViewIds.menuIncludeCrossLinks).setChecked(mindMapView.getRedrawScheduler().isExpanded());

        setupPresentationButton();
        setupSearch();

        updateActionItems(optionsMenu, false);
        convertMenuIcons(optionsMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (onCommandSelected(item.getItemId()))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stopping ticks and the pending refresh here means onResume must restart them, which it does
     * through tryInitialize or scheduleHandlerTick.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(2);
        handler.removeMessages(3);
        mindMapView.getPopupController().dismiss();
        onPanelsClosed();
        hideRightPanel();
    }


    /**
     * The menu is refreshed just before each display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuState();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Re-applies the current connector mode so the menu check marks match it. A locked set
        // stays as it is: locking again would take the topics selected now.
        if (mindMapView.getRedrawScheduler().getMode() != TopicSelection.SelectionMode.Locked)
            setConnectorMode(mindMapView.getRedrawScheduler().getMode());
        if (!mindMapView.isInteractive())
            updateMenuState();

        // Before initialization onResume retries it; afterwards it refreshes the editor and
        // restarts the tick that onPause removed.
        if (!initialized)
            tryInitialize();
        else {
            mindMapView.updateEditorState();
            scheduleHandlerTick();
        }
        ModelRegistry.getInstance().refreshAll();
    }

    /**
     * Stores the stash along with the mode name, which onCreate parses back with
     * EditorMode.fromString.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeMindMapStorage();
        outState.putString("editor_mode", editorMode.name());
    }

    @Override
    public void onStart() {
        if (!mindMapView.isInteractive())
            updateMenuState();
        // Zeroing the last height forces adjustForKeyboard to recompute the note padding for the
        // current frame.
        lastWindowHeight = 0;
        adjustForKeyboard();
        ModelRegistry.getInstance().refreshAll();
        super.onStart();
    }

    /**
     * On the non-legacy path the whole system UI visibility is set to the layout-stable flag
     * alone, replacing any other flags.
     */
    public final void hideSystemUi() {
        if (!legacyWindowInsets)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onStop() {
        // Popups, selection and gestures are cleared when the screen is no longer visible.
        mindMapView.getPopupController().dismiss();
        mindMapView.clearSelection();
        mindMapView.cancelGestures();
        MainApplication.resetServices();
        super.onStop();
    }

    public void hideRightPanel() {
        topRightHolder.hide();
    }

    /**
     * Locked goes through lockTopics with the editor, which fixes the current selection's topics;
     * other modes are set directly. The check mark follows the mode the scheduler reports
     * afterwards, not the requested one.
     */
    public final void setConnectorMode(TopicSelection.SelectionMode mode) {
        if (mode != TopicSelection.SelectionMode.Locked)
            mindMapView.getRedrawScheduler().setMode(mode);
        else {
            mindMapView.getRedrawScheduler().lockTopics(mindMapView.getMapEditor(), this);
        }
        if (optionsMenu != null) {
            TopicSelection.SelectionMode active = mindMapView.getRedrawScheduler().getMode();
            switch (active) {
                case Disabled:
                    optionsMenu.findItem(ViewIds.menuConnectorsDisabled).setChecked(true);
                    break;
                case Selected:
                    optionsMenu.findItem(ViewIds.menuConnectorsSelected).setChecked(true);
                    break;
                case Children:
                    optionsMenu.findItem(ViewIds.menuConnectorsChildren).setChecked(true);
                    break;
                case Branch:
                    optionsMenu.findItem(ViewIds.menuConnectorsBranch).setChecked(true);
                    break;
                case Locked:
                    optionsMenu.findItem(ViewIds.menuConnectorsLocked).setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The map view fills its container and is the first child, so views added later sit above it.
     */
    public void createMindMapView(RelativeLayout parent) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mindMapView = new MindMapEditorView(this);
        mindMapView.setPopupController(new PopupController(false));

        parent.addView(mindMapView, lp);
    }

    /**
     * A tap switches between normal and full-screen editing. A long tap opens a popup with undo,
     * redo, the four modes with the current one checked, and preferences in a second group, all
     * routed through onCommandSelected.
     */
    public final void setupFullScreenButton() {
        fullScreenButton = findViewById(ViewIds.fullScreenButton);
        fullScreenButton.bringToFront();
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fullscreen = EditorMode.isFullScreen(editorMode);
                if (fullscreen)
                    setEditorMode(EditorMode.NormalEditing);
                else {
                    setEditorMode(EditorMode.FullScreenEditing);
                }
            }
        });

        fullScreenButton.setLongClickable(true);
        fullScreenButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu menu = new PopupMenu(MindMapEditorActivity.this, v);
                menu.getMenu().add(0, ViewIds.menuRedo, 0, ResourceIds.redo)
                        .setEnabled(mindMapView.getMapEditor().canRedo());
                menu.getMenu().add(0, ViewIds.menuUndo, 0, ResourceIds.undo)
                        .setEnabled(mindMapView.getMapEditor().canUndo());
                menu.getMenu().add(0, ViewIds.menuNormalEditing, 0, ResourceIds.normalEditing)
                        .setCheckable(true)
                .setChecked(editorMode == EditorMode.NormalEditing);
                menu.getMenu().add(0, ViewIds.menuFullScreen, 0, ResourceIds.fullScreenEditing)
                        .setCheckable(true)
                        .setChecked(editorMode == EditorMode.FullScreenEditing);
                menu.getMenu().add(0, ViewIds.menuReadOnly, 0, ResourceIds.readOnly)
                        .setCheckable(true)
                        .setChecked(editorMode == EditorMode.ReadOnly);
                menu.getMenu().add(0, ViewIds.menuPresentationMode, 0, ResourceIds.presentationMode)
                        .setCheckable(true)
                        .setChecked(editorMode == EditorMode.PresentationMode);
                menu.getMenu().add(1, ViewIds.menuPreferences, 0, ResourceIds.preferences);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onCommandSelected(item.getItemId());
                    }
                });
                menu.show();
                return true;
            }
        });
        // Initially shown only on large screens; setEditorMode changes this later.
        fullScreenButton.setVisibility(isLargeScreen() ? View.VISIBLE : View.GONE);
    }

    /**
     * The width is a quarter of the window but at least the dimension width, and never wider than
     * the window. Example: a 320 px dimension in a 1600 px window gives max(320, 400) = 400; in a
     * 300 px window it gives 300.
     */
    public final void setupRightPanel(RelativeLayout parent) {
        topRightHolder = new TopRightHolder(mindMapView);

        int w1 = getResources().getDimensionPixelSize(DimenIds.topRightPanelWidth);
        int w2 = ScreenUtils.getWindowSize(MindMapEditorActivity.this).x;
        int width = w1 <= w2 ? Math.max(w1, w2 / 4) : w2;

        int height = getResources().getDimensionPixelSize(DimenIds.topRightPanelHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // MATCH_PARENT has the value -1, the same as RelativeLayout.TRUE, so these rules are
        // turned on and the panel sits at the top right.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, ViewGroup.LayoutParams.MATCH_PARENT);

        parent.addView(topRightHolder.getView(), lp);
        // The panel starts hidden; toggle and hide control it later.
        topRightHolder.getView().setVisibility(View.GONE);
    }

    /**
     * Large screens get the embedded outliner, the note editor and, outside single panes, the
     * slides list; a fling to the right on either list hides the side panel. The style inspector
     * is always built.
     */
    public void setupPanels() {
        outlinerPanel = sidePanel.findViewById(ViewIds.outlinerPanel);
        notePanel = sidePanel.findViewById(ViewIds.notePanel);
        slidesPanel = sidePanel.findViewById(ViewIds.slidesPanel);
        stylePanel = sidePanel.findViewById(ViewIds.stylePanel);

        if (isLargeScreen()) {
            DragSortListView.i dragListener = new DragSortListView.i() {
                @Override
                public void a() {
                    setPanel(SidePanel.Hidden);
                }
            };
            ((DragSortListView) sidePanel.findViewById(ViewIds.embeddedOutliner)).setDetectFlingRightListener(dragListener);

            outlinerView = new EmbeddedOutlinerPanel(mindMapView, sidePanel);

            if (!isSinglePane()) {
                ((DragSortListView) sidePanel.findViewById(ViewIds.slideListView)).setDetectFlingRightListener(dragListener);
                slidesEditor = new SlideListPanel(this, mindMapView, slidesPanel);
                slidesEditor.setActionListener(getSlidesListener());
            }

            EditTextEx editText = ((EditTextEx) notePanel.findViewById(ViewIds.noteEditText));
            noteEditor = new EditTextController(editText, mindMapView.getMapEditor());
        }
        styleInspector = createStyleInspector((ViewGroup)stylePanel);

        // An appearing panel slides in from the screen width while fading in, with no start delay.
        LayoutTransition panelTransition = new LayoutTransition();
        float screenWidth = ScreenUtils.getScreenSize(MindMapEditorActivity.this).x;
        final ObjectAnimator dragLeft = ObjectAnimator.ofFloat(sidePanel, "translationX", screenWidth, 0);
        final ObjectAnimator dragFadeIn = ObjectAnimator.ofFloat(sidePanel, "alpha", 0f, 1f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(dragLeft, dragFadeIn);
        animationSet.setInterpolator(new DecelerateInterpolator());
        panelTransition.setAnimator(LayoutTransition.APPEARING, animationSet);
        panelTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        splitLayout.setLayoutTransition(panelTransition);
        // Seeded with a different value so that setPanel(Hidden) sees a change and applies all the
        // visibilities.
        panelState = SidePanel.Outliner;
        setPanel(SidePanel.Hidden);
    }

    /**
     * Subclasses can supply another inspector; this one edits through the map editor.
     */
    public ToolbarPanel createStyleInspector(ViewGroup panel) {
        return new EditToolbar(this, panel, mindMapView.getMapEditor());
    }

    public final void setupWindowInsets() {
        if (legacyWindowInsets) {
            setupInsetsController();
        } else {
            setupInsetsListener();
        }
    }

    /**
     * The first layout with a nonzero width and height removes the listener, applies the margins
     * and retries tryInitialize, which needs a width.
     */
    public final void observeLayoutForInitialSize() {
        ViewTreeObserver vto = mindMapView.getViewTreeObserver();
        if (!vto.isAlive())
            return;
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mindMapView.getViewTreeObserver().isAlive()) {
                    int width  = mindMapView.getWidth();
                    int height = mindMapView.getHeight();
                    if (width != 0 && height != 0) {
                        mindMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Now we know w and h are valid
                        updateLayoutMargins();
                        tryInitialize();

                    }
                }
            }
        });
    }

    /**
     * Every layout pass checks for keyboard changes; onCreate registers this only when a note
     * editor exists.
     */
    public final void observeLayout() {
        ViewTreeObserver vto = mindMapView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
    }

    /**
     * Order matters: the dark mode and immersive flag come before the views, the views before the
     * handler and observers, and restoring the stash before restoring the mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstances++;

        StyleManager.getInstance().getOptions().updateDarkMode(getResources());
        this.legacyWindowInsets = StyleManager.getInstance().isImmersiveFullScreenMode();

        Configuration config = getResources().getConfiguration();
        isRtl = (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        boolean restoring = savedInstanceState != null;
        Configuration configuration = getResources().getConfiguration();
        screenSize.set(configuration.screenWidthDp, configuration.screenHeightDp);

        fabBottomInset = getResources().getDimensionPixelSize(DimenIds.fabBottomMargin);

        setTitle("");

        initViews();
        // The toolbar is the action bar, with no title; this class applies the insets itself.
        configureToolbar(false, false);
        getToolbar().setNavigationIcon(AlignmentIds.navigationIcon);
        createHandler();
        observeLayoutForInitialSize();

        if (noteEditor != null) {
            observeLayout();
        }
        setupWindowInsets();

        if (android.os.Build.VERSION.SDK_INT >= 36) {
            backCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (EditorMode.isFullScreen(editorMode)) {
                        setEditorMode(EditorMode.NormalEditing);
                    } else {
                        boolean processed = mindMapView.clearMultipleSelection();
                        if (!processed)
                            processed = mindMapView.hasEditingOrPending();

                        if (!processed)
                            finish();
                    }
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backCallback);
        }

        // Set once per DocumentManager instance to the installer package name, or to an empty
        // string when there is none, so it is never null afterwards.
        if (DocumentManager.getInstance().currentGuid == null) {
            String guid = getPackageManager().getInstallerPackageName(getPackageName());
            DocumentManager.getInstance().currentGuid = (guid != null) ? guid : "";
        }
        restoreMindMapStorage();
        // Only a recreated activity restores its mode; a fresh start stays in NormalEditing.
        if (restoring) {
            EditorMode mode = EditorMode.fromString(savedInstanceState.getString("editor_mode"));
            setEditorMode(mode);
        }
        SharedPreferences appPrefs = getPreferences(0);
        // Without a stored choice the scheduler keeps its current setting.
        boolean includeCrossLinkedNodes = appPrefs.getBoolean("af.include_cross_linked_nodes", mindMapView.getRedrawScheduler().isExpanded());
        mindMapView.getRedrawScheduler().setExpanded(includeCrossLinkedNodes);

        registerSelectionListener();
        DiagramPageRenderer.imageProvider = new ImageBitmapLoader();
    }

    /**
     * On each document state change during a slide presentation, the map's own presenting state is
     * just stopped; otherwise the bars are hidden again and the slideshow ends. The editor state
     * is refreshed in every case.
     */
    public final void registerSelectionListener() {
        selectionListener = new DocumentManager.Listener() {
            @Override
            public void onStateChanged(FileEntry current) {
                if (slidesEditor != null && slidesEditor.isPresenting()) {
                    if (mindMapView.isPresentingSlides()) {
                        slidesEditor.setPresenting(false);
                    } else {
                        exitFullScreenIfNeeded();
                        slidesEditor.endSlideshow();
                    }
                }
                mindMapView.updateEditorState();
            }
        };
        DocumentManager.getInstance().addListener(selectionListener);
    }

    /**
     * Copies the system window insets into the shared field, recomputes the margins and consumes
     * the insets so child views do not apply them again. API 30 and later return the CONSUMED
     * constant; earlier versions consume the system window insets.
     */
    public final void setupInsetsListener() {
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                MindMapEditorActivity.this.insets = Insets.of(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                updateLayoutMargins();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return WindowInsets.CONSUMED;
                }

                return insets.consumeSystemWindowInsets();
            }
        });
    }

    /**
     * Lays the window out behind the system bars and takes insets for the system bars and the
     * keyboard together, so the bottom margin rises with the keyboard.
     */
    public final void setupInsetsController() {
        windowInsetsController = getWindow().getInsetsController();
        windowInsetsController.setSystemBarsBehavior(1);
        getWindow().setDecorFitsSystemWindows(false);
        hideSystemUi();

        rootView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            Insets compatInsets = windowInsets.getInsets(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.ime());

            insets = Insets.of(compatInsets.left, compatInsets.top, compatInsets.right, compatInsets.bottom);

            // In multi-window mode the action bar follows the editor mode; otherwise it shows
            // exactly while the navigation bar is visible.
            boolean systemInsetsVisible;
            if (isInMultiWindowMode()) {
                systemInsetsVisible = !EditorMode.isFullScreen(editorMode);
            } else {
                systemInsetsVisible = windowInsets.isVisible(WindowInsets.Type.navigationBars());
            }

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                if (systemInsetsVisible)
                    actionBar.show();
                else
                    actionBar.hide();
            }

            updateLayoutMargins();

            return WindowInsets.CONSUMED;
        });
    }

    /**
     * The map view is created first because the right panel, full-screen button, side panels and
     * bottom bar use it. The side panel must be found before setupPanels looks inside it. The
     * bottom bar is centered along the bottom of the map container.
     */
    public final void initViews() {
        setContentView(LayoutIds.editorActivity);
        rootView = findViewById(ViewIds.rootLayout);
        splitLayout = (LinearLayout) findViewById(ViewIds.splitLayout);
        mapContainer = (RelativeLayout) findViewById(ViewIds.mapContainer);
        createMindMapView(mapContainer);
        mindMapView.setDefaultFocusHighlightEnabled(false);
        setupRightPanel(mapContainer);
        setupFullScreenButton();
        sidePanel = (FrameLayout) findViewById(ViewIds.sidePanel);
        setupPanels();
        bottomBarHolder = new ConnectionSettingsDialog(mindMapView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT);
        mapContainer.addView(bottomBarHolder.getView(), lp);
    }

    /**
     * Messages are dropped once the activity is destroyed or finishing. Message 2 asks the map
     * view for its next delay and reposts itself while the lifecycle is active, so the tick stops
     * on its own once inactive. Message 3 refreshes the model of an interactive map. Other
     * messages return false.
     */
    public final void createHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isDestroyed() || lifecycleState.isDestroyed() || isFinishing())
                    return true;

                switch (msg.what) {
                    case 2:
                        if (lifecycleState.isActive()) {
                            long delay = mindMapView.getNextAutoSaveDelay();
                            handler.sendEmptyMessageDelayed(2, delay);
                        }
                        return true;
                    case 3:
                        if (mindMapView != null && mindMapView.isInteractive())
                            mindMapView.refreshModel();
                        return true;
                }
                return false;
            }
        });
    }


}
