/*
 * Presents the local document store as a browsable folder list: it shows one folder at a time,
 * opens or links documents, and lets the user rename, delete, reorder and multi-select entries.
 * onCreate swaps the layout's list for a DragSortListView, picks a starting folder and wires a
 * DocumentListAdapter, the breadcrumb bar and listeners on DocumentStore and DocumentManager.
 * Those listeners are removed, and the store hold is released, in onDestroy. Menu, popup and
 * action-mode callbacks route into private helpers that change the store, and refreshMenuState
 * keeps the menu, drag sorting and breadcrumbs matched to the folder, the search filter and the
 * selection state.
 */
package com.lanbevex.simplemind;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import unnamed.AlignmentIds;
import unnamed.ColorIds;
import unnamed.ConfirmActionDialog;
import unnamed.ContextMenuPopup;
import unnamed.DrawableUtils;
import unnamed.GuidConfirmDialog;
import unnamed.ItemActionListener;
import unnamed.ItemDialogs;
import unnamed.MenuIds;
import unnamed.ResourceIds;
import unnamed.TreeNode;
import unnamed.ViewIds;

public class LocalExplorerActivity extends FileExplorerActivity implements ItemActionListener, NameEntryDialog.NameDialogListener {
	/**
	 * Non-null only while the multi-select action mode is open: set in onCreateActionMode and
	 * cleared in onDestroyActionMode or finishActionMode. refreshMenuState reads it to disable
	 * editing commands and drag sorting.
	 */
	private ActionMode actionMode;
	/**
	 * Built only in explorer mode. setDragSortEnabled installs it on the list or passes null, so a
	 * null here leaves dragging off.
	 */
	private DragSortListView.DropListener dropListener;
	/**
	 * Resolved lazily by getProviderSource and then cached for the life of the activity.
	 */
	private StorageProvider localStorage;
	private DocumentListAdapter adapter;
	/**
	 * At most one item popup is tracked: showItemPopup dismisses the old one before creating a new
	 * one, and handleObject forgets it once it closes.
	 */
	private ContextMenuPopup activePopup;
	private DocumentStore.DocumentStoreListener repositoryListener;
	private DocumentManager.Listener stateListener;

	@Override
	public StorageProvider getProviderSource() {
		// Looks up the local provider in the registry on the first call only; later calls return
		// the cached instance.
		if (localStorage == null) {
			localStorage = ModelRegistry.getInstance().findByType(StorageProvider.StorageType.Local);
		}
		return (localStorage);
	}

	@Override
	public boolean allowsSearch() {
		// Search is offered only when the activity is not read-only, so with isReadOnly as written
		// here returning true, this returns false.
		return (!isReadOnly());
	}

	@Override
	public void onSearchQueryChanged(String query) {
		// Guards against a query arriving before onCreate has built the adapter.
		if (adapter != null) {
			adapter.setFilter(query);
		}
	}

	private void openSelectedMap() {
		// Asks the store to create a document in the folder being shown. openMindMap then opens it
		// and closes this activity; a null result leaves the screen unchanged.
		DocumentEntry entry = DocumentStore.getInstance().createDocument(getCurrentFolder());
		if (entry != null) {
			openMindMap(entry);
		}
	}

	@Override
	public boolean isReadOnly() {
		return (true);
	}

	private void openEntry(TreeNode item) {
		if (item != null) {
			// Only non-expandable nodes are documents that can be copied. Folders get a toast
			// instead.
			if (!item.isExpandable()) {
				DocumentEntry entry = (DocumentEntry) item;
				DocumentStore store = DocumentStore.getInstance();
				openMindMap(store.duplicateDocument(entry));
			}
			else {
				Toast.makeText(this, ResourceIds.cannot_duplicate_folder, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void handleObject(Object handle) {
		// Called with the popup that just closed. The reference is cleared only if it is still the
		// active one, so a newer popup is not lost.
		if (activePopup == handle) {
			activePopup = null;
		}
	}

	public FolderNode getCurrentFolder() {
		// Delegates to the adapter, which is assigned in onCreate, so this must not be called
		// earlier.
		return (adapter.getCurrentFolder());
	}

	private DocumentEntry getOpenedMindMap()
	{
		DocumentEntry opened = null;
		// Maps the document currently loaded in DocumentManager back to a store entry. Only
		// local-storage documents are looked up, by path; anything else yields null.
		FileEntry header = DocumentManager.getInstance().getCurrentDocument();
		if (header != null && header.getStorage().isLocal())
		{
			opened = DocumentStore.getInstance().findDocument(header.getPath());
		}
		return (opened);
	}

	@Override
	public void deleteItem(String key) {
		// Looks up the entry by key and asks the store to remove it.
		DocumentEntry item = DocumentStore.getInstance().findDocument(key);
		DocumentStore.getInstance().removeDocument(item);
	}

	private void deleteFolder(FolderNode folder) {
		if (folder != null) {
			// The root folder can never be deleted; the user gets a toast instead.
			if (folder == DocumentStore.getInstance().getRootFolder()) {
				Toast.makeText(this, ResourceIds.cannot_delete_root_folder, Toast.LENGTH_LONG).show();
			}
			else if (isReadOnly() || DocumentStore.getInstance().isInRecycler(folder)) {
				ArrayList<DocumentEntry> list = new ArrayList<DocumentEntry>();
				folder.collectItems(list);
				if (list.size() > 0) {
					DeleteMapDialog.newInstance(folder.getKey(), list.size()).show(getFragmentManager(), "");
				}
				else {
					DocumentStore.getInstance().purgeFolder(folder);
				}
			}
			else {
				// Records whether the open document was already recycled before this delete. After
				// a successful delete, the document is unloaded only if this delete is what moved
				// it into the recycler.
				TreeNode openItem = getOpenedMindMap();
				boolean wasRecycled = (openItem != null && DocumentStore.getInstance().isInRecycler(openItem.getParent()));
				if (!DocumentStore.getInstance().deleteFolder(folder)) {
					Toast.makeText(this, ResourceIds.delete_folder_failed, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(this, ResourceIds.folder_moved_to_recycler, Toast.LENGTH_LONG).show();
					if (openItem != null && !wasRecycled && DocumentStore.getInstance().isInRecycler(openItem.getParent())) {
						// Loading null clears the open document, so no document whose folder has
						// just been recycled stays open.
						DocumentManager.getInstance().loadDocument(null, null, null);
					}
				}
			}
		}
	}

	@Override
	public void onItemChanged(int menuId, TreeNode contextItem) {
		// Routes popup menu commands. The delete command goes through onItemActivated, which picks
		// the folder or document deletion path.
		if (menuId == ViewIds.delete_item) {
			onItemActivated((TreeNode)contextItem);
		}
		else if (menuId == ViewIds.rename_item) {
			renameItem((TreeNode)contextItem);
		}
		else if (menuId == ViewIds.details_item) {
			showDetailsDialog(contextItem);
		}
		else if (menuId == ViewIds.pick_item) {
			// Uses the node's key for pickItem.
			pickItem(contextItem.getKey());
		}
		else if (menuId == ViewIds.duplicate_item) {
			openEntry((TreeNode)contextItem);
		}
	}

	private void onItemActivated(TreeNode selectedEntry) {
		// Sends folders to deleteFolder and documents to trashMap; a null node does nothing.
		if (selectedEntry != null) {
			if (selectedEntry.isExpandable()) {
				deleteFolder((FolderNode)selectedEntry);
			}
			else {
				trashMap((DocumentEntry)selectedEntry);
			}
		}
	}

	@Override
	public void onNameEntered(String storage, String key, String parentKey, String name, NameEntryDialog.NameDialogMode mode, File selectedDir) {
		// Handles results only for dialogs opened against local storage, comparing storage names
		// without regard to case. Results for other storages are ignored.
		if (storage.equalsIgnoreCase(ModelRegistry.getInstance().findLocal().getStorageName())) {
			switch (mode) {
				case AddFolder: {
					FolderNode newFolder = DocumentStore.getInstance().createNamedFolder(getCurrentFolder(), name);
					if (newFolder != null) {
						// Scrolls the list to the new folder; a failed create (null) changes
						// nothing.
						int itemIndex = adapter.indexOf(newFolder);
						listView.setSelection(itemIndex);
					}
					break;
				}
				case RenameFolder: {
					TreeNode folder = DocumentStore.getInstance().findFolder(key);
					if (folder != null) {
						// Renames through the node's text; an unknown key (null lookup) is
						// ignored.
						folder.setText(name);
					}
					break;
				}
				case RenameMindMap: {
					DocumentEntry entry = DocumentStore.getInstance().findDocument(key);
					if (entry != null) {
						entry.setTitle(name);
					}
					break;
				}
				default:
					break;
			}
		}

	}

	private void trashMap(DocumentEntry mapEntry) {
		if (mapEntry != null) {
			// Documents already in the recycler, or any document in read-only mode, need
			// confirmation through GuidConfirmDialog before permanent removal.
			if (isReadOnly() || DocumentStore.getInstance().isInRecycler(mapEntry.getParent())) {
				GuidConfirmDialog.newInstance(mapEntry.getKey()).show(getFragmentManager(), "");
			}
			else {
				// Unloads the document first if it is the one currently open, so the open map is
				// never one that has just been moved to the recycler.
				if (getOpenedMindMap() == mapEntry)
				{
					DocumentManager.getInstance().loadDocument(null, null, null);
				}
				// Trashing is done by reparenting the entry under the recycler folder, which the
				// store creates if it is missing.
				mapEntry.setParent(DocumentStore.getInstance().getOrCreateRecycler());
				Toast.makeText(this, ResourceIds.map_moved_to_recycler, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void openItem(String key) {
		// Looks up the folder by key and purges it through the store.
		DocumentStore.getInstance().purgeFolder(DocumentStore.getInstance().findFolder(key));
	}

	private void moveSelectedItems(ArrayList<TreeNode> selectedItems) {
		// An empty selection is ignored.
		if (selectedItems.size() == 0) {
			// nothing selected
		}
		else if (selectedItems.size() == 1) {
			// A single selection follows the same path as the popup delete command, including its
			// confirmation dialogs.
			onItemActivated(selectedItems.get(0));
		}
		else {
			// With several items, those whose parent is already in the recycler are left out, so
			// only items still outside it are moved there. For example, selecting two normal
			// documents and one recycled document moves just the two.
			ArrayList<TreeNode> validList = new ArrayList<TreeNode>(selectedItems.size());
			for (TreeNode node : selectedItems) {
				if (!DocumentStore.getInstance().isInRecycler(node.getParent())) {
					validList.add(node);
				}
			}
			ItemDialogs.moveItems(validList, DocumentStore.getInstance().getOrCreateRecycler(), this);
		}
	}

	private void dismissPopup() {
		// Clears the field after dismissing so a second call is harmless.
		if (activePopup != null) {
			activePopup.dismiss();
			activePopup = null;
		}
	}

	private void finishActionMode() {
		// Finishing triggers onDestroyActionMode, which also nulls the field. Clearing it here
		// keeps the field correct even if that callback has not run yet.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	public void openMindMap(DocumentEntry entry) {
		if (entry != null) {
			// Opens the document by its key and closes the explorer, returning the user to the
			// document view.
			DocumentManager.getInstance().openByGuid(entry.getKey(), null);
			finish();
		}
	}

	private void deleteRecycledFolder() {
		FolderNode folder = getCurrentFolder();
		// Acts only when the folder on screen is the recycler itself. deleteFolder then takes its
		// permanent-deletion path, since the recycler counts as being in the recycler.
		if (folder != null && folder.getFolderType() == FolderNode.FolderType.Recycler) {
			deleteFolder(folder);
		}
	}

	private void createNewMindMap() {
		// Saves pending edits before StoreTransferHelper shares the store, so the shared data
		// includes the latest changes.
		DocumentManager.getInstance().autoSave();
		new StoreTransferHelper(this).shareStore();
	}

	@Override
	public boolean onCommandSelected(int itemId) {
		// Returns true for every command handled here. Unknown ids go to the superclass, whose
		// answer is returned unchanged.
		if (itemId == ViewIds.navigate_up) {
			navigateUp();
		}
		else if (itemId == ViewIds.add_document) {
			openSelectedMap();
		}
		else if (itemId == ViewIds.add_folder) {
			NameEntryDialog.create(ModelRegistry.getInstance().findLocal().getStorageName(), null, "", null,
				NameEntryDialog.NameDialogMode.AddFolder).show(getFragmentManager(), "");
		}
		else if (itemId == ViewIds.menu_dialog) {
			showMenuDialog();
		}
		else if (itemId == ViewIds.empty_recycler) {
			deleteRecycledFolder();
		}
		else if (itemId == ViewIds.share_store) {
			createNewMindMap();
		}
		else if (itemId == ViewIds.sort_menu) {
			// pass
		}
		else if (itemId == ViewIds.sort_manual) {
			// Each sort choice is followed by refreshMenuState, which updates the checked menu
			// item and allows drag sorting only for the Manual mode.
			adapter.setSortMode(DocumentListAdapter.SortMode.Manual);
			refreshMenuState();
		}
		else if (itemId == ViewIds.sort_name) {
			adapter.setSortMode(DocumentListAdapter.SortMode.Name);
			refreshMenuState();
		}
		else if (itemId == ViewIds.sort_date) {
			adapter.setSortMode(DocumentListAdapter.SortMode.Date);
			refreshMenuState();
		}
		else if (itemId == ViewIds.select_folder) {
			// Selecting the folder is ignored while search results are shown, because the list
			// then does not stand for a single folder.
			if (!adapter.isShowingSearch()) {
				if (adapter.getCurrentFolder() != null) {
					returnSelectedItem(adapter.getCurrentFolder().getKey());
				}
			}
		}
		else {
			return (super.onCommandSelected(itemId));
		}
		return (true);
	}

	private void showItemPopup(View anchorView, Object handle) {
		// Any open popup and action mode are closed first, so a single context UI is on screen at
		// a time.
		dismissPopup();
		finishActionMode();
		FileItem fileItem = (FileItem)handle;
		// Resolves the clicked row by name within the current folder. If no child matches, no
		// popup is shown.
		TreeNode selectedItem = adapter.getCurrentFolder().findChild(fileItem.name);
		if (selectedItem != null) {
			activePopup = new ContextMenuPopup(anchorView, selectedItem);
		}
	}

	private void showItemsDialog(ArrayList<TreeNode> items) {
		ItemDialogs.itemsDialog(items).show(getFragmentManager(), "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Takes a hold on the store for this activity; onDestroy releases it.
		DocumentStore.getInstance().addHold(this);

		// Replaces the ListView from the layout with a DragSortListView. The new view takes the
		// old one's padding, layout params, position 0 in the parent and id, so code that finds
		// the list by id gets the new view.
		ListView listProxy = (ListView) findViewById(ViewIds.explorer_list);
		ViewGroup.LayoutParams proxyLayoutParams = listProxy.getLayoutParams();
		ViewGroup parentView = (ViewGroup) listProxy.getParent();
		parentView.removeView(listProxy);

		listView = new DragSortListView(this, null);

		listView.setPadding(listProxy.getPaddingLeft(), listProxy.getPaddingTop(), listProxy.getPaddingRight(), listProxy.getPaddingBottom());
		listView.setFooterDividersEnabled(false);
		listView.setClipToPadding(false);

		parentView.addView(listView, 0, proxyLayoutParams);
		listView.setId(ViewIds.explorer_list);
		listView.setEmptyView(emptyText);

		// Move-selection mode allows no row selection; other modes start with single choice, and
		// enableMultiSelect may later switch to modal multiple choice.
		if (mode.isSelectMove()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		else {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// Truncates long titles at the start so the end of a deep path stays visible.
		titleText.setEllipsize(TextUtils.TruncateAt.START);

		// The start folder is chosen in this order: the key saved in the instance state, then the
		// folder holding the open document, then the root.
		FolderNode initialFolder = null;
		// restore a previously opened folder, if available
		if (savedInstanceState != null) {
			String key = savedInstanceState.getString("active_folder_guid");
			initialFolder = DocumentStore.getInstance().findFolder(key);
		}

		// try setting current folder path to the path to the opened map
		if (initialFolder == null) {
			TreeNode target = getOpenedMindMap();
			if (target != null) {
				initialFolder = target.getParent();
			}
		}

		// root folder is our default
		if (initialFolder == null) {
			initialFolder = DocumentStore.getInstance().getRootFolder();
		}

		DocumentListAdapter.ListChangeListener listener = new DocumentListAdapter.ListChangeListener() {
			@Override
			public void onListChanged() {
				// Any change to the list's content or folder ends multi-select, because checked
				// positions would no longer match the rows.
				finishActionMode();
			}

			@Override
			public void onFolderChanged(FolderNode folder) {
				finishActionMode();
				refreshMenuState();
			}
		};
		adapter = new DocumentListAdapter(this, initialFolder, listener, mode);

		adapter.setDisclosureListener(new ListViewDraggableCell.OnDisclosureClickListener() {
			@Override
			public void onDisclosureClicked(View disclosure, Object handle) {
				showItemPopup(disclosure, handle);
			}
		});

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a folder opens it in every mode. Tapping a document opens it in explorer
				// mode, or returns its key in link-selection mode; other modes ignore it.
				TreeNode selectedItem = adapter.getNodeAt(position);
				if (selectedItem != null) {
					if (selectedItem.isExpandable()) {
						navigateToFolder((FolderNode)selectedItem);
					}
					else if (mode.isExplorer()) {
						openMindMap((DocumentEntry) selectedItem);
					}
					else if (mode.isSelectLink()) {
						returnSelectedItem(selectedItem.getKey());
					}
				}
			}
		});

		if (mode.isExplorer()) {
			dropListener = new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					// Rejects drops with the same source and target, negative positions, or
					// positions outside the current folder's children, then notifies the adapter
					// so the dragged row is redrawn in place. For example, with 3 children drop(0,
					// 3) is rejected, while drop(0, 2) moves the first child to index 2.
					if (to == from || from < 0 || to < 0 ||
							adapter.getCurrentFolder() == null ||
							from >= adapter.getCurrentFolder().getChildCount() ||
							to >= adapter.getCurrentFolder().getChildCount()) {
						adapter.notifyDataSetChanged();
					} else {
						TreeNode item = adapter.getCurrentFolder().getChild(from);
						item.moveTo(item.getParent(), to);
					}
				}
			};

			// Installs the drop listener; refreshMenuState may turn dragging off again based on
			// the sort mode, search and action mode.
			setDragSortEnabled(true);

			// Multi-select is enabled only for writable explorer sessions.
			if (!isReadOnly()) {
				enableMultiSelect();
			}
		}

		// Roots the breadcrumb bar at the store's root folder key. Taps on a crumb are resolved
		// back to folders by key.
		breadcrumbBar.setRootPath(DocumentStore.getInstance().getRootFolder().getKey());
		breadcrumbBar.setNavigationListener(new BreadcrumbBar.NavigationListener() {
			@Override
			public void onNavigate(String key) {
				navigateToFolderByGuid(key);
			}
		});
		breadcrumbBar.setEnabled(!isReadOnly());
		setBreadcrumbsVisible(true);

		// Store events refresh the list. A new document only needs a redraw, while structural
		// changes make the adapter reload via refresh.
		repositoryListener = new DocumentStore.DocumentStoreListenerAdapter() {
			@Override
			public void onDocumentAdded(DocumentEntry entry) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onStructureChanged() {
				adapter.refresh();
			}
		};
		DocumentStore.getInstance().addListener(repositoryListener);

		// A change in the open document's state redraws the rows, which may mark that document.
		stateListener = new DocumentManager.Listener() {
			@Override
			public void onStateChanged(FileEntry fileEntry) {
				adapter.notifyDataSetChanged();
			}
		};
		DocumentManager.getInstance().addListener(stateListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.local_explorer, menu);
		optionsMenu = menu;

		int upIcon = AlignmentIds.ic_navigate_up;
		// Picks the mirrored up-arrow icon for right-to-left layouts.
		if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			upIcon = AlignmentIds.ic_navigate_up_rtl;
		}
		optionsMenu.findItem(ViewIds.navigate_up).setIcon(upIcon);

		// Creation and recycler commands are hidden in read-only mode or outside explorer mode.
		// The menu dialog command is shown only for read-only explorer sessions.
		if (isReadOnly() || !mode.isExplorer()) {
			optionsMenu.findItem(ViewIds.add_folder).setVisible(false);
			optionsMenu.findItem(ViewIds.share_store).setVisible(false);
			optionsMenu.findItem(ViewIds.empty_recycler).setVisible(false);
			optionsMenu.findItem(ViewIds.add_document).setVisible(false);
		}

		optionsMenu.findItem(ViewIds.menu_dialog).setVisible(isReadOnly() && mode.isExplorer());

		updateActionItems(optionsMenu, false);
		convertMenuIcons(optionsMenu);

		// Search is set up here only when the base class reports an active state; onResume also
		// calls setupSearch.
		if (lifecycleState == SelectionState.Active) {
			setupSearch();
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations from onCreate, so the singletons stop holding callbacks into
		// this activity.
		DocumentStore.removeListener(repositoryListener);
		DocumentStore.releaseHold(this);
		DocumentManager.removeListener(stateListener);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves store changes whenever the activity leaves the foreground.
		DocumentStore.saveIfDirty();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Brings item enabled and checked states up to date before the framework shows the menu.
		refreshMenuState();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupSearch();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the adapter's root folder key under the same bundle key that onCreate reads back
		// with findFolder.
		TreeNode currentFolder = this.adapter.getRootFolder();
		if (currentFolder != null) {
			outState.putString("active_folder_guid", currentFolder.getKey());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mode.isExplorer()) {
			// Scrolls to the row of the open document, found by adapter.indexOf, each time the
			// explorer becomes visible.
			DocumentEntry target = getOpenedMindMap();
			int itemIndex = adapter.indexOf(target);
			listView.setSelection(itemIndex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The popup and action mode are closed before the provider is prepared and the store
		// saved, so none of them outlives the stop.
		dismissPopup();
		finishActionMode();
		getProviderSource().prepare();
		DocumentStore.saveIfDirty();
	}

	private void showDetailsDialog(TreeNode item) {
		// A null item shows no dialog.
		if (item == null) {
			return;
		}
		ItemDialogs.detailsDialog(item).show(getFragmentManager(), "");
	}

	private void navigateToFolder(FolderNode folder) {
		// Changing the adapter's folder triggers its onFolderChanged callback, which ends
		// multi-select and refreshes the menu and breadcrumbs.
		adapter.setRootFolder(folder);
	}

	private void navigateToFolderByGuid(String guid) {
		// Keys that no longer match a folder are ignored.
		FolderNode folder = DocumentStore.getInstance().findFolder(guid);
		if (folder != null) {
			navigateToFolder(folder);
		}
	}

	private void navigateUp() {
		TreeNode start = adapter.getCurrentFolder();
		// At the root there is no parent, so this does nothing.
		if (start.getParent() != null) {
			navigateToFolder((FolderNode) start.getParent());
		}
	}

	private void renameFolder(FolderNode folderNode) {
		if (folderNode != null) {
			NameEntryDialog.create(ModelRegistry.getInstance().findLocal().getStorageName(), folderNode.getKey(), folderNode.getText(), null,
				NameEntryDialog.NameDialogMode.RenameFolder).show(getFragmentManager(), "");
		}
	}

	private void renameItem(TreeNode item) {
		if (item != null) {
			// Expandable nodes are renamed as folders and all others as documents. The two dialog
			// modes lead back to different branches of onNameEntered.
			if (item.isExpandable()) {
				renameFolder((FolderNode)item);
			}
			else {
				renameMindMap((DocumentEntry)item);
			}
		}
	}

	private void renameMindMap(DocumentEntry mindMap) {
		if (mindMap != null) {
			NameEntryDialog.create(ModelRegistry.getInstance().findLocal().getStorageName(), mindMap.getKey(), mindMap.getText(), null,
				NameEntryDialog.NameDialogMode.RenameMindMap).show(getFragmentManager(), "");
		}
	}

	private void setDragSortEnabled(boolean enabled) {
		((DragSortListView)listView).setDropListener(enabled ? dropListener : null);
	}

	private void enableMultiSelect() {
		// Modal multiple choice starts an action mode on a long press and calls the listener below
		// as rows are checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			private ArrayList<TreeNode> getSelectedItems() {
				ArrayList<TreeNode> selectedItems = new ArrayList<TreeNode>();

				// The sparse array can hold positions whose value is false, so each entry's value
				// is checked before its row is used.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int index = 0; index < checked.size(); ++index) {
					if (checked.valueAt(index)) {
						TreeNode selectedItem = adapter.getNodeAt(checked.keyAt(index));
						if (selectedItem != null) {
							selectedItems.add(selectedItem);
						}
					}
				}

				return (selectedItems);
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == ViewIds.rename_item) {
					ArrayList<TreeNode> selectedItems = getSelectedItems();
					if (selectedItems.size() > 0) {
						renameItem(selectedItems.get(0));
					}
					return true;
				}
				else if (item.getItemId() == ViewIds.details_item) {
					showItemsDialog(getSelectedItems());
					return true;
				}
				else if (item.getItemId() == ViewIds.pick_item) {
					// Items are collected before mode.finish(), because finishing the modal action
					// mode clears the list's checked positions.
					ArrayList<TreeNode> selectedItems = getSelectedItems();
					mode.finish();
					ArrayList<String> selectedKeys = new ArrayList<String>(selectedItems.size());
					for (TreeNode node : selectedItems) {
						selectedKeys.add(node.getKey());
					}
					showSelectionDialog(selectedKeys);
					return true;
				}
				else if (item.getItemId() == ViewIds.duplicate_item) {
					ArrayList<TreeNode> selectedItems = getSelectedItems();
					// Only the first selected item is copied; onPrepareActionMode shows this
					// command only when exactly one document is selected.
					if (selectedItems.size() > 0) {
						openEntry(selectedItems.get(0));
					}
					return true;
				}
				else if (item.getItemId() == ViewIds.delete_item) {
					moveSelectedItems(getSelectedItems());
					return true;
				}
				return false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(MenuIds.explorer_selection, menu);
				// Every action icon is tinted with the same action-mode color so they match the
				// action bar.
				int iconColor = DrawableUtils.getColor(LocalExplorerActivity.this, ColorIds.action_mode_icon);
				menu.findItem(ViewIds.rename_item).setIcon(DrawableUtils.getTintedBitmapDrawable(LocalExplorerActivity.this, AlignmentIds.ic_rename, iconColor));
				menu.findItem(ViewIds.details_item).setIcon(DrawableUtils.getTintedBitmapDrawable(LocalExplorerActivity.this, AlignmentIds.ic_details, iconColor));
				menu.findItem(ViewIds.pick_item).setIcon(DrawableUtils.getTintedBitmapDrawable(LocalExplorerActivity.this, AlignmentIds.ic_pick, iconColor));
				menu.findItem(ViewIds.duplicate_item).setIcon(DrawableUtils.getTintedBitmapDrawable(LocalExplorerActivity.this, AlignmentIds.ic_duplicate, iconColor));
				menu.findItem(ViewIds.delete_item).setIcon(DrawableUtils.getTintedBitmapDrawable(LocalExplorerActivity.this, AlignmentIds.ic_delete, iconColor));
				// Publishing the mode before refreshMenuState makes that call disable editing
				// commands and drag sorting at once.
				actionMode = mode;
				refreshMenuState();
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				actionMode = null;
				// Turns dragging back on for explorer mode; the following refreshMenuState
				// switches it off again unless sorting is Manual and no search is shown.
				setDragSortEnabled(LocalExplorerActivity.this.mode.isExplorer());
				refreshMenuState();
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				mode.setTitle(getString(ResourceIds.items_selected, listView.getCheckedItemCount()));
				// Invalidating runs onPrepareActionMode again, so command visibility follows each
				// check change.
				mode.invalidate();
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				SparseBooleanArray selectedItems = listView.getCheckedItemPositions();

				// Counts checked folders and documents to decide which commands make sense. For
				// example, one folder and two documents hide rename, pick and duplicate, and in
				// read-only mode outside search they also hide delete.
				int folderCount = 0;
				int mindMapCount = 0;

				for (int index = 0; index < selectedItems.size(); ++index) {
					if (selectedItems.valueAt(index)) {
						FileItem file = adapter.getEntry(selectedItems.keyAt(index));
						if (file != null) {
							if (file.isFolder()) {
								++folderCount;
							}
							else {
								++mindMapCount;
							}
						}
					}
				}

				boolean reader = isReadOnly();
				MenuItem item = menu.findItem(ViewIds.rename_item);
				item.setVisible(folderCount + mindMapCount == 1);
				item = menu.findItem(ViewIds.details_item);
				item.setVisible(!reader && folderCount + mindMapCount > 0);
				item = menu.findItem(ViewIds.pick_item);
				item.setVisible(!reader && folderCount == 0 && mindMapCount > 0);
				item = menu.findItem(ViewIds.duplicate_item);
				item.setVisible(!reader && folderCount == 0 && mindMapCount == 1);
				item = menu.findItem(ViewIds.delete_item);
				// In search results delete is offered for exactly one item. Otherwise, writable
				// sessions allow any selection, and read-only sessions allow only documents with
				// no folders.
				if (adapter.isShowingSearch()) {
					item.setVisible(folderCount + mindMapCount == 1);
				}
				else if (!reader) {
					item.setVisible(folderCount + mindMapCount > 0);
				}
				else {
					item.setVisible(folderCount == 0 && mindMapCount > 0);
				}
				return true;
			}
		});
	}

	private void showMenuDialog() {
		// Saves pending edits before ConfirmActionDialog opens.
		DocumentManager.getInstance().autoSave();
		new ConfirmActionDialog().show(getFragmentManager(), "");
	}

	private void refreshMenuState() {
		FolderNode currentFolder = adapter.getCurrentFolder();
		boolean isFilterMode = adapter.isShowingSearch();
		boolean actionModeActive = actionMode != null;

		// Row highlighting follows whether multi-select is active.
		if (listView != null) {
			adapter.setHighlighting(actionModeActive, listView);
		}

		// A search shows a no-results message when the list is empty and always turns dragging
		// off. Dragging is otherwise allowed only in explorer mode, outside action mode and with
		// Manual sorting.
		if (isFilterMode) {
			emptyText.setText(ResourceIds.no_search_results);
			setDragSortEnabled(false);
		}
		else {
			emptyText.setText(ResourceIds.folder_empty);
			setDragSortEnabled(mode.isExplorer() && !actionModeActive && adapter.getSortMode() == DocumentListAdapter.SortMode.Manual);
		}

		// Up navigation is possible only when the current folder has a parent, and is disabled
		// while searching.
		boolean upNavigation = currentFolder != null && currentFolder.getParent() != null;
		boolean isRecycler = DocumentStore.getInstance().isInRecycler(currentFolder);

		if (optionsMenu != null) {
			MenuItem upNavigationMenuItem = optionsMenu.findItem(ViewIds.navigate_up);
			if (upNavigationMenuItem != null) {
				upNavigationMenuItem.setEnabled(upNavigation && !isFilterMode);
				if (isReadOnly()) {
					upNavigationMenuItem.setVisible(upNavigation);
				}
			}
			MenuItem recyclerMenuItem = optionsMenu.findItem(ViewIds.empty_recycler);
			if (recyclerMenuItem != null) {
				// The empty-recycler command appears only when viewing the recycler itself in a
				// writable explorer session. It is enabled only when the recycler holds something
				// and no search or action mode is active.
				recyclerMenuItem.setVisible(!isReadOnly() && currentFolder != null && currentFolder.getFolderType() == FolderNode.FolderType.Recycler && mode.isExplorer());
				recyclerMenuItem.setEnabled(currentFolder != null && !currentFolder.isEmpty() && !isFilterMode && actionMode == null);
			}
			MenuItem addFolderItem = optionsMenu.findItem(ViewIds.add_folder);
			if (addFolderItem != null) {
				// Folders and documents cannot be created inside the recycler, during a search or
				// while multi-select is open.
				addFolderItem.setEnabled(!isFilterMode && !isRecycler && !actionModeActive);
			}
			MenuItem addDocumentItem = optionsMenu.findItem(ViewIds.add_document);
			if (addDocumentItem != null) {
				addDocumentItem.setEnabled(!isFilterMode && !isRecycler && !actionModeActive);
			}
			MenuItem newMapItem = optionsMenu.findItem(ViewIds.share_store);
			if (newMapItem != null) {
				newMapItem.setEnabled(!isFilterMode && !actionModeActive);
			}
			MenuItem sortMenuItem;
			// Marks the menu item for the active sort mode as checked; an unknown mode checks
			// nothing.
			switch (adapter.getSortMode()) {
				case Manual:
					sortMenuItem = optionsMenu.findItem(ViewIds.sort_manual);
					break;
				case Name:
					sortMenuItem = optionsMenu.findItem(ViewIds.sort_name);
					break;
				case Date:
					sortMenuItem = optionsMenu.findItem(ViewIds.sort_date);
					break;
				default:
					sortMenuItem = null;
					break;
			}
			if (sortMenuItem != null) {
				sortMenuItem.setChecked(true);
			}
		}

		if (floatingImage != null) {
			// The floating button follows the same rules as the add commands and is shown only in
			// explorer mode.
			floatingImage.setEnabled(!isFilterMode && !isRecycler && !actionModeActive);
			floatingImage.setVisibility(mode.isExplorer() ? View.VISIBLE : View.GONE);
		}

		breadcrumbBar.setPathItems(buildBreadcrumbs(currentFolder));
	}

	private BreadcrumbBar.PathEntry[] buildBreadcrumbs(FolderNode currentFolder) {
		ArrayList<BreadcrumbBar.PathEntry> pathEntries = new ArrayList<BreadcrumbBar.PathEntry>();
		// A null folder falls back to the root, so the bar always shows at least one crumb.
		if (currentFolder == null) {
			currentFolder = DocumentStore.getInstance().getRootFolder();
		}
		FolderNode tryFolder = currentFolder;
		// Walks up the parent chain and inserts each folder at the front, giving root-first order.
		// For root > A > B, the list grows as [B], [A, B], then [root, A, B].
		while (tryFolder != null) {
			pathEntries.add(0, new BreadcrumbBar.PathEntry(tryFolder.getText(), tryFolder.getKey()));
			tryFolder = tryFolder.getParent();
		}
		return pathEntries.toArray(new BreadcrumbBar.PathEntry[pathEntries.size()]);
	}

}
