/*
 * Reads and writes an item list's slides as XML with root slide-shows, one slide-show, a slides
 * element and one slide per item. Each slide lists topic guids under topics, collapsed and hidden,
 * which map to the tracker's selected, hidden and linked ids respectively. The static entry points
 * wrap the list in a new helper per call; loading appends one tracker per slide, and writing skips
 * trackers with no selected ids, matching reading, where such slides are dropped.
 */
package unnamed;

import com.lanbevex.simplemind.ItemList;
import com.lanbevex.simplemind.MainApplication;
import com.lanbevex.simplemind.StyleXmlHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SlideShowXmlStorage extends StyleXmlHelper {
    /**
     * The item list that is both read into and written from; load failures clear it.
     */
    public final ItemList document;

    public SlideShowXmlStorage(ItemList document) {
        this.document = document;
    }

    public static void readSlideShows(ItemList document, InputStream inputStream) {
        new SlideShowXmlStorage(document).loadFromStream(inputStream);
    }

    public static void writeSlideShows(ItemList document, OutputStream outputStream) {
        new SlideShowXmlStorage(document).saveToStream(outputStream);
    }

    public final Document parseDocument(InputStream inputStream) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        // Uses the helper's noExternalEntities resolver for any external entities the document
        // refers to.
        builder.setEntityResolver(noExternalEntities);
        Document doc = builder.parse(inputStream);
        // Turns a null result into an exception carrying the localized err_xml message.
        if (doc == null)
            throwParseError();
        return doc;
    }

    private static void throwParseError() throws Exception {
        throw new Exception(MainApplication.getAppResources().getString(R.string.err_xml));
    }

    public final void loadFromStream(InputStream inputStream) {
        try {
            Document doc = parseDocument(inputStream);
            Element root = doc.getDocumentElement();
            // The root tag is matched ignoring case; a wrong or missing root fails the load like a
            // parse error.
            if ((root == null) || !root.getTagName().equalsIgnoreCase("slide-shows"))
                throwParseError();
            readSlideShow(root);
        }
        catch (Exception e) {
            // Clears the whole list, including any slides appended before the failure.
            document.clear();
        }
    }

    public final void saveToStream(OutputStream outputStream) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("slide-shows");
            doc.appendChild(root);
            writeSlideShow(root);
            byte[] bytes = serializeDocument(doc);
            // A null serialization leaves the stream untouched.
            if (bytes == null)
                return;
            outputStream.write(bytes);
        }
        catch (Exception e) {
            // Failures are only printed; nothing is written, so the caller sees an empty stream.
            e.printStackTrace();
        }
    }

    public final void readSlideShow(Element parent) {
        Element showNode = getChildElement(parent, "slide-show");
        if (showNode == null)
            return;
        Element slidesNode = getChildElement(showNode, "slides");
        if (slidesNode == null)
            return;
        // getElementsByTagName matches slide elements at any depth below slides, in document
        // order.
        NodeList slideNodes = slidesNode.getElementsByTagName("slide");
        for (int slideIndex = 0; slideIndex < slideNodes.getLength(); ++slideIndex) {
            Element slideNode = (Element) slideNodes.item(slideIndex);
            ArrayList<String> selectedIds = new ArrayList<>();
            Element selectionNode = getChildElement(slideNode, "topics");
            if (selectionNode != null) {
                for (Element topicNode : getChildElements(selectionNode, "topic")) {
                    String guid = topicNode.getAttribute("guid");
                    if (!StringUtils.isEmpty(guid))
                        selectedIds.add(guid);
                }
            }
            // A slide with no non-empty topic guid is skipped before any tracker is appended.
            if (selectedIds.size() == 0)
                continue;
            ArrayList<String> hiddenIds = new ArrayList<>();
            // The collapsed element holds the hidden ids.
            Element hiddenNode = getChildElement(slideNode, "collapsed");
            if (hiddenNode != null) {
                for (Element topicNode : getChildElements(hiddenNode, "topic")) {
                    String guid = topicNode.getAttribute("guid");
                    if (!StringUtils.isEmpty(guid))
                        hiddenIds.add(guid);
                }
            }
            ArrayList<String> linkedIds = new ArrayList<>();
            // The hidden element holds the linked ids, not the hidden ones.
            Element linkedNode = getChildElement(slideNode, "hidden");
            if (linkedNode != null) {
                for (Element topicNode : getChildElements(linkedNode, "topic")) {
                    String guid = topicNode.getAttribute("guid");
                    if (!StringUtils.isEmpty(guid))
                        linkedIds.add(guid);
                }
            }
            SelectionTracker tracker = document.appendItem();
            tracker.restoreIds(selectedIds, hiddenIds, linkedIds);
            // Runs after restoreIds so it acts on the restored ids.
            tracker.pruneStaleIds();
        }
    }

    public final void writeSlideShow(Element parent) {
        Document owner = parent.getOwnerDocument();
        final Element showNode = owner.createElement("slide-show");
        // slide-show and slides are written even when no item has selected ids.
        parent.appendChild(showNode);
        final Element slidesNode = owner.createElement("slides");
        showNode.appendChild(slidesNode);

        for (final SelectionTracker selections : document.getItems()) {
            if (selections.getSelectedIds().size() == 0)
                continue;
            Element slideNode = owner.createElement("slide");
            slidesNode.appendChild(slideNode);
            final Element selectionNode = owner.createElement("topics");
            slideNode.appendChild(selectionNode);
            for (String topicId : selections.getSelectedIds()) {
                Element topicNode = owner.createElement("topic");
                selectionNode.appendChild(topicNode);
                topicNode.setAttribute("guid", topicId);
            }
            // Empty hidden and linked lists are omitted; reading treats a missing element as an
            // empty list.
            if (selections.getHiddenIds().size() > 0) {
                final Element hiddenNode = owner.createElement("collapsed");
                slideNode.appendChild(hiddenNode);
                for (String topicId : selections.getHiddenIds()) {
                    Element topicNode = owner.createElement("topic");
                    hiddenNode.appendChild(topicNode);
                    topicNode.setAttribute("guid", topicId);
                }
            }
            if (selections.getLinkedIds().size() > 0) {
                final Element linkedNode = owner.createElement("hidden");
                slideNode.appendChild(linkedNode);
                for (String topicId : selections.getLinkedIds()) {
                    Element topicNode = owner.createElement("topic");
                    linkedNode.appendChild(topicNode);
                    topicNode.setAttribute("guid", topicId);
                }
            }
        }
    }
}
