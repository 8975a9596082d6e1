package unnamed;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.StyleXmlHelper;
import com.lanbevex.simplemind.XmlImporter;

import org.w3c.dom.Element;

/**
 * Imports a FreeMind map: each node element under map becomes a topic with its TEXT attribute as
 * text, and the node elements nested in it become its subtopics.
 */
public class FreeMindImporter extends XmlImporter {

    public FreeMindImporter(MindMapEditor editor) {
        super(editor);
    }

    private void addNode(Element nodeElem, MindNode parent) {
        MindNode mindNode = mapEditor.createRootNode(scratchPoint);
        mindNode.reparent(parent);
        mindNode.setText(nodeElem.getAttribute("TEXT"), TextFormat.PlainText);
        for (Element item : StyleXmlHelper.getChildElements(nodeElem, "node"))
            addNode(item, mindNode);
    }

    @Override
    public void readRootElement(Element rootElem) throws Exception {
        if (!rootElem.getNodeName().equalsIgnoreCase("map"))
            failImport();
        for (Element item : StyleXmlHelper.getChildElements(rootElem, "node"))
            addNode(item, null);
    }
}
