package unnamed;

// DimenIds: resource ids that the code reads, through the generated R.
public final class DimenIds {
    public static final int printPreviewMargin = R.dimen.printPreviewMargin;
    public static final int printPreviewPageGap = R.dimen.printPreviewPageGap;
    public static final int style_thumbnail_width = R.dimen.style_thumbnail_width;
    public static final int style_thumbnail_height = R.dimen.style_thumbnail_height;
    public static final int BreadcrumbBarTextHeight = R.dimen.BreadcrumbBarTextHeight;
    public static final int BreadcrumbBarItemMinWidth = R.dimen.BreadcrumbBarItemMinWidth;
    public static final int BreadcrumbBarIconPadding = R.dimen.BreadcrumbBarIconPadding;
    public static final int BreadcrumbBarComboButtonArrowSize = R.dimen.BreadcrumbBarComboButtonArrowSize;
    public static final int BreadcrumbBarIconSize = R.dimen.BreadcrumbBarIconSize;
    public static final int dialogMaxWidth = R.dimen.dialogMaxWidth;
    public static final int largeScreenMinShortSide = R.dimen.largeScreenMinShortSide;
    public static final int largeScreenMinLongSide = R.dimen.largeScreenMinLongSide;
    public static final int actionItemWidth = R.dimen.actionItemWidth;
    public static final int actionBarTitleTextSize = R.dimen.actionBarTitleTextSize;
    public static final int actionBarTitlePadding = R.dimen.actionBarTitlePadding;
    public static final int actionBarPaddingStart = R.dimen.actionBarPaddingStart;
    public static final int actionBarPaddingEnd = R.dimen.actionBarPaddingEnd;
    public static final int THUMB_WIDTH = R.dimen.THUMB_WIDTH;
    public static final int THUMB_HEIGHT = R.dimen.THUMB_HEIGHT;
    public static final int U = R.dimen.U;
    public static final int J = R.dimen.J;
    public static final int textInputHorizontalPadding = R.dimen.textInputHorizontalPadding;
    public static final int textInputVerticalPadding = R.dimen.textInputVerticalPadding;
    public static final int fabBottomMargin = R.dimen.fabBottomMargin;
    public static final int sidePanelWidth = R.dimen.sidePanelWidth;
    public static final int slidesPanelWidth = R.dimen.slidesPanelWidth;
    public static final int styleInspectorWidth = R.dimen.styleInspectorWidth;
    public static final int topRightPanelHeight = R.dimen.topRightPanelHeight;
    public static final int topRightPanelWidth = R.dimen.topRightPanelWidth;
    public static final int focus_margin = R.dimen.focus_margin;
    public static final int explorer_cell_indent = R.dimen.explorer_cell_indent;
    public static final int list_image_width = R.dimen.list_image_width;
    public static final int menu_item_padding = R.dimen.menu_item_padding;
    public static final int search_view_max_width = R.dimen.search_view_max_width;
    public static final int thumbnail_padding = R.dimen.thumbnail_padding;
    public static final int treeIndent = R.dimen.treeIndent;
}
