/*
 * Draws a scaled preview of how printed pages tile: a light-gray background with a grid of white,
 * dark-outlined page rectangles, centred inside a margin. onDraw reads the PageLayout in matrix,
 * and setMatrix copies new values into that same instance, normalizes them and asks for a redraw.
 * One Path is rebuilt on every draw, then filled and stroked with the same Paint.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DimenIds;

public class PrintMatrixPreview extends View
{
    public Orientation.PageLayout matrix;
    public Paint paint;
    public RectF rect;
    public Path path;
    public int margin;
    public int gap;

    public PrintMatrixPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public final void initialize()
    {
        matrix = new Orientation.PageLayout(new PointF(50, 100));
        paint = new Paint();
        paint.setAntiAlias(true);

        rect = new RectF();
        path = new Path();

        margin = getContext().getResources().getDimensionPixelOffset(DimenIds.printPreviewMargin);
        gap = getContext().getResources().getDimensionPixelOffset(DimenIds.printPreviewPageGap);
    }

    /**
     * Reports opaque because onDraw always paints the whole canvas with a solid colour first.
     */
    @Override
    public boolean isOpaque()
    {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.LTGRAY);

        // Landscape swaps the page proportions. The rows count multiplies the width and the
        // columns count the height, so i steps across x and j steps down y.
        float w = matrix.portrait ? 210 : 290;
        float h = matrix.portrait ? 290 : 210;

        // Scale to fit
        int availableWidth = getWidth() - (margin * 2);
        int availableHeight = getHeight() - (margin * 2);

        // Example: a 1000x800 view with margin 20, 2 rows and 1 column in portrait gives
        // min(960/420, 760/290) = min(2.286, 2.621) = 2.286, so the width limits the fit.
        float scale = Math.min(availableWidth / (matrix.rows * w), availableHeight / (matrix.columns * h));

        path.rewind();
        // Centres the scaled grid. In the example above, left = (1000 - 960) / 2 = 20 and top =
        // (800 - 663) / 2 = 68.
        int left = (getWidth() - Math.round((matrix.rows * w) * scale)) / 2;
        int top = (getHeight() - Math.round((matrix.columns * h) * scale)) / 2;

        for (int i = 0; i < matrix.rows; i++)
        {
            for (int j = 0; j < matrix.columns; j++)
            {
                rect.set(left + i * scale * w, top + j * scale * h,
                        left + (i + 1) * scale * w, top + (j + 1) * scale * h);
                rect.inset(gap, gap);
                path.addRect(rect, Path.Direction.CW);
            }
        }

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(path, paint);
    }

    public void setMatrix(Orientation.PageLayout matrix)
    {
        this.matrix.copyFrom(matrix);
        this.matrix.normalize();
        invalidate();
    }
}
