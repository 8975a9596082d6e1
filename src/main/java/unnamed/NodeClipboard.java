package unnamed;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindMapXmlWriter;
import com.lanbevex.simplemind.MindNode;

import java.util.ArrayList;

/**
 * Copies given nodes to the clipboard as map data: they become the editor's selection, which is
 * exported the way the copy command exports it.
 */
public final class NodeClipboard {

    public static void copy(MindMapEditor document, ArrayList<MindNode> nodes) {
        document.setSelectedItem(null);
        for (MindNode node : nodes)
            document.toggleSelection(node, false);
        MindMapXmlWriter.exportSelection(document, null);
    }
}
