/*
 * Writes a DOM Document as XML text into the shared output builder, then encodes it as UTF-8 bytes
 * with a byte-order mark in front. toBytes adds the optional declaration and calls writeElement,
 * which recurses through elements and uses attributesToString and escapeXml for attribute and text
 * content. output is never cleared, so a second toBytes call on the same writer also returns the
 * text written before.
 */
package com.lanbevex.simplemind;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpmlWriter
        extends StyleXmlHelper {

    public final StringBuilder output;
    public boolean writeDeclaration;

    public OpmlWriter() {
        writeDeclaration = true;
        output = new StringBuilder();
    }

    // region Static functions

    public static void escapeXml(String input, StringBuilder output, boolean escapeCtrlChars) {
        // Empty input appends nothing.
        final int lengh = input.length();
        if (lengh == 0)
            return;
        int start = 0;
        // Each pass finds the next character that needs replacing, appends the plain run before it
        // plus its entity, and continues after it. For example, "a<b" appends "a", then "&lt;",
        // and the last pass appends "b".
        do {
            int pos = -1;
            String replValue = "";
            for (int idx = start; idx < lengh; ++idx) {
                final char ch = input.charAt(idx);
                // Characters below 0x20 become hex references only when escapeCtrlChars is set, so
                // a tab becomes "&#x9;"; otherwise they are copied unchanged.
                if (ch < 0x20) {
                    if (escapeCtrlChars) {
                        replValue = String.format(Locale.US, "&#x%x;", (int) ch);
                        pos = idx;
                    }
                } else {
                    switch (ch) {
                        case '<':
                            replValue = "&lt;";
                            pos = idx;
                            break;
                        case '>':
                            replValue = "&gt;";
                            pos = idx;
                            break;
                        case '&':
                            replValue = "&amp;";
                            pos = idx;
                            break;
                        case '\'':
                            replValue = "&apos;";
                            pos = idx;
                            break;
                        case '"':
                            replValue = "&quot;";
                            pos = idx;
                            break;
                    }
                }
                if (pos >= 0)
                    break;
            }
            // Once no more replaceable characters remain, the rest is copied and the loop ends.
            // When the last character was replaced, start equals the length and the while test
            // stops the loop.
            if (pos < 0) {
                output.append(input, start, lengh);
                break;
            } else {
                output.append(input, start, pos);
                output.append(replValue);
                start = pos + 1;
            }
        } while (start < lengh);
    }

    // endregion

    // region Helper methods

    public final String attributesToString(Element xmlNode) {
        // No attributes gives an empty string, so the tag gets no trailing space.
        if (!xmlNode.hasAttributes())
            return "";
        StringBuilder strBuilder = new StringBuilder();
        NamedNodeMap attrNames = xmlNode.getAttributes();
        int attributeCount = attrNames.getLength();
        for (int attrIndex = 0; attrIndex < attributeCount; ++attrIndex) {
            Node attrNode = attrNames.item(attrIndex);
            strBuilder.append(' ');
            strBuilder.append(attrNode.getNodeName());
            strBuilder.append("=\"");
            // Control characters are escaped inside attribute values, so a newline survives as
            // "&#xa;".
            escapeXml(attrNode.getNodeValue(), strBuilder, true);
            strBuilder.append('"');
        }
        return strBuilder.toString();

    }

    public final void writeElement(Element xmlNode) {
        String tagText = attributesToString(xmlNode);
        String tagName = xmlNode.getTagName();
        // Elements without children are written self-closing; otherwise each child is written on
        // its own line between the opening and closing tags.
        if (!xmlNode.hasChildNodes()) {
            output.append('<').append(tagName)
                    .append(tagText)
                    .append(" />")
                    .append('\n');
        } else {
            output.append('<').append(tagName)
                    .append(tagText)
                    .append(">")
                    .append('\n');
            NodeList nodes = xmlNode.getChildNodes();
            int length = nodes.getLength();
            for (int i = 0; i < length; i++) {
                Node node = nodes.item(i);
                // Only element and text children are written; comments, CDATA and other node types
                // are skipped.
                switch (node.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        writeElement((Element) node);
                        break;
                    case Node.TEXT_NODE:
                        // Text content is escaped without touching control characters, and each
                        // text node, including whitespace-only ones, ends with a newline.
                        escapeXml(node.getNodeValue(), output, false);
                        output.append('\n');
                        break;
                }
            }
            output.append("</").append(tagName).append(">").append('\n');
        }
    }

    // endregion

    // region Public methods

    public void setWriteDeclaration(boolean value) {
        writeDeclaration = value;
    }

    public byte[] toBytes(Document document)
            throws IOException {
        if (writeDeclaration)
            output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        Element rootElement = document.getDocumentElement();
        // Without a root element, the result holds only the declaration, if enabled, after the
        // mark.
        if (rootElement != null)
            writeElement(rootElement);
        String rootText = output.toString();
        byte[] rootContent = rootText.getBytes(StandardCharsets.UTF_8);
        // 0xEF, 0xBB, 0xBF
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(3 + rootContent.length);
        byteOutput.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        byteOutput.write(rootContent);
        return byteOutput.toByteArray();
    }

    // endregion
}
