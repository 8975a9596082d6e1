package unnamed;

// DimenIds: resource ids that the code reads, through the generated R.
public final class DimenIds {
    public static final int printPreviewMargin = R.dimen.printPreviewMargin;
    public static final int printPreviewPageGap = R.dimen.printPreviewPageGap;
    public static final int style_thumbnail_width = R.dimen.style_thumbnail_width;
    public static final int style_thumbnail_height = R.dimen.style_thumbnail_height;
    public static final int THUMB_WIDTH = R.dimen.THUMB_WIDTH;
    public static final int THUMB_HEIGHT = R.dimen.THUMB_HEIGHT;
}
