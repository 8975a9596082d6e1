package unnamed;

// ColorIds: resource ids that the code reads, through the generated R.
public final class ColorIds {
    public static final int ACCENT = R.color.ACCENT;
    public static final int compound_icon_tint = R.color.compound_icon_tint;
}
