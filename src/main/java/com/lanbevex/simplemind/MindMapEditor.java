/*
 * Holds one mind map in memory (nodes, roots, cross links, groups, selection and undo history) and
 * turns user commands into changes to it. Most commands follow one pattern: getFocusedNode commits
 * any open text edit, filterSelection picks the selected items if all are of the kinds the command
 * accepts, beginBatch opens a batch, startUndoGroup or beginUndoableEdit records an XML snapshot
 * of the map as it was, the items change, and endBatch applies the view updates gathered in
 * dirtyFlags. Batches nest through batchDepth, and only the outermost endBatch calls the canvas
 * and listeners, so a run of changes causes one refresh. Undo works on whole-map snapshots written
 * by MindMapXmlWriter and read back by onBeforeRestore through readFromDocument. Like file
 * loading, that read runs between beginLoad and finishLoad.
 */
package com.lanbevex.simplemind;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

import org.w3c.dom.Document;

import unnamed.BaseMapStyle;
import unnamed.ContentItem;
import com.lanbevex.simplemind.ExtendedMap;
import com.lanbevex.simplemind.LineStyle;
import unnamed.PointMath;
import unnamed.ResourceIds;
import unnamed.ScaleState;
import unnamed.ShapeType;
import unnamed.StringUtils;
import unnamed.StyleSettings;
import unnamed.TextFormat;

public final class MindMapEditor implements UndoHistory.HistoryListener, StyleManager.StyleListener, ImageCache.ImageStoreListener, DeferredFlags.Listener
{
	public static final FileType defaultFileType = FileType.SimpleMindX;
	/**
	 * Static, so every editor instance shares it. canUseTool checks its runtime type against the
	 * kind of element being styled, and while it is null no tool applies.
	 */
	public static DeferredFlags activeTool = null;
	/**
	 * The entry opened by beginEdit. endEdit records an entry only if it is this same object;
	 * clearPendingEdit drops it, and starting another edit drops it as well.
	 */
	public UndoHistory.HistoryEntry pendingEdit;
	public SelectionListener selectionListener;
	/**
	 * Re-entry guard for notifySelectionWithFlag, so a listener that triggers the same
	 * notification does not recurse.
	 */
	public boolean isNotifying;
	public ViewListener extraListener;
	public boolean filterActive;
	public boolean showCollapsed;
	/**
	 * Created in initHistory. Its change listener calls refreshNodeStates, as does the listener of
	 * secondaryStack.
	 */
	public BaseMapStyle primaryStack;
	/**
	 * Built around primaryStack in initHistory. setSpacing, setLineStyle and clearStyleFlags edit
	 * it after taking an undo snapshot, and clearContent resets it.
	 */
	public ExtendedMap secondaryStack;
	/**
	 * Set while getFocusedNode runs canvas.commitEdit, so a commit that calls back into
	 * getFocusedNode does not commit again.
	 */
	public boolean busy;
	/**
	 * After setTitle this is null or a trimmed single line that differs from the main node's text.
	 * getTitleText falls back to that text when no title is stored.
	 */
	public String titleText;
	public TreeNodeItem document;
	/**
	 * The main root node. getFocusNode fills it lazily with the first root. Removing or
	 * reparenting that node clears it and triggers a focus-change notification.
	 */
	public MindNode focusNode;
	/**
	 * setHighlightedNode keeps this node's isSelected flag in step with this field; removeNode
	 * clears it when the node goes away.
	 */
	public MindNode highlightedNode;
	public ImageCache host;
	/**
	 * Scroll and scale state to restore. beginLoad drops it, so a load keeps the old view only if
	 * restoreScrollState sets it again during the load.
	 */
	public ScaleState scrollState;
	/**
	 * 0 when idle, 1 between beginLoad and finishLoad, 2 while pasted data is imported. Many
	 * setters skip undo recording and notifications while it is not 0.
	 */
	public int loadingState;
	/**
	 * Nesting depth of beginBatch/endBatch. The outermost beginBatch zeroes dirtyFlags and the
	 * outermost endBatch applies them, so each beginBatch needs exactly one endBatch, usually in a
	 * finally block.
	 */
	public int batchDepth;
	/**
	 * Re-entry guard for relayoutAll; isBusy reports it.
	 */
	public boolean layingOut;
	/**
	 * While above 0, relayoutAll only marks the layout dirty. lockSearch and unlockSearch must be
	 * paired.
	 */
	public int searchDepth;
	public int lockDepth;
	/**
	 * Set whenever the roll-up and visibility state must be applied again. applyFilterToNodes
	 * clears it, and updateLayout runs that step first when it is set.
	 */
	public boolean needsRelayout;
	public EditorView canvas;
	/**
	 * True after openStream or newDocument and false after clearAll. It gates undo, redo, the
	 * title and getFocusedNode.
	 */
	public boolean hasDocument;
	/**
	 * Set to true by edits (endEdit, beginUndoableEdit, setDocumentNode and others) and to false
	 * by loads, new maps and clearAll. isModified reads it together with unsavedChanges.
	 */
	public boolean contentVisible;
	/**
	 * Always lower case. An empty string matches every text, so setSearchText turns the filter off
	 * for it.
	 */
	public String searchText = "";
	public NoteMode noteMode = NoteMode.Disabled;
	/**
	 * The current selection, with index 0 as the primary item. Each member has inSelection set,
	 * and every path that adds or removes a member updates that flag too.
	 */
	public final ArrayList<DesignElement> selectedItems = new ArrayList<>();
	/**
	 * The shared empty list that filterSelection returns when any selected item has an unwanted
	 * kind. Callers only read it, so it stays empty.
	 */
	public final ArrayList<DesignElement> emptyItems = new ArrayList<>();
	/**
	 * Every node, at any depth. Its order decides which node findNodeByIndex returns first and
	 * where relayoutFrom starts finishing nodes.
	 */
	public final ArrayList<MindNode> allNodes = new ArrayList<>();
	/**
	 * The nodes without a parent, kept in display order. rebuildRootNodes recreates it from
	 * allNodes in allNodes order.
	 */
	public final ArrayList<MindNode> rootNodes = new ArrayList<>();
	/**
	 * Nodes and text items that match searchText. Rebuilt by refreshLayoutNow while the filter is
	 * active and cleared whenever nodes are removed.
	 */
	public final ArrayList<DesignElement> searchResults = new ArrayList<>();
	/**
	 * findItemAtPoint scans this list from the end, so a link added later wins a hit over earlier
	 * ones.
	 */
	public final ArrayList<CrossLinkConnection> crossLinks = new ArrayList<>();
	/**
	 * moveSelectedGroup reorders this list; findGroupAt scans it from the end.
	 */
	public final ArrayList<NodeGroupItem> nodeGroups = new ArrayList<>();
	/**
	 * The drop target worked out by updateDropTarget: the target topic, the child index and a
	 * position relative to it. moveNodesTo reads all three.
	 */
	public final PlacementHint insertionState = new PlacementHint();
	/**
	 * Set up in the constructor as reversed with position InBetween. setDragItem fills its area
	 * and active flag from the dragged content item.
	 */
	public final PlacementHint dragState = new PlacementHint();
	/**
	 * The undo history. Its listener is this editor, which receives onHistoryChanged and
	 * onBeforeRestore.
	 */
	public final UndoHistory persistence;
	/**
	 * Pending view work, applied by the outermost endBatch only when a canvas exists: 0x1
	 * invalidate, 0x2 refreshView, 0x4 show the document style menu, 0x8 restore scrollState, 0x10
	 * canvas.selectItem(null), 0x20 notifyFocusChanged, 0x40 scroll to the primary item, 0x80
	 * rerun the search if the filter is on, 0x100 tell the view listener the filter changed.
	 */
	public int dirtyFlags;
	public final FileInfo fileInfo;
	/**
	 * Set by history changes; the view clears it after saving.
	 */
	public boolean unsavedChanges;
	/**
	 * Set whenever nodes, links or styles change. updateLayout and getNodeBounds run the full
	 * layout pass while it is set, and relayoutAll clears it.
	 */
	public boolean layoutDirty;
	/**
	 * Bounds of all content, hidden items included, as computed at the end of the last full layout
	 * pass. getNodeBounds returns it after bringing the layout up to date.
	 */
	public RectF contentBounds;

	public MindMapEditor(ImageCache imageCache)
	{
		// Drags default to the reversed, in-between placement; setDragItem later changes only the
		// area and active flag.
		dragState.reversed = true;
		dragState.position = PlacementHint.Position.InBetween;
		initHistory();
		persistence = new UndoHistory(this);
		dirtyFlags = 0;
		fileInfo = new FileInfo();
		layoutDirty = true;
		contentBounds = new RectF();
		// setHost adds the cache listener only when a canvas is attached. Here the canvas is still
		// null, so the listener is added later by setCanvas.
		setHost(imageCache);
	}

	/**
	 * Returns the text of the first clip item, or null if there is no clipboard service, no clip
	 * or an empty clip.
	 */
	public static String getClipboardText()
	{
		ClipboardManager cm = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null)
			return null;
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return null;

		// coerceToText also turns URI and intent items into text, so non-text clips still give a
		// string.
		CharSequence srcText = clip.getItemAt(0).coerceToText(MainApplication.getAppContext());
		String result = srcText == null ? null : srcText.toString();
		return result;
	}

	/**
	 * A null array is UnsupportedFile; otherwise FormatDetector decides from the raw bytes.
	 */
	public static FileType fileTypeOf(byte[] rawText)
	{
		return rawText == null ? FileType.UnsupportedFile :
					FormatDetector.detectFormat(rawText);
	}

	/**
	 * Detaches one node from its parent, selection, links, groups, roots, highlight, insertion
	 * hint, main node and search results. It neither removes the node from allNodes nor touches
	 * its children; removeNodeTree does that.
	 */
	private void removeNode(MindNode mindNode)
	{
		// A selected node at index 0 is the primary item, so setSelectedItem(null) clears the
		// whole selection and notifies the listeners. At any other index it is simply dropped. An
		// unselected node may still have selected content items, and removeItems drops those.
		int selIndex = selectedItems.indexOf(mindNode);
		if (selIndex != -1)
		{
			if (selIndex != 0)
				selectedItems.remove(selIndex);
			else
				setSelectedItem(null);
		}
		else
			this.removeItems(mindNode);
		// Detaching from the parent comes first, so the later root-list and focus checks see the
		// node as already unlinked from the tree.
		mindNode.reparent(null);
		// Walks backwards because removeLink deletes from crossLinks during the loop.
		for (int idx = crossLinks.size() - 1; idx >= 0; idx--)
		{
			CrossLinkConnection link = crossLinks.get(idx);
			if (link.hasNode(mindNode))
				removeLink(link);
		}
		for (NodeGroupItem nodeGroup : nodeGroups)
			nodeGroup.removeChild(mindNode);
		// selIndex is reused, now as the node's position among the roots.
		selIndex = rootNodes.indexOf(mindNode);
		if (selIndex >= 0)
		{
			rootNodes.remove(selIndex);
			refreshAfterRootsChange();
		}
		if (mindNode == highlightedNode)
			setHighlightedNode(null);
		if (mindNode == insertionState.targetTopic)
			insertionState.targetTopic = null;
		if (mindNode == focusNode)
		{
			focusNode = null;
			notifyFocusChanged();
		}
		// 0x80 makes the outermost endBatch rebuild the search results when the filter is on,
		// since they may have referred to this node.
		if ((selIndex = searchResults.indexOf(mindNode)) >= 0)
		{
			searchResults.remove(selIndex);
			dirtyFlags |= 0x80;
		}
		layoutDirty = true;
	}

	/**
	 * Applies a new document style to the whole tree inside a batch. 5 asks endBatch to show the
	 * style menu for the document and to invalidate the canvas. Outside a load the map is marked
	 * as changed.
	 */
	public void setDocumentNode(TreeNodeItem value)
	{
		if (document != value)
		{
			document = value;
			if (value != null)
			{
				beginBatch();
				try
				{
					document.applyStyleToTree(this);
					dirtyFlags |= 5;
					if (loadingState == 0)
						setContentVisible(true);
				}
				finally
				{
					endBatch();
				}
			}
		}
	}

	/**
	 * Moves dropped content items to target and closes the edit. endEdit runs even when nothing
	 * moved, so the caller's pending entry is always settled.
	 */
	public void moveContentItems(MindNode target, ArrayList<ContentItem> items, UndoHistory.HistoryEntry edit)
	{
		if (items != null && items.size() > 0)
		{
			beginBatch();
			for (ContentItem item : items)
			{
				if (item instanceof TextItem)
				{
					TextItem textItem = (TextItem) item;
					// A null target means the drop missed every node: text items only leave edit
					// mode, and other items stay where they are.
					if (target == null)
					{
						textItem.setEditing(false);
						continue;
					}
					// For a drop on the item's own node, a text item that is not being edited
					// starts editing and moves to the last index. One already being edited moves
					// to the index of the item under its anchor, if any.
					if (target == textItem.getContainer())
					{
						if (!textItem.isEditing())
						{
							textItem.setEditing(true);
							target.moveItemTo(textItem, target.getItems().size() - 1);
							continue;
						}
						ContentItem hit = target.findItemAt(textItem.getAnchor(), textItem);
						if (hit != null)
							target.moveItemTo(textItem, hit.getIndex());
						continue;
					}
					// A text item dropped on another node changes container.
					textItem.getContainer().moveToContainer(textItem, target);
					continue;
				}
				// Non-text items move only onto a node; with a null target they stay put.
				if (target != null)
					item.getContainer().moveToContainer(item, target);
			}
			edit.setText(getString(ResourceIds.undoMoveItems));
			endBatch();
		}
		endEdit(edit);
	}

	/**
	 * Checks the roots from last to first, so with overlapping trees the one added later wins.
	 * anchor and includeText are passed on to each tree's hit test.
	 */
	public DesignElement findItemAt(PointF pos, ShapeContainer anchor, boolean includeText)
	{
		for (int idx = rootNodes.size() - 1; idx >= 0; idx--)
		{
			DesignElement item = rootNodes.get(idx).findElementAt(pos, anchor, includeText);
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * Full layout: each node updates its own layout, then MapLayoutEngine arranges the trees. 0x12
	 * asks endBatch to reset the canvas selection and refresh the selection listeners. While a
	 * search lock is held it only marks the layout dirty.
	 */
	public final void relayoutAll()
	{
		if (layingOut)
			return;
		layingOut = true;
		if (searchDepth == 0)
		{
			for (MindNode node : allNodes)
				node.updateLayout();
			MapLayoutEngine.layoutTree(this);
			dirtyFlags |= 0x12;
			layoutDirty = false;
		}
		else
			markLayoutDirty();
		layingOut = false;
	}

	public void setSelectionListener(SelectionListener listener)
	{
		selectionListener = listener;
	}

	/**
	 * Reports the relayoutAll guard, not the busy field that getFocusedNode uses.
	 */
	public boolean isBusy()
	{
		return layingOut;
	}

	public final boolean hasLinkBetween(MindNode first, MindNode second)
	{
		for (CrossLinkConnection link : crossLinks)
		{
			if (link.connects(first, second))
				return true;
		}
		return false;
	}

	/**
	 * Like findItemAt with text excluded, but returns only nodes: a hit on any other element type
	 * gives null.
	 */
	public MindNode findNodeAt(PointF pos, ShapeContainer item)
	{
		final DesignElement result = findItemAt(pos, item, false);
		return result instanceof MindNode ? (MindNode) result : null;
	}

	/**
	 * Takes a snapshot of the whole map before a change that finishes later and keeps it as
	 * pendingEdit. The matching endEdit records it, and finishEditIfCurrent restores it instead.
	 * Any older pending entry is dropped first.
	 */
	public UndoHistory.HistoryEntry beginEdit(String title)
	{
		clearPendingEdit();
		try
		{
			if (getPrimarySelection() != null)
				getPrimarySelection().getGuid();

			final MindMapXmlWriter selWriter = new MindMapXmlWriter(this);
			Document pendingDoc = selWriter.toDocument();

			pendingEdit = new UndoHistory.HistoryEntry(title, pendingDoc);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// If writing the snapshot failed, this is null because pendingEdit was cleared above, so
		// the later endEdit records nothing.
		return pendingEdit;
	}

	/**
	 * refreshView runs only on an actual change, so repeated calls with the same value cost
	 * nothing.
	 */
	public void setContentVisible(boolean value)
	{
		if (contentVisible != value)
		{
			contentVisible = value;
			refreshView();
		}
	}

	public NoteMode getNoteMode()
	{
		return noteMode;
	}

	// True when any node shows an image: an image icon, an embedded image, image items or a link
	// image.
	public boolean anyNodeHasFlag()
	{
		for (MindNode node : allNodes)
		{
			if (node.hasIconOrLink())
				return true;
		}
		return false;
	}

	/**
	 * True as soon as one node's editState is anything other than Inactive.
	 */
	public boolean anyNodeActive()
	{
		for (MindNode node : allNodes)
		{
			if (node.editState != MindNode.EditState.Inactive)
				return true;
		}
		return false;
	}

	/**
	 * Each root's tree is offered to DropLocator in order, and the first that finds a target ends
	 * the search. If none does, the insertion hint is switched off so moveNodesTo does nothing.
	 */
	public void updateDropTarget(MindNode anchor, ArrayList<MindNode> items, PointF pos)
	{
		for (MindNode node : rootNodes)
		{
			if (DropLocator.findTarget(this, node, anchor, items, pos))
				return;
		}
		// targetTopic is cleared as well, because moveNodesTo checks it before anything else.
		insertionState.active = false;
		insertionState.targetTopic = null;
	}

	/**
	 * Records an undo snapshot and reveals the focused node, but only when a node is focused;
	 * otherwise no undo entry is made. Returns that node or null.
	 */
	public final MindNode startUndoGroupForFocus(String title)
	{
		clearPendingEdit();
		MindNode node = getFocusedNode();
		if (node != null)
		{
			beginUndoableEdit(title);
			setFocusNodeAndParents(node);
		}
		return node;
	}

	/**
	 * Style and image-cache listeners are registered only while a canvas is attached, so a
	 * detached editor receives none of those callbacks.
	 */
	public void setCanvas(EditorView value)
	{
		if (canvas != value)
		{
			canvas = value;
			if (canvas == null)
			{
				StyleManager.removeListener(this);
				if (host != null)
					host.removeListener(this);
			}
			else
			{
				StyleManager.getInstance().addListener(this);
				if (host != null)
					host.addListener(this);
			}
		}
	}

	public boolean getShowCollapsed()
	{
		return showCollapsed;
	}

	/**
	 * Copies the primary item's text to the system clipboard and passes it to
	 * MindMapXmlWriter.exportSelection. Returns false if committing an open text edit changed the
	 * primary item or nothing is selected.
	 */
	public boolean copySelectionText()
	{
		DesignElement originalObj = this.getPrimarySelection();
		// Called for its commit side effect; the primary item is read again afterwards to detect
		// whether the commit changed the selection.
		getFocusedNode();
		DesignElement newObj = this.getPrimarySelection();
		if (originalObj != newObj || originalObj == null)
			return false;

		String text;
		switch (originalObj.getKind())
		{
			case Node:
				// A node gives its raw text, a blank line, then its plain-text lines, trimmed. For
				// example, text "A" with lines ["b", "c"] becomes "A\n\nb\nc".
				MindNode primaryNode = (MindNode) originalObj;
				text = primaryNode.getRawText();
				ArrayList<String> lines = primaryNode.getPlainTextLines();
				if (lines != null)
				{
					lines.add(0, text);
					lines.add(1, "");
					text = String.join("\n", lines).trim();
				}
				break;
			case Text:
				text = ((TextItem) originalObj).getText();
				break;
			// For other kinds nothing reaches the system clipboard, but exportSelection still runs
			// with null and the method still returns true.
			default:
				text = null;
				break;
		}
		if (text != null)
			copyToClipboard(text);
		// exportSelection receives the same text that was copied, which is null for kinds without
		// text.
		MindMapXmlWriter.exportSelection(this, text);
		return true;
	}

	/**
	 * Hit-tests cross links first (newest first), then each node's connector element in allNodes
	 * order. Returns the first element that claims the point, or null.
	 */
	public DesignElement findItemAtPoint(PointF pos)
	{
		for (int idx = crossLinks.size() - 1; idx >= 0; idx--)
		{
			DesignElement item = crossLinks.get(idx).hitTest(pos);
			if (item != null)
				return item;
		}
		for (MindNode node : allNodes)
		{
			DesignElement item = node.getConnectors().hitTest(pos);
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * Commits any text edit, then records a snapshot right away, unless startUndoBatchIfNeeded
	 * says undo is off.
	 */
	public void startUndoGroup(String batchName)
	{
		clearPendingEdit();
		this.getFocusedNode();
		beginUndoableEdit(batchName);
	}

	/**
	 * Makes value the only selected item, or clears the selection for null. Nothing changes when
	 * value is already the sole selection; a multiple selection is always reduced.
	 * Multiple-selection mode is switched off on every call.
	 */
	public void setSelectedItem(DesignElement value)
	{
		DesignElement orig = this.getPrimarySelection();
		if (value != orig || hasMultipleSelection())
		{
			// Listeners hear about the old primary item before the list changes, so they still see
			// it as it was.
			notifySelection(orig);
			for (DesignElement item : selectedItems)
				item.inSelection = false;
			selectedItems.clear();
			if (value != null)
			{
				selectedItems.add(value);
				value.inSelection = true;
			}
			refreshView();
		}
		if (canvas != null)
			canvas.setMultipleSelectionMode(false);
	}

	public final void notifySelection(DesignElement item)
	{
		if (selectionListener != null)
			selectionListener.onItemDeselected(item);
		if (extraListener != null)
			extraListener.onItemDeselected(item);
	}

	/**
	 * Writes the map or only the selection as OPML and puts the UTF-8 decoded text on the
	 * clipboard. Returns false if writing fails.
	 */
	public boolean copyAsOpml(boolean selectionOnly)
	{
		getFocusedNode();
		try
		{
			byte[] data = FormatRegistry.getInstance().getWriter(this, FileType.OpmlFile).write(selectionOnly);
			copyToClipboard(new String(data, StandardCharsets.UTF_8));
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public UndoHistory.HistoryEntry beginTitleEdit()
	{
		return beginEdit(getString(ResourceIds.undoEditText));
	}

	/**
	 * Records the snapshot taken by beginEdit, that is the map before the change, under the
	 * entry's current title. Any other entry, or null, only clears the pending edit.
	 */
	public void endEdit(UndoHistory.HistoryEntry entry)
	{
		if (entry != null && entry == pendingEdit)
		{
			clearPendingEdit();
			if (canvas != null)
				canvas.setMultipleSelectionMode(false);
			// The snapshot goes into the history only after the change is complete, so undo
			// returns to the state captured when the edit began.
			persistence.record(entry.getText(), entry.getDocument());
			setContentVisible(true);
		}
		else
			clearPendingEdit();
	}

	public void selectNode(MindNode node)
	{
		setSelectedItem(node);
	}

	/**
	 * Opens a batch that finishLoad closes; every reader path calls finishLoad in a finally block.
	 * loadingState 1 stops setters from recording undo steps for the values being read.
	 */
	public final void beginLoad()
	{
		beginBatch();
		scrollState = null;
		clearContent();
		loadingState = 1;
	}

	public boolean copyAsTextOutline(boolean selectionOnly)
	{
		getFocusedNode();
		try
		{
			byte[] data = FormatRegistry.getInstance().getWriter(this, FileType.TextOutline).write(selectionOnly);
			copyToClipboard(new String(data, StandardCharsets.UTF_8));
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public ImageCache getHostCache()
	{
		return host;
	}

	/**
	 * Records a snapshot right away, unlike beginEdit, so callers invoke it before changing
	 * anything. No canvas or a read-only canvas skips recording and also skips marking the map as
	 * changed.
	 */
	public final void beginUndoableEdit(String title)
	{
		if (startUndoBatchIfNeeded())
			return;

		try
		{
			if (getPrimarySelection() != null)
				getPrimarySelection().getGuid();
			if (canvas != null)
				canvas.setMultipleSelectionMode(false);
			final MindMapXmlWriter selWriter = new MindMapXmlWriter(this);
			Document pendingDoc = selWriter.toDocument();
			// The entry is named by title and holds the map as it is now, before the caller's
			// change.
			persistence.record(title, pendingDoc);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		setContentVisible(true);
	}

	/**
	 * Changes the document style with an undo step, except during a load, when the reader's style
	 * is applied without history.
	 */
	public void switchDocument(TreeNodeItem value)
	{
		if (document != value)
		{
			if (loadingState == 0)
				startUndoGroup(getString(ResourceIds.undoChangeStyle));
			this.setDocumentNode(value);
		}
	}

	/**
	 * Only the outermost call zeroes dirtyFlags, so flags set by earlier code outside any batch
	 * are dropped here.
	 */
	public void beginBatch()
	{
		if (++batchDepth == 1)
			dirtyFlags = 0;
	}

	/**
	 * Puts text on the system clipboard as a plain clip labelled with the clipboardLabel resource.
	 * Failures are printed and otherwise ignored.
	 */
	public final void copyToClipboard(String text)
	{
		try
		{
			ClipboardManager clipboard = (ClipboardManager) MainApplication.
					getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null)
			{
				ClipData clip = ClipData.newPlainText(getString(ResourceIds.clipboardLabel), text);
				clipboard.setPrimaryClip(clip);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public int indexOfRoot(MindNode node)
	{
		return rootNodes.indexOf(node);
	}

	/**
	 * Shows the direct children of each selected node, or of the child node of each selected
	 * parent relation. One undo step covers them all.
	 */
	public void expandNodes()
	{
		this.getFocusedNode();
		// If the selection holds any other kind, filterSelection gives the empty list and the
		// command does nothing.
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoShowNodes));
		for (DesignElement item : selection)
		{
			MindNode node;
			switch (item.getKind())
			{
				case Node:
					node = (MindNode) item;
					break;
				case ParentRelation:
					node = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			for (MindNode child : node.getChildren())
				child.setHiddenByParent(false);
		}
		this.endBatch();
	}

	/**
	 * canDropOn without force, so the free edition never allows a link.
	 */
	public final boolean canLink(MindNode anchor, MindNode node)
	{
		return canDropOn(anchor, node, false);
	}

	public ArrayList<CrossLinkConnection> getNodeLinks()
	{
		return crossLinks;
	}

	/**
	 * Creates the two style stacks and applies the default document style to a tree that is still
	 * empty. The constructor calls it before the history exists.
	 */
	public final void initHistory()
	{
		primaryStack = new BaseMapStyle();
		secondaryStack = new ExtendedMap(primaryStack);
		primaryStack.attach(this);
		secondaryStack.attach(this);
		// One listener serves both stacks, so a change to either restyles every node through
		// refreshNodeStates.
		DeferredFlags.Listener listener = new DeferredFlags.Listener()
		{
			@Override
			public void onChanged()
			{
				refreshNodeStates();
			}
		};
		primaryStack.setChangeListener(listener);
		secondaryStack.setChangeListener(listener);

		document = StyleManager.getInstance().getDefaultStyle();
		document.applyStyleToTree(this);
	}

	public PlacementHint getInsertionState()
	{
		return insertionState;
	}

	/**
	 * Shows each selected node, or the child of each selected parent relation, and then selects
	 * the last one handled.
	 */
	public void foldSelectionAndSelectLast()
	{
		this.getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoShowNodes));
		MindNode last = null;
		for (DesignElement item : selection)
		{
			switch (item.getKind())
			{
				case Node:
					last = (MindNode) item;
					break;
				case ParentRelation:
					last = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			last.setHiddenByParent(false);
		}
		// last is null only if no item was of a handled kind, in which case the selection is
		// cleared.
		this.setSelectedItem(last);
		endBatch();
	}

	/**
	 * Refuses in the free edition unless force is set, and refuses null nodes or a node linked to
	 * itself. Existing links are not checked here.
	 */
	public boolean canDropOn(MindNode anchor, MindNode node, boolean force)
	{
		if (!force && MainApplication.isFreeEdition())
			return false;
		if (anchor == null || node == null || anchor == node)
			return false;
		return true;
	}

	/**
	 * Deletes only when copySelectionText succeeded, so a selection changed by the commit is not
	 * deleted.
	 */
	public void cutSelection()
	{
		if (copySelectionText())
			deleteSelection();
	}

	/**
	 * Inserts a new node between the focused node and its parent and selects it. A selected parent
	 * relation stands for its child node.
	 */
	public void insertParentOfSelected()
	{
		MindNode node = getFocusedNode();
		if (node == null && this.getSelectedType() == DesignElement.ElementKind.ParentRelation)
		{
			DraggableElement sel = getSelectedRelation();
			node = sel.getTopic();
		}
		UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
		MindNode parent = this.insertParentNode(node);
		// insertParentNode returns null for roots and for no node, and then the pending snapshot
		// is discarded without an undo entry.
		if (parent != null)
			finishEdit(parent, edit);
		else
			clearPendingEdit();
	}

	/**
	 * Moves the dragged nodes to the drop place kept in insertionState, then closes the edit.
	 * endEdit runs even when nothing moved.
	 */
	public void moveNodesTo(ArrayList<MindNode> draggedItems, UndoHistory.HistoryEntry edit, PointF pos)
	{
		// For positions on top of a topic, the anchor child is the target topic itself. Otherwise
		// it is the target's child at insertionState.index, or null when the index is out of
		// range.
		MindNode newMother = insertionState.targetTopic,
				newChild = insertionState.position.isOnTop() ? newMother :
						(newMother == null || insertionState.index < 0 ||
						insertionState.index >= newMother.getChildCount() ? null :
						newMother.getChild(insertionState.index));
		// Without both a target and an anchor child, the drop is ignored, but the edit is still
		// closed below.
		if (newMother != null && newChild != null)
		{
			beginBatch();
			for (MindNode item : draggedItems)
			{
				// Items for which isNotInSubtree fails against the target are skipped.
				if (item.isNotInSubtree(newMother))
				{
					boolean rootSource = item.getParent() == null;
					item.setParent(newMother);
					// fromIndex is where setParent put the item among the target's children; the
					// switch decides where it should go instead.
					int fromIndex = item.getIndex();
					int insertIndex;
					// Before and AfterReverted go to the first slot, After and BeforeReverted to
					// the end, InBetween to the anchor child's slot. ToRight and ToLeft compare
					// the drop point, less the item's drag offset, with the target's position, on
					// x when reversed and on y otherwise.
					switch (insertionState.position)
					{
						case Before:
						case AfterReverted:
							insertIndex = 0;
							break;
						case After:
						case BeforeReverted:
							insertIndex = newMother.getChildCount();
							break;
						case InBetween:
							insertIndex = newChild.getIndex();
							break;
						case ToRight:
							if (insertionState.reversed)
								insertIndex = pos.x - item.getDragOffset().x < newMother.getPosition().x ? 0 : fromIndex;
							else
								insertIndex = pos.y - item.getDragOffset().y > newMother.getPosition().y ? 0 : fromIndex;
							break;
						case ToLeft:
							if (insertionState.reversed)
								insertIndex = pos.x - item.getDragOffset().x < newMother.getPosition().x ? fromIndex : newMother.getChildCount();
							else
								insertIndex = pos.y - item.getDragOffset().y > newMother.getPosition().y ? fromIndex : newMother.getChildCount();
							break;
						default:
							insertIndex = fromIndex;
							break;
					}
					if (insertIndex != fromIndex)
					{
						// A slot past the item's own is reduced by one, because the item is taken
						// out before it is reinserted. For example, fromIndex 1 and insertIndex 4
						// become moveChild(1, 3).
						if (insertIndex > fromIndex)
							--insertIndex;
						newMother.moveChild(fromIndex, insertIndex);
					}
					// A former root leaves rootNodes. If it was the main node, getFocusNode picks
					// the first remaining root and 0x20 reports the change.
					if (rootSource)
					{
						rootNodes.remove(item);
						if (item == focusNode)
						{
							focusNode = null;
							focusNode = getFocusNode();
							dirtyFlags |= 0x20;
						}
						refreshAfterRootsChange();
					}
					// A direct cross link between the item and its new parent is dropped, since
					// the tree edge now joins them.
					removeLinksBetween(item, newMother);
					setFocusNodeAndParents(item);
				}
			}

			newMother.markTreeDirty();
			// The tree changed: a filter change (the outliner rebuilds) and a redraw.
			dirtyFlags |= 0x101;
			edit.setText(getString(ResourceIds.undoMoveNode));
			this.endBatch();
		}
		this.endEdit(edit);
	}

	/**
	 * Commits any edit, drops all but the primary selected item, and shows node with an undo step
	 * if its parent had hidden it.
	 */
	public void selectNodeAlone(MindNode node)
	{
		getFocusedNode();
		clearExtraSelection();
		if (node != null && node.isHiddenByParent())
		{
			beginUndoableEdit(getString(ResourceIds.undoShowNodes));
			node.setHiddenByParent(false);
		}
	}

	/**
	 * Returns the node under pos as a new container for item. For non-text items the item's own
	 * node is excluded, since moving it there would change nothing.
	 */
	public MindNode findDropTarget(ContentItem item, PointF pos)
	{
		if (item == null || item.getContainer() == null)
			return null;
		MindNode node = findNodeAt(pos, null);
		if (node != null && node == item.getContainer() && item.getKind() != DesignElement.ElementKind.Text)
			return null;
		return node;
	}

	public BaseMapStyle getPrimaryStack()
	{
		return primaryStack;
	}

	/**
	 * Adds a sibling in front of the focused node: the new node is moved to the focused node's
	 * index, which pushes the focused node one place back.
	 */
	public void moveNodeEarlier()
	{
		MindNode node = getFocusedNode();
		if (node == null || node.getParent() == null || node.getParent().isCollapsed())
			return;

		final UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
		final MindNode newNode = this.createChildNode(node.getParent(), node.getPosition());
		final int newIndex = node.getIndex();
		// If the new node is not yet at the focused node's index, it is moved there.
		if (newIndex != newNode.getIndex())
			node.getParent().moveChild(newNode.getIndex(), newIndex);
		if (!newNode.hasFreeLayout())
			NodeLayout.layoutSiblings(newNode);
		this.finishEdit(newNode, edit);
	}

	/**
	 * Moves both ends of an existing link to new nodes under one undo step. Pairs that canLink
	 * refuses are ignored.
	 */
	public void relinkNode(CrossLinkConnection link, MindNode lhs, MindNode rhs)
	{
		if (!canLink(lhs, rhs))
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoCrossLink));
		link.startNode = lhs;
		link.endNode = rhs;
		requestRedraw(link);
		endBatch();
	}

	public String getTitleOneLine()
	{
		return getTitleText().replace('\n', ' ');
	}

	/**
	 * Returns the node under pos as the new parent for the dragged items. Null when nothing is
	 * hit, when the hit node uses Matrix layout, or when it is already an item's parent or fails
	 * isNotInSubtree for an item.
	 */
	public MindNode findDropParent(MindNode anchor, ArrayList<MindNode> items, PointF pos)
	{
		if (anchor == null || items == null || items.size() == 0)
			return null;
		MindNode target = findNodeAt(pos, anchor);
		if (target == null)
			return null;
		if (target.getLayoutType() == MindNode.LayoutType.Matrix)
			return null;
		for (MindNode item : items)
		{
			if (target == item.getParent() || !item.isNotInSubtree(target))
				return null;
		}
		return target;
	}

	/**
	 * Deletes the selection in one batch and one undo step. Nodes are removed with all their
	 * descendants; other kinds are removed one by one through their own remove methods.
	 */
	public void deleteSelection()
	{
		beginBatch();
		try
		{
			searchResults.clear();
			dirtyFlags |= 0x80;
			this.startUndoGroup(getString(ResourceIds.undoDelete));
			// The primary item's kind decides the branch. getTopLevelSelectedNodes skips nodes
			// whose ancestor is also selected, since removing the ancestor already removes them.
			if (getSelectedType() == DesignElement.ElementKind.Node)
			{
				ArrayList<MindNode> topSelection = getTopLevelSelectedNodes();
				for (MindNode nodeItem : topSelection)
					removeNodeTree(nodeItem);
			}
			else
			{
				// The list is copied because filterSelection returns selectedItems itself, which
				// the removals change during the loop.
				ArrayList<DesignElement> selection = new ArrayList<>(filterSelection(EnumSet.of(
						DesignElement.ElementKind.CrossLink,
						DesignElement.ElementKind.ParentRelation,
						DesignElement.ElementKind.Text,
						DesignElement.ElementKind.Image,
						DesignElement.ElementKind.NodeGroup)));

				for (DesignElement item : selection)
				{
					switch (item.getKind())
					{
						case Text:
						case Image:
							this.removeTextItem((ContentItem) item);
							break;
						case ParentRelation:
							this.removeRelation((ParentRelationItem) item);
							break;
						case CrossLink:
							this.removeLink((CrossLinkConnection) item);
							break;
						case NodeGroup:
							this.removeNodeGroup((NodeGroupItem) item);
							break;
						default:
							break;
					}
				}
			}
			// purge runs after the items are gone, so the image cache sees the map without them.
			host.purge();
		}
		finally
		{
			endBatch();
		}
	}

	/**
	 * Creates a new root at the centre of the current content, gives it plain text and adds it to
	 * the roots. No undo step is recorded here; callers take care of that.
	 */
	public final MindNode createNode(String text)
	{
		MindNode node = createChildNode(null, getCenterForNew());
		node.setText(text, TextFormat.PlainText);
		// The central-topic layout style is copied only when it is a grid layout.
		ArrangementStyle style = StyleManager.getInstance().getCentralLayout();
		if (style.isGridLayout())
			node.setLayoutFrom(style);
		rootNodes.add(node);
		refreshAfterRootsChange();
		notifyViewChanged();
		return node;
	}

	/**
	 * Moves node under newParent at index, where a null parent makes it a root, all in one undo
	 * step. Nodes for which isNotInSubtree fails against newParent are left alone.
	 */
	public void moveNodeToIndex(MindNode node, MindNode newParent, int index)
	{
		if (node != null && node.isNotInSubtree(newParent))
		{
			beginBatch();
			this.startUndoGroup(getString(ResourceIds.undoMoveNode));
			boolean rootSource = node.getParent() == null;
			node.setParent(newParent);
			// A direct cross link between the node and its new parent is dropped, since the tree
			// edge now joins them.
			if (newParent != null)
				removeLinksBetween(node, newParent);
			setFocusNodeAndParents(node);
			// A node that becomes a root joins rootNodes. A root that gets a parent leaves it, and
			// if it was the main node a new main node is chosen and 0x20 reports the change.
			if (newParent == null && !rootSource)
			{
				rootNodes.add(node);
				refreshAfterRootsChange();
			}
			if (newParent != null && rootSource)
			{
				rootNodes.remove(node);
				if (node == focusNode)
				{
					focusNode = null;
					getFocusNode();
					dirtyFlags |= 0x20;
				}
				refreshAfterRootsChange();
			}
			// index counts slots with the node still present, so a target past its current slot is
			// reduced by one before moveChild or the root-list reorder.
			int fromIndex = node.getIndex();
			if (index > fromIndex)
				index--;
			if (fromIndex != index)
			{
				if (newParent == null)
				{
					rootNodes.remove(fromIndex);
					rootNodes.add(index, node);
					refreshAfterRootsChange();
				}
				else
					newParent.moveChild(fromIndex, index);
			}
			// The tree changed: a filter change (the outliner rebuilds) and a redraw.
			dirtyFlags |= 0x101;
			endBatch();
		}
	}

	/**
	 * Moves the focused node one level up, to just after its parent.
	 */
	public void shiftSelectionLeft()
	{
		MindNode node = getFocusedNode();
		// For a child of a root the grandparent is null, so moveNodeToIndex turns it into a root.
		// A root is left where it is.
		if (node != null && node.getParent() != null)
			moveNodeToIndex(node, node.getParent().getParent(), node.getParent().getIndex() + 1);
	}

	/**
	 * Moves the focused node one level down, to the end of its previous sibling's children.
	 */
	public void shiftSelectionRight()
	{
		MindNode node = getFocusedNode();
		// A first child has no previous sibling, so it does not move.
		MindNode sibling = node == null ? null : node.getPreviousSibling();
		if (sibling != null)
			moveNodeToIndex(node, sibling, sibling.getChildCount());
	}

	/**
	 * Links the selected nodes in selection order, each to the next; stops at the first link
	 * refused.
	 */
	public void connectSelection()
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		beginBatch();
		for (int idx = 1; idx < selection.size(); idx++)
		{
			// createLink returns null in the free edition or for a refused pair, which ends the
			// chain at that point.
			if (createLink(selection.get(idx - 1), selection.get(idx)) == null)
				break;
		}
		endBatch();
	}

	/**
	 * The selected topics whose removal takes subtopics along: the view asks before removing them.
	 */
	public ArrayList<MindNode> getAffectedNodes()
	{
		ArrayList<MindNode> result = new ArrayList<>();
		for (MindNode node : getSelectedNodes())
			if (node.getChildCount() > 0)
				result.add(node);
		return result;
	}

	/**
	 * Toggles the done state of every selected node under one undo step; the step is skipped when
	 * the selection holds anything other than nodes.
	 */
	public void toggleNodeDone()
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		this.beginUndoableEdit(getString(ResourceIds.undoToggleDone));
		beginBatch();
		for (MindNode node : selection)
			node.toggleDone();
		this.endBatch();
	}

	/**
	 * Each element kind accepts only one tool type: nodes take StyleOverride, text items
	 * TextStyleOverride, both link kinds LineStyle, and groups StyleSettings.
	 */
	public boolean canUseTool(DesignElement.ElementKind kind)
	{
		if (activeTool == null)
			return false;
		switch (kind)
		{
			case Node:
				return activeTool instanceof StyleOverride;
			case Text:
				return activeTool instanceof TextStyleOverride;
			case ParentRelation:
			case CrossLink:
				return activeTool instanceof LineStyle;
			case NodeGroup:
				return activeTool instanceof StyleSettings;
			default:
				return false;
		}
	}

	/**
	 * Deletes the focused node but keeps its children, which take its place under its parent, or
	 * become roots if it was a root.
	 */
	public void removeNodeKeepChildren()
	{
		this.clearExtraSelection();
		// Without a focused node nothing is recorded and nothing changes.
		final MindNode node = this.startUndoGroupForFocus(getString(ResourceIds.undoDelete));
		if (node == null)
			return;

		this.beginBatch();
		try
		{
			searchResults.clear();
			dirtyFlags |= 0x80;
			node.setCollapsed(false);
			final MindNode parent = node.getParent();
			int index = node.getIndex();
			// Children move from last to first, each to the node's old index. With children a, b,
			// c, first c takes that slot, then b goes in front of it, then a, so the original
			// order a, b, c ends up where the node was.
			while (node.getChildCount() > 0)
			{
				final MindNode child = node.getChildren().get(node.getChildCount() - 1);
				child.setParent(parent);
				if (parent != null)
					parent.moveChild(child.getIndex(), index);
			}
			// The node has no children left by now, so removeNodeTree removes only the node
			// itself.
			this.removeNodeTree(node);
			// When the node was a root, its children became roots too, and the root list is
			// rebuilt from allNodes.
			if (parent == null)
				rebuildRootNodes();
			// removeNodeTree selected the old parent; that selection is made visible.
			setFocusNodeAndParents(getSelectedNode());
		}
		finally
		{
			this.endBatch();
		}
	}

	/**
	 * Creates a child of node and places it. Returns null for no node or a collapsed one, so
	 * nothing is added to a collapsed branch.
	 */
	public final MindNode addSubNodeFrom(MindNode node)
	{
		if (node == null || node.isCollapsed())
			return null;

		// The child starts at the parent's position; free-layout nodes keep that spot.
		MindNode newNode = createChildNode(node, node.getPosition());
		if (!newNode.hasFreeLayout())
		{
			PointF center = null;
			// A root's new child, or the first child of any node, is placed by layoutNodeWithSpacing
			// instead.
			if (node.getParent() != null)
			{ // Locate bottommost sub-node
				for (MindNode sibling : node.getChildren())
				{
					if (sibling == newNode)
						continue;
					if (center == null)
					{
						center = new PointF();
						center.x = sibling.getPosition().x;
						center.y = sibling.getBounds().bottom;
					}
					else
					{
						final float bottom = sibling.getBounds().bottom;
						if (bottom > center.y)
						{
							center.x = sibling.getPosition().x;
							center.y = bottom;
						}
					}
				}
			}
			if (center == null)
				NodeLayout.layoutNodeWithSpacing(newNode);
			else
			{
				// The new node goes below the child with the lowest bottom edge, at that child's
				// x. For example, with a bottom edge at 200 and a new node 40 high, its centre y
				// is 200 + 20 + 12 = 232.
				center.y += newNode.getBounds().height() / 2.0F + 12.0F;
				newNode.setPosition(center.x, center.y);
				NodeLayout.layoutLinked(newNode);
			}
		}
		return newNode;
	}

	/**
	 * Selects the new node. With a canvas, the edit entry is handed to the canvas's applyStyle
	 * instead of being recorded here; without one it is recorded at once.
	 */
	public final void finishEdit(MindNode newNode, UndoHistory.HistoryEntry edit)
	{
		this.selectNode(newNode);
		if (canvas != null)
			canvas.applyStyle(newNode, edit);
		else
			this.endEdit(edit);
	}

	/**
	 * Undo and redo need an open document as well as history entries.
	 */
	public boolean canUndo()
	{
		return this.hasDocument && persistence.canUndo();
	}

	/**
	 * Returns null for an empty list. Otherwise the group is added to nodeGroups before its
	 * members are added to it.
	 */
	public NodeGroupItem createGroup(ArrayList<MindNode> nodes)
	{
		if (nodes.size() == 0)
			return null;
		NodeGroupItem group = new NodeGroupItem(this);
		nodeGroups.add(group);
		group.addChildren(nodes);
		return group;
	}

	public final void notifyNodesChanged()
	{
		for (MindNode item : allNodes)
			item.requestRedraw();
	}

	public ExtendedMap getSecondaryStack()
	{
		return secondaryStack;
	}

	public boolean canRedo()
	{
		return this.hasDocument && persistence.canRedo();
	}

	/**
	 * The state is not used; each load, new map or clear purges the image cache.
	 */
	public final void notifyLoadState(LoadState state)
	{
		host.purge();
	}

	/**
	 * Adds a link without any undo step or selection change; createLink wraps it with both.
	 */
	public CrossLinkConnection newLink(MindNode source, MindNode target)
	{
		CrossLinkConnection link = new CrossLinkConnection(this, source, target);
		layoutDirty = true;
		crossLinks.add(link);
		return link;
	}

	/**
	 * Removes a text or image item. If it was the primary item, its container becomes the
	 * selection and 0x40 scrolls to it; if it was another selected item, it just leaves the
	 * selection.
	 */
	public void removeTextItem(ContentItem item)
	{
		if (item == null)
			return;
		int index = selectedItems.indexOf(item);
		if (index != -1)
		{
			if (index != 0)
				selectedItems.remove(index);
			else
			{
				setSelectedItem(item.getContainer());
				dirtyFlags |= 0x40;
			}
		}
		item.delete();
	}

	public TreeNodeItem getDocument()
	{
		return document;
	}

	/**
	 * Cancels an edit: when the entry is still pending, its snapshot is read back, rolling the map
	 * back to its state before the edit. Any other entry only clears the pending one.
	 */
	public void finishEditIfCurrent(UndoHistory.HistoryEntry edit)
	{
		if (edit == null || edit != this.pendingEdit)
			clearPendingEdit();
		else
		{
			clearPendingEdit();
			onBeforeRestore(edit);
		}
	}

	/**
	 * Moves one node's indicator a step on. A hidden indicator becomes an unchecked checkbox with
	 * progress 0, a checkbox toggles, and a progress bar goes up by 10 until 100, then wraps: 90
	 * becomes 100, and 100 becomes 0.
	 */
	public final void cycleCheckbox(MindNode node)
	{
		switch (node.getRollUpState())
		{
			case Hidden:
				node.setIndicator(MindNode.IndicatorType.Checkbox);
				node.setProgress(0);
				break;
			case Checkbox:
				if (node.getCheckState() == MindNode.CheckState.Unchecked)
					node.setChecked(MindNode.CheckState.Checked);
				else
					node.setChecked(MindNode.CheckState.Unchecked);
				break;
			case ProgressBar:
				if (node.getProgress() < 100)
					node.setProgress(node.getProgress() + 10);
				else
					node.setProgress(0);
				break;
			default:
				break;
		}
	}

	/**
	 * Adds a sibling right after node and places it. Returns null for no node, a root or a node
	 * whose parent is collapsed.
	 */
	public final MindNode addSiblingFrom(MindNode node)
	{
		if (node == null || node.getParent() == null || node.getParent().isCollapsed())
			return null;

		MindNode newNode = createChildNode(node.getParent(), node.getPosition());
		// The new child starts at its parent's end and is moved to the slot just after node.
		final int newIndex = node.getIndex() + 1;
		if (newIndex != newNode.getIndex())
			node.getParent().moveChild(newNode.getIndex(), newIndex);
		if (!newNode.hasFreeLayout())
		{
			// With at least two earlier siblings, the new node goes just below node. Otherwise
			// layoutSiblings arranges the group.
			if (node.getParent().getChildCount() - 1 > 1)
			{
				newNode.updateLayout();
				PointF center = new PointF(newNode.getPosition().x, newNode.getPosition().y);
				// The offset is half of each height plus 12. For example, node at y 100 with
				// heights 40 for node and 30 for the new one puts the new one at 100 + 35 + 12 =
				// 147.
				center.y += (newNode.getBounds().height() + node.getBounds().height()) / 2.0F + 12.0F;
				newNode.setPosition(center.x, center.y);
				NodeLayout.layoutLinked(newNode);
				return newNode;
			}
			NodeLayout.layoutSiblings(newNode);
		}
		return newNode;
	}

	/**
	 * Removes a cross link within a batch. If it was the primary item, its start node is selected
	 * and scrolled to while that node still exists; otherwise the selection is cleared.
	 */
	public final void removeLink(CrossLinkConnection link)
	{
		if (link == null)
			return;
		beginBatch();
		try
		{
			// An unselected link may still have selected content items, and the else branch below
			// drops those from the selection.
			int index = selectedItems.indexOf(link);
			if (index != -1)
			{
				if (index != 0)
					selectedItems.remove(index);
				else
				{
					if (link.startNode == null || !allNodes.contains(link.startNode))
						setSelectedItem(null);
					else
					{
						setSelectedItem(link.startNode);
						dirtyFlags |= 0x40;
					}
				}
			}
			else
				removeItems(link);
			// Both ends are cleared before the link leaves the list, so any code still holding the
			// link sees it as unattached.
			link.endNode = null;
			link.startNode = null;
			crossLinks.remove(link);
			dirtyFlags |= 1;
		}
		finally
		{
			this.endBatch();
		}
	}

	/**
	 * No document gives an empty string. Otherwise the stored title is used, else the main node's
	 * trimmed text, with the emptyTitle resource when that text is empty and untitledMap when
	 * there is no root.
	 */
	public String getTitleText()
	{
		if (hasDocument)
		{
			if (titleText == null || titleText.length() <= 0)
			{
				String root = this.getFocusedText();
				if (root != null)
					return root.length() == 0 ? getString(ResourceIds.emptyTitle) : root;
				return getString(ResourceIds.untitledMap);
			}
			return titleText;
		}
		return "";
	}

	/**
	 * Commits any open text edit in the canvas, then returns the primary node, but only if the
	 * commit left it primary and a document is open. Many commands call it only for the commit.
	 */
	public MindNode getFocusedNode()
	{
		// The node is read before the commit, so a commit that changes the selection makes the
		// method return null.
		final MindNode node = getSelectedNode();

		if (!busy && canvas != null)
		{
			busy = true;
			canvas.commitEdit();
			busy = false;
		}
		return hasDocument && node != null && node == this.getPrimarySelection() ? node : null;
	}

	public FileInfo getFileInfo()
	{
		return fileInfo;
	}

	/**
	 * Empties the map and resets per-file state. It does not touch the undo history, hasDocument
	 * or the file name; callers handle those.
	 */
	public final void clearContent()
	{
		this.getFocusedNode();
		searchResults.clear();
		// 0x180 makes endBatch tell the view the filter changed and rerun the search.
		dirtyFlags |= 0x180;
		needsRelayout = true;
		// Listeners get onCleared before the selection list is emptied.
		clearListeners();
		focusNode = null;
		titleText = null;
		highlightedNode = null;
		insertionState.reset();
		layoutDirty = true;
		fileInfo.reset();

		// Each link's ends are cleared before the list is emptied, so code still holding a link
		// sees it unattached.
		for (CrossLinkConnection item : crossLinks)
		{
			item.startNode = null;
			item.endNode = null;
		}
		crossLinks.clear();
		nodeGroups.clear();
		rootNodes.clear();
		allNodes.clear();
		secondaryStack.reset();
	}

	/**
	 * Removes every cross link that connects the two nodes, in one batch; the reverse walk
	 * survives the removals.
	 */
	public final void removeLinksBetween(MindNode first, MindNode second)
	{
		beginBatch();
		try
		{
			for (int idx = crossLinks.size() - 1; idx >= 0; idx--)
			{
				CrossLinkConnection link = crossLinks.get(idx);
				if (link.connects(first, second))
					removeLink(link);
			}
		}
		finally
		{
			endBatch();
		}
	}

	/**
	 * Inside a batch only 0x20 is set. Otherwise the canvas is given this map again and every node
	 * is asked to redraw.
	 */
	public void notifyFocusChanged()
	{
		if (batchDepth > 0)
			dirtyFlags |= 0x20;
		else
		{
			if (canvas != null)
				canvas.setMindMap(this);
			notifyNodesChanged();
		}
	}

	/**
	 * An empty map uses the fixed point (500, 500). Otherwise the new node goes to the centre of
	 * all content, hidden items included.
	 */
	public PointF getCenterForNew()
	{
		if (allNodes.size() == 0)
			return new PointF(500.0F, 500.0F);
		RectF bounds = computeBounds(true);
		return new PointF(bounds.centerX(), bounds.centerY());
	}

	/**
	 * Listeners receive onCleared, then the selection list is emptied. The inSelection flags of
	 * the items are left as they are.
	 */
	public final void clearListeners()
	{
		if (selectionListener != null)
			selectionListener.onCleared();
		if (extraListener != null)
			extraListener.onCleared();
		selectedItems.clear();
	}

	/**
	 * Creates a node halfway between node and its parent, puts it in node's place and makes node
	 * its child. Returns null for no node or a root.
	 */
	public final MindNode insertParentNode(MindNode node)
	{
		if (node == null || node.getParent() == null)
			return null;
		PointF middle = new PointF();
		// A midpoint example: node at (100, 0) and parent at (0, 0) place the new node at (50, 0).
		middle.x = (node.getPosition().x + node.getParent().getPosition().x) / 2.0F;
		middle.y = (node.getPosition().y + node.getParent().getPosition().y) / 2.0F;

		MindNode newNode = createChildNode(node.getParent(), middle);
		// The new node copies node's flags, then the document style is applied to it.
		newNode.flags = node.flags;
		this.document.styleNode(newNode);
		int index = node.getIndex();
		// node's index is read before it is reparented, so the new node can take over that exact
		// slot.
		node.setParent(newNode);
		if (index != newNode.getIndex())
			newNode.getParent().moveChild(newNode.getIndex(), index);
		return newNode;
	}

	/**
	 * Removes node and all its descendants from every list. Unknown nodes are ignored, so a second
	 * removal of the same node does nothing.
	 */
	public void removeNodeTree(MindNode node)
	{
		if (!allNodes.contains(node))
			return;

		beginBatch();
		searchResults.clear();
		dirtyFlags |= 0x80;
		// When node or its connector element is the primary item, the parent is selected; for a
		// root that clears the selection.
		boolean needsSelect = node == getPrimarySelection() ||
				node.getConnectors() == this.getPrimarySelection();
		if (needsSelect)
			setSelectedItem(node.getParent());
		// Each recursive call removes child 0 from node, so the loop ends once every child is
		// gone.
		while (node.getChildCount() > 0)
			this.removeNodeTree(node.getChild(0));
		this.removeNode(node);
		allNodes.remove(node);
		dirtyFlags |= 0x101;
		needsRelayout = true;
		// 0x50 scrolls to the new primary item and resets the canvas selection.
		if (needsSelect)
			dirtyFlags |= 0x50;
		endBatch();
	}

	/**
	 * Advances the indicator of every selected node one step under a single undo step; see
	 * cycleCheckbox for the sequence.
	 */
	public void cycleCheckboxes()
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoCheckbox));
		for (MindNode node : selection)
			cycleCheckbox(node);
		this.endBatch();
	}

	/**
	 * The main node's text, trimmed, or null when there are no roots.
	 */
	public final String getFocusedText()
	{
		MindNode node = getFocusNode();
		return node == null ? null : node.getRawText().trim();
	}

	public MindNode getHighlightedNode()
	{
		return highlightedNode;
	}

	/**
	 * Reads a file into an emptied map. If reading fails, everything is cleared. finishLoad always
	 * runs, closing the batch opened by beginLoad.
	 */
	public final void readFromStream(InputStream stream, FileType fileType, ExtractionHandler.OverwriteMode addToExisting)
	{
		beginLoad();
		try
		{
			FormatRegistry.getInstance().getReader(this, stream, fileType).processStream(stream, addToExisting);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			clearAll();
		}
		finally
		{
			finishLoad();
		}
	}

	/**
	 * Removes a group from the list. A primary group clears the whole selection, while a group at
	 * another index only leaves it.
	 */
	public final void removeNodeGroup(NodeGroupItem group)
	{
		if (group == null)
			return;
		int index = selectedItems.indexOf(group);
		if (index != -1)
		{
			if (index != 0)
				selectedItems.remove(index);
			else
				setSelectedItem(null);
		}
		nodeGroups.remove(group);
		dirtyFlags |= 1;
	}

	/**
	 * Expands the focused node if it is collapsed, otherwise collapses it; each branch covers the
	 * whole node selection.
	 */
	public void toggleNodeFolded()
	{
		MindNode node = this.getFocusedNode();
		if (node == null)
			return;
		if (node.isCollapsed())
			this.uncheckNodes();
		else
			this.collapseNodes();
	}

	public ArrayList<MindNode> getRootNodes()
	{
		return rootNodes;
	}

	/**
	 * Opens the text editor for the focused node, only if a canvas is attached and the node is
	 * movable.
	 */
	public void editSelectedNode()
	{
		MindNode node = getFocusedNode();
		if (node != null && canvas != null && node.isMovable())
			canvas.editNode(node);
	}

	/**
	 * Loads a whole-map XML document, as used when restoring undo snapshots. On failure the map is
	 * cleared, and finishLoad always closes the load batch.
	 */
	public final void readFromDocument(Document source)
	{
		beginLoad();
		try
		{
			final MindMapXmlReader reader = new MindMapXmlReader(this);
			reader.readDocument(source);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			clearAll();
		}
		finally
		{
			finishLoad();
		}
	}

	/**
	 * Removes a parent relation, which turns its child node into a root. A primary relation passes
	 * the selection to that node and scrolls to it.
	 */
	public final void removeRelation(ParentRelationItem relation)
	{
		if (relation == null)
			return;
		beginBatch();
		try
		{
			relation.reset();
			// After the node's parent is cleared, the root list is rebuilt so the node appears
			// among the roots.
			relation.getTopic().setParent(null);
			relation.removeAllItems();
			rebuildRootNodes();
			final int link = selectedItems.indexOf(relation);
			if (link != -1)
			{
				if (link != 0)
					selectedItems.remove(link);
				else
				{
					setSelectedItem(relation.getTopic());
					dirtyFlags |= 0x40;
				}
			}
		}
		finally
		{
			this.endBatch();
		}
	}

	/**
	 * Flips the direction of the selected cross links. The new value is the inverse of the first
	 * link's, applied to all of them: if the first is swapped and the second is not, both end up
	 * unswapped.
	 */
	public void toggleLinkDirection()
	{
		getFocusedNode();
		ArrayList<DesignElement> match = filterSelection(EnumSet.of(
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		ArrayList<CrossLinkConnection> destination = new ArrayList<>();
		for (DesignElement item : match)
		{
			if (item instanceof CrossLinkConnection)
				destination.add((CrossLinkConnection) item);
		}

		if (destination.size() == 0)
			return;
		// Parent relations in the selection are kept out of the list above, so only cross links
		// change.
		boolean value = !destination.get(0).isSwapped();

		beginBatch();
		this.beginUndoableEdit(getString(ResourceIds.undoToggleLinkOption));
		for (CrossLinkConnection item : destination)
			item.setSwapped(value);
		this.endBatch();
	}

	public void setLinkStyle(int aColor, boolean linkLine)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			// linkLine selects the start arrow, otherwise the end arrow.
			// The flag makes the value stand, as the map reader sets it.
			((DraggableElement) item).getLayer().setFlag(linkLine ? 4 : 8, true);
			if (linkLine)
				((DraggableElement) item).getLayer().setStartArrow(aColor);
			else
				((DraggableElement) item).getLayer().setEndArrow(aColor);
		}
		this.endBatch();
	}

	/**
	 * Marks the layout dirty and redraws, deferred when a batch is open.
	 */
	public void requestRedraw(DesignElement source)
	{
		layoutDirty = true;
		invalidateSelection(source);
	}

	/**
	 * Every root tree is marked dirty, and 0x101 makes endBatch invalidate the canvas and tell the
	 * view the filter changed.
	 */
	public final void refreshAfterRootsChange()
	{
		beginBatch();
		try
		{
			for (MindNode node : rootNodes)
				node.markTreeDirty();
			dirtyFlags |= 0x101;
		}
		finally
		{
			endBatch();
		}
	}

	public void markLayoutDirty()
	{
		layoutDirty = true;
	}

	/**
	 * Toggles the style bits in value on the selected nodes and text items. The first item decides
	 * whether the bits go on or off for all of them.
	 */
	public void setStyleFlag(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		DesignElement item = selection.get(0);
		StyleTarget.TextSettings sel = new StyleTarget.TextSettings();
		StyleTarget target = this.settingsFor(item, sel);
		if (target != null)
		{
			// The first item's current bits come from its own last index when its target is empty,
			// otherwise from the settings filled by settingsFor. If none of the bits in value is
			// set there, draw is true and they are set on every item.
			boolean draw = !(target.isEmpty() ? (target.getLastIndex() & value) != 0 : (sel.index & value) != 0);
			this.beginBatch();
			startUndoGroup(getString(ResourceIds.undoChangeStyle));
			for (DesignElement elem : selection)
			{
				target = this.settingsFor(elem, sel);
				if (target != null)
					target.setSettingsWithFlag(value, draw, sel);
			}
			this.endBatch();
		}
	}

	/**
	 * Changes the note mode with an undo step; the same value does nothing.
	 */
	public void setNoteMode(final NoteMode value)
	{
		if (noteMode != value)
		{
			startUndoGroup(getString(ResourceIds.undoChangeStyle));
			applyNoteMode(value);
		}
	}

	public UndoHistory.HistoryEntry beginNodeEdit()
	{
		return beginEdit(getString(ResourceIds.undoEditNode));
	}

	/**
	 * Inside a batch this defers to endBatch through 0x180 and needsRelayout. Otherwise the search
	 * and visibility are refreshed at once.
	 */
	public void requestRelayout()
	{
		if (batchDepth > 0)
		{
			dirtyFlags |= 0x180;
			needsRelayout = true;
			return;
		}
		refreshLayoutNow();
	}

	public void resetExportIds()
	{
		for (MindNode node : allNodes)
		{
			// All nodes share one reset value, so findNodeByIndex with that value returns the first
			// node.
			node.iconIndex = -100;
			node.textIndex = -100;
		}
	}

	/**
	 * Turns full size on or off for the selected images. The primary image decides: if it is not
	 * full size, every selected image becomes full size.
	 */
	public void toggleImageAspect()
	{
		getFocusedNode();
		ArrayList<ImageElement> items = getSelectedImages();
		if (items.size() == 0)
			return;
		ImageElement imageItem = getSelectedImage();
		// getSelectedImages is non-empty only when every selected item is an image, so the primary
		// item here is an image.
		boolean addRatio = imageItem != null && !imageItem.isFullSize();
		int resId = addRatio ? ResourceIds.undoKeepAspect : ResourceIds.undoFreeAspect;
		beginBatch();
		beginUndoableEdit(getString(resId));
		for (ImageElement item : items)
			item.setFullSize(addRatio);
		dirtyFlags |= 0x10;
		this.endBatch();
	}

	/**
	 * Moves the selected image one place later or earlier among its container's items, the order
	 * they are drawn and written in.
	 */
	public void moveSelectedImage(boolean later)
	{
		ImageElement image = getSelectedImage();
		if (image == null)
			return;
		startUndoGroup(getString(ResourceIds.undoArrange));
		image.getContainer().moveItemTo(image, later ? image.getSecondaryIndex() : image.getPrimaryIndex());
	}

	/**
	 * Moves the selected group by step places in the group list; index 0 is drawn in front.
	 */
	public void moveSelectedGroup(int step)
	{
		NodeGroupItem group = getSelectedGroup();
		if (group == null)
			return;
		// Targets outside the list are ignored without an undo step. For example, a group at index
		// 2 with step -1 moves to index 1.
		int index = nodeGroups.indexOf(group) + step;
		if (index < 0 || index >= nodeGroups.size())
			return;
		startUndoGroup(getString(ResourceIds.undoArrange));
		nodeGroups.remove(group);
		nodeGroups.add(index, group);
		notifyViewChanged();
	}

	/**
	 * Changes whether collapsed content is shown, with an undo step; the same value does nothing.
	 */
	public void setShowCollapsed(boolean value)
	{
		if (showCollapsed != value)
		{
			startUndoGroup(getString(ResourceIds.undoDisplayOption));
			applyShowCollapsed(value);
		}
	}

	/**
	 * Inside a batch only sets 0x1; otherwise the canvas redraws now.
	 */
	public void notifyViewChanged()
	{
		if (batchDepth > 0)
			dirtyFlags |= 1;
		else if (canvas != null)
			canvas.invalidate();
	}

	/**
	 * Invalidates every node and lays out its connector element and each cross link again, all in
	 * one batch.
	 */
	public final void resetNodeState()
	{
		beginBatch();
		try
		{
			for (MindNode item : allNodes)
			{
				item.invalidate();
				item.getConnectors().updateLayout();
			}
			for (CrossLinkConnection item : crossLinks)
				item.updateLayout();
		}
		finally
		{
			endBatch();
		}
	}

	/**
	 * Recreates rootNodes from the nodes without a parent, in allNodes order. Outside a load, the
	 * main-node listeners are told about it.
	 */
	public void rebuildRootNodes()
	{
		rootNodes.clear();
		for (MindNode node : allNodes)
		{
			if (node.getParent() == null)
				rootNodes.add(node);
		}
		refreshAfterRootsChange();
		if (loadingState == 0)
			this.notifyFocusChanged();
	}

	public void cycleCheckboxOfNode(MindNode node)
	{
		if (node == null)
			return;
		getFocusedNode();
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoCheckbox));
		cycleCheckbox(node);
		endBatch();
	}

	/**
	 * Sets the spacing level on the shared style stack with an undo step. The flag changes and the
	 * level are made between suspend and resume.
	 */
	public void setSpacing(int value)
	{
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		secondaryStack.suspend();
		secondaryStack.setFlag(2, true);
		secondaryStack.setFlag(4, false);
		secondaryStack.setLevel(value);
		secondaryStack.resume();
	}

	/**
	 * Despite its name, compares title with element GUIDs. Nodes are checked first, each with its
	 * named sub-elements and its connector element, then cross links, then groups. Null or empty
	 * input gives null.
	 */
	public DesignElement findItemByTitle(String title)
	{
		if (title == null || title.length() == 0)
			return null;

		for (MindNode node : allNodes)
		{
			if (node.hasText() && node.getGuid().equals(title))
				return node;
			DesignElement item = node.findByName(title);
			if (item != null)
				return item;
			if (node.getConnectors().hasText())
			{
				if (node.getConnectors().getGuid().equals(title))
					return node.getConnectors();
			}
			item = node.getConnectors().findByName(title);
			if (item != null)
				return item;
		}
		for (CrossLinkConnection link : crossLinks)
		{
			if (link.hasText() && link.getGuid().equals(title))
				return link;
			DesignElement item = link.findByName(title);
			if (item != null)
				return item;
		}
		for (NodeGroupItem group : nodeGroups)
		{
			if (group.hasText() && group.getGuid().equals(title))
				return group;
		}
		return null;
	}

	public boolean isSearchLocked()
	{
		return searchDepth > 0;
	}

	/**
	 * Rotates each selected top-level node's descendants around it, each keeping its distance from
	 * the node. The angle from the node is reduced by amount.
	 */
	public void arrangeSubtrees(float amount)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getTopLevelSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoArrange));
		PointF target = new PointF();
		for (MindNode node : selection)
		{
			if (node.getChildCount() == 0)
				continue;
			PointF center = node.getPosition();
			ArrayList<MindNode> subtree = new ArrayList<>();
			node.collectAll(subtree);
			// The centre node is removed from the list, since only the nodes around it move.
			subtree.remove(node);
			for (MindNode child : subtree)
			{
				PointF childCenter = child.getPosition();
				float distance = PointMath.distance(center, childCenter);
				// A descendant lying exactly on the centre has no angle, so it is left where it
				// is.
				if (distance > 0.0F)
				{
					PointMath.offsetByPolar(center, PointMath.angleBetween(center, childCenter) - amount, distance, target);
					child.setPosition(target.x, target.y);
				}
			}
		}
		endBatch();
	}

	/**
	 * Adds node to the group or removes it, with an undo step. A group is never left empty.
	 */
	public void toggleNodeInGroup(MindNode node, NodeGroupItem group)
	{
		if (node == null || group == null)
			return;
		boolean exclude = group.containsChild(node);
		// Removing the last member is refused with a toast, and no undo step is recorded.
		if (exclude && group.getChildren().size() == 1)
		{
			Toast.makeText(MainApplication.getAppContext(), ResourceIds.groupNeedsNode, Toast.LENGTH_LONG).show();
			return;
		}
		clearPendingEdit();
		beginUndoableEdit(getString(ResourceIds.undoEditGroup));
		if (exclude)
			group.removeChild(node);
		else
			group.addChild(node);
	}

	/**
	 * Applies redKey to the selected nodes' styles, with flag 1 set, or as the fill colour of the
	 * selected groups, under one undo step.
	 */
	public void setNodeColor(int redKey)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.NodeGroup));
		if (selection.size() == 0)
			return;
		this.beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			switch (item.getKind())
			{
				case Node:
					((MindNode) item).getStyle().setFlag(1, true);
					((MindNode) item).getStyle().deselectIndex(redKey);
					break;
				case NodeGroup:
					((NodeGroupItem) item).getSettings().setFillColor(redKey);
					break;
				default:
					break;
			}
		}
		endBatch();
	}

	public boolean getHasDocument()
	{
		return hasDocument;
	}

	public boolean isEmpty()
	{
		return allNodes.size() == 0;
	}

	public void bindPersistence(UndoHistory history)
	{
		history.copyFrom(persistence);
	}

	/**
	 * Adds item to the selection, at the front when first is set, or removes it if already
	 * selected. Adding an item of another kind clears the selection first, unless both are link
	 * kinds.
	 */
	public void toggleSelection(DesignElement item, boolean first)
	{
		if (item == null)
			return;
		DesignElement orig = getPrimarySelection();
		// Listeners are told about the old primary item on every call, whether item is added or
		// removed.
		notifySelection(orig);
		int index = selectedItems.indexOf(item);
		if (index == -1)
		{
			if (orig != null && orig.getKind() != item.getKind())
				if (!orig.isLinked() || !item.isLinked()) // links of both kinds may be selected together
				{
					for (DesignElement list : selectedItems)
						list.inSelection = false;
					selectedItems.clear();
				}
			// With first set, the item becomes the new primary item.
			if (first)
				selectedItems.add(0, item);
			else
				selectedItems.add(item);
			item.inSelection = true;
		}
		else
		{
			selectedItems.remove(index);
			item.inSelection = false;
		}
		this.refreshView();
	}

	/**
	 * Nodes take value through their style; text items get style flag 4 set and value toggled.
	 */
	public void setTextAlignment(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			if (item instanceof MindNode)
			{
				((MindNode) item).getStyle().setColorOverride(value);
				continue;
			}
			((TextItem) item).getTextStyle().setFlag(4, true);
			((TextItem) item).getTextStyle().toggleAt(value);
		}
		this.endBatch();
	}

	/**
	 * The border shape: of topics (style bit 0x40) and of groups.
	 */
	public void setIcon(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.NodeGroup));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			if (item instanceof MindNode)
				((MindNode) item).getStyle().setShapeOverride(value);
			else
				((NodeGroupItem) item).getSettings().setFillMode(value);
		}
		endBatch();
	}

	/**
	 * The style panels' alignment group: the stroke (dash) style of topics (bit 0x100) and
	 * groups, the callout of text items (bit 0x10).
	 */
	public void setAlignment(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.NodeGroup,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			if (item instanceof MindNode)
				((MindNode) item).getStyle().setFillColorOverride(value);
			else if (item instanceof NodeGroupItem)
				((NodeGroupItem) item).getSettings().setShadowMode(value);
			else
				((TextItem) item).getTextStyle().toggleTextStyle(value);
		}
		endBatch();
	}

	/**
	 * The outline inset of the selected groups (saved as padding; clamped to -4..20).
	 */
	public void setChildCount(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.NodeGroup));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
			((NodeGroupItem) item).getSettings().setDepth(value);
		endBatch();
	}

	/**
	 * Only the outermost call applies dirtyFlags. Without a canvas, or with no flags, they are
	 * simply cleared.
	 */
	public void endBatch()
	{
		if (--batchDepth == 0)
		{
			// Apply the changes collected while the batch was open
			if (canvas != null && dirtyFlags != 0)
			{
				// Any open canvas text edit is cancelled before the view is updated for the
				// batch's changes.
				canvas.cancelEdit();
				if ((dirtyFlags & 0x100) != 0)
				{
					if (extraListener != null)
						extraListener.onFilterChanged();
				}
				if ((dirtyFlags & 4) != 0)
					canvas.showMenu(document);
				if ((dirtyFlags & 0x20) != 0)
					notifyFocusChanged();
				if (scrollState != null && (dirtyFlags & 8) != 0)
					canvas.setEditorScrollState(scrollState);
				if ((dirtyFlags & 2) != 0)
					refreshView();
				if ((dirtyFlags & 0x10) != 0)
					canvas.selectItem(null);
				if ((dirtyFlags & 1) != 0)
					canvas.invalidate();
				// notifyCurrent may call updateLayout, which opens and closes its own batch and so
				// zeroes dirtyFlags. The copy keeps this batch's bits for the 0x80 check below.
				int flags = dirtyFlags;
				if ((flags & 0x40) != 0)
					notifyCurrent();
				if (filterActive && ((flags | dirtyFlags) & 0x80) != 0)
					refreshLayoutNow();
				canvas.endUpdate();
			}
			// The bits are cleared even when no canvas took them, so they never leak into the next
			// batch.
			dirtyFlags = 0;
		}
	}

	public boolean isLocked()
	{
		return lockDepth > 0;
	}

	/**
	 * Scrolls the canvas to the primary item, deferred as 0x40 inside a batch. A dirty layout is
	 * brought up to date first, so the scroll uses current bounds.
	 */
	public final void notifyCurrent()
	{
		if (batchDepth == 0)
		{
			DesignElement orig = getPrimarySelection();
			if (orig != null && canvas != null)
			{
				if (layoutDirty)
					updateLayout();
				canvas.focusItem(orig);
			}
		}
		else
			dirtyFlags |= 0x40;
	}

	/**
	 * Puts the flag icon on all selected nodes, or removes icons from all of them. If the primary
	 * node's icon name does not end in "_flag", icons are set; otherwise they are cleared.
	 */
	public void toggleNodeFlag()
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		MindNode focused = this.getSelectedNode();
		boolean setFlag = focused != null && !focused.getIconName().endsWith("_flag");
		beginBatch();
		this.beginUndoableEdit(getString(ResourceIds.undoToggleFlag));
		for (MindNode node : selection)
		{
			if (setFlag)
				node.setIcon("ic8_48_red_flag");
			else
				node.setIcon(null);
		}
		this.endBatch();
	}

	/**
	 * Sets flag 1 and the fill colour on the shared style stack, between suspend and resume, with
	 * an undo step.
	 */
	public void setLineStyle(int value)
	{
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		secondaryStack.suspend();
		secondaryStack.setFlag(1, true);
		secondaryStack.setFillColor(value);
		secondaryStack.resume();
	}

	public void clearSelection()
	{
		clearSelectionKeepFirst(false);
	}

	/**
	 * True when undo recording should be skipped: no canvas is attached, or it is read-only.
	 */
	public final boolean startUndoBatchIfNeeded()
	{
		return canvas == null || canvas.isReadOnly();
	}

	/**
	 * Marks each text item of container whose lower-cased text contains searchText and adds the
	 * matches to searchResults. Other item kinds are not checked.
	 */
	public final void collectMatches(ShapeContainer container)
	{
		if (container.hasItems())
		{
			ArrayList<ContentItem> items = container.getItems();
			for (ContentItem item : items)
			{
				if (item instanceof TextItem)
				{
					TextItem textItem = (TextItem) item;
					textItem.matchesFilter = textItem.getText().toLowerCase().
								contains(searchText);
					if (textItem.matchesFilter)
						searchResults.add(item);
				}
			}
		}
	}

	/**
	 * A stored image may be referenced anywhere, so every node, connector element and cross link
	 * is told in one batch.
	 */
	@Override
	public void onImageStored(String path, int size)
	{
		beginBatch();
		try
		{
			for (MindNode it : allNodes)
			{
				it.setLinkProperty(path, size);
				it.getConnectors().setLinkProperty(path, size);
			}
			for (CrossLinkConnection it : crossLinks)
				it.setLinkProperty(path, size);
		}
		finally
		{
			endBatch();
		}
	}

	public void setFontSize(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			StyleTarget.TextSettings sel = new StyleTarget.TextSettings();
			StyleTarget target = this.settingsFor(item, sel);
			if (target != null)
				target.setSettingsAt(value, sel);
		}
		this.endBatch();
	}

	/**
	 * Drops non-movable items from the selection. With one item or none, only keepFirst clears a
	 * non-movable primary item. With several, the non-movable ones are toggled off from the end in
	 * one batch.
	 */
	public final void clearSelectionKeepFirst(boolean keepFirst)
	{
		if (selectedItems.size() <= 1)
		{
			if (keepFirst)
			{
				DesignElement primary = getPrimarySelection();
				if (primary != null && !primary.isMovable())
					setSelectedItem(null);
			}
			return;
		}
		beginBatch();
		// Walking from the end keeps the indices valid while toggleSelection removes items.
		for (int idx = selectedItems.size() - 1; idx >= 0; idx--)
		{
			DesignElement item = selectedItems.get(idx);
			if (!item.isMovable())
				toggleSelection(item, false);
		}
		endBatch();
	}

	public PlacementHint getDragState()
	{
		return dragState;
	}

	/**
	 * Recursively marks node and its subtree. A node matches when its note or raw text contains
	 * searchText; its text items and its connector element's text items are checked too.
	 */
	public final void searchNode(MindNode node)
	{
		boolean noteMatch = node.getNoteText().toLowerCase().contains(searchText);
		node.matchesFilter = noteMatch || node.getRawText().toLowerCase().contains(searchText);
		if (node.matchesFilter)
			searchResults.add(node);
		collectMatches(node);
		collectMatches(node.getConnectors());
		for (MindNode child : node.getChildren())
			searchNode(child);
	}

	/**
	 * Paired with lockSearch; the count must return to 0 before relayoutAll will run.
	 */
	public void unlockSearch()
	{
		searchDepth--;
	}

	public void onStyleListChanged()
	{
		beginBatch();
		try
		{
			for (MindNode node : allNodes)
				node.updateStyle();
		}
		finally
		{
			endBatch();
		}
	}

	public void setTextSize(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			StyleTarget.TextSettings newSettings = new StyleTarget.TextSettings();
			StyleTarget target = this.settingsFor(item, newSettings);
			if (target != null)
				target.putSettings(value, newSettings);
		}
		this.endBatch();
	}

	/**
	 * Despite its name, this expands every selected node, with the undoExpand undo step.
	 */
	public void uncheckNodes()
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		beginUndoableEdit(getString(ResourceIds.undoExpand));
		for (MindNode node : selection)
			node.setCollapsed(false);
		this.endBatch();
	}

	public void openFromBytes(byte[] data, String fileName, FileType fileType, ExtractionHandler.OverwriteMode mode)
	{
		openStream(new ByteArrayInputStream(data), fileName, fileType, mode);
	}

	public boolean isFilterActive()
	{
		return filterActive;
	}

	/**
	 * Changing the filter rebuilds the search results at once, even when the value is unchanged.
	 */
	public void setFilterActive(boolean active)
	{
		filterActive = active;
		refreshLayoutNow();
	}

	/**
	 * Kept lower case, as searchNode compares it; a text turns the filter on, an empty one off.
	 */
	public void setSearchText(String text)
	{
		searchText = text.toLowerCase();
		setFilterActive(!searchText.isEmpty());
	}

	public void unlockLayers()
	{
		lockDepth--;
	}

	public void setGroupColor(int redKey)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.NodeGroup));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			((NodeGroupItem) item).getSettings().setFillColor(redKey);
		}
		endBatch();
	}

	/**
	 * Finds the first node whose iconIndex equals id. After resetExportIds every node holds -100,
	 * so that value returns the first node in allNodes.
	 */
	public MindNode findNodeByIndex(int id)
	{
		for (MindNode item : allNodes)
		{
			if (item.iconIndex == id)
				return item;
		}
		return null;
	}

	/**
	 * Opens a file as a new document: history cleared, name set, contents read. The map is then
	 * marked unchanged.
	 */
	public void openStream(InputStream stream, String fileName, FileType fileType, ExtractionHandler.OverwriteMode mode)
	{
		hasDocument = true;
		// The history is cleared before reading, so undo cannot return to the previous file.
		persistence.clear();
		setFileName(fileName);
		readFromStream(stream, fileType, mode);
		// Without a name, the path the reader filled into fileInfo stands in for it.
		if (fileName == null || fileName.length() == 0)
			fileInfo.name = fileInfo.path;
		// Called after the load, so anything the reader marked as changed is undone and a freshly
		// opened map is unmodified.
		setContentVisible(false);
	}

	/**
	 * Selects the element whose GUID equals label, reveals it if it is a node, and scrolls to it
	 * through 0x40. Returns the element or null.
	 */
	public DesignElement selectItemByText(String label)
	{
		DesignElement item = findItemByTitle(label);
		if (item != null)
		{
			beginBatch();
			setSelectedItem(item);
			if (item instanceof MindNode)
				this.setFocusNodeAndParents((MindNode) item);
			dirtyFlags |= 0x40;
			endBatch();
		}
		return item;
	}

	public final void updateLinks()
	{
		for (CrossLinkConnection it : crossLinks)
			it.updateRoute();
	}

	/**
	 * Invoked for DeferredFlags changes. Every node and link is laid out again, the canvas is
	 * redrawn and the primary item reselected, all in one batch.
	 */
	@Override
	public void onChanged()
	{
		this.beginBatch();
		resetNodeState();
		layoutDirty = true;
		this.notifyViewChanged();
		this.invalidateSelection(getPrimarySelection());
		this.endBatch();
	}

	/**
	 * Forwards to setNodeNote with scale 0.
	 */
	public void setNodeText(String title)
	{
		setNodeNote(title, 0.0f);
	}

	/**
	 * Reflects each selected top-level node's descendants across a line through that node:
	 * vertical when horizontal is true, horizontal otherwise. For example, with the centre x at
	 * 100, a child at x 130 moves to x 70.
	 */
	public void mirrorNodes(boolean horizontal)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getTopLevelSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoMirror));
		PointF target = new PointF();
		for (MindNode node : selection)
		{
			if (node.getChildCount() == 0)
				continue;
			PointF center = node.getPosition();
			ArrayList<MindNode> subtree = new ArrayList<>();
			node.collectAll(subtree);
			subtree.remove(node);
			for (MindNode child : subtree)
			{
				target.set(child.getPosition());
				if (horizontal)
					target.x = center.x * 2.0F - target.x;
				else
					target.y = center.y * 2.0F - target.y;
				child.setPosition(target.x, target.y);
			}
		}
		endBatch();
	}

	/**
	 * Copies from target into this editor's history after dropping the pending edit;
	 * bindPersistence copies in the other direction.
	 */
	public void saveTo(UndoHistory target)
	{
		this.clearPendingEdit();
		persistence.copyFrom(target);
	}

	public ShapeContainer getSelectedContainer()
	{
		DesignElement item = getPrimarySelection();
		return item instanceof ShapeContainer ? (ShapeContainer) item : null;
	}

	/**
	 * Inside a batch sets 0x11. Otherwise redraws and, if item is the primary item, reselects it
	 * on the canvas so its handles follow.
	 */
	public void invalidateSelection(DesignElement item)
	{
		if (batchDepth > 0)
		{
			dirtyFlags |= 0x11;
			return;
		}
		if (canvas != null)
		{
			canvas.invalidate();
			if (item == getPrimarySelection())
				canvas.selectItem(item);
		}
	}

	@Override
	public void onStyleChanged()
	{
		onStyleListChanged();
	}

	@Override
	public void onTextStyleChanged()
	{
		onStyleListChanged();
	}

	@Override
	public void onOutlineStyleChanged()
	{
		onStyleListChanged();
	}

	@Override
	public void onMarkdownChanged()
	{
		onStyleListChanged();
	}

	/**
	 * The editor scale and the topic tools change only what the canvas draws.
	 */
	@Override
	public void onScaleChanged()
	{
		notifyViewChanged();
	}

	@Override
	public void onLayoutChanged()
	{
		notifyViewChanged();
	}

	/**
	 * Sets the icon value on every selected node and, where an icon results, its scale, under one
	 * undo step.
	 */
	public void setNodeNote(String value, float scale)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		beginUndoableEdit(getString(ResourceIds.undoSetIcon));
		for (MindNode node : selection)
		{
			node.setIcon(value);
			if (node.getIcon() != null)
				node.getIcon().setScale(scale);
		}
		endBatch();
	}

	/**
	 * Makes item the primary item. It is added alone when not selected, or moved to the front when
	 * selected elsewhere in the list.
	 */
	public void selectFirst(DesignElement item)
	{
		if (item != null)
		{
			int hitIndex = selectedItems.indexOf(item);
			if (hitIndex == -1)
				setSelectedItem(item);
			else if (hitIndex != 0)
			{
				notifySelection(getPrimarySelection());
				selectedItems.remove(hitIndex);
				selectedItems.add(0, item);
				item.inSelection = true;
				refreshView();
			}
		}
	}

	/**
	 * Closes the batch opened by beginLoad and brings the loaded map into a usable state.
	 */
	public final void finishLoad()
	{
		try
		{
			// Roots come first, since styling, selection and type propagation below all start from
			// them.
			rebuildRootNodes();
			// Links the reader left with a missing end are dropped.
			removeBrokenLinks();
			document.applyStyleToTree(this);
			// A load that selected nothing selects the main node.
			if (this.getPrimarySelection() == null && allNodes.size() > 0)
				this.setSelectedItem(getFocusNode());
			for (MindNode item : rootNodes)
				MapLayoutEngine.propagateTypes(item, item.getInheritedLayout());
			layoutDirty = true;
			applyFilterToNodes();
			updateLayout();
			loadingState = 0;
			// Whether the reader asked for a scroll restore (8) is kept before the flags are
			// replaced.
			boolean keepScroll = (dirtyFlags & 8) != 0;
			// 0x1e6 asks for a full refresh: filter change, search rerun, scroll to selection,
			// focus change, style menu and listener refresh.
			dirtyFlags = 0x1e6;
			if (keepScroll)
				dirtyFlags |= 8;
		}
		finally
		{
			endBatch();
		}
		// Runs after the batch is closed, so the cache purge sees the finished map.
		notifyLoadState(LoadState.Loaded);
	}

	public ContentItem getSelectedItem()
	{
		final DesignElement element = getPrimarySelection();
		return element instanceof ContentItem ? (ContentItem) element : null;
	}

	public final void updateNodeGroups()
	{
		for (NodeGroupItem it : nodeGroups)
			it.updateBounds();
	}

	/**
	 * Commits any open text edit, then replaces the map with the entry's snapshot and marks it as
	 * changed.
	 */
	@Override
	public void onBeforeRestore(UndoHistory.HistoryEntry entry)
	{
		getFocusedNode();
		readFromDocument(entry.getDocument());
		setContentVisible(true);
		clearPendingEdit();
	}

	public final void setFileName(String title)
	{
		fileInfo.name = title;
	}

	/**
	 * Reveals the elements related to item: for a content item, its container. For a link it
	 * reveals both end nodes with their ancestors; for a node, the node itself.
	 */
	public void selectWithRelated(DesignElement item)
	{
		if (item == null)
			return;
		if (item instanceof ContentItem)
		{
			item = ((ContentItem) item).getContainer();
			if (item.isLinked())
			{
				DraggableElement drag = (DraggableElement) item;
				setFocusNodeAndParents(drag.getSourceTopic());
				setFocusNodeAndParents(drag.getTopic());
			}
			else if (item.getKind() == DesignElement.ElementKind.Node)
				setFocusNodeAndParents((MindNode) item);
		}
		else if (item.getKind() == DesignElement.ElementKind.Node)
		{
			setFocusNodeAndParents((MindNode) item);
		}
	}

	public void lockSearch()
	{
		searchDepth++;
	}

	public DesignElement getPrimarySelection()
	{
		if (selectedItems.size() > 0)
			return selectedItems.get(0);
		return null;
	}

	/**
	 * Lays out each node's connector element and each cross link again; node bodies are left
	 * alone.
	 */
	public final void updateItems()
	{
		for (MindNode it : allNodes)
		{
			it.getConnectors().updateLayout();
		}
		for (CrossLinkConnection it : crossLinks)
			it.updateLayout();
	}

	@Override
	public void onHistoryChanged()
	{
		unsavedChanges = persistence.canUndo() || persistence.canRedo();
		refreshView();
	}

	/**
	 * True once an edit entered the undo history, or the map or its slides changed (contentVisible),
	 * after the last load, new map or save.
	 */
	public boolean isModified()
	{
		return unsavedChanges || contentVisible;
	}

	/**
	 * Restores the last snapshot; the current map goes to the redo stack.
	 */
	public void undo()
	{
		getFocusedNode();
		// A failed snapshot gives null and the step is skipped; canUndo also requires an open
		// document.
		Document current = canUndo() ? snapshot() : null;
		if (current != null)
			persistence.undo(current);
	}

	public void redo()
	{
		getFocusedNode();
		Document current = canRedo() ? snapshot() : null;
		if (current != null)
			persistence.redo(current);
	}

	/**
	 * The whole map as XML, as beginEdit takes it; null if writing fails.
	 */
	public final Document snapshot()
	{
		try
		{
			return new MindMapXmlWriter(this).toDocument();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Applies the shape to the selected items: note type for nodes, shape for images, under one
	 * undo step.
	 */
	public void setImage(ShapeType image)
	{
		getFocusedNode();
		final ArrayList<DesignElement> items = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Image,
				DesignElement.ElementKind.Node));

		if (items.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : items)
		{
			switch (item.getKind())
			{
				case Node:
					((MindNode) item).setNoteType(image);
					break;
				case Image:
					((ImageElement) item).setShape(image);
					break;
				default:
					break;
			}
		}
		endBatch();
	}

	/**
	 * Shows node and every ancestor, also expanding each ancestor, so the node can be seen in the
	 * view.
	 */
	public void setFocusNodeAndParents(MindNode node)
	{
		if (node != null)
		{
			node.setHiddenByParent(false);
			MindNode parent = node.getParent();
			while (parent != null)
			{
				parent.setCollapsed(false);
				parent.setHiddenByParent(false);
				parent = parent.getParent();
			}
		}
	}

	public void lockLayers()
	{
		lockDepth++;
	}

	/**
	 * Inside a batch sets 0x2. Otherwise ends the canvas selection gesture and reports the primary
	 * item to both listeners.
	 */
	public final void refreshView()
	{
		if (batchDepth > 0)
		{
			dirtyFlags |= 2;
			return;
		}
		if (canvas != null)
			canvas.endSelection();
		if (selectionListener != null)
			selectionListener.onSelectionChanged(this.getPrimarySelection());
		if (extraListener != null)
			extraListener.onSelectionChanged(this.getPrimarySelection());
	}

	/**
	 * Applies the roll-up state to every tree with the current showCollapsed value and marks the
	 * visibility as applied.
	 */
	public final void applyFilterToNodes()
	{
		for (MindNode node : rootNodes)
			node.updateRollUpProgress(showCollapsed);
		needsRelayout = false;
	}

	public void applyArrangement(ArrangementStyle value)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoApplyStyle));
		for (MindNode node : selection)
			node.setLayoutFrom(value);
		invalidateVisibility();
		endBatch();
	}

	/**
	 * Keeps only the primary item, clearing each removed item's flag. Multiple-selection mode is
	 * always switched off.
	 */
	public void clearExtraSelection()
	{
		if (this.selectedItems.size() > 1)
		{
			for (int idx = this.selectedItems.size() - 1; idx >= 1; idx--)
			{
				DesignElement item = selectedItems.get(idx);
				item.inSelection = false;
				selectedItems.remove(idx);
			}
			refreshView();
		}
		if (canvas != null)
			canvas.setMultipleSelectionMode(false);
	}

	/**
	 * Falls back to the first root when no main node is set, and remembers that choice.
	 */
	public MindNode getFocusNode()
	{
		if (focusNode == null && rootNodes.size() > 0)
		{
			focusNode = rootNodes.get(0);
		}
		return focusNode;
	}

	public String getSelectedLabel()
	{
		final DesignElement element = getPrimarySelection();
		return element == null || !element.hasText() ? "" : element.getGuid();
	}

	/**
	 * Rebuilds the search results when the filter is on (empty otherwise), redraws and reapplies
	 * visibility.
	 */
	public final void refreshLayoutNow()
	{
		searchResults.clear();
		if (filterActive)
		{
			for (MindNode node : rootNodes)
				searchNode(node);
			for (CrossLinkConnection link : crossLinks)
				collectMatches(link);
		}
		if (canvas != null)
			canvas.invalidate();
		invalidateVisibility();
	}

	/**
	 * Reacts to edits of the current document style in the style manager. A removed style is
	 * replaced by the default one.
	 */
	@Override
	public void onStyleEdited(TreeNodeItem item, StyleManager.StyleChangeType modification)
	{
		if (item == this.document)
		{
			switch (modification)
			{
				case Changed:
					// The field is cleared first so setDocumentNode sees a change and applies the
					// edited style again.
					document = null;
					this.setDocumentNode(item);
					break;
				case Removed:
					setDocumentNode(StyleManager.getInstance().getDefaultStyle());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets flag 1 and the path cap on the selected links and parent relations, under one undo
	 * step.
	 */
	public void setLinkDirection(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			((DraggableElement) item).getLayer().setFlag(1, true);
			((DraggableElement) item).getLayer().setPathCap(value);
		}
		this.endBatch();
	}

	/**
	 * Hides every descendant of each selected node; a selected parent relation stands for its
	 * child node. Roots stay visible.
	 */
	public void foldSiblings()
	{
		this.getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoHideNodes));
		for (DesignElement item : selection)
		{
			MindNode node;
			switch (item.getKind())
			{
				case Node:
					node = (MindNode) item;
					break;
				case ParentRelation:
					node = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			ArrayList<MindNode> siblingNodes = new ArrayList<>();
			node.collectAll(siblingNodes);
			for (MindNode parent : siblingNodes)
			{
				// collectAll includes the node itself; it is hidden too unless it is a root.
				if (parent.getParent() != null)
					parent.setHiddenByParent(true);
			}
		}
		// Non-movable items, which the hiding may have produced, are dropped from the selection.
		clearSelectionKeepFirst(true);
		this.endBatch();
	}

	/**
	 * Restyles every node and reapplies the document style to each root. It is skipped during
	 * loads, since finishLoad styles the tree itself.
	 */
	public final void refreshNodeStates()
	{
		if (loadingState == 0)
		{
			beginBatch();
			for (MindNode node : allNodes)
			{
				node.invalidate();
				node.updateStyle();
			}
			for (MindNode node : rootNodes)
				document.applyStyleToNode(node);
			endBatch();
		}
	}

	public DesignElement.ElementKind getSelectedType()
	{
		if (selectedItems.size() > 0)
			return selectedItems.get(0).getKind();
		return DesignElement.ElementKind.Nothing;
	}

	/**
	 * Brings the layout up to date in one batch: node sizes, connector elements and links first.
	 * When the layout is dirty, a full relayout follows, along with link routes, group bounds and
	 * the cached content bounds.
	 */
	public void updateLayout()
	{
		beginBatch();
		try
		{
			if (needsRelayout)
				this.applyFilterToNodes();
			for (MindNode it : allNodes)
			{
				it.updateLayout();
				it.applyMinimumSize();
				it.getConnectors().updateLayout();
			}
			for (CrossLinkConnection it : crossLinks)
				it.updateLayout();
			// The steps below are costly, so they run only when something marked the layout dirty.
			if (layoutDirty)
			{
				updateItems();
				relayoutAll();
				updateLinks();
				updateNodeGroups();
				contentBounds = computeBounds(true);
			}
		}
		finally
		{
			endBatch();
		}
	}

	public void setNodeWidth(float value)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoResize));
		for (MindNode node : selection)
			node.getStyle().setPaddingOverride(value);
		endBatch();
	}

	public void expandSelectedNodes()
	{
		this.getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoShowNodes));
		for (DesignElement item : selection)
		{
			MindNode node;
			switch (item.getKind())
			{
				case Node:
					node = (MindNode) item;
					break;
				case ParentRelation:
					node = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			ArrayList<MindNode> siblingNodes = new ArrayList<>();
			node.collectAll(siblingNodes);
			for (MindNode parent : siblingNodes)
				parent.setHiddenByParent(false);
		}
		this.endBatch();
	}

	public void notifyItemIndex(DesignElement item, int index)
	{
		if (selectionListener != null)
			selectionListener.onItemIndexChanged(item, index);
	}

	public ImageElement getSelectedImage()
	{
		DesignElement sel = this.getPrimarySelection();
		return sel instanceof ImageElement ? (ImageElement) sel : null;
	}

	public void setNodeHeight(float value)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoResize));
		for (MindNode node : selection)
			node.getStyle().setOffsetOverride(value);
		endBatch();
	}

	public byte[] exportBytes(FileType fileType) throws Exception
	{
		return FormatRegistry.getInstance().getWriter(this, fileType).write();
	}

	public boolean isContentVisible()
	{
		return contentVisible;
	}

	public ArrayList<ImageElement> getSelectedImages()
	{
		ArrayList<ImageElement> images = new ArrayList<>();
		for (DesignElement item : filterSelection(EnumSet.of(DesignElement.ElementKind.Image)))
			images.add((ImageElement) item);
		return images;
	}

	public void setNodeNoteText(MindNode node, String text, TextFormat format)
	{
		if (node != null)
		{
			startUndoGroup(getString(ResourceIds.undoSetNote));
			setSelectedItem(node);
			node.setRichText(text, format);
		}
	}

	/**
	 * Fills scrollState from the canvas, creating it on first use, and returns it.
	 */
	public ScaleState saveScrollState()
	{
		if (scrollState == null)
			scrollState = new ScaleState();
		if (canvas != null)
			canvas.getEditorScrollState(scrollState);
		return scrollState;
	}

	/**
	 * Starts an empty map, with a central topic if asked, in one batch. Ends with the load-state
	 * notification for a new map.
	 */
	public void newDocument(String fileName, boolean addCentralNode, String centralText)
	{
		beginBatch();
		try
		{
			persistence.clear();
			setFileName(fileName);
			clearContent();
			fileInfo.path = fileName;
			// The empty map counts as unchanged; adding the central topic below marks it as
			// changed again.
			setContentVisible(false);
			if (addCentralNode)
			{
				MindNode node = createNode(centralText == null ? getString(ResourceIds.centralTopic) : centralText);
				setSelectedItem(node);
				ArrangementStyle style = StyleManager.getInstance().getNewMapLayout();
				if (style.isGridLayout())
					node.setLayoutFrom(style);
				else
					node.setLayoutType(MindNode.LayoutType.ParentDefined);
				// The view opens the text editor itself once the map is shown: here the new
				// central topic is only brought into view.
				if (canvas != null)
					canvas.focusItem(node);
				setContentVisible(true);
			}
			layoutDirty = true;
			hasDocument = true;
		}
		finally
		{
			endBatch();
		}
		notifyLoadState(LoadState.New);
	}

	public MindNode getSelectedNode()
	{
		DesignElement item = getPrimarySelection();
		return item instanceof MindNode ? (MindNode) item : null;
	}

	/**
	 * Adds a root with text under one undo step. Roots other than the main node are placed by
	 * NodeLayout.
	 */
	public MindNode addRootNode(String text)
	{
		getFocusedNode();
		startUndoGroup(getString(ResourceIds.undoAddNode));
		beginBatch();
		MindNode node = createNode(text);
		node.setLayoutType(MindNode.LayoutType.ParentDefined);
		node.autoWrap();
		if (node != getFocusNode())
			NodeLayout.layoutNode(node);
		endBatch();
		return node;
	}

	public void setLinkCurve(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		this.beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			((DraggableElement) item).getLayer().setFlag(2, true);
			((DraggableElement) item).getLayer().setPathType(value);
		}
		this.endBatch();
	}

	/**
	 * Returns the style target for a node or text item, or null for any other kind. When that
	 * target has no settings of its own, the node's text style, or the global text style for text
	 * items, fills settings.
	 */
	public final StyleTarget settingsFor(DesignElement item, StyleTarget.TextSettings settings)
	{
		if (item == null)
			return null;
		switch (item.getKind())
		{
			case Node:
			{
				MindNode node = (MindNode) item;
				StyleTarget target = node.getStyle();
				if (!target.hasSettings(settings))
				{
					settings.index = node.getTextStyle().getFontStyleFlags();
					settings.fontSize = node.getTextStyle().getFontSize();
				}
				return target;
			}
			case Text:
			{
				StyleTarget target = ((TextItem) item).getTextStyle();
				if (!target.hasSettings(settings))
				{
					settings.index = StyleManager.getInstance().getTextStyle().getFontStyleFlags();
					settings.fontSize = StyleManager.getInstance().getTextStyle().getFontSize();
				}
				return target;
			}
			default:
				return null;
		}
	}

	public int getNodeCount()
	{
		return allNodes.size();
	}

	public NodeGroupItem getSelectedGroup()
	{
		DesignElement item = getPrimarySelection();
		return item instanceof NodeGroupItem ? (NodeGroupItem) item : null;
	}

	/**
	 * Adds an empty root at pos and hands it to finishEdit, with the beginEdit snapshot taken
	 * first.
	 */
	public void addRootNodeAt(PointF pos)
	{
		UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddRootNode));
		MindNode node = createNode("");
		node.setPosition(pos.x, pos.y);
		finishEdit(node, edit);
	}

	public void setNodeLineColor(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.NodeGroup));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			switch (item.getKind())
			{
				case Node:
					((MindNode) item).getStyle().setFlag(32, true);
					((MindNode) item).getStyle().setIndent(value);
					break;
				case NodeGroup:
					((NodeGroupItem) item).getSettings().setStrokeColor(value);
					break;
				default:
					break;
			}
		}
		endBatch();
	}

	/**
	 * Runs a pending layout first, so the returned bounds always match the current map.
	 */
	public RectF getNodeBounds()
	{
		if (layoutDirty)
			this.updateLayout();
		return contentBounds;
	}

	public ArrayList<MindNode> getSelectedNodes()
	{
		ArrayList<MindNode> result = new ArrayList<>();
		for (DesignElement item : filterSelection(EnumSet.of(DesignElement.ElementKind.Node)))
			result.add((MindNode) item);
		return result;
	}

	/**
	 * Adds a child to the focused node. In an empty map it adds a root at the centre instead.
	 */
	public void addChildNode()
	{
		MindNode node = getFocusedNode();
		if (node == null && allNodes.size() == 0)
		{
			addRootNodeAt(getCenterForNew());
			return;
		}
		UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
		MindNode newNode = addSubNodeFrom(node);
		if (newNode != null)
			finishEdit(newNode, edit);
		else
			clearPendingEdit();
	}

	public void setLineWidth(float value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.NodeGroup,
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			switch (item.getKind())
			{
				case Node:
					((MindNode) item).getStyle().setLineWidthOverride(value);
					break;
				case ParentRelation:
				case CrossLink:
					((DraggableElement) item).getLayer().setFlag(32, true);
					((DraggableElement) item).getLayer().setStrokeWidth(value);
					break;
				case NodeGroup:
					((NodeGroupItem) item).getSettings().setStrokeWidth(value);
					break;
				default:
					break;
			}
		}
		endBatch();
	}

	/**
	 * Returns the selected nodes that have no selected ancestor. Siblings are sorted by child
	 * index; other pairs keep their selection order.
	 */
	public ArrayList<MindNode> getTopLevelSelectedNodes()
	{
		ArrayList<MindNode> result = new ArrayList<>();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(DesignElement.ElementKind.Node));
		outer:
		for (DesignElement item : selection)
		{
			MindNode node = (MindNode) item;
			for (MindNode parent = node.getParent(); parent != null; parent = parent.getParent())
			{
				if (selection.contains(parent))
					continue outer;
			}
			result.add(node);
		}
		// The unsorted copy provides selection order for pairs with different parents.
		final ArrayList<MindNode> order = new ArrayList<>(result);
		Collections.sort(result, new Comparator<MindNode>()
		{
			@Override
			public int compare(MindNode first, MindNode second)
			{
				if (first.getParent() == second.getParent())
					return first.getIndex() - second.getIndex();
				return order.indexOf(first) - order.indexOf(second);
			}
		});
		return result;
	}

	/**
	 * Makes the dragged items children of target and closes the edit. With no target, the nodes
	 * whose getSelectableAncestor is another node are named in a toast.
	 */
	public void moveNodesInto(MindNode target, ArrayList<MindNode> items, boolean keepOffset, UndoHistory.HistoryEntry edit)
	{
		if (target == null)
		{
			ArrayList<MindNode> blocked = new ArrayList<>();
			for (MindNode item : items)
			{
				// Each blocking ancestor is listed once, however many items it blocks.
				MindNode blocker = item.getSelectableAncestor();
				if (blocker != null && blocker != item && !blocked.contains(blocker))
					blocked.add(blocker);
			}
			if (blocked.size() > 0)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(MainApplication.getAppContext().getString(ResourceIds.cannotMoveNodes));
				if (blocked.size() == 1)
				{
					MindNode blocker = blocked.get(0);
					builder.append("\n\n");
					String text = blocker.getRawText().replace('\n', ' ');
					// A single blocker's text is cut to 50 characters plus an ellipsis, so a text
					// of 60 characters shows its first 50.
					if (text.length() > 50)
					{
						builder.append(text.substring(0, 50));
						builder.append("\u2026");
					}
					else
						builder.append(text);
				}
				Toast.makeText(MainApplication.getAppContext(), builder.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		if (target != null)
		{
			beginBatch();
			// The target is expanded while children are added and collapsed again afterwards, with
			// the target selected, if it was collapsed.
			boolean wasCollapsed = target.isCollapsed();
			target.setCollapsed(false);
			for (MindNode item : items)
			{
				if (item.getParent() != target && item.isNotInSubtree(target))
				{
					boolean rootSource = item.getParent() == null;
					item.setParent(target);
					if (rootSource)
					{
						rootNodes.remove(item);
						if (item == focusNode)
						{
							focusNode = null;
							focusNode = getFocusNode();
							dirtyFlags |= 0x20;
						}
						refreshAfterRootsChange();
					}
					removeLinksBetween(item, target);
					if (!item.hasFreeLayout())
					{
						item.expandAll();
						if (!keepOffset)
							NodeLayout.layoutTree(item, true);
						else
							NodeLayout.layoutLinked(item);
					}
				}
			}
			if (wasCollapsed)
			{
				selectNode(target);
				target.setCollapsed(true);
			}
			// The tree changed: a filter change (the outliner rebuilds) and a redraw.
			dirtyFlags |= 0x101;
			edit.setText(getString(ResourceIds.undoMoveNode));
			endBatch();
		}
		endEdit(edit);
	}

	public DraggableElement getSelectedRelation()
	{
		DesignElement sel = this.getPrimarySelection();
		return sel instanceof DraggableElement ? (DraggableElement) sel : null;
	}

	/**
	 * Adds a child of the focused node at pos, or a root in an empty map. Nothing is added under a
	 * collapsed node or without a focused node.
	 */
	public void addChildNodeAt(PointF pos)
	{
		MindNode node = getFocusedNode();
		if (node == null && allNodes.size() == 0)
		{
			addRootNodeAt(pos);
			return;
		}
		if (node != null && !node.isCollapsed())
		{
			UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
			finishEdit(createChildNode(node, pos), edit);
		}
	}

	public void setTextColor(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoChangeStyle));
		for (DesignElement item : selection)
		{
			switch (item.getKind())
			{
				case Node:
					((MindNode) item).getStyle().setFlag(2, true);
					((MindNode) item).getStyle().removeAt(value);
					break;
				case Text:
					((TextItem) item).getTextStyle().setFlag(2, true);
					((TextItem) item).getTextStyle().removeAt(value);
					break;
				default:
					break;
			}
		}
		endBatch();
	}

	public final String getString(int resId)
	{
		return MainApplication.getAppResources().getString(resId);
	}

	public EditorView getCanvas()
	{
		return canvas;
	}

	public TextItem getSelectedText()
	{
		DesignElement item = getPrimarySelection();
		return item instanceof TextItem ? (TextItem) item : null;
	}

	/**
	 * Creates a cross link with an undo step. The free edition shows a toast and returns null, as
	 * do pairs refused by canLink.
	 */
	public CrossLinkConnection createLink(MindNode first, MindNode second)
	{
		if (MainApplication.isFreeEdition())
		{
			String message = String.format("%s\n%s", getString(ResourceIds.featureRestricted), getString(ResourceIds.featureRestrictedHint));
			Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
			return null;
		}
		if (!canLink(first, second))
			return null;
		// A link along a tree edge, or a second link between the same nodes, is offset so it does
		// not lie on top of the other line.
		boolean direct = second.getParent() == first || first.getParent() == second;
		boolean offset = direct || hasLinkBetween(first, second);
		startUndoGroupForFocus(getString(ResourceIds.undoCrossLink));
		CrossLinkConnection link = newLink(first, second);
		// Links from parent to child, or from grandparent to grandchild, are marked swapped.
		if (direct || first.getParent() != null && second.getParent() != null
				&& first.getParent() == second.getParent().getParent())
			link.setSwapped(true);
		if (offset)
		{
			// The label moves 16 across the main direction: for nodes at (0, 0) and (100, 30), dx
			// 100 is at least dy 30, so the offset is (0, 16).
			if (Math.abs(first.getPosition().x - second.getPosition().x) >= Math.abs(first.getPosition().y - second.getPosition().y))
				link.getHandles().setLabelOffset(0.0F, 16.0F);
			else
				link.getHandles().setLabelOffset(16.0F, 0.0F);
			link.setDragging(true);
		}
		notifyViewChanged();
		return link;
	}

	/**
	 * Removes links with a missing end, walking backwards because removeLink deletes from the
	 * list.
	 */
	public final void removeBrokenLinks()
	{
		for (int idx = crossLinks.size() - 1; idx >= 0; idx--)
		{
			CrossLinkConnection link = crossLinks.get(idx);
			if (link.endNode == null || link.startNode == null)
				removeLink(link);
		}
	}

	/**
	 * Union of node, link and group bounds. With includeHidden false, items that are not movable
	 * are left out; an empty map gives an empty rectangle.
	 */
	public RectF computeBounds(boolean includeHidden)
	{
		RectF bounds = MindNode.unionBounds(allNodes, includeHidden, true);
		if (bounds == null)
			bounds = new RectF();
		for (CrossLinkConnection link : crossLinks)
		{
			if (!includeHidden && !link.isMovable())
				continue;
			bounds.union(link.getBounds());
			link.unionBounds(bounds);
		}
		for (NodeGroupItem group : nodeGroups)
		{
			if (!includeHidden && !group.isMovable())
				continue;
			bounds.union(group.getBounds());
		}
		return bounds;
	}

	public ArrayList<NodeGroupItem> getNodeGroups()
	{
		return nodeGroups;
	}

	/**
	 * All or nothing: it returns the live selectedItems only if every selected item has one of the
	 * kinds, otherwise the shared empty list.
	 */
	public ArrayList<DesignElement> filterSelection(EnumSet<DesignElement.ElementKind> kinds)
	{
		for (DesignElement item : selectedItems)
		{
			if (!kinds.contains(item.getKind()))
				return emptyItems;
		}
		return selectedItems;
	}

	/**
	 * Creates a node, or a root when parent is null, and reveals it. No undo step or root-list
	 * update happens here; callers do that.
	 */
	public final MindNode createChildNode(MindNode parent, PointF pos)
	{
		MindNode node = new MindNode(this, parent, pos, false);
		allNodes.add(node);
		layoutDirty = true;
		// Children of a roll-up-progress parent get a checkbox, so they count toward the parent's
		// progress.
		if (parent != null && parent.getRollUpState() == MindNode.IndicatorType.RollUpProgress)
			node.setIndicator(MindNode.IndicatorType.Checkbox);
		setFocusNodeAndParents(node);
		notifyViewChanged();
		return node;
	}

	/**
	 * Drops container's content items from the selection; a primary item among them clears the
	 * whole selection.
	 */
	public final void removeItems(ShapeContainer container)
	{
		for (ContentItem item : container.getItems())
		{
			int index = selectedItems.indexOf(item);
			if (index != -1)
			{
				if (index != 0)
					selectedItems.remove(index);
				else
					setSelectedItem(null);
			}
		}
	}

	public boolean hasTitle()
	{
		return titleText != null && titleText.length() > 0;
	}

	public MindNode findNodeByGuid(String guid)
	{
		if (guid != null && guid.length() != 0)
		{
			for (MindNode node : allNodes)
			{
				if (node.hasText() && node.getGuid().equals(guid))
					return node;
			}
		}
		return null;
	}

	public boolean selectionContains(EnumSet<DesignElement.ElementKind> kinds)
	{
		for (DesignElement item : selectedItems)
		{
			if (kinds.contains(item.getKind()))
				return true;
		}
		return false;
	}

	/**
	 * Used by readers: the node joins allNodes only, and finishLoad's rebuildRootNodes adds it to
	 * the roots.
	 */
	public MindNode createRootNode(PointF pos)
	{
		MindNode node = new MindNode(this, null, pos, true);
		allNodes.add(node);
		layoutDirty = true;
		return node;
	}

	/**
	 * Empties the editor and closes the document in one batch. 0x26 asks for a focus change, the
	 * style menu and a listener refresh.
	 */
	public void clearAll()
	{
		beginBatch();
		try
		{
			persistence.clear();
			setFileName("");
			clearContent();
			hasDocument = false;
			setContentVisible(false);
			dirtyFlags |= 0x26;
		}
		finally
		{
			endBatch();
		}
		notifyLoadState(LoadState.Cleared);
	}

	public boolean hasMultipleSelection()
	{
		return selectedItems.size() > 1;
	}

	public ArrayList<MindNode> getAllNodes()
	{
		return allNodes;
	}

	/**
	 * Sets the note mode without an undo step, as readers do. Outside a load, the trees are
	 * refreshed and the map is marked as changed.
	 */
	public void applyNoteMode(NoteMode value)
	{
		if (value != noteMode)
		{
			noteMode = value;
			if (loadingState == 0)
			{
				refreshAfterRootsChange();
				setContentVisible(true);
				if (this.getPrimarySelection() == null && canvas != null)
					canvas.selectItem(null);
			}
		}
	}

	public void addSiblingBelow()
	{
		MindNode node = getFocusedNode();
		UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
		MindNode newNode = this.addSiblingFrom(node);
		if (newNode != null)
			finishEdit(newNode, edit);
		else
			clearPendingEdit();
	}

	public final void clearPendingEdit()
	{
		pendingEdit = null;
	}

	/**
	 * Hides the direct children of each selected node, or of the child of each selected parent
	 * relation, then drops non-movable items from the selection.
	 */
	public void foldSelectedNodes()
	{
		this.getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoHideNodes));
		for (DesignElement item : selection)
		{
			MindNode node;
			switch (item.getKind())
			{
				case Node:
					node = (MindNode) item;
					break;
				case ParentRelation:
					node = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			for (MindNode parent : node.getChildren())
				parent.setHiddenByParent(true);
		}
		clearSelectionKeepFirst(true);
		this.endBatch();
	}

	/**
	 * Propagates layout types from every root, then calls finishBuilding on the nodes from
	 * fromIndex onward, that is the nodes added after that point in allNodes.
	 */
	public void relayoutFrom(int fromIndex)
	{
		int nindex = 0;
		int ncount = rootNodes.size();
		while (nindex < ncount)
		{
			MapLayoutEngine.propagateTypes(rootNodes.get(nindex), rootNodes.get(nindex).getInheritedLayout());
			nindex++;
		}
		ncount = allNodes.size();
		int pos = fromIndex;
		while (pos < ncount)
		{
			allNodes.get(pos).finishBuilding();
			pos++;
		}
	}

	/**
	 * Sets showCollapsed without an undo step. Outside a load, visibility is reapplied through
	 * 0x101 and the map is marked as changed.
	 */
	public void applyShowCollapsed(boolean value)
	{
		if (showCollapsed != value)
		{
			showCollapsed = value;
			if (loadingState == 0)
			{
				beginBatch();
				needsRelayout = true;
				dirtyFlags |= 0x101;
				endBatch();
				setContentVisible(true);
				if (this.getPrimarySelection() == null && canvas != null)
					canvas.selectItem(null);
			}
		}
	}

	public void addSiblingAt(PointF pos)
	{
		MindNode node = getFocusedNode();
		if (node == null || node.getParent() == null || node.getParent().isCollapsed())
			return;

		UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoAddNode));
		MindNode newNode = createChildNode(node.getParent(), pos);
		final int newIndex = node.getIndex() + 1;
		if (newIndex != newNode.getIndex())
			node.getParent().moveChild(newNode.getIndex(), newIndex);
		this.finishEdit(newNode, edit);
	}

	/**
	 * Clears the mask bits on the shared style stack. For example, flags 7 with mask 2 become 5.
	 * An undo step is recorded only if a bit actually changes.
	 */
	public void clearStyleFlags(int mask)
	{
		int flags = ~mask & secondaryStack.getFlags();
		if (secondaryStack.getFlags() != flags)
		{
			startUndoGroup(getString(ResourceIds.undoChangeStyle));
			secondaryStack.setFlags(flags);
		}
	}

	/**
	 * Hides each selected node, or the child of each selected parent relation, then selects the
	 * last node's parent, or the last relation, if movable.
	 */
	public void hideSelectedNodes()
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoHideNodes));
		DesignElement last = null;
		for (DesignElement item : selection)
		{
			MindNode node;
			switch (item.getKind())
			{
				case Node:
					node = (MindNode) item;
					// For a node, the selection target becomes its parent, since the node itself
					// is about to be hidden.
					item = node.getParent();
					break;
				case ParentRelation:
					node = ((ParentRelationItem) item).getTopic();
					break;
				default:
					continue;
			}
			if (node.getParent() != null)
				node.setHiddenByParent(true);
			last = item;
		}
		// A hidden or otherwise non-movable target would give an invisible selection, so the
		// selection is cleared instead.
		setSelectedItem(last == null || last.isMovable() ? last : null);
		endBatch();
	}

	/**
	 * Unregisters from the image cache and style manager and drops the pending edit, so the editor
	 * gets no more callbacks.
	 */
	public void detachFromView()
	{
		if (host != null)
			host.removeListener(this);
		StyleManager.removeListener(this);
		clearPendingEdit();
	}

	/**
	 * Stores a one-line title with an undo step outside loads. Blank input, or input equal to the
	 * main node's text, clears it.
	 */
	public void setTitle(String value)
	{
		if (!StringUtils.sameText(titleText, value))
		{
			if (value != null)
			{
				// Line breaks become spaces and the result is trimmed; an empty result counts as
				// no title.
				value = value.replace('\n', ' ').trim();
				if (value.length() == 0)
					value = null;
			}
			if (loadingState == 0 && value != null)
			{
				// A title equal to the main node's text is not stored
				String root = getFocusedText();
				if (root != null && root.equals(value))
					value = null;
			}
			// Checked again after normalising, so "A\n" against a stored "A " records no undo
			// step.
			if (!StringUtils.sameText(titleText, value))
			{
				if (loadingState == 0)
					this.startUndoGroup(getString(ResourceIds.undoRenameMap));
				titleText = value;
				if (loadingState == 0)
					this.notifyFocusChanged();
			}
		}
	}

	/**
	 * Internal clipboard data can be pasted onto a movable selected node, into an empty map with
	 * nothing selected, or onto a link when the copied kind is text.
	 */
	public final boolean pasteFromClipboardAllowed()
	{
		if (ClipboardHelper.clipboardHasData() && hasDocument)
		{
			switch (getSelectedType())
			{
				case Node:
					final MindNode node = getSelectedNode();
					if (node != null && node.isMovable())
						return true;
					break;
				case Nothing:
					return isEmpty();
				case CrossLink:
				case ParentRelation:
					return ClipboardHelper.getCopiedKind() == DesignElement.ElementKind.Text;
				default:
					return false;
			}
		}
		return false;
	}

	/**
	 * Resets the formatting of every selected item under the undoFormat step.
	 */
	public void selectAllOfFocused()
	{
		this.getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text,
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		this.startUndoGroup(getString(ResourceIds.undoFormat));
		for (DesignElement item : selection)
		{
			item.reset();
		}
		endBatch();
	}

	/**
	 * Hides one child node with an undo step and selects its parent. Roots and already hidden
	 * nodes are ignored.
	 */
	public void hideNode(MindNode node)
	{
		getFocusedNode();
		clearExtraSelection();
		if (node != null && !node.isHiddenByParent() && node.getParent() != null)
		{
			beginUndoableEdit(getString(ResourceIds.undoHideNodes));
			node.setHiddenByParent(true);
			setSelectedItem(node.getParent());
		}
	}

	/**
	 * Internal clipboard data is pasted with asChild false. Otherwise clipboard text is tried as
	 * OPML first, and if that is refused it becomes a new child of the focused node.
	 */
	public void pasteAsSibling()
	{
		if (ClipboardHelper.clipboardHasData())
		{
			if (pasteFromClipboardAllowed())
				this.pasteFromClipboard(ClipboardHelper.getInstance().getData(), false);
		}
		else
		{
			// Line breaks are normalised before trimming, so mixed line endings in the pasted text
			// become one style.
			final String text = MindNode.normalizeLineBreaks(getClipboardText()).trim();
			if (!StringUtils.isEmpty(text) && !OpmlImporter.importOpml(this, text, false))
			{
				MindNode node = startUndoGroupForFocus(getString(ResourceIds.undoPaste));
				if (node != null)
				{
					beginBatch();
					node.setCollapsed(false);
					MindNode newNode = createChildNode(node, node.getPosition());
					newNode.setText(text, TextFormat.PlainText);
					if (!newNode.hasFreeLayout())
						NodeLayout.layoutTree(newNode, true);
					setSelectedItem(newNode);
					// 0xc0 reruns the search and scrolls to the new node; 0x20 follows if it is
					// the main node.
					dirtyFlags |= 0xc0;
					if (newNode == getFocusNode())
						dirtyFlags |= 0x20;
					endBatch();
				}
			}
		}
	}

	/**
	 * Moves the isSelected flag from the previous highlighted node to node and redraws; the same
	 * node does nothing.
	 */
	public void setHighlightedNode(MindNode node)
	{
		MindNode previous = highlightedNode;
		if (node != previous)
		{
			if (previous != null)
				previous.isSelected = false;
			highlightedNode = node;
			if (node != null)
				node.isSelected = true;
			notifyViewChanged();
		}
	}

	/**
	 * Sets the indicator type on every selected node; value is also used as progress, except for
	 * RollUpProgress and Hidden.
	 */
	public void setNodeMarker(MindNode.IndicatorType type, int value)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoCheckbox));
		for (MindNode node : selection)
		{
			node.setIndicator(type);
			if (type != MindNode.IndicatorType.RollUpProgress &&
					type != MindNode.IndicatorType.Hidden)
				node.setProgress(value);
		}
		this.endBatch();
	}

	public void setItemAlpha(int value)
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text,
				DesignElement.ElementKind.CrossLink,
				DesignElement.ElementKind.ParentRelation));
		if (selection.size() == 0)
			return;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoFormat));
		for (DesignElement item : selection)
		{
			item.setLevel(value);
		}
		this.endBatch();
	}

	/**
	 * Inside a batch, defers as 0x100. Otherwise it notifies the view listener and reapplies
	 * roll-up visibility now.
	 */
	public void invalidateVisibility()
	{
		needsRelayout = true;
		if (batchDepth > 0)
		{
			dirtyFlags |= 0x100;
			return;
		}
		if (extraListener != null)
			extraListener.onFilterChanged();
		applyFilterToNodes();
	}

	public void pasteAsChild()
	{
		if (ClipboardHelper.clipboardHasData())
			pasteFromClipboard(ClipboardHelper.getInstance().getData(), true);
	}

	/**
	 * Internal clipboard data is pasted as a child. Otherwise clipboard text is tried as OPML,
	 * then added as a new root.
	 */
	public void pasteFromClipboard()
	{
		if (ClipboardHelper.clipboardHasData())
		{
			pasteFromClipboard(ClipboardHelper.getInstance().getData(), true);
			return;
		}
		String text = getClipboardText();
		if (OpmlImporter.importOpml(this, text, true))
			return;
		if (text != null)
			text = text.trim();
		if (StringUtils.isEmpty(text))
			return;

		this.startUndoGroup(getString(ResourceIds.undoAddRootNode));
		this.beginBatch();
		MindNode newNode = this.createNode(text);
		newNode.autoWrap();
		setSelectedItem(newNode);
		// The layout is brought up to date before moveTree, so the new root is moved from its real
		// size.
		updateLayout();
		NodeLayout.moveTree(newNode);
		dirtyFlags |= 0xc0;
		if (newNode == getFocusNode())
			dirtyFlags |= 0x20;
		this.endBatch();
	}

	/**
	 * Copies state into scrollState and applies it, deferred as 0x8 inside a batch. Null does
	 * nothing.
	 */
	public void restoreScrollState(ScaleState state)
	{
		if (state != null)
		{
			if (scrollState == null)
				scrollState = new ScaleState();
			scrollState.copyFrom(state);
			if (batchDepth > 0)
			{
				dirtyFlags |= 8;
				return;
			}
			if (canvas != null)
				canvas.setEditorScrollState(scrollState);
		}
	}

	/**
	 * Rewraps the text of nodes and text items to fit; false when the selection holds no eligible items.
	 */
	public boolean setBoldSelected()
	{
		getFocusedNode();
		ArrayList<DesignElement> selection = filterSelection(EnumSet.of(
				DesignElement.ElementKind.Node,
				DesignElement.ElementKind.Text));
		if (selection.size() == 0)
			return false;
		beginBatch();
		startUndoGroup(getString(ResourceIds.undoAutoSize));
		for (DesignElement element : selection)
		{
			switch (element.getKind())
			{
				case Node:
					((MindNode) element).autoWrap(true);
					break;
				case Text:
					((TextItem) element).fitToSize(true);
					break;
				default:
					break;
			}
		}
		this.endBatch();
		return true;
	}

	public void collapseNodes()
	{
		this.getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;
		beginBatch();
		beginUndoableEdit(getString(ResourceIds.undoCollapse));
		for (MindNode node : selection)
			node.setCollapsed(true);
		this.endBatch();
	}

	/**
	 * Starts a drag only when both the given item and the container's item at pos are draggable;
	 * the drag area is taken from the latter's bounds.
	 */
	public void setDragItem(ContentItem item, PointF pos)
	{
		boolean activate = false;
		if (item != null && item.isDraggable())
		{
			item = item.getContainer().findItemAt(pos, item);
			if (item != null && item.isDraggable())
			{
				dragState.area.set(item.getBounds());
				activate = true;
			}
		}
		dragState.active = activate;
	}

	/**
	 * Imports copied map data under one paste entry. A result of 0 closes the edit; a positive
	 * result is a message shown in a toast, and the entry is then left unrecorded.
	 */
	public final void pasteFromClipboard(byte[] data, boolean asChild)
	{
		if (data != null)
		{
			getFocusedNode();
			clearExtraSelection();
			beginBatch();
			UndoHistory.HistoryEntry edit = beginEdit(getString(ResourceIds.undoPaste));
			int resId;
			try
			{
				// loadingState 2 stops undo recording by setters during the import; the finally
				// block always resets it.
				loadingState = 2;
				dirtyFlags |= 0x80;
				resId = MindMapXmlReader.importSelection(data, this, !asChild);
				dirtyFlags |= 0x40;
				// The edit is closed inside the batch, so the history and view updates come
				// together in the single endBatch.
				if (resId == 0)
					endEdit(edit);
			}
			finally
			{
				loadingState = 0;
				endBatch();
			}
			if (resId > 0)
				Toast.makeText(MainApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void setListener(ViewListener listener)
	{
		extraListener = listener;
	}

	/**
	 * Adds a node with the given text next to the selected node: location 0 adds a sibling, 1 a
	 * child, 2 a parent. Other values add nothing but still record an undo step.
	 */
	public void applyTextTo(String value, TextFormat format, int location)
	{
		getFocusedNode();
		final MindNode node = getSelectedNode();
		if (node == null)
			return;
		startUndoGroup(getString(ResourceIds.undoAddNode));
		beginBatch();
		MindNode newNode = null;
		switch (location)
		{
			case 0:
				newNode = addSiblingFrom(node);
				break;
			case 1:
				newNode = addSubNodeFrom(node);
				break;
			case 2:
				newNode = insertParentNode(node);
				break;
			default:
				break;
		}
		if (newNode != null)
		{
			newNode.setText(value, format);
			selectNode(newNode);
			this.notifyCurrent();
		}
		endBatch();
	}

	/**
	 * Folds or unfolds every selected node per action, revealing each first so the result can be
	 * seen.
	 */
	public void applyFoldAction(FoldAction action)
	{
		getFocusedNode();
		ArrayList<MindNode> selection = getSelectedNodes();
		if (selection.size() == 0)
			return;

		// Actions from ExpandChildren on, by ordinal, count as expanding, so FoldAction's order
		// sets the undo title.
		int resId = action.ordinal() >= FoldAction.ExpandChildren.ordinal() ? ResourceIds.undoExpand :
			ResourceIds.undoCollapse;
		beginBatch();
		startUndoGroup(getString(resId));
		for (MindNode pos : selection)
		{
			this.setFocusNodeAndParents(pos);
			switch (action)
			{
				case CollapseChildren:
					pos.collapseChildren();
					break;
				case FullCollapse:
					pos.collapseAll();
					break;
				case ExpandChildren:
					pos.expandWithChildren();
					break;
				case FullExpand:
					pos.expandAll();
					break;
				default:
					break;
			}
		}
		this.endBatch();
	}

	/**
	 * Hit-tests each root tree, the last root first; returns the first element hit or null.
	 */
	public DesignElement findItemInNodes(PointF pos)
	{
		final int count = rootNodes.size();
		for (int idx = count - 1; idx >= 0; idx--)
		{
			DesignElement item = rootNodes.get(idx).findHitPoint(pos);
			if (item != null)
				return item;
		}
		return null;
	}

	public void pasteText()
	{
		String text = getClipboardText();
		if (text != null)
			importFromFile(text);
	}

	/**
	 * The listener moves from the old cache to the new one, but only while a canvas is attached.
	 */
	public void setHost(ImageCache value)
	{
		if (host != value)
		{
			if (host != null)
				host.removeListener(this);
			host = value;
			if (host != null && canvas != null)
				host.addListener(this);
		}
	}

	/**
	 * Only a non-empty name that differs from the current one replaces it.
	 */
	public void setDocumentName(String name)
	{
		if (name != null && name.length() > 0 && !fileInfo.getName().equals(name))
			fileInfo.name = name;
	}

	/**
	 * Tells only the selection listener that the primary item was deselected; isNotifying blocks
	 * nested calls.
	 */
	public void notifySelectionWithFlag()
	{
		if (selectionListener != null && !isNotifying)
		{
			isNotifying = true;
			selectionListener.onItemDeselected(getPrimarySelection());
			isNotifying = false;
		}
	}

	public DesignElement findGroupAt(PointF pos)
	{
		final int count = nodeGroups.size();
		for (int idx = count - 1; idx >= 0; idx--)
		{
			DesignElement item = nodeGroups.get(idx).hitTest(pos);
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * The argument is passed to TextImporter as text to paste; pasteText gives it the clipboard
	 * text.
	 */
	public final void importFromFile(String path)
	{
		TextImporter importer = new TextImporter(this);
		importer.pasteText(path);
	}

	public void setFocusNode(MindNode node)
	{
		// Only root nodes are accepted; null and child nodes are ignored.
		if (node != null && node.getParent() == null)
		{
			if (node != focusNode)
			{
				if (loadingState == 0)
					startUndoGroup(getString(ResourceIds.undoSetMainNode));
				focusNode = node;
				notifyFocusChanged();
			}
		}
	}

	public enum NoteMode
	{
		Disabled, Inside, Below
	}

	/**
	 * Per-file state. reset clears everything except name, which setFileName and setDocumentName
	 * manage.
	 */
	public static class FileInfo
	{
		public int revision;
		public boolean modified;
		public String pendingText;
		public String path;
		public String name;

		public FileInfo()
		{
			reset();
		}

		public String getName()
		{
			return name != null ? name : "";
		}

		public boolean hasPendingText()
		{
			return pendingText != null && pendingText.length() > 0;
		}

		public String getPath()
		{
			return path != null ? path : "";
		}

		public final void reset()
		{
			revision = -1;
			path = null;
			modified = false;
			pendingText = null;
		}

		public void setPath(String value)
		{
			path = value;
		}
	}

	/**
	 * Receives selection changes: onItemDeselected before the selection changes,
	 * onSelectionChanged after, onCleared when the map is emptied.
	 */
	public interface SelectionListener
	{
		void onItemIndexChanged(DesignElement item, int index);
		void onSelectionChanged(DesignElement item);
		void onCleared();
		void onItemDeselected(DesignElement item);
	}

	/**
	 * Also told when the set of visible items may have changed, through onFilterChanged.
	 */
	public interface ViewListener extends SelectionListener
	{
		void onFilterChanged();
	}

	public enum LoadState
	{
		Cleared, New, Loaded
	}

	public enum FileType
	{
		UnsupportedFile, SimpleMindX, SimpleMindXArchive, OpmlFile, FreeMindFile,
		TextOutline, HtmlOutline, PngImage, JpegImage, PdfDocument
	}

	/**
	 * applyFoldAction compares ordinals, so expanding actions must stay after the collapsing ones.
	 */
	public enum FoldAction
	{
		None, CollapseChildren, FullCollapse, ExpandChildren, FullExpand
	}
}
