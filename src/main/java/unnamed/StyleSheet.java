package unnamed;

import com.lanbevex.simplemind.ColumnTable;
import com.lanbevex.simplemind.InheritableStyle;
import com.lanbevex.simplemind.LayerList;
import com.lanbevex.simplemind.LineStyle;
import com.lanbevex.simplemind.TextStyleOverride;

/**
 * The style values of a built-in or custom style (TreeNodeItem): a map style without parent, with
 * its topic levels, relation levels, cross-link line and text style.
 */
public abstract class StyleSheet extends InheritableStyle {

    public StyleSheet() {
        super(null);
    }

    @Override
    public void onInit() {
        fillStyle = new ColumnTable();
        shadowStyle = new LayerList();
        lineStyle = new LineStyle(null);
        textStyle = new TextStyleOverride(null);
    }
}
