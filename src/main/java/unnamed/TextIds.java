/*
 * Copies generated string resource ids into named constants, each set from R.string when the class
 * loads.
 */
package unnamed;

// TextIds: resource ids that the code reads, through the generated R.
public final class TextIds {
    /**
     * Only the ids live here, so changing a text means editing the string resources. Renaming a
     * resource breaks the line that reads it.
     */
    public static final int str_gold_palette_style = R.string.str_gold_palette_style;
    public static final int str_node_edit_undo = R.string.str_node_edit_undo;
    public static final int str_copy_to = R.string.str_copy_to;
    public static final int str_no_destinations = R.string.str_no_destinations;
    public static final int str_bold_italic_warning = R.string.str_bold_italic_warning;
    /**
     * The cancel and OK ids are separate resources from cancelLabel and closeLabel in StringIds,
     * so both sets must exist.
     */
    public static final int str_cancel = R.string.str_cancel;
    public static final int str_ok = R.string.str_ok;
    public static final int str_page_grid_size = R.string.str_page_grid_size;
    /**
     * From here to the end, the str_style_ ids carry the text of the style labels.
     */
    public static final int str_style_H1 = R.string.str_style_H1;
    public static final int str_style_H2 = R.string.str_style_H2;
    public static final int str_style_font_default = R.string.str_style_font_default;
    public static final int str_style_font_monospace = R.string.str_style_font_monospace;
    public static final int str_style_font_preview = R.string.str_style_font_preview;
    public static final int str_style_font_sans_serif = R.string.str_style_font_sans_serif;
    public static final int str_style_font_serif = R.string.str_style_font_serif;
    public static final int str_style_outline_text = R.string.str_style_outline_text;
    public static final int str_style_regular_text = R.string.str_style_regular_text;
    public static final int str_style_subtopic = R.string.str_style_subtopic;
    public static final int str_style_text_shadow = R.string.str_style_text_shadow;
    public static final int str_style_text_width = R.string.str_style_text_width;
}
