/*
 * A folder in the document tree that holds folders and documents in one ordered child list.
 * Expandable children are cast to FolderNode and all others to DocumentEntry, so the tree must
 * hold only those two kinds. Adding, removing and moving a child each notify DocumentStore, and
 * the search and collect methods recurse depth-first through subfolders.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.StringUtils;
import unnamed.TreeNode;

public class FolderNode extends TreeNode {

	public enum FolderType {

		User,

		SystemRoot,

		Recycler
		;

		public static FolderType[] allTypes() {
			return new FolderType[] {
					User,
					SystemRoot,
					Recycler,
			};
		}
	}

	public ArrayList<TreeNode> children;

	public FolderType folderType;

	public FolderNode(FolderNode parent, String name, String key) {
		super(parent, key);
		this.text = name;
		// A null name is stored as an empty string, so the text comparisons in findFolder need no
		// null check.
		if (text == null) {
			text = "";
		}
	}

	public void removeChild(TreeNode child) {
		// The parent is cleared even when the child is not in this list.
		child.parent = null;
		children.remove(child);
		DocumentStore.notifyFolderIndexChanged();
	}

	public void setFolderType(FolderType type) {
		folderType = type;
	}

	public FolderNode findFolder(String folderName) {
		// Only direct subfolders are matched, and by display text rather than key.
		for (TreeNode node : children) {
			if (node.isExpandable() && node.getText().equals(folderName))
				return (FolderNode) node;
		}
		return null;
	}

	@Override
	public void init() {
		super.init();
		children = new ArrayList<>();
		folderType = FolderType.User;
	}

	@Override
	public boolean isExpandable() {
		return true;
	}

	public TreeNode getChild(int index) {
		return children.get(index);
	}

	public TreeNode findChild(String name) {
		// Unlike findFolder, this matches any child by key; an empty name returns null without
		// searching.
		if (!StringUtils.isEmpty(name)) {
			for(TreeNode child : children) {
				if (child.getKey().equals(name))
					return child;
			}
		}

		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	public ArrayList<TreeNode> getChildren() {
		return children;
	}

	public FolderNode findDescendantFolder(String key) {
		// This folder is checked first, then each subfolder depth-first, so the first match in
		// pre-order is returned.
		if (key.equals(getKey()))
			return this;

		for (TreeNode child : children) {
			if (child.isExpandable()) {
				FolderNode subFolder = ((FolderNode) child).findDescendantFolder(key);
				if (subFolder != null)
					return subFolder;
			}
		}

		return null;
	}

	public void collectFolders(ArrayList<FolderNode> folders){
		for(TreeNode child : children) {
			// The folders are added in pre-order, each one before its own subfolders.
			if (child.isExpandable()) {
				FolderNode sub = (FolderNode) child;
				folders.add(sub);
				sub.collectFolders(folders);
			}
		}
	}

	public void collectItems(ArrayList<DocumentEntry> items){
		// Only documents are collected, including those in nested subfolders; the folders
		// themselves are not added.
		for(TreeNode child : children) {
			if (child.isExpandable()) {
				FolderNode sub = (FolderNode) child;
				sub.collectItems(items);
			} else {
				DocumentEntry item = (DocumentEntry) child;
				items.add(item);
			}
		}
	}

	public int indexOfChild(TreeNode child) {
		return children.indexOf(child);
	}

	public int lastFolderIndex() {
		// The search runs from the end and returns -1 when there are no subfolders.
		for (int i = children.size() - 1; i >= 0; --i) {
			if (children.get(i).isExpandable()) {
				return i;
			}
		}

		return -1;
	}

	public void addChild(TreeNode node) {
		// A node already parented here is skipped, so repeated adds do not create duplicates.
		if (node.getParent() != this) {
			node.parent = this;
			children.add(node);
			DocumentStore.notifyFolderIndexChanged();
		}
	}

	public boolean isEmpty() {
		return children.size() == 0;
	}

	public boolean canAttach(TreeNode node) {
		if (node == null)
			return false;

		// Documents can always be attached. A folder is refused if it is this folder or any of its
		// ancestors, because attaching it would make a cycle.
		if (!node.isExpandable())
			return true;

		TreeNode ancestor = this;
		while (ancestor != null) {
			if (ancestor == node)
				return false;

			ancestor = ancestor.getParent();
		}

		return true;
	}

	public FolderType getFolderType() {
		return folderType;
	}

	public void moveChild(TreeNode child, int finalIndex) {

		int count = children.size();
		if (count == 0)
			return;

		int index = children.indexOf(child);
		if (index == -1)
			return;

		// The target index is clamped to the list, and the child is moved by adjacent swaps. For
		// example, moving A in [A,B,C,D] to 2 gives [B,A,C,D] and then [B,C,A,D]; a target of 9 is
		// clamped to 3. DocumentStore is notified only when something actually moved.
		if (finalIndex < 0)
			finalIndex = 0;

		if (finalIndex >= count)
			finalIndex = count - 1;

		if (index == finalIndex)
			return;

		if (index > finalIndex) {
			while (index > finalIndex) {
				Collections.swap(children, index, index - 1);
				index -= 1;
			}
		} else {
			while (index < finalIndex) {
				Collections.swap(children, index, index + 1);
				index += 1;
			}
		}

		DocumentStore.notifyFolderIndexChanged();
	}
}
