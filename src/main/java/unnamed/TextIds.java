package unnamed;

// TextIds: resource ids that the code reads, through the generated R.
public final class TextIds {
    public static final int str_gold_palette_style = R.string.str_gold_palette_style;
    public static final int str_node_edit_undo = R.string.str_node_edit_undo;
}
