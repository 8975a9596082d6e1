/*
 * Holds the seventeen action names with R.string ids; each name and value equals its twin in
 * HelpIds, so both resolve to the same text.
 */
package unnamed;

// LabelIds: resource ids that the code reads, through the generated R.
public final class LabelIds {
    /**
     * Editing one line here without its twin in HelpIds makes the two classes give different
     * strings for one action.
     */
    public static final int delete = R.string.delete;
    public static final int cut = R.string.cut;
    public static final int copy = R.string.copy;
    public static final int paste = R.string.paste;
    public static final int style = R.string.style;
    public static final int icon = R.string.icon;
    public static final int image = R.string.image;
    public static final int label = R.string.label;
    public static final int link = R.string.link;
    public static final int voice_memo = R.string.voice_memo;
    public static final int checkbox = R.string.checkbox;
    public static final int date = R.string.date;
    public static final int sort = R.string.sort;
    public static final int border = R.string.border;
    public static final int layout = R.string.layout;
    public static final int crosslink = R.string.crosslink;
    public static final int customize = R.string.customize;
}
