package unnamed;

// LayoutIds: resource ids that the code reads, through the generated R.
public final class LayoutIds {
    public static final int progress_bar_view = R.layout.progress_bar_view;
    public static final int ITEM_ROW = R.layout.ITEM_ROW;
    public static final int s = R.layout.s;
    public static final int layout_dialog = R.layout.layout_dialog;
    public static final int layout_dialog_wide = R.layout.layout_dialog_wide;
    public static final int textViewerActivity = R.layout.textViewerActivity;
    public static final int textInputActivity = R.layout.textInputActivity;
    public static final int editorActivity = R.layout.editorActivity;
    public static final int quickAccessButton = R.layout.quickAccessButton;
    public static final int documentInfoToast = R.layout.documentInfoToast;
    public static final int iconPickerActivity = R.layout.iconPickerActivity;
}
