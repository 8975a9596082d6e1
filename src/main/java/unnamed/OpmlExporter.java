package unnamed;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;

import org.w3c.dom.Element;

/**
 * Exports topics as OPML: the map title in head, one outline per topic in body, with the topic
 * text, its note in _note and its checkbox in checked, subtopics nested.
 */
public class OpmlExporter extends MapXmlExporter {

    public OpmlExporter(MindMapEditor mindMap) {
        super(mindMap);
    }

    @Override
    public Element createRootElement() {
        Element opml = document.createElement("opml");
        opml.setAttribute("version", "2.0");
        document.appendChild(opml);
        Element head = document.createElement("head");
        opml.appendChild(head);
        Element title = document.createElement("title");
        title.setTextContent(mindMap.getTitleOneLine());
        head.appendChild(title);
        Element body = document.createElement("body");
        opml.appendChild(body);
        return body;
    }

    @Override
    public Element appendElement(Element parentElement, MindNode node) {
        Element outline = document.createElement("outline");
        parentElement.appendChild(outline);
        outline.setAttribute("text", node.getStyledText().toString());
        if (node.hasRichTextValue())
            outline.setAttribute("_note", node.getDisplayText());
        if (node.hasIndicator())
            outline.setAttribute("checked", Boolean.toString(node.getCheckState() == MindNode.CheckState.Checked));
        return outline;
    }
}
