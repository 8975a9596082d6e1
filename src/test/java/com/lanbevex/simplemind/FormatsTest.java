/*
 * Runs the editor's writers, readers and format detector on tiny maps under Robolectric. The three
 * input constants describe the same tree, and the read helper opens one of them into a new editor.
 * The topics helper flattens any editor into a depth-prefixed string, so reader results compare as
 * plain text. Writer output is checked by substring or regular-expression matches and, for images,
 * by leading magic bytes. The detector is fed raw bytes, including a zip archive built in memory.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lanbevex.simplemind.MindMapEditor.FileType;

import unnamed.BoundsCollector;
import unnamed.TextFormat;

/** The registered writers and readers, reached through FormatRegistry as the editor reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the image writers compress real pixels
public class FormatsTest {

    /**
     * All three inputs hold Root with children Alpha and Beta, so every reader check expects the
     * same topics string. Only this one carries a note, on Alpha, which a later assertion checks.
     */
    static final String OPML = "<?xml version=\"1.0\"?><opml version=\"2.0\"><head><title>Root</title></head><body>"
            + "<outline text=\"Root\"><outline text=\"Alpha\" _note=\"Note\"/><outline text=\"Beta\"/></outline></body></opml>";
    static final String FREEMIND = "<map version=\"1.0.1\"><node TEXT=\"Root\"><node TEXT=\"Alpha\"/><node TEXT=\"Beta\"/></node></map>";
    /**
     * One tab per level puts Alpha and Beta one level below Root.
     */
    static final String OUTLINE = "Root\n\tAlpha\n\tBeta\n";

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Depth and raw text are joined with no separator and a space between topics, so a root with
     * two children gives "0Root 1Alpha 1Beta". The trim drops the trailing space.
     */
    static String topics(MindMapEditor editor) {
        StringBuilder result = new StringBuilder();
        for (MindNode node : editor.getAllNodes())
            result.append(node.getDepth()).append(node.getRawText()).append(' ');
        return result.toString().trim();
    }

    /**
     * The string is encoded as UTF-8, matching text(), which decodes writer output the same way,
     * so a map written and read back compares as equal strings.
     */
    static MindMapEditor read(String file, FileType type) {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.openFromBytes(file.getBytes(StandardCharsets.UTF_8), "in", type, ExtractionHandler.OverwriteMode.Disabled);
        return editor;
    }

    @Test
    public void eachWriterProducesItsFormat() throws Exception {
        MindMapEditor editor = read(OUTLINE, FileType.TextOutline);
        // In getAllNodes order Root is node 0 and Alpha is node 1, so the note goes on Alpha. The
        // text writer then puts it between bracket lines at Alpha's indent, as the next assertion
        // expects.
        editor.getAllNodes().get(1).setRichText("Note", TextFormat.PlainText);
        editor.updateLayout();
        // Carriage returns are stripped first, so the match holds whether the writer ends lines
        // with CRLF or LF.
        assertTrue(text(editor.exportBytes(FileType.TextOutline)).replace("\r", "").contains("Root\n\tAlpha\n\t[\n\tNote\n\t]\n\tBeta"));
        // The expected attributes come in the order _note, text, the reverse of the OPML input
        // constant, so this match depends on the order the writer emits them in.
        assertTrue(text(editor.exportBytes(FileType.OpmlFile)).contains("<outline _note=\"Note\" text=\"Alpha\""));
        // The (?s) flag lets "." cross line breaks, so the pattern matches however the writer
        // splits the document into lines.
        assertTrue(text(editor.exportBytes(FileType.HtmlOutline)).matches("(?s).*<html>.*<li>.*Alpha.*"));
        assertTrue(text(editor.exportBytes(FileType.FreeMindFile)).matches("(?s).*<map .*<node TEXT=\"Root\">.*<node TEXT=\"Beta\".*"));
        // Robolectric's device reports no free memory; give it some, as a device has, so that the
        // image writers can size their bitmap.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 256L << 20 is 256 MiB, that is 268,435,456 bytes.
        memory.availMem = 256L << 20;
        shadowOf((ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        byte[] png = editor.exportBytes(FileType.PngImage);
        // A PNG file starts with byte 0x89 followed by the ASCII letters "PNG", so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        byte[] jpeg = editor.exportBytes(FileType.JpegImage);
        // JPEG data starts with the start-of-image marker FF D8. Masking with 0xFF turns each
        // signed byte into the range 0 to 255 before comparing.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class) // Robolectric's native runtime has no PDF engine
    public void thePdfWriterDrawsTheMapOnOnePageSizedToIt() throws Exception {
        MindMapEditor editor = read(OUTLINE, FileType.TextOutline);
        editor.updateLayout();
        // The shadow's page list is static, so it is cleared first; otherwise a page from an
        // earlier test could sit at index 0.
        ShadowPdfDocument.pages.clear();
        String pdf = text(editor.exportBytes(FileType.PdfDocument));
        // "/Count 1 " in the page tree means exactly one page. The trailing space keeps a count
        // such as 10 from matching.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 1 "));
        BoundsCollector content = new BoundsCollector(editor);
        content.fill(false);
        RectF bounds = content.getBounds();
        // 30 units of margin on each side, at zoom 0.54
        Bitmap page = ShadowPdfDocument.pages.get(0);
        // A map 500 units wide, for example, gives (500 + 60) × 0.54 = 302.4, which Math.ceil
        // rounds up to a page width of 303 pixels.
        assertEquals((int) Math.ceil((bounds.width() + 60) * 0.54f), page.getWidth());
        assertEquals((int) Math.ceil((bounds.height() + 60) * 0.54f), page.getHeight());
        // The top-left pixel lies in the margin and serves as the background colour. More than a
        // fiftieth of the page must differ from it for the topics to count as drawn.
        int drawn = RendererTest.pixelsUnlike(page, page.getPixel(0, 0));
        assertTrue("topics drawn on the page", drawn > page.getWidth() * page.getHeight() / 50);
    }

    @Test
    public void eachReaderReadsItsFormatIntoTopics() throws Exception {
        assertEquals("0Root 1Alpha 1Beta", topics(read(OPML, FileType.OpmlFile)));
        // Node 1 is Alpha, so the OPML _note attribute must arrive as that topic's rich text.
        assertEquals("Note", read(OPML, FileType.OpmlFile).getAllNodes().get(1).getRichText());
        assertEquals("0Root 1Alpha 1Beta", topics(read(FREEMIND, FileType.FreeMindFile)));
        assertEquals("0Root 1Alpha 1Beta", topics(read(OUTLINE, FileType.TextOutline)));
        // The mind-map XML is read and then written in the app's own map format, which the last
        // check reads back: a round trip through two formats.
        String map = text(read(FREEMIND, FileType.FreeMindFile).exportBytes(FileType.SimpleMindX));
        assertEquals("0Root 1Alpha 1Beta", topics(read(map, FileType.SimpleMindX)));
    }

    @Test
    public void theDetectorTellsTheFormatsApart() throws Exception {
        String map = text(read(OUTLINE, FileType.TextOutline).exportBytes(FileType.SimpleMindX));
        assertEquals(FileType.SimpleMindX, FormatDetector.detectFormat(map.getBytes(StandardCharsets.UTF_8)));
        assertEquals(FileType.OpmlFile, FormatDetector.detectFormat(OPML.getBytes(StandardCharsets.UTF_8)));
        assertEquals(FileType.FreeMindFile, FormatDetector.detectFormat(FREEMIND.getBytes(StandardCharsets.UTF_8)));
        // Tab-indented text is reported as unsupported, which is why the read helper is always
        // given the type explicitly.
        assertEquals(FileType.UnsupportedFile, FormatDetector.detectFormat(OUTLINE.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream in try-with-resources writes the archive's central
        // directory, so toByteArray below returns a complete zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("map.smmx"));
            out.write(map.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(FileType.SimpleMindXArchive, FormatDetector.detectFormat(zip.toByteArray()));
    }
}
