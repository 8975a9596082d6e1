package unnamed;

// ColorIds: resource ids that the code reads, through the generated R.
public final class ColorIds {
    public static final int ACCENT = R.color.ACCENT;
    public static final int compound_icon_tint = R.color.compound_icon_tint;
    public static final int DisclosureButtonTint = R.color.DisclosureButtonTint;
    public static final int BreadcrumbBarBackground = R.color.BreadcrumbBarBackground;
    public static final int BreadcrumbBarText = R.color.BreadcrumbBarText;
    public static final int BreadcrumbBarBackgroundPressed = R.color.BreadcrumbBarBackgroundPressed;
    public static final int BreadcrumbBarStroke = R.color.BreadcrumbBarStroke;
    public static final int toolbar_icon_tint = R.color.toolbar_icon_tint;
    public static final int action_mode_icon = R.color.action_mode_icon;
    public static final int cell_highlight = R.color.cell_highlight;
    public static final int actionIconColor = R.color.actionIconColor;
    public static final int icon_tint = R.color.icon_tint;
}
