package unnamed;

// DimenIds: resource ids that the code reads, through the generated R.
public final class DimenIds {
    public static final int printPreviewMargin = R.dimen.printPreviewMargin;
    public static final int printPreviewPageGap = R.dimen.printPreviewPageGap;
}
