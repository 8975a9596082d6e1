package unnamed;

// AlignmentIds: resource ids that the code reads, through the generated R.
public final class AlignmentIds {
    public static final int microphone_s = R.drawable.microphone_s;
    public static final int s_64dp = R.drawable.s_64dp;
    public static final int TILE_PATTERN = R.drawable.TILE_PATTERN;
    public static final int compound_icon = R.drawable.compound_icon;
}
