/*
 * Maps the same seventeen action names as HelpIds to drawable ids from R.drawable, so one name
 * selects an icon here and a string there.
 */
package unnamed;

// IconIds: resource ids that the code reads, through the generated R.
public final class IconIds {
    /**
     * Each constant copies the R.drawable field of the same name; a new action needs a drawable
     * with that name, or its line will not compile.
     */
    public static final int delete = R.drawable.delete;
    public static final int cut = R.drawable.cut;
    public static final int copy = R.drawable.copy;
    public static final int paste = R.drawable.paste;
    public static final int style = R.drawable.style;
    public static final int icon = R.drawable.icon;
    public static final int image = R.drawable.image;
    public static final int label = R.drawable.label;
    public static final int link = R.drawable.link;
    public static final int voice_memo = R.drawable.voice_memo;
    public static final int checkbox = R.drawable.checkbox;
    public static final int date = R.drawable.date;
    public static final int sort = R.drawable.sort;
    public static final int border = R.drawable.border;
    public static final int layout = R.drawable.layout;
    public static final int crosslink = R.drawable.crosslink;
    public static final int customize = R.drawable.customize;
}
