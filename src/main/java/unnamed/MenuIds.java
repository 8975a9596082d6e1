package unnamed;

// MenuIds: resource ids that the code reads, through the generated R.
public final class MenuIds {
    public static final int textInput = R.menu.textInput;
}
