/*
 * Patches PdfDocument's native calls under Robolectric so that code which writes PDFs can run in
 * tests. startPage gives the caller a real Canvas backed by a bitmap and makes that page current
 * on the real document. writeTo then serialises the page sizes that the real document recorded.
 * The static pages list is shared by every document in the JVM, and nothing in this class clears
 * it.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test stand-in for the platform's PDF engine, which Robolectric's native runtime lacks: each page
 * is drawn into a bitmap (kept in {@link #pages}), and writeTo writes a bare PDF whose pages have
 * the sizes the writer asked for and no content.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Holds the bitmaps in the order of the startPage calls, across all documents. Tests read the
     * drawn pixels from here, because writeTo emits no page content.
     */
    static final List<Bitmap> pages = new ArrayList<>();

    @RealObject PdfDocument document;

    @Implementation
    protected static long nativeCreateDocument() {
        // Returns a non-zero handle, because the real document treats a zero handle as closed.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        pages.add(bitmap);
        // Page's constructor is not public, so the page is built by reflection around a Canvas
        // over the bitmap. Whatever is drawn on the page's canvas lands in that bitmap.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
        // Makes the page current on the real document, as its own startPage would, so that the
        // real finishPage accepts this page.
        ReflectionHelpers.setField(document, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // The page sizes come from the real document's list of finished pages.
        List<PdfDocument.PageInfo> infos = document.getPages();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Object 1 is the catalog and object 2 is the page tree, so page i is object 3 + i. For
        // example, two pages give Kids [3 0 R 4 0 R ].
        for (int i = 0; i < infos.size(); i++)
            kids.append(3 + i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + infos.size() + " >>");
        for (PdfDocument.PageInfo info : infos)
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight() + "] >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The xref has one entry per object, plus the free entry for object 0, so its count is
        // objects.size() + 1.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is taken before its object is appended, so it is that object's byte
            // offset. The text is ASCII, so chars equal bytes. The first offset is 9, the length
            // of the header line.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj ").append(objects.get(i)).append(" endobj\n");
        }
        // startxref must point at the xref keyword, which begins right after the last object.
        int start = pdf.length();
        pdf.append(xref).append("trailer << /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
