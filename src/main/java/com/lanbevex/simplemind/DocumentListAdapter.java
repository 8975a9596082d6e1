/*
 * Backs a list view with the children of one folder node, turned into FileItem rows that are
 * rebuilt and re-sorted on every notifyDataSetChanged. The adapter tracks a root folder and a
 * current folder. Navigating, changing the root, filtering and refreshing all end in
 * setCurrentFolder or notifyDataSetChanged, which refill entries from currentFolder and then tell
 * the ListChangeListener. A non-empty filter fills a private search-results folder from the local
 * index and shows it in place of the root, and an empty filter returns to the root. The sort mode
 * is read from and written to the activity's private preferences, and getView binds rows by
 * position, loading document thumbnails only when a row is first drawn.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unnamed.AlignmentIds;
import unnamed.DimenIds;
import unnamed.DrawableUtils;
import unnamed.IconMetrics;
import unnamed.ResourceIds;
import unnamed.SearchResultsFolder;
import unnamed.StringUtils;
import unnamed.TreeNode;

public class DocumentListAdapter extends BaseAdapter {
	/**
	 * Manual keeps the folder's own child order, Name uses FileItem's natural ordering and Date
	 * uses sortComparator. The constant names are what is stored in preferences, so renaming one
	 * makes a stored value fall back to Name.
	 */
	public static enum SortMode 
	{
		Manual,
		Name,
		Date;

		/**
		 * Returns a new array with all three constants in declaration order, the same content as
		 * values().
		 */
		static public SortMode[] realValues() {
			return new SortMode[] { Manual, Name, Date };
		}
	}
	
	public interface ListChangeListener 
	{
		/**
		 * List has changed.
		 */
		void onListChanged();
		/**
		 * Current folder has changed.
		 */
		void onFolderChanged(FolderNode newFolder);
	}
	
	public final Context context;
	public final boolean isRtl;
	/**
	 * Rows for currentFolder, one per child, replaced wholesale by rebuildEntries; anything cached
	 * on an item, such as its icon, lasts only until the next rebuild.
	 */
	public final ArrayList<FileItem> entries;
	public FolderNode rootFolder;
	/**
	 * Either a real folder or searchResults; isShowingSearch tells the two apart by identity.
	 */
	public FolderNode currentFolder;
	public final ListChangeListener listener;
	public final FileExplorerActivity.ExplorerMode settings;
	public final int imageWidth;
	public final int padding;
	public final DateFormat dateFormat;
	public SortMode sortMode;
	public final SearchResultsFolder searchResults;
	public final StorageProvider searchIndex;
	/**
	 * Last query accepted by setFilter; empty means no search is active.
	 */
	public String filterText;
	/**
	 * When true, getView clears the current-document highlight on every document row.
	 */
	public boolean highlightActive;
	public ListViewDraggableCell.OnDisclosureClickListener disclosureListener;

	/**
	 * The context must be an Activity, because the sort preference is read through
	 * Activity.getPreferences; any other Context throws ClassCastException at the cast below.
	 */
	public DocumentListAdapter(Context context, FolderNode initialFolder, ListChangeListener listChangeListener, FileExplorerActivity.ExplorerMode mode) {
		this.context = context;
		
		int direction = context.getResources().getConfiguration().getLayoutDirection();
		isRtl =  (direction == View.LAYOUT_DIRECTION_RTL);
		
		settings = mode;
		rootFolder = initialFolder;
		currentFolder = rootFolder;
		entries = new ArrayList<FileItem>();
		listener = listChangeListener;
		imageWidth = IconMetrics.getInstance().getListImageWidth();
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		padding = context.getResources().getDimensionPixelSize(DimenIds.explorer_cell_indent);
		filterText = "";
		searchResults = new SearchResultsFolder(context.getString(ResourceIds.search_results));
		searchIndex = ModelRegistry.getInstance().findLocal();
		
		sortMode = SortMode.Name;
		SharedPreferences prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		String prefValue = prefs.getString("local.sortingMode", sortMode.name());
		// A missing or unrecognised stored value leaves sortMode at Name: a stored "Date" selects
		// Date, while a stored "Size" matches no constant and keeps Name.
		if (!StringUtils.isEmpty(prefValue)) {
			for(SortMode m : SortMode.values()) {
				if (m.name().equals(prefValue)) {
					sortMode = m;
					break;
				}
			}
		}
		// Fills entries directly, without calling the listener or notifyDataSetChanged.
		rebuildEntries();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	public FolderNode getCurrentFolder() {
		return currentFolder;
	}

	public FileItem getEntry(int position) {
		// Out-of-range positions, including -1, return null instead of throwing.
		return (position >= 0 && position < entries.size()) ? entries.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they change whenever a rebuild reorders the entries.
		return position;
	}
	
	public TreeNode getNodeAt(int position) {
		FileItem item = getEntry(position);
		// Maps a row back to its tree node by looking up the row's key among currentFolder's
		// children; null if the position is out of range or no folder is set.
		return ((currentFolder != null && item != null) ? currentFolder.findChild(item.name) : null); 
	}
	
	public int indexOf(TreeNode node) {
		if (node == null)
			return -1;
		// Linear scan comparing each row's key with node.getKey(); returns the first match, or -1,
		// which a null node also gets.
		for(int i = 0; i < entries.size(); ++i) {
			FileItem item = entries.get(i);
			if (StringUtils.isEqual(item.name, node.getKey()))
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a recycled ListViewDraggableCell is reused. The setup below, including the
		// disclosure listener, runs just for new cells, so a listener set later reaches only cells
		// created afterwards.
		ListViewDraggableCell cell = (view instanceof ListViewDraggableCell ? (ListViewDraggableCell) view : null);
		if (cell == null) {
			cell = ListViewDraggableCell.create(context, parent);
			cell.setOnDisclosureClickListener(disclosureListener);
			// Indents the leading edge: left padding in left-to-right layouts, right padding in
			// right-to-left ones.
			cell.setPadding((isRtl ? 0 : padding), 0, (isRtl ? padding : 0), 0);
			cell.getImageView().getLayoutParams().width = imageWidth;
		}

		FileItem item = getEntry(position);
		if (item != null) {
			TextView label = cell.getLabel();
			label.setText(item.path);

			// In select-move mode only folder rows look enabled.
			if (settings.isSelectMove()) {
				label.setEnabled(item.isFolder());
			}
			if (item.isFolder()) {
				int imageId = AlignmentIds.ic_folder;
				// Recycler folders get their own icon; any other folder, or a key no longer found,
				// keeps the plain folder icon.
				TreeNode node = currentFolder.findChild(item.name);
				if (node instanceof FolderNode) {
					FolderNode folder = (FolderNode) node;
					if (folder.getFolderType() == FolderNode.FolderType.Recycler) {
						imageId = AlignmentIds.ic_recycler;
					}
				}
				cell.getImageView().setImageDrawable(DrawableUtils.getDrawable(context, imageId));
				cell.setDetailsVisible(false);
				cell.setHighlighted(false);
			}
			else {
				// The thumbnail is decoded once per FileItem and cached on it; because
				// rebuildEntries creates new items, it is loaded again after each rebuild.
				if (item.icon == null) {
					TreeNode node = currentFolder.findChild(item.name);
					if (node instanceof DocumentEntry) {
						DocumentEntry entry = (DocumentEntry) node;
						item.icon = new BitmapDrawable(context.getResources(), entry.loadThumbnail());
					}
				}
				cell.getImageView().setImageDrawable(item.icon);
				cell.getDetailsLabel().setText(dateFormat.format(item.modified));
				cell.setDetailsVisible(true);
				cell.getDetailsLabel().setEnabled(!settings.isSelectMove());
				
				// With highlighting active no document row is highlighted; otherwise only the row
				// whose key equals the current document's path is, e.g. highlightActive false and
				// a path equal to item.name gives true.
				boolean highlight = !highlightActive;
				if (!highlightActive) {
					FileEntry currentDocument = DocumentManager.getInstance().getCurrentDocument();
					highlight = (currentDocument != null && StringUtils.isEqual(item.name, currentDocument.getPath()));
				}
				cell.setHighlighted(highlight);
			}

		}
		// Drag handles appear only in explorer mode outside search, with Manual sorting and at
		// least two rows.
		cell.setDragHandleVisible((settings.isExplorer() && !isShowingSearch() ? getCount() > 1 && sortMode == SortMode.Manual : false));
		cell.setDisclosureVisible((settings.isExplorer() && !isShowingSearch()));
		// Stores the bound item on the cell; it is null when the position is out of range.
		cell.item = item;

		return cell;
	}
	
	public boolean isShowingSearch() {
		return (currentFolder == searchResults);
	}
	
	public void refresh() {
		// If the store resolves rootFolder to another instance, switching roots rebuilds the list;
		// otherwise the same root is rebuilt in place.
		FolderNode node = DocumentStore.getInstance().resolveFolder(rootFolder);
		if (node != rootFolder) {
			setRootFolder(node);
		}
		else {
			this.notifyDataSetChanged();
		}
	}
	
	public final void rebuildEntries() {
		entries.clear();

		if (currentFolder != null) {
			ArrayList<TreeNode> children = currentFolder.getChildren();
			for (TreeNode node : children) {
				FileItem item;
				// Expandable children become Directory rows; every other child must be a
				// DocumentEntry, since it is cast to read its last-modified date.
				if (node.isExpandable()) 
					item = new FileItem(FileItem.FileKind.Directory);
				else {
					item = new FileItem(FileItem.FileKind.SmmxMindMap);
					DocumentEntry entry = (DocumentEntry) node;
					item.modified = new Date(entry.getLastModified());
				}
				item.path = node.getSingleLineText();
				item.name = node.getKey();
				entries.add(item);
			}
		}
		// A sorting exception is printed and swallowed, so a rebuild never fails because of
		// sorting.
		try {
			switch (sortMode) {
			case Date:
				Collections.sort(entries, DocumentListAdapter.sortComparator);
				break;
			case Manual:
				break;
			case Name:
				Collections.sort(entries);
				break;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public final void setCurrentFolder(FolderNode folder) {
		// Compares by identity, so setting the same folder again does nothing. The rebuild and
		// onListChanged run before onFolderChanged, so that callback already sees entries for the
		// new folder.
		if (currentFolder != folder) {
			currentFolder = folder;
			notifyDataSetChanged();
			if (listener != null)
				listener.onFolderChanged(currentFolder);
		}
	}
	
	public void setDisclosureListener(ListViewDraggableCell.OnDisclosureClickListener listener) {
		disclosureListener = listener;
	}

	public void setFilter(String query) {
		// Ignored outside explorer mode and for null or unchanged queries. The local list below
		// shadows the entries field, which the later rebuild refills.
		if (settings.isExplorer()) {
			if (query != null && !query.equals(filterText)) {
				filterText = query;
				if (filterText.length() > 0) {
					searchResults.clearEntries();
					ArrayList<SearchIndex.IndexEntry> entries = searchIndex.getAccount().search(filterText, true);
					for (SearchIndex.IndexEntry entry : entries) {
						searchResults.addEntry((DocumentEntry) entry.getTag());
					}
					// When search results are already shown, setCurrentFolder would see the same
					// folder and skip, so the rebuild is forced here instead.
					if (currentFolder != searchResults)
						setCurrentFolder(searchResults);
					else
						notifyDataSetChanged();
				}
				else {
					// An empty query leaves searchResults as it is and returns to the root.
					setCurrentFolder(rootFolder);
				}
			}
		}
	}

	public void setHighlighting(boolean active, ListView view) {
		// Rebinds only the visible row of the connected current document, so its highlight changes
		// without rebuilding the list; nothing happens if the flag is unchanged.
		if (highlightActive != active) {
			highlightActive = active;
			FileEntry document = DocumentManager.getInstance().getCurrentDocument();
			if (document != null && document.isConnected()) {
				String name = document.getPath();
				int start = view.getFirstVisiblePosition();
				int end = view.getLastVisiblePosition();
				for (int i = 0; i < getCount(); ++i) {
					// With rows 10 to 15 visible and a match at 12, child 2 is rebound.
					if (i >= start && i <= end) {
						FileItem item = getEntry(i);
						if (item != null && StringUtils.isEqual(item.name, name)) {
							// child views are indexed relative to the first visible position
							View listItem = view.getChildAt(i - start);
							getView(i, listItem, view);
							break;
						}
					}
				}
			}
		}
	}
	
	public void setRootFolder(FolderNode node) {
		// While search results are shown, the new root is stored but not displayed; clearing the
		// filter later switches to it.
		if (node != rootFolder) {
			rootFolder = node;
			if (!isShowingSearch())
				setCurrentFolder(rootFolder);
		}
	}
	
	public void setSortMode(SortMode value) {
		// Uses the same key the constructor reads; apply writes asynchronously, and the rebuild
		// re-sorts the rows.
		if (sortMode != value) {
			sortMode = value;
			SharedPreferences prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("local.sortingMode", sortMode.name());
			editor.apply();
			notifyDataSetChanged();
		}
	}
	
	public SortMode getSortMode() {
		return sortMode;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds before super so the list view reads the new entries, then informs the listener.
		rebuildEntries();
		super.notifyDataSetChanged();
		if (listener != null)
			listener.onListChanged();
	}
	
	public FolderNode getRootFolder() {
		return rootFolder;
	}
	
	/**
	 * Orders items through FileItem.compareByDate; used for SortMode.Date.
	 */
	static public final Comparator<FileItem> sortComparator;
	static {
		sortComparator = new Comparator<FileItem>() {
			@Override
			public int compare(FileItem arg0, FileItem arg1) {
				return arg0.compareByDate(arg1);
			}
		};
	}
}
