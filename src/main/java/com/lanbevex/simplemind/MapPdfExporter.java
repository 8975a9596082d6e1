/*
 * Renders the whole mind map, or only the selection, onto a single PDF page and returns the PDF
 * bytes. The collected bounds get a 30-unit margin and are scaled by 0.54 to give the page size.
 * The canvas is then translated and scaled so the map's top-left corner lands at the page origin
 * before the diagram is drawn.
 */
package com.lanbevex.simplemind;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.pdf.PdfDocument;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumSet;

import unnamed.BoundsCollector;
import unnamed.ExportFormat;
import unnamed.ResourceTexture;
import com.lanbevex.simplemind.TextExporterBase;

public class MapPdfExporter extends TextExporterBase implements ExportFormat {
    public final MindMapEditor map;

    public MapPdfExporter(MindMapEditor map) {
        this.map = map;
    }

    @Override
    public byte[] write(boolean selectionOnly) throws IOException {
        // Create a new PDF document
        PdfDocument document = new PdfDocument();
        BoundsCollector collector = new BoundsCollector(map);
        collector.fill(selectionOnly);
        RectF boundingRect = new RectF(collector.getBounds());
        float deltaX = 30f;
        float deltaY = 30f;
        // A negative inset grows the rect by 30 on every side, adding 60 to both its width and its
        // height.
        boundingRect.inset(-deltaX, -deltaY);
        float zoom = 0.54f;
        // Page size: the bounding rect scaled by zoom
        RectF xfrmRectF = new RectF(0, 0, (float)Math.ceil(boundingRect.width() * zoom), (float)Math.ceil(boundingRect.height() * zoom));
        // Start a new PDF page with the slide dimensions based on the calculated width and height
        PdfDocument.Page page = document.startPage(
                new PdfDocument.PageInfo.Builder(
                        (int) xfrmRectF.right,
                        (int) xfrmRectF.bottom,
                        1 // Page number
                ).create()
        );
        // Draw the background on the Canvas
        Canvas canvas = page.getCanvas();
        // A texture shader fills the whole page; a plain color is drawn only when it is not white,
        // since a white page is left blank.
        if (map.getSecondaryStack().hasFontFile()) {
            Paint textPaint = new Paint();
            Shader textureShader = map.getSecondaryStack().getFont().getShader();
            textureShader.setLocalMatrix(ResourceTexture.getScaleMatrix());
            textPaint.setShader(textureShader);
            canvas.drawPaint(textPaint);
        } else if (map.getSecondaryStack().getLevel() != Color.WHITE) {
            canvas.drawColor(map.getSecondaryStack().getLevel());
        }
        // The translation uses scaled coordinates because it runs before scale, which maps the
        // bounds' left and top to zero.
        PointF mappedPoint = new PointF(-boundingRect.left * zoom, -boundingRect.top * zoom);
        canvas.translate(mappedPoint.x, mappedPoint.y);
        canvas.scale(zoom, zoom);
        // Draw contents onto the PDF Canvas
        DiagramPageRenderer.drawContents(
                collector,
                canvas,
                new TextPaint(TextPaint.ANTI_ALIAS_FLAG),
                null,
                EnumSet.of(DiagramPageRenderer.RenderOption.HighResImages)
        );
        // Finish the page
        document.finishPage(page);
        // Convert the PDF document to a byte array
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        document.writeTo(outputStream);
        document.close();
        return outputStream.toByteArray();
    }
}
