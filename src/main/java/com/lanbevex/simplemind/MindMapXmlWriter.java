package com.lanbevex.simplemind;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.ContentItem;
import unnamed.ExportFormat;
import com.lanbevex.simplemind.ExtendedMap;
import com.lanbevex.simplemind.LineStyle;
import unnamed.ScaleState;
import unnamed.StyleSettings;
import unnamed.TextFormat;

/**
 * The editor passed to the constructor goes to TextValueConverter and is read here as the
 * inherited document field. The *ToString helpers used for enum values come from the same
 * superclass chain.
 */
public class MindMapXmlWriter extends TextValueConverter implements ExportFormat
{
    /**
     * Created by the constructor through createDocument, so it already holds the
     * simplemind-mindmaps root with its version attributes. writeMindMap and
     * writeSelectionDocument append their content under that root.
     */
    final public Document xmlDocument;
    /**
     * The position of a topic in this list is its id in the output. Every id, parent, source,
     * target and group member reference is resolved with indexOfTopic, so the list must be filled
     * before any of those are written.
     */
    final public ArrayList<MindNode> topics = new ArrayList<>();
    /**
     * Set to true only by writeSelectionDocument. When true, writeTopics adds original-level and
     * writeNodeGroups drops groups that have no copied member.
     */
    public boolean selectionMode;

    /**
     * First writes the shared shape and text bits (1, 2, 4, 8, 16) through
     * writeShapeStyleAttributes, then the outline bits from 32 to 1024, one attribute or color
     * child per bit. For example, flags 32|128 give a strokecolor child plus a borderwidth
     * attribute, and nothing else.
     */
    public static void writeOutlineAttributes(StyleOverride style, Element item)
    {
        MindMapXmlWriter.writeShapeStyleAttributes(item, style);
        if (style.hasFlag(32))
            StyleXmlHelper.appendColorElement(item, "strokecolor", style.getIndent());
        if (style.hasFlag(64))
            item.setAttribute("borderstyle", StyleXmlHelper.sbsShapeName(style.getShape()));
        if (style.hasFlag(128))
            item.setAttribute("borderwidth", Float.toString(style.getLineWidth()));
        if (style.hasFlag(256))
            item.setAttribute("strokestyle", StyleXmlHelper.dashStyleName(style.getFillColor()));

        if (style.hasFlag(512))
            item.setAttribute("min-width", Float.toString(style.getPadding()));
        if (style.hasFlag(1024))
            item.setAttribute("min-height", Float.toString(style.getOffset()));
    }

    /**
     * Adds the child only when at least one flag is set, so a missing element means the line style
     * is all defaults.
     */
    public static void appendLineStyle(LineStyle lineStyle, Element parentElement, String nodeName)
    {
        if (lineStyle.isAnyFlagSet())
        {
            Element lineElement = parentElement.getOwnerDocument().createElement(nodeName);
            parentElement.appendChild(lineElement);
            writeLineStyleAttributes(lineStyle, lineElement);
        }
    }

    /**
     * Each bit maps to one output: 1 line-style, 2 path-style, 4 source-arrow, 8 target-arrow, 16
     * a color child, 32 line-width. For example, flags 0x14 write source-arrow and a color element
     * only.
     */
    public static void writeLineStyleAttributes(LineStyle lineStyle, Element linksElement)
    {
        if (lineStyle.hasFlag(1))
            linksElement.setAttribute("line-style", StyleXmlHelper.penName(lineStyle.getPathCap()));
        if (lineStyle.hasFlag(32))
            linksElement.setAttribute("line-width", Float.toString(lineStyle.getStrokeWidth()));
        if (lineStyle.hasFlag(2))
            linksElement.setAttribute("path-style", StyleXmlHelper.lineRoutingName(lineStyle.getPathType()));
        if (lineStyle.hasFlag(4))
            linksElement.setAttribute("source-arrow", StyleXmlHelper.arrowName(lineStyle.getStartArrow()));
        if (lineStyle.hasFlag(8))
            linksElement.setAttribute("target-arrow", StyleXmlHelper.arrowName(lineStyle.getEndArrow()));
        if (lineStyle.hasFlag(16))
            StyleXmlHelper.appendColorElement(linksElement, "color", lineStyle.getColor());
    }

    /**
     * Multi-level form of the map style: writes has-levels="true", then outline styles per level,
     * relation styles per level, and text styles.
     */
    public static void writeLevelledMap(TreeNodeItem map, Element mindElement)
    {
        writeMapStyle(map, mindElement);

        mindElement.setAttribute("has-levels", Boolean.toString(true));

        DeferredFlags topicFlags = map.getPrimaryElement();
        // The topics element is needed either for a primary style with flags or for a level list.
        // A single level adds nothing beyond the primary style.
        if (topicFlags.isAnyFlagSet() || map.getTopicStyles().getCount() > 1)
        {
            // Outline styles
            Element topics = mindElement.getOwnerDocument().createElement("topics");
            mindElement.appendChild(topics);
            if (topicFlags.isAnyFlagSet())
                writeOutlineAttributes(map.getPrimaryElement(), topics);
            if (map.getTopicStyles().getCount() > 1)
            {
                Node levels = topics.getOwnerDocument().createElement("levels");
                topics.appendChild(levels);
                // One level element is appended for every index, even when that level has no
                // flags, so an element's position still equals its level. With three styles and
                // level 1 unset, the middle level element is empty.
                for (int i = 0; i < map.getTopicStyles().getCount(); ++i)
                {
                    Element levelStyle = levels.getOwnerDocument().createElement("level");
                    levels.appendChild(levelStyle);
                    StyleOverride topicLevel = map.getTopicStyles().getItem(i);
                    if (topicLevel.isAnyFlagSet())
                        writeOutlineAttributes(topicLevel, levelStyle);
                }
            }
        }

        // Relation styles
        Element relations = mindElement.getOwnerDocument().createElement("relations");
        mindElement.appendChild(relations);
        appendLineStyle(map.getLineStyle(), relations, "cross-links");
        Element relationHierarchy = relations.getOwnerDocument().createElement("hierarchical-relations");
        relations.appendChild(relationHierarchy);
        if (map.getPrimaryLayer().isAnyFlagSet())
            writeLineStyleAttributes(map.getPrimaryLayer(), relationHierarchy);

        // Same rule as the topic levels: the list only appears for more than one level, and unset
        // levels stay as empty placeholders.
        if (map.getRelationStyles().getLevelCount() > 1)
        {
            Node levels = relationHierarchy.getOwnerDocument().createElement("levels");
            relationHierarchy.appendChild(levels);
            for (int i = 0; i < map.getRelationStyles().getLevelCount(); ++i)
            {
                Element levelStyle = levels.getOwnerDocument().createElement("level");
                levels.appendChild(levelStyle);
                LineStyle relationLevel = map.getRelationStyles().getLevel(i);
                if (relationLevel.isAnyFlagSet())
                    writeLineStyleAttributes(relationLevel, levelStyle);
            }
        }

        appendTextStyle(map.getTextStyle(), mindElement, "texts");
    }

    /**
     * Creates the named child only when the text style has a flag set.
     */
    public static void appendTextStyle(TextStyleOverride textStyle, Element parentElement, String name)
    {
        if (textStyle.isAnyFlagSet())
        {
            Element styleElement = parentElement.getOwnerDocument().createElement(name);
            parentElement.appendChild(styleElement);
            writeShapeStyleAttributes(styleElement, textStyle);
        }
    }

    /**
     * Shared by text styles and outline styles. Bit 1 gives fillcolor, 2 textcolor, 4 align, 16
     * callout, and 8 a font child.
     */
    public static void writeShapeStyleAttributes(Element styleElement, StyleTarget textStyle)
    {
        if (textStyle.hasFlag(1))
            StyleXmlHelper.appendColorElement(styleElement, "fillcolor", textStyle.getCount());
        if (textStyle.hasFlag(2))
            StyleXmlHelper.appendColorElement(styleElement, "textcolor", textStyle.getFirstIndex());
        if (textStyle.hasFlag(4))
            styleElement.setAttribute("align", StyleXmlHelper.textPositionName(textStyle.getSelectedIndex()));
        if (textStyle.hasFlag(16))
            styleElement.setAttribute("callout", StyleXmlHelper.lineTypeName(textStyle.getTotal()));
        if (textStyle.hasFlag(8))
        {
            Element fontElement = styleElement.getOwnerDocument().createElement("font");
            styleElement.appendChild(fontElement);
            // Inside the font child, the bits of this value select bold (1), italic (2),
            // strikethrough (4) and underline (8). For example, 5 writes bold and strikethrough.
            int textStyleFlags = textStyle.getLastIndex();
            if ((textStyleFlags & 1) != 0)
                fontElement.setAttribute("bold", Boolean.toString(true));
            if ((textStyleFlags & 2) != 0)
                fontElement.setAttribute("italic", Boolean.toString(true));
            if ((textStyleFlags & 4) != 0)
                fontElement.setAttribute("strikethrough", Boolean.toString(true));
            if ((textStyleFlags & 8) != 0)
                fontElement.setAttribute("underline", Boolean.toString(true));
            // A scale of exactly 1.0f counts as the default and is left out.
            if (textStyle.getScale() != 1.0f)
                fontElement.setAttribute("scale", Float.toString(textStyle.getScale()));
        }
    }

    /**
     * Static bridge used by the anonymous LinkUpdater in writeSelection to reach the enclosing
     * writer's list. It returns -1 for a node that was not collected.
     */
    public static int topicIndex(MindMapXmlWriter source, MindNode node)
    {
        return source.indexOfTopic(node);
    }

    /**
     * exportBytes is null when nothing is selected or when writing failed, and it is handed to
     * copyToClipboard unchanged. The primary guid is the label of the editor's document.
     */
    public static void exportSelection(MindMapEditor document, String description)
    {
        byte[] exportBytes = exportMap(document);
        DesignElement.ElementKind selectionType = document.getSelectedType();
        String primaryGuid = document.getDocument().getLabel();
        ClipboardHelper.getInstance().copyToClipboard(exportBytes, selectionType, description, primaryGuid);
    }

    /**
     * Root attributes: doc-version 3, generator from the PlatformType enum name, and gen-version
     * from the installed package's versionName. The package lookup throws NameNotFoundException if
     * it fails. This needs MainApplication's context to be available.
     */
    public static Document createDocument() throws PackageManager.NameNotFoundException, ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = factory.newDocumentBuilder();
        Document simplemindDoc = docBuilder.newDocument();
        // Start with the root element
        Element rootElement = simplemindDoc.createElement("simplemind-mindmaps");
        simplemindDoc.appendChild(rootElement);
        // And attributes of this element
        rootElement.setAttribute("doc-version", Integer.toString(3));

        rootElement.setAttribute("generator", PlatformType.SimpleMindAndroid.name());
        PackageInfo pInfo = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
        rootElement.setAttribute("gen-version", pInfo.versionName);
        return simplemindDoc;
    }

    /**
     * Produces a map with no topics, only a meta block holding the given guid and a new-map
     * marker. This is the same marker writeMeta emits for a modified FileInfo.
     */
    public static byte[] createNewMapBytes(String key, String theme) throws PackageManager.NameNotFoundException, IOException, ParserConfigurationException
    {
        Document simplemindDoc = createDocument();

        Node rootElement = simplemindDoc.getDocumentElement();

        Node mapElement = simplemindDoc.createElement("mindmap");
        rootElement.appendChild(mapElement);

        Node metaElement = simplemindDoc.createElement("meta");
        mapElement.appendChild(metaElement);

        Element guidElement = simplemindDoc.createElement("guid");
        metaElement.appendChild(guidElement);
        guidElement.setAttribute("guid", key);

        Element newMapElement = simplemindDoc.createElement("new-map");
        metaElement.appendChild(newMapElement);
        newMapElement.setAttribute("add-theme", Boolean.toString(true));
        // theme-text is omitted for a null theme, but add-theme is still written as true.
        if (theme != null)
            newMapElement.setAttribute("theme-text", theme);

        // Serialize document into byte[] for exporting
        return StyleXmlHelper.serializeDocument(simplemindDoc);
    }

    /**
     * Returns null right away when there is no primary selection. Any exception thrown while
     * building or serializing is printed and also turns into a null result.
     */
    public static byte[] exportMap(MindMapEditor document)
    {
        if (document.getPrimarySelection() == null)
            return null;
        try
        {
            MindMapXmlWriter xmlWriter = new MindMapXmlWriter(document);
            xmlWriter.writeSelectionDocument();

            return StyleXmlHelper.serializeDocument(xmlWriter.xmlDocument);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Writes the mindmap style element only when some flag is set.
     */
    public static void writeMapStyle(InheritableStyle mindmapStyle, Element parentElement)
    {
        if (mindmapStyle.getFlags() != 0)
        {
            Element mapElement = parentElement.getOwnerDocument().createElement("mindmap");
            parentElement.appendChild(mapElement);
            if (mindmapStyle.hasFlag(1))
            {
                mapElement.setAttribute("connection-style", StyleXmlHelper.alignmentName(mindmapStyle.getFillColor()));
                // natural-paths is derived from the same value as connection-style: it is true
                // only when that value equals 1.
                mapElement.setAttribute("natural-paths", Boolean.toString(mindmapStyle.getFillColor() == 1));
            }
            if (mindmapStyle.hasFlag(2))
                StyleXmlHelper.appendColorElement(mapElement, "backgroundcolor", mindmapStyle.getLevel());
            // A null font is written as the literal "nil" rather than leaving the attribute out,
            // so bit 4 always produces a background-pattern value.
            if (mindmapStyle.hasFlag(4))
            {
                if (mindmapStyle.getFont() != null)
                    mapElement.setAttribute("background-pattern", mindmapStyle.getFont().getName());
                else
                    mapElement.setAttribute("background-pattern", "nil");
            }
            if (mindmapStyle.hasFlag(8))
                StyleXmlHelper.appendColorElement(mapElement, "checkbox-color", mindmapStyle.getPadding());
            if (mindmapStyle.hasFlag(16))
                StyleXmlHelper.appendColorElement(mapElement, "note-indicator-color", mindmapStyle.getOpacity());
        }
    }

    /**
     * Single-level form of the map style: only topic style 0 and relation level 0 are used, and no
     * has-levels attribute is set.
     */
    public static void writeExtendedMap(ExtendedMap map, Element mindElement)
    {
        writeMapStyle(map, mindElement);

        appendOutlineStyle(map.getTopicStyles().getItem(0), mindElement, "topics");

        // The relations wrapper appears only if the cross-link style or the level-0 relation style
        // would produce a child, which avoids an empty element.
        if (map.getLineStyle().isAnyFlagSet() || map.getRelationStyles().getLevel(0).isAnyFlagSet())
        {
            // Relation styles
            Element relationsElement = mindElement.getOwnerDocument().createElement("relations");
            mindElement.appendChild(relationsElement);
            appendLineStyle(map.getLineStyle(), relationsElement, "cross-links");
            appendLineStyle(map.getRelationStyles().getLevel(0), relationsElement, "hierarchical-relations");
        }

        appendTextStyle(map.getTextStyle(), mindElement, "texts");
    }

    /**
     * Attributes are skipped at their default values: shape 0, width 4.0f, dash 0, padding 4. Fill
     * and stroke colors are always written. For example, depth 6 writes padding="6".
     */
    public static void writeNodeGroupStyle(StyleSettings groupStyle, Element styleElement)
    {
        if (groupStyle.getFillMode() != 0)
            styleElement.setAttribute("borderstyle", StyleXmlHelper.shapeName(groupStyle.getFillMode()));
        if (groupStyle.getStrokeWidth() != 4.0f)
            styleElement.setAttribute("borderwidth", Float.toString(groupStyle.getStrokeWidth()));
        if (groupStyle.getShadowMode() != 0)
            styleElement.setAttribute("strokestyle", StyleXmlHelper.dashStyleName(groupStyle.getShadowMode()));
        StyleXmlHelper.appendColorElement(styleElement, "fillcolor", groupStyle.getFillColor());
        StyleXmlHelper.appendColorElement(styleElement, "strokecolor", groupStyle.getStrokeColor());
        if (groupStyle.getDepth() != 4)
            styleElement.setAttribute("padding", Integer.toString(groupStyle.getDepth()));
    }

    /**
     * Creates the named element only when the outline style has flags set, then fills it through
     * writeOutlineAttributes.
     */
    public static void appendOutlineStyle(StyleOverride outlineStyle, Element parentElement, String name)
    {
        if (outlineStyle.isAnyFlagSet())
        {
            Element outlineElement = parentElement.getOwnerDocument().createElement(name);
            parentElement.appendChild(outlineElement);
            writeOutlineAttributes(outlineStyle, outlineElement);
        }
    }

    /**
     * Fails with NameNotFoundException or ParserConfigurationException from createDocument, before
     * anything has been collected.
     */
    public MindMapXmlWriter(MindMapEditor sourceDocument) throws PackageManager.NameNotFoundException, ParserConfigurationException
    {
        super(sourceDocument);
        xmlDocument = createDocument();
    }

    /**
     * Writes one topic element per entry of topics, with id equal to the list position.
     */
    public final void writeTopics(Element mindElement)
    {
        Node topicsElement = xmlDocument.createElement("topics");
        mindElement.appendChild(topicsElement);

        int topicCount = topics.size();
        for (int i = 0; i < topicCount; ++i)
        {
            MindNode topic = topics.get(i);
            Element topicElement = xmlDocument.createElement("topic");
            topicsElement.appendChild(topicElement);
            topicElement.setAttribute("id", Integer.toString(i));
            // The parent is written as its index in topics, or -1 when the parent is not in the
            // list, as for a root or for the top of a copied selection.
            topicElement.setAttribute("parent", Integer.toString(indexOfTopic(topic.getParent())));
            if (selectionMode)
                topicElement.setAttribute("original-level", Integer.toString(topic.getDepth()));
            if (topic.hasText())
                topicElement.setAttribute("guid", topic.getGuid());
            PointF position = topic.getPosition();
            topicElement.setAttribute("x", Float.toString(position.x));
            topicElement.setAttribute("y", Float.toString(position.y));
            // Layout is only written for topics that override their parent's layout.
            if (topic.getLayoutType() != MindNode.LayoutType.ParentDefined)
            {
                Element topicLayout = xmlDocument.createElement("layout");
                topicElement.appendChild(topicLayout);
                topicLayout.setAttribute("mode", layoutTypeToString(topic.getLayoutType()));
                topicLayout.setAttribute("direction", orientationToString(topic.getBranchPlacement()));
                topicLayout.setAttribute("flow", directionToString(topic.getBranchDirection()));
            }
            appendOutlineStyle(topic.getStyleOverride(), topicElement, "style");
            // Custom fill or stroke color set on the topic style
            boolean topicIsCustom = (topic.getStyleOverride().getFlags() & 0x21) != 0;
            int foldLevel = topic.foldLevel;
            // When neither condition holds, palette and colorinfo are both omitted. With foldLevel
            // 3 and no custom color, palette and colorinfo are both 3. With foldLevel 0 and a fill
            // bit, palette is 0, colorinfo is -1, and explicit colors follow.
            if (foldLevel != 0 || topicIsCustom)
            {
                topicElement.setAttribute("palette", Integer.toString(foldLevel));
                if (topicIsCustom)
                {
                    topicElement.setAttribute("colorinfo", Integer.toString(-1));
                    // Fill and stroke color
                    StyleXmlHelper.appendColorElement(topicElement, "fillcolor", topic.getFillColor());
                    // The strokecolor here is taken from getTextColor.
                    StyleXmlHelper.appendColorElement(topicElement, "strokecolor", topic.getTextColor());
                } else
                    topicElement.setAttribute("colorinfo", Integer.toString(topic.foldLevel));
            }

            if (topic.hasOutline())
            {
                MindNode.OutlineStyle style = topic.getOutline();

                Element hullElement = xmlDocument.createElement("hull");
                topicElement.appendChild(hullElement);
                hullElement.setAttribute("visible", Boolean.toString(true));

                // The hull is always marked visible, and its fillcolor, taken from style.width, is
                // only added when style.dashed is true.
                if (style.dashed)
                    StyleXmlHelper.appendColorElement(hullElement, "fillcolor", style.width);
            }

            // Root topics have no parent relation, and writeParentRelation may still write nothing
            // for a child.
            if (topic.getParent() != null)
                writeParentRelation(topicElement, topic.getConnectors());
            // An empty icon name means no icon. icon-scale is only written when the icon reports
            // isDraggable.
            if (topic.getIconName().length() > 0)
            {
                topicElement.setAttribute("icon", topic.getIconName());
                if (topic.getIcon().isDraggable())
                    topicElement.setAttribute("icon-scale", Float.toString(topic.getIcon().getMinSize()));
            }
            if (topic.hasNote())
            {
                Element imageElement = xmlDocument.createElement("embedded-image");
                topicElement.appendChild(imageElement);
                imageElement.setAttribute("name", topic.getNoteText());
                imageElement.setAttribute("scale", Float.toString(topic.getNote().getMinSize()));
                // clip is written only for a clipped shape, the same rule writeImage uses.
                if (topic.getNoteType().isClipped())
                    imageElement.setAttribute("clip", shapeToString(topic.getNoteType()));
                if (topic.getNote().getLinkUrl() != null)
                    imageElement.setAttribute("link", topic.getNote().getLinkUrl());
                if (topic.getNote().getImageSource() != null)
                {
                    ImageEntry source = topic.getNote().getImageSource();
                    Element sourceElement = xmlDocument.createElement("source");
                    imageElement.appendChild(sourceElement);
                    sourceElement.setAttribute("type", attachmentKindToString(source.getSource()));
                    sourceElement.setAttribute("source", source.getFileName());
                    sourceElement.setAttribute("scribble", source.getLabel());

                }
            }
            if (topic.isRollUp())
                topicElement.setAttribute("collapsed", Boolean.toString(true));
            if (topic.isCollapsed())
                topicElement.setAttribute("outline-collapsed", Boolean.toString(true));
            if (topic.isHiddenByParent())
                topicElement.setAttribute("hidden", Boolean.toString(true));
            if (topic.hasIndicator())
            {
                // checkbox-mode is always written for an indicator. progress is left out in
                // RollUpProgress mode, and checked appears only for the Checked state.
                topicElement.setAttribute("checkbox-mode", styleToString(topic.getRollUpState()));
                if (topic.getRollUpState() != MindNode.IndicatorType.RollUpProgress)
                    topicElement.setAttribute("progress", Integer.toString(topic.getProgress()));
                topicElement.setAttribute("checkbox", Boolean.toString(true));
                if (topic.getCheckState() == MindNode.CheckState.Checked)
                    topicElement.setAttribute("checked", Boolean.toString(true));
            }
            if (topic.hasDate())
                topicElement.setAttribute("date", formatDate(topic.getDate()));

            MapSource link = topic.getLink();
            if (link != null)
            {
                Element linkElement = xmlDocument.createElement("link");
                topicElement.appendChild(linkElement);
                // Each source type writes its main value under its own attribute name. For any
                // other source type the link element stays without attributes.
                switch (link.getSourceType())
                {
                    case PhoneContact:
                        linkElement.setAttribute("phone-contact", link.getTextValue());
                        if (link.hasContactAddress())
                            linkElement.setAttribute("thumbnail", link.getContactAddress());
                        break;
                    case EmailContact:
                        linkElement.setAttribute("email-contact", link.getTextValue());
                        if (link.hasContactAddress())
                            linkElement.setAttribute("thumbnail", link.getContactAddress());
                        break;
                    case LocalMap:
                        linkElement.setAttribute("diagramref", link.getTextValue());
                        if (link.hasDescription())
                            linkElement.setAttribute("element", link.getDescription());
                        break;
                    case UrlLink:
                        linkElement.setAttribute("urllink", link.getTextValue());
                        break;
                    case CloudMap:
                        linkElement.setAttribute("cloudmapref", link.getTextValue());
                        if (link.hasDescription())
                            linkElement.setAttribute("element", link.getDescription());
                        if (link.hasCloudKey())
                            linkElement.setAttribute("native", link.getCloudKey());
                        if (link.hasMapFileName())
                            linkElement.setAttribute("bookmark", link.getMapFileName());
                        break;
                    case CloudDocument:
                        linkElement.setAttribute("clouddocref", link.getTextValue());
                        if (link.hasCloudKey())
                            linkElement.setAttribute("native", link.getCloudKey());
                        if (link.hasMapFileName())
                            linkElement.setAttribute("bookmark", link.getMapFileName());
                        break;
                }
            }
            if (topic.hasVoiceMemo())
            {
                Element voiceElement = xmlDocument.createElement("voice-memo");
                topicElement.appendChild(voiceElement);
                voiceElement.setAttribute("link", topic.getVoiceMemoFile());
            }
            // Children are appended before the images and note elements, which sets their order
            // among the topic's child nodes.
            writeChildren(topicElement, topic);

            if (topic.hasImages())
            {
                Element imagesElement = xmlDocument.createElement("images");
                topicElement.appendChild(imagesElement);
                // Only Image items go into the images element; other item kinds are skipped here.
                for (ContentItem item : topic.getItems())
                    if (item.getKind() == DesignElement.ElementKind.Image)
                        writeImage(imagesElement, (ImageElement) item);
            }

            topicElement.setAttribute("text", StyleXmlHelper.escapeText(topic.getRawText()));
            // Markdown1 is the default title format and is omitted. For the note below, the
            // default is PlainText instead.
            if (topic.getTextFormat() != TextFormat.Markdown1)
                topicElement.setAttribute("textfmt", textFormatToString(topic.getTextFormat()));
            String richText = topic.getRichText();
            if (richText.length() > 0)
            {
                Element richTextElement = xmlDocument.createElement("note");
                // The rich text goes in as a text node, so the DOM serializer handles its
                // escaping. The topic title is passed through StyleXmlHelper.escapeText before being
                // stored as an attribute.
                richTextElement.appendChild(xmlDocument.createTextNode(richText));
                topicElement.appendChild(richTextElement);
                if (topic.getContentFormat() != TextFormat.PlainText)
                    richTextElement.setAttribute("textfmt", textFormatToString(topic.getContentFormat()));
            }
        }
    }

    /**
     * A connector with no items, no style flags, no guid and no custom path produces no
     * parent-relation element at all.
     */
    public final void writeParentRelation(Element parentRelation, ParentRelationItem connector)
    {
        if (!connector.hasItems() && !connector.getLayer().isAnyFlagSet() && !connector.hasText() && !connector.isDragging())
            return;
        Element connectorsElement = xmlDocument.createElement("parent-relation");
        parentRelation.appendChild(connectorsElement);
        if (connector.hasText())
            connectorsElement.setAttribute("guid", connector.getGuid());

        // The line style child, custom path and children are written in this order inside
        // parent-relation.
        appendLineStyle(connector.getLayer(), connectorsElement, "style");

        writeCustomPath(connectorsElement, connector);
        writeChildren(connectorsElement, connector);
    }

    public final void writeCustomPath(Element connectorsElement, DraggableElement connector)
    {
        // A custom path is stored as a single custom-point, the handle's offset from the middle of
        // the line, and only while isDragging reports true. The offset does not depend on where
        // the layout later puts the line's ends, so reading it back gives the same path.
        if (connector.isDragging())
        {
            Node pathElement = xmlDocument.createElement("path");
            connectorsElement.appendChild(pathElement);
            Element pointElement = xmlDocument.createElement("custom-point");
            pathElement.appendChild(pointElement);
            PointF center = connector.getHandles().getLabelOffset();
            pointElement.setAttribute("x", Float.toString(center.x));
            pointElement.setAttribute("y", Float.toString(center.y));
        }
    }

    /**
     * Describes the editor's current selection in meta, using the indices of this writer's topics
     * list.
     */
    public final void writeSelection(Element metaElement)
    {
        LinkTarget link = new LinkTarget();
        // The anonymous updater needs MindMapXmlWriter.this because findIndex runs inside the
        // inner class. After update() returns, only link's fields are read.
        new LinkTarget.LinkUpdater(link, document) {
            @Override
            public int findIndex(MindNode node)
            {
                return topicIndex(MindMapXmlWriter.this, node);
            }
        }.update();

        if (link.kind != DesignElement.ElementKind.Nothing)
        {
            Element linkElement = xmlDocument.createElement("selection");
            metaElement.appendChild(linkElement);
            if (link.hasText())
                linkElement.setAttribute("guid", link.getText());
            linkElement.setAttribute("type", DesignElement.ElementKind.toTag(link.kind));
            // child-index and image carry the same value, and both appear only for a media item
            // with a non-negative child index.
            if (link.childIndex >= 0 && link.isMediaItem)
            {
                linkElement.setAttribute("container-type", DesignElement.ElementKind.toTag(link.innerKind));
                linkElement.setAttribute("child-index", Integer.toString(link.childIndex));
                linkElement.setAttribute("image", Integer.toString(link.childIndex));
            }
            // Negative indices mean "not set" and are left out. This includes a node missing from
            // topics, for which indexOfTopic returns -1.
            if (link.nodeIndex >= 0)
                linkElement.setAttribute("source", Integer.toString(link.nodeIndex));
            if (link.targetIndex >= 0)
                linkElement.setAttribute("id", Integer.toString(link.targetIndex));
        }
    }

    /**
     * Writes a free text item: optional guid, position, nested when the item reports isEditing, a
     * note only for non-empty text, and a style child only when flags are set.
     */
    public final void writeTextItem(Element mindElement, TextItem textItem)
    {
        // Write text item
        Element textElement = xmlDocument.createElement("text");
        mindElement.appendChild(textElement);
        if (textItem.hasText())
            textElement.setAttribute("guid", textItem.getGuid());
        PointF position = textItem.getPosition();
        textElement.setAttribute("x", Float.toString(position.x));
        textElement.setAttribute("y", Float.toString(position.y));
        if (textItem.isEditing())
            textElement.setAttribute("nested", Boolean.toString(true));
        String richText = textItem.getText();
        if (richText.length() > 0)
        {
            Element richTextElement = xmlDocument.createElement("note");
            richTextElement.appendChild(xmlDocument.createTextNode(richText));
            textElement.appendChild(richTextElement);
            // For text items the omitted default format is Markdown1, the same as for topic
            // titles.
            if (textItem.getFormat() != TextFormat.Markdown1)
                richTextElement.setAttribute("textfmt", textFormatToString(textItem.getFormat()));
        }
        appendTextStyle(textItem.getTextStyle(), textElement, "style");
    }

    /**
     * Same as write(false): builds the whole map into xmlDocument and serializes it.
     */
    @Override
    public byte[] write() throws IOException
    {
        return this.write(false);
    }

    @Override
    public byte[] write(boolean compress) throws IOException
    {
        writeMindMap();
        return StyleXmlHelper.serializeDocument(xmlDocument);
    }

    /**
     * Call this once per writer. A second call appends another mindmap element and adds the roots'
     * topics to topics again.
     */
    public final void writeMindMap()
    {
        Node rootElement = xmlDocument.getDocumentElement();

        Element mindElement = xmlDocument.createElement("mindmap");
        rootElement.appendChild(mindElement);

        // Topics are collected before writeMeta because meta's selection and main-centraltheme
        // refer to topic indices.
        for (MindNode theme : document.getRootNodes())
            theme.collectAll(topics);

        writeMeta(mindElement);
        writeTopics(mindElement);
        writeRelations(mindElement);
        writeNodeGroups(mindElement);
        writeStylesheet(mindElement);
    }

    /**
     * Call this instead of writeMindMap on a fresh writer. The root gets a selection element
     * rather than a mindmap element.
     */
    public final void writeSelectionDocument()
    {
        Node rootElement = xmlDocument.getDocumentElement();

        Element selectionElement = xmlDocument.createElement("selection");
        rootElement.appendChild(selectionElement);
        // Set before any topic or group is written so that writeTopics and writeNodeGroups see
        // selection mode.
        selectionMode = true;

        selectionElement.setAttribute("type", DesignElement.ElementKind.toTag(document.getSelectedType()));

        // Labels are gathered into a set so that each one is copied into the clip cache once.
        Set<String> labels = new HashSet<>();

        DesignElement selectedItem = document.getPrimarySelection();
        if (selectedItem != null)
        {
            selectedItem.collectLabels(labels);
            switch (selectedItem.getKind())
            {
                case Node:
                    // Only the subtrees of the selected nodes are collected. Relations and groups
                    // are then limited to those topics by the index checks in their writers.
                    for (MindNode node : document.getTopLevelSelectedNodes())
                        node.collectAll(topics);
                    for (MindNode node : topics)
                        node.collectLabels(labels);
                    writeTopics(selectionElement);
                    writeRelations(selectionElement);
                    writeNodeGroups(selectionElement);
                    break;
                // For Image and Text selections topics stays empty, so no topics, relations or
                // groups are written.
                case Image:
                    for (DesignElement element : document.filterSelection(EnumSet.of(DesignElement.ElementKind.Image)))
                    {
                        element.collectLabels(labels);
                        writeImage(selectionElement, (ImageElement) element);
                    }
                    break;
                case Text:
                    for (DesignElement element : document.filterSelection(EnumSet.of(DesignElement.ElementKind.Text)))
                        writeTextItem(selectionElement, (TextItem) element);
                    break;
            }
        }
        // The clip cache is cleared first and then refilled, label by label, from the document's
        // host cache. After this it holds entries only for the labels gathered above.
        ImageCache.getClipCache().clear();
        for (String label : labels)
            ImageCache.getClipCache().copyFrom(document.getHostCache(), label);
    }

    /**
     * Linear search by equals. Returns -1 when the node is not in the list, and callers use that
     * value to leave out references.
     */
    public final int indexOfTopic(MindNode selectedNode)
    {
        return topics.indexOf(selectedNode);
    }

    /**
     * True when at least one member of the group was collected into topics. A group with no
     * children gives false.
     */
    public final boolean groupHasMappedTopic(NodeGroupItem group)
    {
        for (MindNode topic : group.getChildren())
            if (indexOfTopic(topic) >= 0)
                return true;
        return false;
    }

    /**
     * Builds the full map like write() but returns the DOM without serializing it.
     */
    public Document toDocument()
    {
        writeMindMap();
        return xmlDocument;
    }

    /**
     * The children element is only created when the shape has items. Only Image and Text items are
     * written, so other kinds leave it without those entries.
     */
    public final void writeChildren(Element parent, ShapeContainer shape)
    {
        if (shape.hasItems())
        {
            Element sectionElement = xmlDocument.createElement("children");
            parent.appendChild(sectionElement);
            for (ContentItem item : shape.getItems())
            {
                switch (item.getKind())
                {
                    case Image:
                        writeImage(sectionElement, (ImageElement) item);
                        break;
                    case Text:
                        writeTextItem(sectionElement, (TextItem) item);
                        break;
                }
            }
        }
    }

    /**
     * Writes cross links between collected topics under a relations element.
     */
    public final void writeRelations(Element relationsElement)
    {
        Node linksElement = xmlDocument.createElement("relations");
        relationsElement.appendChild(linksElement);

        for (CrossLinkConnection link : document.getNodeLinks())
        {
            int startIndex = indexOfTopic(link.startNode);
            int endIndex = indexOfTopic(link.endNode);
            // A link is written only when both ends were collected. For example, start index 2
            // with end index -1 skips the link, which drops links leaving a copied selection.
            if (startIndex >= 0 && endIndex >= 0)
            {
                Element relationElement = xmlDocument.createElement("relation");
                linksElement.appendChild(relationElement);
                if (link.hasText())
                    relationElement.setAttribute("guid", link.getGuid());
                relationElement.setAttribute("source", Integer.toString(startIndex));
                relationElement.setAttribute("target", Integer.toString(endIndex));
                // asHierarchy is written only when the link reports isSwapped.
                if (link.isSwapped())
                    relationElement.setAttribute("asHierarchy", Boolean.toString(true));
                appendLineStyle(link.getLayer(), relationElement, "style");
                writeCustomPath(relationElement, link);
                writeChildren(relationElement, link);
            }
        }
    }

    /**
     * name is always written from getFallbackName. thumbnail is written only when non-empty, and
     * the link and source children only when their values are non-null.
     */
    public final void writeImage(Element mediaElement, ImageElement item)
    {
        Element imageElement = xmlDocument.createElement("image");
        mediaElement.appendChild(imageElement);
        if (item.hasText())
            imageElement.setAttribute("guid", item.getGuid());
        imageElement.setAttribute("name", item.getFallbackName());
        String thumbnailUrl = item.getName();
        if (thumbnailUrl != null && thumbnailUrl.length() > 0)
            imageElement.setAttribute("thumbnail", thumbnailUrl);
        PointF position = item.getPosition();
        imageElement.setAttribute("x", Float.toString(position.x));
        imageElement.setAttribute("y", Float.toString(position.y));
        imageElement.setAttribute("scale", Float.toString(item.getZoom()));
        // position-locked is written when the item reports isFullSize.
        if (item.isFullSize())
            imageElement.setAttribute("position-locked", Boolean.toString(true));
        if (item.getShape().isClipped())
            imageElement.setAttribute("clip", shapeToString(item.getShape()));
        String linkUrl = item.getFilePath();
        if (linkUrl != null)
        {
            Element linkElement = xmlDocument.createElement("link");
            imageElement.appendChild(linkElement);
            linkElement.setAttribute("urllink", linkUrl);
        }
        ImageEntry source = item.getCrop();
        if (source != null)
        {
            Element sourceElement = xmlDocument.createElement("source");
            imageElement.appendChild(sourceElement);
            sourceElement.setAttribute("type", attachmentKindToString(source.getSource()));
            sourceElement.setAttribute("source", source.getFileName());
            sourceElement.setAttribute("scribble", source.getLabel());
        }
    }

    /**
     * Nothing is written unless the editor's document reports isCollapsed.
     */
    public final void writeStylesheet(Element mindElement)
    {
        if (!document.getDocument().isCollapsed())
            return;
        Element stylesheetElement = xmlDocument.createElement("stylesheet");
        mindElement.appendChild(stylesheetElement);
        // The cast expects any document that passes the check above to be a StyleFile.
        StyleFile designerFile = (StyleFile) document.getDocument();
        new ColorSchemeXml(designerFile).writeToElement(stylesheetElement);
    }

    /**
     * Writes a style element keyed by the document's label, holding the single-level map style of
     * the secondary stack.
     */
    public final void writeStyleEntry(Element mindElement)
    {
        Element styleElement = xmlDocument.createElement("style");
        mindElement.appendChild(styleElement);

        styleElement.setAttribute("key", document.getDocument().getLabel());

        writeExtendedMap(document.getSecondaryStack(), styleElement);
    }

    /**
     * Meta holds the map guid (the file info name), the escaped title, the new-map marker, the
     * image flag, the style entry, numbering, roll-up, scroll state, selection and central theme.
     * The last two depend on topics having been collected.
     */
    public final void writeMeta(Element mindElement)
    {
        Element metaElement = xmlDocument.createElement("meta");
        mindElement.appendChild(metaElement);

        Element guidElement = xmlDocument.createElement("guid");
        metaElement.appendChild(guidElement);
        guidElement.setAttribute("guid", document.getFileInfo().getName());

        Element titleElement = xmlDocument.createElement("title");
        metaElement.appendChild(titleElement);
        titleElement.setAttribute("text", StyleXmlHelper.escapeText(document.getTitleText()));
        if (document.hasTitle())
            titleElement.setAttribute("customized", Boolean.toString(true));
        // A new map that the editor has not shown yet keeps its marker (read back into FileInfo),
        // so the editor still gives it its central topic.
        if (document.getFileInfo().modified)
        {
            Element newMapElement = xmlDocument.createElement("new-map");
            metaElement.appendChild(newMapElement);
            newMapElement.setAttribute("add-theme", Boolean.toString(true));
            if (document.getFileInfo().pendingText != null)
                newMapElement.setAttribute("theme-text", document.getFileInfo().pendingText);
        }
        // containsImages is written as the literal string "true" whenever anyNodeHasFlag reports
        // true.
        if (document.anyNodeHasFlag())
        {
            Element imagesElement = xmlDocument.createElement("images");
            metaElement.appendChild(imagesElement);
            imagesElement.setAttribute("containsImages", "true");
        }

        writeStyleEntry(metaElement);

        Element autoNumberElement = xmlDocument.createElement("auto-numbering");
        metaElement.appendChild(autoNumberElement);
        autoNumberElement.setAttribute("style", labelPositionToString(document.getNoteMode()));

        if (document.getShowCollapsed())
        {
            Element autoRollup = xmlDocument.createElement("auto-roll-up");
            metaElement.appendChild(autoRollup);
            autoRollup.setAttribute("enabled", Boolean.toString(true));
        }

        Element scrollStateElement = xmlDocument.createElement("scrollstate");
        metaElement.appendChild(scrollStateElement);
        ScaleState scrollState = document.saveScrollState();
        // Zoom is always written, while the scroll offset is written only when the saved state is
        // enabled.
        scrollStateElement.setAttribute("zoom", Integer.toString(scrollState.getScalePercent()));
        if (scrollState.enabled)
        {
            scrollStateElement.setAttribute("x", Float.toString(scrollState.offset.x));
            scrollStateElement.setAttribute("y", Float.toString(scrollState.offset.y));
        }

        writeSelection(metaElement);

        MindNode focusedNode = document.getFocusNode();
        if (focusedNode != null)
        {
            Element centralElement = xmlDocument.createElement("main-centraltheme");
            metaElement.appendChild(centralElement);
            // The id is the focus node's index in topics, so it is -1 if that node was not
            // collected.
            centralElement.setAttribute("id", Integer.toString(indexOfTopic(focusedNode)));
        }
    }

    /**
     * Writes each node group with its style and member topics.
     */
    public final void writeNodeGroups(Element mindElement)
    {
        Node groupsElement = xmlDocument.createElement("node-groups");
        mindElement.appendChild(groupsElement);

        for (NodeGroupItem g : document.getNodeGroups())
        {
            // Groups with no members are skipped in every mode. In selection mode, groups with
            // none of their members copied are skipped as well.
            if (g.getChildren().size() == 0)
                continue;
            if (selectionMode && !groupHasMappedTopic(g))
                continue;

            Element groupElement = xmlDocument.createElement("node-group");
            groupsElement.appendChild(groupElement);
            if (g.hasText())
                groupElement.setAttribute("guid", g.getGuid());

            // The style element is always present, even when writeNodeGroupStyle only adds the two
            // colors.
            Element styleElement = xmlDocument.createElement("style");
            groupElement.appendChild(styleElement);
            writeNodeGroupStyle(g.getSettings(), styleElement);

            Node topicsElement = xmlDocument.createElement("topics");
            groupElement.appendChild(topicsElement);

            for (MindNode topic : g.getChildren())
            {
                int index = indexOfTopic(topic);
                // Members that were not collected are left out, so a group in selection mode lists
                // only its copied topics, by index.
                if (index < 0)
                    continue;

                Element topicElement = xmlDocument.createElement("topic");
                topicsElement.appendChild(topicElement);
                topicElement.setAttribute("id", Integer.toString(index));
            }
        }
    }
}
