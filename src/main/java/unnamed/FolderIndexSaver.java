/*
 * Serializes the folder tree into an XML document held in memory, then hands the finished bytes to
 * AppFiles in one write. save opens a folderIndex root and calls writeChildren, which recurses
 * into each folder, so nesting in the XML follows nesting in the tree.
 */
package unnamed;

import android.util.Xml;

import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.FolderNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the store's folder tree to a private file: each folder with its key and name, and the
 * key of each document, in the folders' order.
 */
public class FolderIndexSaver {
	public final DocumentStore store;

	public FolderIndexSaver(DocumentStore store) {
		this.store = store;
	}

	public void save(String fileName) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "folderIndex");
			writeChildren(serializer, store.getRootFolder());
			serializer.endTag("", "folderIndex");
			serializer.endDocument();
			// The write comes only after endDocument, so an IOException during serialization
			// leaves the file as it was.
			AppFiles.getInstance().writePrivateFile(fileName, outputStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeChildren(XmlSerializer serializer, FolderNode folder) throws IOException {
		for (TreeNode child : folder.getChildren()) {
			String tag = child.isExpandable() ? "folder" : "document";
			serializer.startTag("", tag);
			serializer.attribute("", "key", child.getKey());
			// Only folders get a name attribute and nested children; a document is an empty
			// element with just its key.
			if (child.isExpandable()) {
				serializer.attribute("", "name", child.getText());
				writeChildren(serializer, (FolderNode) child);
			}
			serializer.endTag("", tag);
		}
	}
}
