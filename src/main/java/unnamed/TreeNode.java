/*
 * A node in a folder tree with a fixed key, editable text and a parent FolderNode that holds the
 * child list. setParent moves the node between parents' child lists and refuses moves that would
 * create a cycle. moveTo wraps a reparent and reorder in one DocumentStore batch, and text changes
 * notify DocumentStore.
 */
package unnamed;

import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.FolderNode;

public class TreeNode {
	public String text = "";
	public final String key;
	public FolderNode parent;
	
	public TreeNode(FolderNode aParent, String noteId) {
		key = noteId;
		// init runs before the node is added to its parent.
		init();
		setParent(aParent); 
	}
	
	public String getKey() { return key; }
	
	public FolderNode getParent() { return parent; }
	public int getIndex() {
		return (parent != null) ? parent.indexOfChild(this) : -1;
	}
	/**
	 * Walks up from the new parent and returns false if it meets this node, so a node cannot go
	 * under itself or a descendant. Otherwise it detaches from the old parent before attaching,
	 * and setting the same parent again changes nothing and returns true.
	 */
	public boolean setParent(FolderNode value) {
		if (this.parent != value) {
			for (TreeNode n = value; n != null; n = n.getParent())
				if (n == this)
					return false;
			if (this.parent != null)
				this.parent.removeChild(this);
			if (value != null)
				value.addChild(this);
		}
		return true;
	}
	
	public String getSingleLineText() {
		return getText().replace('\n', ' ');
	}
	public String getText() { return text; }
	public void setText(String value) { 
		// Null or unchanged text is ignored, so no notification fires for it.
		if (value != null && !text.equals(value)) {
			text = value;
			DocumentStore.notifyChanged(isExpandable());
		}
	}
	
	public void moveTo(FolderNode value, int valueIndex) {
		// The batch groups the detach, attach and reorder, and finally ends it even when a step
		// throws.
		DocumentStore.getInstance().beginBatch();
		try {
			setParent(value);
			if (this.parent != null)
				this.parent.moveChild(this, valueIndex);
		}
		finally {
			DocumentStore.getInstance().endBatch();
		}
	}

	/**
	 * Counts ancestors, so a root gives 0 and its children 1.
	 */
	public int getDepth() {
		int result = 0;
		TreeNode n = parent;
		while (n != null) {
			++result;
			n = n.parent;
		}
		return result;
	}

	/**
	 * Joins ancestor texts outermost first, leaving out this node and the root, which adds only
	 * "/". For root R, then A, then B, then this node, the result is "/A/B/"; a node directly
	 * under the root gives "/", and a node with no parent gives "".
	 */
	public String getPath() {
		StringBuilder result = new StringBuilder();
		TreeNode n = parent;
		if (n == null)
			return result.toString();
		while (n != null) {
			result.insert(0, "/");
			if (n.parent != null)
				result.insert(0, n.getSingleLineText());
			n = n.parent;			
		}
		return result.toString();
	}
	
	public void init() {
	}

	/**
	 * Base nodes return false, and this value is passed to DocumentStore when the text changes.
	 */
	public boolean isExpandable() {
		return false;
	}
	
}
