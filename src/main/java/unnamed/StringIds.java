package unnamed;

// StringIds: resource ids that the code reads, through the generated R.
public final class StringIds {
    public static final int importIntoProTitle = R.string.importIntoProTitle;
    public static final int importIntoProMessage = R.string.importIntoProMessage;
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int importLabel = R.string.importLabel;
}
