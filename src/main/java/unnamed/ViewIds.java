package unnamed;

// ViewIds: resource ids that the code reads, through the generated R.
public final class ViewIds {
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvSubTitle = R.id.tvSubTitle;
    public static final int clearSelectionButton = R.id.clearSelectionButton;
}
