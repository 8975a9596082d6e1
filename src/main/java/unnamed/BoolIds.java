package unnamed;

// BoolIds: resource ids that the code reads, through the generated R.
public final class BoolIds {
    public static final int BreadcrumbBarHasRootIconBackdrop = R.bool.BreadcrumbBarHasRootIconBackdrop;
    public static final int showDecorationsDefault = R.bool.showDecorationsDefault;
}
