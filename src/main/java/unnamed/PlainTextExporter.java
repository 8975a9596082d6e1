/*
 * Writes the mind map as UTF-8 text with a byte-order mark and CRLF line endings. Each topic from
 * BoundsCollector is written depth-first, indented by one tab per level. The topic's title comes
 * first on one line, followed by optional bracketed blocks for its display text and its plain-text
 * lines, and then its children.
 */
package unnamed;

import android.text.TextUtils;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.TextExporterBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PlainTextExporter extends TextExporterBase implements ExportFormat {

    public final MindMapEditor mindMap;
    /**
     * Kept for the exporter's lifetime and never cleared, so each call to write appends to the
     * text of earlier calls.
     */
    public final StringBuilder buffer;

    public PlainTextExporter(MindMapEditor mindMap) {
        this.mindMap = mindMap;
        buffer = new StringBuilder();
    }

    @Override
    public byte[] write(boolean selection) throws IOException {
        BoundsCollector boundsCollector = new BoundsCollector(mindMap);
        boundsCollector.fill(selection);
        for (MindNode topic : boundsCollector.getTopics()) {
            appendTopic(topic, 0);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // These three bytes are the UTF-8 byte-order mark. They are written raw, before the writer
        // wraps the stream.
        byte[] mark = {(byte)0xEF, (byte)0xBB, (byte)0xBF};
        byteArrayOutputStream.write(mark);

        OutputStreamWriter writer = new OutputStreamWriter(byteArrayOutputStream, StandardCharsets.UTF_8);
        writer.write(buffer.toString());
        // The flush must come before toByteArray, otherwise characters still held in the writer
        // would be missing from the result.
        writer.flush();

        byte[] result = byteArrayOutputStream.toByteArray();

        writer.close();

        return result;
    }

    public final void appendTopic(MindNode node, int level) {
        appendIndent(level);
        // Line breaks in the title become spaces, so each title stays on one line.
        buffer.append(node.getStyledText().toString().replace("\n", " "));
        appendNewline();

        if (node.hasRichTextValue()) {
            appendIndent(level);
            buffer.append('[');
            appendNewline();
            // Display-text lines lose trailing whitespace. String.split drops trailing empty
            // strings, so newlines at the end add no lines.
            for (String line : node.getDisplayText().split("\n")) {
                appendIndent(level);
                buffer.append(trimTrailing(line));
                appendNewline();
            }
            appendIndent(level);
            buffer.append(']');
            appendNewline();
        }

        ArrayList<String> plainText = node.getPlainTextLines();
        if (plainText != null) {
            appendIndent(level);
            buffer.append('[');
            appendNewline();
            for (String paragraphText : plainText) {
                // An empty paragraph still produces an indented blank line.
                if (paragraphText.length() == 0) {
                    appendIndent(level);
                    appendNewline();
                } else {
                    // Each paragraph is split on newline, and every piece is written on its own
                    // indented line without trimming.
                    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('\n');
                    splitter.setString(paragraphText);
                    for (CharSequence textLine : splitter) {
                        appendIndent(level);
                        buffer.append(textLine);
                        appendNewline();
                    }
                }
            }
            appendIndent(level);
            buffer.append(']');
            appendNewline();
        }

        for (MindNode childNode : node.getChildren()) {
            appendTopic(childNode, level + 1);
        }
    }

    public final void appendIndent(int level) {
        for (int i = 0; i < level; i++) {
            buffer.append('\t');
        }
    }

    public final void appendNewline() {
        buffer.append('\r');
        buffer.append('\n');
    }

    /**
     * Strips only trailing whitespace. For example, "ab \t" becomes "ab" and an all-space line
     * becomes empty. Null and empty input are returned as given.
     */
    public final String trimTrailing(String line) {
        if (line == null || line.length() == 0)
            return line;

        int endIndex = line.length();
        while (endIndex > 0 && Character.isWhitespace(line.charAt(endIndex - 1))) {
            --endIndex;
        }
        return line.substring(0, endIndex);
    }
}
