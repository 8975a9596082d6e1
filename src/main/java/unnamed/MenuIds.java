/*
 * Gathers menu resource ids from the generated R class as plain int constants, so other code can
 * name each menu through one holder and these resource names.
 */
package unnamed;

// MenuIds: resource ids that the code reads, through the generated R.
public final class MenuIds {
    public static final int textInput = R.menu.textInput;
    public static final int editor = R.menu.editor;
    public static final int rotate = R.menu.rotate;
    public static final int collapseExpand = R.menu.collapseExpand;
    public static final int hideTool = R.menu.hideTool;
    public static final int addSibling = R.menu.addSibling;
    public static final int imageDropped = R.menu.imageDropped;
    public static final int explorer_selection = R.menu.explorer_selection;
    public static final int local_explorer = R.menu.local_explorer;
    public static final int styleSelector = R.menu.styleSelector;
}
