package unnamed;

// ViewIds: resource ids that the code reads, through the generated R.
public final class ViewIds {
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvSubTitle = R.id.tvSubTitle;
    public static final int clearSelectionButton = R.id.clearSelectionButton;
    public static final int toolbar = R.id.toolbar;
    public static final int overlay = R.id.overlay;
    public static final int delete_smart = R.id.delete_smart;
    public static final int cut_smart = R.id.cut_smart;
    public static final int copy_smart = R.id.copy_smart;
    public static final int paste_smart = R.id.paste_smart;
    public static final int set_text_bold = R.id.set_text_bold;
    public static final int set_text_italic = R.id.set_text_italic;
    public static final int ICON = R.id.ICON;
    public static final int THUMBNAIL = R.id.THUMBNAIL;
}
