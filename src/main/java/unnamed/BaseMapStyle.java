package unnamed;

import com.lanbevex.simplemind.ColumnTable;
import com.lanbevex.simplemind.InheritableStyle;
import com.lanbevex.simplemind.LayerList;
import com.lanbevex.simplemind.LineStyle;
import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.TextStyleOverride;

/**
 * A map's style stack. Its line and text styles inherit from those of the parent stack, and its
 * changes are reported to the editor it is attached to.
 */
public class BaseMapStyle extends InheritableStyle {

    public BaseMapStyle() {
        super(null);
    }

    public BaseMapStyle(InheritableStyle parent) {
        super(parent);
    }

    @Override
    public void onInit() {
        fillStyle = new ColumnTable();
        shadowStyle = new LayerList();
        lineStyle = new LineStyle(parent != null ? parent.lineStyle : null);
        textStyle = new TextStyleOverride(parent != null ? parent.textStyle : null);
    }

    public void attach(MindMapEditor editor) {
        setListener(editor);
    }
}
