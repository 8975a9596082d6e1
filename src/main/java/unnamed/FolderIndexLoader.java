package unnamed;

import com.lanbevex.simplemind.DocumentStore;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the store's folder tree from its private folder-index.xml file at start.
 */
public class FolderIndexLoader extends FolderIndexImporter {

	public FolderIndexLoader(DocumentStore store) {
		super(store);
	}

	/**
	 * A missing or unreadable file leaves every document in the root folder.
	 */
	public void load(String fileName) {
		if (!AppFiles.getInstance().hasPrivateFile(fileName))
			return;
		try {
			InputStream stream = AppFiles.getInstance().openPrivateInput(fileName);
			try {
				importIndex(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream), store.getRootFolder());
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
