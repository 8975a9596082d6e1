package unnamed;

// LayoutIds: resource ids that the code reads, through the generated R.
public final class LayoutIds {
    public static final int progress_bar_view = R.layout.progress_bar_view;
    public static final int ITEM_ROW = R.layout.ITEM_ROW;
}
