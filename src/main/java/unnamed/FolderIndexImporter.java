package unnamed;

import com.lanbevex.simplemind.DocumentEntry;
import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.FolderNode;
import com.lanbevex.simplemind.StyleXmlHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rebuilds a folder tree from a folder-index.xml document (written by FolderIndexSaver): the
 * folders are created below a target folder, and the documents that sit in the target move into
 * them, in the order the index gives.
 */
public class FolderIndexImporter {
	public final DocumentStore store;

	public FolderIndexImporter(DocumentStore store) {
		this.store = store;
	}

	public void importIndex(Document document, FolderNode target) {
		store.beginBatch();
		try {
			importChildren(document.getDocumentElement(), target, target);
			store.markRecycler();
		} finally {
			store.endBatch();
		}
	}

	private void importChildren(Element element, FolderNode folder, FolderNode target) {
		for (Element child : StyleXmlHelper.getElementChildren(element)) {
			String key = child.getAttribute("key");
			if (child.getTagName().equals("folder")) {
				// A key the store already uses gets a new one, so an imported folder never stands
				// twice under one key.
				if (StringUtils.isEmpty(key) || store.findFolder(key) != null)
					key = DocumentStore.newUniquePath();
				importChildren(child, new FolderNode(folder, child.getAttribute("name"), key), target);
			} else {
				// Only documents still waiting in the target move; a document placed elsewhere
				// (one that was not imported) stays where it is.
				DocumentEntry entry = store.findDocument(key);
				if (entry != null && entry.getParent() == target)
					entry.moveTo(folder, folder.getChildCount());
			}
		}
	}
}
