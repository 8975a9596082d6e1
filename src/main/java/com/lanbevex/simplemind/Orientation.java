/*
 * Page-layout counts for a canvas, with a portrait test that treats a null or square size as
 * portrait.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

public class Orientation {

    public static class PageLayout {

        public int columns = 1;
        public int rows = 1;
        public int itemsPerRow = 1;
        public boolean portrait;

        public PageLayout (PointF canvasSize) {
            portrait = Orientation.isPortrait(canvasSize);
        }

        public void copyFrom (PageLayout other) {
            this.columns = other.columns;
            this.rows = other.rows;
            this.itemsPerRow = other.itemsPerRow;
            this.portrait = other.portrait;
        }

        /**
         * Raises rows and columns to at least 1, then multiplies itemsPerRow by rows. With
         * itemsPerRow 3, rows 0 gives 1 and 3, and rows 2 gives 6. Each call multiplies again.
         */
        public void normalize() {
            if (rows < 1)
                rows = 1;
            if (columns < 1)
                columns = 1;
            itemsPerRow = rows * itemsPerRow;
        }
    }
    public static boolean isPortrait (PointF contentSize) {
        return contentSize == null || contentSize.x <= contentSize.y;
    }
}
