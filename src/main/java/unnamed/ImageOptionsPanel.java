/*
 * Builds three rows of colour swatches once the panel view exists, and on each refresh sets each
 * row's state from the selected element's kind. A tap on a swatch reads the colour from the
 * swatch's tag and passes it to the model's matching setter.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.lanbevex.simplemind.DesignElement;

/**
 * Colours of the selection: fill and line colour of topics and groups, text colour of topics and
 * text items.
 */
public class ImageOptionsPanel extends OptionsPanel {

    public LinearLayout fillColors;
    public LinearLayout lineColors;
    public LinearLayout textColors;

    public ImageOptionsPanel(EditToolbar toolbar) {
        super(toolbar);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.image_options_panel;
    }

    @Override
    public void findViews() {
        View view = getPanelView();
        fillColors = view.findViewById(ViewIds.fillColors);
        // Each listener casts the tapped view's tag to Integer, so addColorSwatches must store the
        // colour as that tag.
        addColorSwatches(fillColors, v -> getModel().setNodeColor((Integer) v.getTag()));
        lineColors = view.findViewById(ViewIds.lineColors);
        addColorSwatches(lineColors, v -> getModel().setNodeLineColor((Integer) v.getTag()));
        textColors = view.findViewById(ViewIds.textColors);
        addColorSwatches(textColors, v -> getModel().setTextColor((Integer) v.getTag()));
    }

    @Override
    public void refresh(DesignElement element, boolean editable) {
        // With nothing selected, the rows keep their last state.
        if (element == null)
            return;
        DesignElement.ElementKind kind = element.getKind();
        // For example, a Text kind gives false for the fill and line rows and true for the text
        // row, a NodeGroup gives false only for the text row, and any other kind gives true for
        // all three.
        setRowState(fillColors, kind != DesignElement.ElementKind.Text, editable);
        setRowState(lineColors, kind != DesignElement.ElementKind.Text, editable);
        setRowState(textColors, kind != DesignElement.ElementKind.NodeGroup, editable);
    }
}
