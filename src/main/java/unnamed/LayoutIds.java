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
    public static final int edit_toolbar = R.layout.edit_toolbar;
    public static final int formatBarPanel = R.layout.formatBarPanel;
    public static final int nodeTextOptionsPanel = R.layout.nodeTextOptionsPanel;
    public static final int FONT_STYLE = R.layout.FONT_STYLE;
    public static final int radioGroupSection = R.layout.radioGroupSection;
    public static final int image_options_panel = R.layout.image_options_panel;
    public static final int size_options_panel = R.layout.size_options_panel;
    public static final int link_options_panel = R.layout.link_options_panel;
    public static final int child_options_panel = R.layout.child_options_panel;
    public static final int file_destination = R.layout.file_destination;
    public static final int file_name_dialog = R.layout.file_name_dialog;
    public static final int list_view_draggable_cell = R.layout.list_view_draggable_cell;
    public static final int openlocalfilebrowser_layout = R.layout.openlocalfilebrowser_layout;
    public static final int map_settings = R.layout.map_settings;
    public static final int page_grid = R.layout.page_grid;
    public static final int preferences = R.layout.preferences;
    public static final int settings_appearance = R.layout.settings_appearance;
    public static final int styleSelectorActivity = R.layout.styleSelectorActivity;
    public static final int style_levels_fragment = R.layout.style_levels_fragment;
    public static final int style_settings = R.layout.style_settings;
    public static final int settings_advanced = R.layout.settings_advanced;
    public static final int settings_topic_toolbar = R.layout.settings_topic_toolbar;
}
