/*
 * Reads a mind-map document, either raw XML or a zip holding document/mindmap.xml, and gathers its
 * searchable text and the image names it uses. extractFromBytes unwraps zip data and hands a
 * stream to extractFromStream. extractFromStream parses the DOM, checks the root tag, stores
 * doc-version, reads meta, and walks topics and relations as the options ask. Texts are stripped
 * of markup and lower-cased before being kept. Results build up in the public fields across calls,
 * and a failure resets docVersion to -1 without throwing.
 */
package com.lanbevex.simplemind;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.MapImageUris;
import unnamed.MarkupParser;
import unnamed.MarkupText;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TextFormat;

public class MindMapTextExtractor extends TextValueConverter {
    /**
     * ExtractFullText drives text and relation-note collection; ExtractImages drives image-name
     * collection.
     */
    public enum ExtractOption {
        ExtractFullText,
        ExtractImages;

        public static ExtractOption[] allOptions() {
            return new ExtractOption[]{ExtractFullText, ExtractImages};
        }
    }

    /**
     * Never cleared here, so reusing one instance for several documents mixes their texts.
     */
    public final ArrayList<String> texts;
    public boolean containsImages;
    /**
     * A set, so an image named in several places is kept once.
     */
    public final HashSet<String> imageNames;
    /**
     * -1 means unknown: not read yet, attribute absent, or the last parse failed.
     */
    public int docVersion;
    public String guid;
    public String title;

    public MindMapTextExtractor() {
        super(null);

        this.texts = new ArrayList<>();
        this.imageNames = new HashSet<>();
        this.docVersion = -1;
    }

    public boolean getContainsImages() {
        return containsImages;
    }

    /**
     * Example: doc-version="3" gives true, and -1 after a failed parse gives false.
     */
    public boolean isDocVersionAtLeast3() {
        return this.docVersion >= 3;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }

    public void extractFromBytes(byte[] data, EnumSet<ExtractOption> options) {
        // Null data returns at once and leaves every field untouched.
        if (data == null) {
            return;
        }
        // Is the provided data a zip container? If yes, attempt to extract the xml part.
        if (ZipHelper.isZipData(data)) {
            // The whole archive is replaced by the bytes of its document/mindmap.xml entry.
            data = (new ZipHelper.ZipReader(data)).readMindMapXml();
        }
        // Now the data is assumed to be in XML format.
        InputStream reader = new ByteArrayInputStream(data);
        extractFromStream(reader, options);
    }

    public void extractFromStream(InputStream reader, EnumSet<ExtractOption> options) {
        try {
            // Read the XML document from the input stream.
            // Parse the document and collect all
            // necessary information.
            Document xmlDoc = parseDocument(reader);
            // Handle the document's entries.
            Element xmlRoot = xmlDoc.getDocumentElement();
            // The map must be a direct child named mindmap; when it is absent,
            // MindMapXmlReader.throwInvalidFile is called.
            Element xmlMap = StyleXmlHelper.getChildElement(xmlRoot, "mindmap");
            if (xmlMap == null) {
                MindMapXmlReader.throwInvalidFile();
            }
            // Read meta data, retrieve the GUID attribute.
            readMeta(xmlMap);

            // Read the topics if required.
            if (!options.isEmpty()) {
                // Any non-empty option set walks the topics; collectTopics itself checks which
                // options to honour.
                collectTopics(xmlMap, options);
            }
            // Read the notes in relations objects.
            if (options.contains(ExtractOption.ExtractFullText)) {
                // Relation notes count as full text only, so ExtractImages alone skips them.
                collectRelations(xmlMap);
            }
        } catch (Exception e) {
            // Fields filled before the failure, such as guid or part of texts, stay as they are.
            this.docVersion = -1;
            e.printStackTrace();
        }
    }

    public String getGuid() {
        // Returns "" rather than null when no guid has been read.
        return this.guid != null ? this.guid : "";
    }

    /**
     * Collects the note of each text element under parent's children element. A missing textfmt
     * here means Markdown1, unlike topic notes in collectTopics, which default to PlainText.
     * Values that become empty after stripping are dropped.
     */
    public final void collectTopicNotes(Element parent) {
        Element children = StyleXmlHelper.getChildElement(parent,
                "children");
        if (children != null) {
            for (Element topic : StyleXmlHelper.getChildElements(children,
                    "text")) {
                Element note = StyleXmlHelper.getChildElement(topic,
                        "note");
                if (note != null) {
                    String value = StyleXmlHelper.getTextValue(note);
                    if (!StringUtils.isEmpty(value)) {
                        // Formats other than Markdown1 and RichText1 keep the raw text, since the
                        // switch has no case for them.
                        TextFormat fmt = parseTextFormat(note.getAttribute("textfmt"), TextFormat.Markdown1);
                        switch (fmt) {
                            case Markdown1:
                               value = MarkupParser.stripMarkup(value);
                               break;
                            case RichText1:
                                value = MarkupText.stripMarkup(value);
                                break;
                        }
                        if (!StringUtils.isEmpty(value)) {
                            texts.add(value.toLowerCase(Locale.getDefault()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the stream with external entities and external DTD loading off where the parser
     * allows it. It requires the root tag simplemind-mindmaps and records doc-version before
     * returning.
     */
    private Document parseDocument(InputStream reader) throws Exception {
        // Create a parser for DOM documents, ignore
        // appearance of namespaces.
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed document.
        try {
            // With external entities and DTD loading disabled, the parser neither fetches nor inlines outside
            // content. Parsers that reject these features are used as they are.
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // Not every parser supports these features.
        }
        // Created after the feature calls, so their settings apply to this builder.
        DocumentBuilder documentBuilder = domFactory.newDocumentBuilder();
        // Read the XML document from the input stream.
        Document xmlDoc = documentBuilder.parse(reader);
        // Validate the document type.
        if (xmlDoc == null) {
            MindMapXmlReader.throwInvalidFile();
        }
        Element xmlRoot = xmlDoc.getDocumentElement();
        // The tag check ignores case, so any capitalisation of the root name is accepted.
        if (xmlRoot == null || !xmlRoot.getTagName().equalsIgnoreCase("simplemind-mindmaps")) {
            MindMapXmlReader.throwInvalidFile();
        }
        // Read the document version.
        readDocVersion(xmlRoot);
        // Return the document.
        return xmlDoc;
    }

    /**
     * Each relation element is handled like a topic: notes of its children/text elements are
     * collected through collectTopicNotes.
     */
    public final void collectRelations(Element parent) {
        Element relations = StyleXmlHelper.getChildElement(parent,
                "relations");
        if (relations != null) {
            for (Element relation : StyleXmlHelper.getChildElements(relations,
                    "relation")) {
                collectTopicNotes(relation);
            }
        }
    }

    public final void readDocVersion(Element rootElement) {
        // -1 is the fallback handed to getIntAttribute when it finds no value.
        int docVersion = StyleXmlHelper.getIntAttribute(rootElement,
                "doc-version",
                -1);
        this.docVersion = docVersion;
    }

    /**
     * Each field is only overwritten when its element exists, so a document without meta keeps
     * values from earlier calls.
     */
    public final void readMeta(Element parent) {
        Element meta = StyleXmlHelper.getChildElement(parent, "meta");
        if (meta != null) {
            Element guid = StyleXmlHelper.getChildElement(meta, "guid");
            if (guid != null) {
                // DOM getAttribute returns "" for an absent attribute, so guid can end up empty
                // rather than null.
                this.guid = guid.getAttribute("guid");
            }
            Element title = StyleXmlHelper.getChildElement(meta, "title");
            if (title != null) {
                // Stored unescaped; getDisplayTitle prefers it whenever it is non-empty.
                this.title = StyleXmlHelper.unescapeText(title.getAttribute("text"));
            }
            Element images = StyleXmlHelper.getChildElement(meta, "images");
            if (images != null) {
                this.containsImages = StyleXmlHelper.getBooleanAttribute(images,
                        "containsImages",
                        false);
            }
        }
    }

    /**
     * For each topic element, full-text mode adds the stripped title, note and URL link, then
     * notes from its children and parent-relation. Image mode adds names from the icon, embedded
     * image, link thumbnail and image list.
     */
    public final void collectTopics(Element parent, EnumSet<ExtractOption> options) {
        // Retrieve parent topics, read them if present.
        Element topics = StyleXmlHelper.getChildElement(parent, "topics");
        if (topics != null) {
            // Retrieve the options
            boolean fulltext = options.contains(ExtractOption.ExtractFullText);
            boolean images = options.contains(ExtractOption.ExtractImages);
            for (Element topic : StyleXmlHelper.getChildElements(topics, "topic")) {
                if (fulltext) {
                    // Read the topic's title.
                    String s = topic.getAttribute("text");
                    // An absent text attribute reads as "", so an untitled topic goes straight on
                    // to its note.
                    if (!StringUtils.isEmpty(s)) {
                        s = StyleXmlHelper.unescapeText(s);
                        TextFormat textFmt = parseTextFormat(topic.getAttribute("textfmt"), TextFormat.Markdown1);
                        switch (textFmt) {
                            case Markdown1:
                                s = MarkupParser.stripMarkup(s);
                                break;
                            case RichText1:
                                s = MarkupText.stripMarkup(s);
                                break;
                        }
                        if (!StringUtils.isEmpty(s)) {
                            texts.add(s.toLowerCase(Locale.getDefault()));
                        }
                    }
                    Element note = StyleXmlHelper.getChildElement(topic, "note");
                    if (note != null) {
                        s = StyleXmlHelper.getTextValue(note);
                        if (s != null) {
                            // Topic notes default to PlainText, so an untagged note is kept
                            // without stripping.
                            TextFormat fmt = parseTextFormat(note.getAttribute("textfmt"), TextFormat.PlainText);
                            switch (fmt) {
                                case Markdown1:
                                    s = MarkupParser.stripMarkup(s);
                                    break;
                                case RichText1:
                                    s = MarkupText.stripMarkup(s);
                                    break;
                            }
                            if (!StringUtils.isEmpty(s)) {
                                texts.add(s.toLowerCase(Locale.getDefault()));
                            }
                        }
                    }
                    Element link = StyleXmlHelper.getChildElement(topic, "link");
                    if (link != null) {
                        // The URL is kept as written, apart from lower-casing.
                        s = link.getAttribute("urllink");
                        if (!StringUtils.isEmpty(s)) {
                            texts.add(s.toLowerCase(Locale.getDefault()));
                        }
                    }
                    collectTopicNotes(topic);
                    collectParentRelation(topic);
                }
                if (images) {
                    // Collect images connected to this topic.
                    // First, read the topic's icon value, if available.
                    String value = topic.getAttribute("icon");
                    // Only values of the form "#name" refer to map images. "#photo" stores
                    // "photo", while "#" alone or a value without the prefix is skipped.
                    if (value.startsWith("#") && value.length() > 1) {
                        // Store the internal name.
                        value = value.substring(1);
                        imageNames.add(value);
                    }
                    Element embeddedImage = StyleXmlHelper.getChildElement(topic, "embedded-image");
                    if (embeddedImage != null) {
                        value = embeddedImage.getAttribute("name");
                        if (!StringUtils.isEmpty(value)) {
                            imageNames.add(value);
                        }
                        // The link attribute can name a second image for the same element when
                        // MapImageUris derives one.
                        value = MapImageUris.getMapImageName(embeddedImage.getAttribute("link"));
                        if (!StringUtils.isEmpty(value)) {
                            imageNames.add(value);
                        }
                    }
                    Element link = StyleXmlHelper.getChildElement(topic, "link");
                    if (link != null) {
                        value = link.getAttribute("thumbnail");
                        if (value.startsWith("#") && value.length() > 1) {
                            // Store the internal name.
                            value = value.substring(1);
                            imageNames.add(value);
                        }
                    }
                    // Read the image list element.
                    Element images_ = StyleXmlHelper.getChildElement(topic, "children");
                    if (images_ == null) {
                        images_ = StyleXmlHelper.getChildElement(topic, "images");
                    }
                    if (images_ != null) {
                        // Both name and thumbnail are stored as written, with no "#" prefix
                        // removed.
                        for (Element image : StyleXmlHelper.getChildElements(images_, "image")) {
                            value = image.getAttribute("name");
                            if (!StringUtils.isEmpty(value)) {
                                imageNames.add(value);
                            }
                            value = image.getAttribute("thumbnail");
                            if (!StringUtils.isEmpty(value)) {
                                imageNames.add(value);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void collectParentRelation(Element topic) {
        Element relation = StyleXmlHelper.getChildElement(topic, "parent-relation");
        if (relation != null) {
            collectTopicNotes(relation);
        }
    }

    /**
     * A non-empty title wins. Without one, empty texts give the empty-map title and any texts give
     * the untitled title. texts only fills under ExtractFullText, so other extracts report the
     * empty-map title unless earlier calls added texts.
     */
    public String getDisplayTitle() {
        String result;
        if (!StringUtils.isEmpty(title)) {
            result = title;
        } else if (texts.isEmpty()) {
            result = MainApplication.getAppResources().getString(ResourceIds.empty_map_title);
        } else {
            result = MainApplication.getAppResources().getString(ResourceIds.untitled_map_title);
        }
        return result;
    }
}
