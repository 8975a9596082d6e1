/*
 * Lets the user browse one storage provider's items, either as a plain explorer or as a picker
 * that returns a link, an image or a move/copy destination. onCreate reads the mode from the
 * launching intent, sets the title, inflates the layout, binds the shared view fields and wires
 * the controls each mode needs; onWindowInsetsApplied then pads those views. Subclasses supply
 * getProviderSource and override hooks such as allowsSearch, onSearchQueryChanged and the two
 * result callbacks, which onActivityResult feeds from picker results. setupSearch does nothing
 * until optionsMenu is non-null, and static counters track instances across all subclasses.
 */
package com.lanbevex.simplemind;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.AlignmentIds;
import unnamed.ColorIds;
import unnamed.ColorSwatchDrawable;
import unnamed.DimenIds;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.ViewIds;

public abstract class FileExplorerActivity extends EditorActivity {

    /**
     * Adds the left and right system insets as side padding to the list, empty text, search panel,
     * bottom bar and move/copy footer. Only the list also takes the bottom inset. Every view keeps
     * its current top padding, and every view except the list keeps its bottom padding.
     */
    @Override
    public void onWindowInsetsApplied(Insets screenInsets) {
        super.onWindowInsetsApplied(screenInsets);

        listView.setPadding(screenInsets.left,
                listView.getPaddingTop(),
                screenInsets.right,
                screenInsets.bottom);
        if (emptyText != null) {
            emptyText.setPadding(screenInsets.left,
                    emptyText.getPaddingTop(),
                    screenInsets.right,
                    emptyText.getPaddingBottom());
        }

        if (searchPanel != null) {
            searchPanel.setPadding(screenInsets.left,
                    searchPanel.getPaddingTop(),
                    screenInsets.right,
                    searchPanel.getPaddingBottom());
        }

        if (bottomBar != null) {
            bottomBar.setPadding(screenInsets.left,
                    bottomBar.getPaddingTop(),
                    screenInsets.right,
                    bottomBar.getPaddingBottom());
        }

        // The footer is looked up on each call rather than kept in a field, so it is null-checked
        // here like the other optional views.
        View bottomToolbar = findViewById(ViewIds.selectmove_footer);
        if (bottomToolbar != null ) {
            bottomToolbar.setPadding(screenInsets.left,
                    bottomToolbar.getPaddingTop(),
                    screenInsets.right,
                    bottomToolbar.getPaddingBottom());
        }
    }

    /**
     * openCount goes up in onCreate and down in onDestroy, so it counts live instances of every
     * subclass together. createdCount only grows and gives each instance a 1-based instanceId: the
     * third activity created gets 3.
     */
    public static int openCount = 0;
    public static int createdCount = 0;
    public int instanceId;

    public ListView listView;
    public TextView emptyText;
    public BreadcrumbBar breadcrumbBar;
    public TextView titleText;
    /**
     * Records which of breadcrumbBar and titleText is showing; onCreate starts it at true.
     */
    public boolean showBreadcrumbs;
    public TextView searchHint;
    public View searchPanel;
    public View bottomBar;
    public View searchContainer;
    public Menu optionsMenu;
    /**
     * Set once setupSearch has finished, so later calls return at once.
     */
    public boolean searchInitialized;
    public ImageView floatingImage;
    public ImageButton floatingButton;

    /**
     * Wraps one path in a one-element list so a single item goes through the same candidate picker
     * as several items.
     */
    public void pickItem(final String path) {
        ArrayList<String> tempList = new ArrayList<> (1);
        tempList.add(path);
        showSelectionDialog(tempList);
    }

    /**
     * The dialog receives the candidates and the storage type of this activity's provider, and is
     * shown with an empty tag.
     */
    public void showSelectionDialog(final ArrayList<String> candidates) {
        CandidatePickerDialog dialog = CandidatePickerDialog.newInstance(candidates, getProviderSource().getStorageType());
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Does nothing here; subclasses that support copying override it.
     */
    public void copyItemsTo(StorageProvider.StorageType providerType, ArrayList<String> Candidates) {
    }

    /**
     * Search is off by default; setupSearch hides the search item unless a subclass returns true
     * and the mode is Explorer.
     */
    public boolean allowsSearch() { return false;}

    /**
     * Called from onActivityResult after a target has been picked for several items or for one
     * item; both do nothing here.
     */
    public void onMultiItemResult (StorageProvider resultSource, ArrayList<String> sourceItems,
                                      StorageProvider resultTargetPath, String target) { }

    public void onSingleItemResult (String sourceItem, String targetItem, boolean sourceIsFolder) { }

    /**
     * Puts the picked path and the name of this provider's storage type on the activity's own
     * launching intent, returns it with RESULT_OK and closes. onActivityResult reads the same two
     * keys, so both sides must use identical names. A null path leaves the activity open and sets
     * no result.
     */
    public void returnSelectedItem(String path) {
        if (path == null) {
            return;
        }

        Intent returnIntent = getIntent();
        returnIntent.putExtra("com.lanbevex.simplemindpro.selecteditem", path);
        returnIntent.putExtra("com.lanbevex.simplemindpro.providertype", getProviderSource().getStorageType().name());

        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Swaps the visibility of breadcrumbBar and titleText. When the requested state already
     * matches, it does nothing, so repeated calls leave the views alone.
     */
    public void setBreadcrumbsVisible(boolean visible) {
        if (showBreadcrumbs != visible) {
            showBreadcrumbs = visible;
            if (visible) {
                breadcrumbBar.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            } else {
                breadcrumbBar.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    public abstract StorageProvider getProviderSource();

    /**
     * Receives a submitted query, any query restored in setupSearch, and "" when the search view
     * closes; does nothing by default.
     */
    public void onSearchQueryChanged(String query) { }

    /**
     * Returns early without setting searchInitialized while optionsMenu is null, so a later call
     * can try again. In Explorer mode with search allowed, it sets the view's maximum width and
     * its listeners. In every other case it hides the search item.
     */
    public void setupSearch() {

        if (searchInitialized) {
            return;
        }

        if (optionsMenu == null) {
            return;
        }

        MenuItem itemSearch = optionsMenu.findItem(ViewIds.action_search);
        if (mode.isExplorer() && allowsSearch() && itemSearch != null) {
            SearchView searchView = (SearchView) itemSearch.getActionView();
            if (searchView != null) {
                searchView.setMaxWidth(getResources().getDimensionPixelSize(DimenIds.search_view_max_width));
                // Only submitted text is forwarded. onQueryTextChange returns false, so typing
                // does not filter as the user types and the SearchView handles the change in its
                // default way.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        onSearchQueryChanged(query);
                        return true;
                    }
                    @Override public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });

                // Closing the view clears the filter by sending an empty query. Returning false
                // lets the SearchView collapse in its normal way.
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override public boolean onClose() {
                        onSearchQueryChanged("");
                        return false;
                    }
                });
                // When the view already holds text, that query is applied again and the view stays
                // expanded, so the shown filter and the field agree.
                if (searchView.getQuery().length() > 0) {
                    onSearchQueryChanged(searchView.getQuery().toString());
                    searchView.setIconified(false);
                }

            }
        } else {
            if (itemSearch != null) {
                itemSearch.setVisible(false);
            }
        }

        // Set even when the item was hidden or missing, so the mode check is not repeated on later
        // calls.
        searchInitialized = true;
    }

    /**
     * Starts as Explorer; onCreate replaces it when the launch intent carries a mode name.
     */
    public ExplorerMode mode = ExplorerMode.Explorer;

    public enum ExplorerMode {
        Explorer,
        SelectMindMapLink,
        SelectDocumentLink,
        SelectImage,
        SelectMoveDirectory,
        SelectCopyDirectory;

        /**
         * isSelectMove is true for both move and copy destination pickers, which share the footer
         * with the new-folder and cancel buttons.
         */
        public boolean isSelectMove() { return this== SelectMoveDirectory || this == SelectCopyDirectory; }
        public boolean isExplorer() { return this == Explorer; }
        public boolean isSelectLink() { return this == SelectMindMapLink || this == SelectDocumentLink; }
    }

    /**
     * Called from onPrepareOptionsMenu each time the menu is prepared; does nothing by default.
     */
    public void updateOptionsMenu() { }

    @Override
    public ItemQueue.Listener createOverlayListener() {
        // Adding an item shows the container and the hint with the item's name and reveals
        // searchPanel. When the queue empties, the container and hint are hidden but searchPanel
        // stays visible.
        return new ItemQueue.Listener() {
            @Override public void onQueueEmpty() {
                searchContainer.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
            }
            @Override public void onItemAdded(final String itemName) {
                searchContainer.setVisibility(View.VISIBLE);
                searchHint.setText(itemName);
                searchHint.setVisibility(View.VISIBLE);
                searchPanel.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The home/up id closes the activity. Every other id goes to the superclass, and the menu and
     * the on-screen buttons both route through here.
     */
    @Override
    public boolean onCommandSelected(int id) {
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onCommandSelected(id);
    }

    /**
     * Handles only successful results from the two target pickers. The target provider comes from
     * the returned type name, or from this activity's provider when that name is absent; an empty
     * selected name drops the result. A single-item result is applied only when the target
     * provider is this activity's own and the source path is present. A multi-item result passes
     * both providers, so the source and target may differ.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        // 20: target picked for several items, 21: target picked for a single item
        if (requestCode == 20 ||
            requestCode == 21) {
            String foundName = data.getStringExtra("com.lanbevex.simplemindpro.selecteditem");
            String foundType = data.getStringExtra("com.lanbevex.simplemindpro.providertype");
            boolean foundFolder = data.getBooleanExtra("com.lanbevex.simplemindpro.sourceisdirecotry", false);

            StorageProvider.StorageType providerType = getProviderSource().getStorageType();
            if (foundType != null) {
                // valueOf throws IllegalArgumentException for a name that is no StorageType
                // constant.
                providerType = StorageProvider.StorageType.valueOf(foundType);
            }

            if (!StringUtils.isEmpty(foundName)) {
                StorageProvider selectedProvider = ModelRegistry.getInstance()
                        .findByType(providerType);

                if (requestCode == 21) {
                    String originalPath = data.getStringExtra("com.lanbevex.simplemindpro.sourceitem");
                    if (selectedProvider == getProviderSource() && !StringUtils.isEmpty(originalPath)) {
                        onSingleItemResult(originalPath, foundName, foundFolder);
                    }
                } else {
                    ArrayList<String> originalPaths = data.getStringArrayListExtra("com.lanbevex.simplemindpro.sourceitems");
                    if (originalPaths != null) {
                        onMultiItemResult (getProviderSource(), originalPaths, selectedProvider, foundName);
                    }
                }
            }
        }
    }

    /**
     * The mode must be read first, because the title, choice mode, footer and floating controls
     * all branch on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openCount++;
        createdCount++;
        instanceId = createdCount;

        Intent intent = getIntent();
        String explorerMode = intent.getStringExtra("com.lanbevex.simplemindpro.explorermode");
        if (!StringUtils.isEmpty(explorerMode)) {
            // valueOf throws IllegalArgumentException if the extra names no ExplorerMode constant.
            mode = ExplorerMode.valueOf(explorerMode);
        }

        switch (mode) {
            case SelectMindMapLink:
                this.setTitle(ResourceIds.title_activity_select_mindmap_link);
                break;
            case SelectDocumentLink:
                this.setTitle(ResourceIds.title_activity_select_document_link);
                break;
            case SelectCopyDirectory: {
                // The copy title includes the provider's display name, so getProviderSource must
                // already work before setContentView.
                this.setTitle(getString(ResourceIds.title_activity_select_copy_target, getProviderSource().getDisplayName()));
            } break;
            case SelectMoveDirectory:
                this.setTitle(ResourceIds.title_activity_select_move_target);
                break;
            case SelectImage:
                this.setTitle(ResourceIds.title_activity_select_image_link);
                break;
            default:
                break;
        }

        setContentView(LayoutIds.openlocalfilebrowser_layout);

        configureToolbar(true, true);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The up arrow shows only in Explorer mode; the home button is enabled only in the
            // move and copy pickers.
            actionBar.setDisplayHomeAsUpEnabled(mode.isExplorer());
            actionBar.setHomeButtonEnabled(mode.isSelectMove());
        }

        applyWindowInsets();

        bottomBar = findViewById(ViewIds.searchBar);
        titleText = (TextView) findViewById(ViewIds.titleText);
        searchPanel = findViewById(ViewIds.searchBarPanel);
        searchContainer = findViewById(ViewIds.searchItemContainer);
        searchHint = (TextView) findViewById(ViewIds.searchText);
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        floatingImage = (ImageView) findViewById(ViewIds.bottomFabImage);
        floatingButton = (ImageButton) findViewById(ViewIds.floatingButton);

        listView = (ListView) findViewById(ViewIds.explorer_list);
        // The list shows emptyText in its place whenever its adapter has no items.
        listView.setEmptyView(emptyText);
        // Destination pickers allow no list selection; every other mode keeps a single selected
        // item.
        if (mode.isSelectMove()) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        breadcrumbBar = (BreadcrumbBar) findViewById(ViewIds.breadcrumbBar);
        // The root crumb's icon is set from the provider's getPriority value.
        breadcrumbBar.setRootIconResId(getProviderSource().getPriority());
        showBreadcrumbs = true;

        if (mode.isSelectMove()) {
            titleText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            findViewById(ViewIds.selectmove_footer).setVisibility(View.VISIBLE);
            Button buttonNewFolder = (Button) findViewById(ViewIds.buttonCreateFolder);

            int drawableColor = getResources().getColor(ColorIds.icon_tint);
            final BitmapDrawable normalDrawable = DrawableUtils.getTintedBitmapDrawable(this, AlignmentIds.ic_new_folder, drawableColor);

            ColorSwatchDrawable newFolderIcon = new ColorSwatchDrawable(getResources(), normalDrawable.getBitmap());

            // setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom. In
            // right-to-left layouts the icon goes in the right slot, so it stays at the start of
            // the text.
            boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            buttonNewFolder.setCompoundDrawablesWithIntrinsicBounds(isRtl ? null : newFolderIcon, null, isRtl ? newFolderIcon : null, null);


            buttonNewFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button reuses the add_folder command, so folder creation is handled
                    // wherever onCommandSelected handles that id.
                    FileExplorerActivity.this.onCommandSelected(ViewIds.add_folder);
                }
            });

            findViewById(ViewIds.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView selectDestinationLabel = (TextView) findViewById(ViewIds.selectDestinationText);
            selectDestinationLabel.setVisibility(View.VISIBLE);

            switch (mode) {
                case SelectMoveDirectory:
                    selectDestinationLabel.setText(ResourceIds.label_select_move_target);
                    break;
                case SelectCopyDirectory:
                    selectDestinationLabel.setText(ResourceIds.label_select_copy_target);
                    break;
                default:
                    break;
            }
        }

        // Only Explorer mode shows the floating up image; every picker mode removes it from the
        // layout.
        boolean upEnabled = mode.isExplorer();

        if (upEnabled) {
            floatingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileExplorerActivity.this.onCommandSelected(ViewIds.navigate_up);
                }
            });

            floatingImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(FileExplorerActivity.this, getString(ResourceIds.tooltip_up), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // Posted so it runs after the first layout pass, once bottomBar and the floating image
            // have real heights to measure.
            floatingImage.post(new Runnable() {
                @Override
                public void run() {
                    layoutFloatingButtons();
                }
            });

        } else {
            floatingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each floating control's top margin so its vertical centre sits at the bottom edge of
     * bottomBar plus a small gap; the margin is 0 when the bar is not visible. Density is rounded
     * before doubling, so 2.625 gives 3 and then 6 px. Example: bar 168 px, image 112 px, density
     * 3 gives 168 - 56 + 6 = 118.
     */
    public final void layoutFloatingButtons() {

        int marginTop = 0;

        final int margin2dp = Math.round(getResources().getDisplayMetrics().density) * 2;

        {
            if (floatingImage != null) {
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) floatingImage.getLayoutParams();
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    marginTop = bottomBar.getHeight() - floatingImage.getHeight() / 2 + margin2dp;
                }

                buttonLayoutParams.setMargins(buttonLayoutParams.leftMargin, marginTop, buttonLayoutParams.rightMargin, buttonLayoutParams.bottomMargin);
            }
        }

        {
            if (floatingButton != null) {

                // Reset so floatingButton does not inherit the image's margin when the bar is
                // hidden.
                marginTop = 0;

                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) floatingButton.getLayoutParams();
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    marginTop = bottomBar.getHeight() - floatingButton.getHeight() / 2 + margin2dp;
                }

                buttonLayoutParams.setMargins(buttonLayoutParams.leftMargin, marginTop, buttonLayoutParams.rightMargin, buttonLayoutParams.bottomMargin);
            }
        }

    }


    @Override
    public void onDestroy() {
        // Balances the increment in onCreate and drops the menu reference held since it was set.
        openCount--;
        optionsMenu = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Commands handled by onCommandSelected take precedence over the framework's own handling.
        boolean foundItem = onCommandSelected(item.getItemId());
        if (!foundItem) {
            foundItem = super.onOptionsItemSelected(item);
        }

        return foundItem;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives subclasses a chance to adjust items before the framework shows the menu.
        updateOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * These lifecycle overrides only pass the call on to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();

        Intent activityIntent = getIntent();

        // Skip the transition when the activity was started without animation
        if ((activityIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
