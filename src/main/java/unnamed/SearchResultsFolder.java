package unnamed;

import com.lanbevex.simplemind.DocumentEntry;
import com.lanbevex.simplemind.FolderNode;

/**
 * The document list's folder of search results: it lists documents that stay in their own
 * folders, so adding one does not move it.
 */
public class SearchResultsFolder extends FolderNode {

	public SearchResultsFolder(String title) {
		super(null, title, null);
	}

	public void clearEntries() {
		children.clear();
	}

	public void addEntry(DocumentEntry entry) {
		children.add(entry);
	}
}
