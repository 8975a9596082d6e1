package unnamed;

// AttrIds: resource ids that the code reads, through the generated R.
public final class AttrIds {
    public static final int actionBarSize = R.attr.actionBarSize;
}
