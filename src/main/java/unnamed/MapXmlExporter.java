/*
 * Builds an XML DOM from the mind map and serializes it. write creates a fresh Document and lets
 * the subclass make the root element. It then walks each topic from BoundsCollector depth-first,
 * asking the subclass to append one element per node under its parent's element. The document
 * field is set before createRootElement or appendElement runs.
 */
package unnamed;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.StyleXmlHelper;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class MapXmlExporter extends StyleXmlHelper implements ExportFormat {

    public final MindMapEditor mindMap;
    public Document document;
    public boolean prettyPrint;

    public MapXmlExporter(MindMapEditor mindMap) {
        this.mindMap = mindMap;
        prettyPrint = true;
    }

    public abstract Element createRootElement();

    public abstract Element appendElement(Element parentElement, MindNode node);

    @Override
    public byte[] write(boolean selection) throws IOException, ParserConfigurationException {
        // An empty map gives null, not an empty document.
        if (mindMap.getNodeCount() == 0)
            return null;

        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Replaced on every call, so elements from an earlier export do not carry over.
        document = documentBuilder.newDocument();

        Element rootElement = createRootElement();

        BoundsCollector boundsCollector = new BoundsCollector(mindMap);
        // The selection flag is passed through to the collector; write() uses false.
        boundsCollector.fill(selection);

        for (MindNode topic : boundsCollector.getTopics()) {
            appendTopicElements(rootElement, topic);
        }

        /* Serialize the document into a byte array */
        return serializeDocumentOptions(document, prettyPrint);
    }

    @Override
    public byte[] write() throws IOException, ParserConfigurationException {
        return write(false);
    }

    /**
     * Recursion depth equals tree depth. Each child is attached under the element returned for its
     * parent, not under parentElement.
     */
    public final void appendTopicElements(Element parentElement, MindNode node) {
        Element element = appendElement(parentElement, node);
        for (MindNode child : node.getChildren()) {
            appendTopicElements(element, child);
        }
    }
}
