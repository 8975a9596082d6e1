/*
 * refresh caches the topic's values in minWidth and minHeight and shows them. The click listeners
 * step from these cached fields, so each click starts from the last refreshed value. minWidth is
 * read from the style's padding and minHeight from its offset. findViews runs inside the
 * OptionsPanel constructor, so the controls exist before any refresh.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindNode;

import java.util.Locale;

/**
 * Minimum width and height of the selected topics, in steps of STEP; 0 drops the minimum.
 */
public class SizeOptionsPanel extends OptionsPanel {

    public static final float STEP = 10;

    public SizeControls widthControls;
    public SizeControls heightControls;
    public float minWidth;
    public float minHeight;

    public SizeOptionsPanel(EditToolbar toolbar) {
        super(toolbar);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.size_options_panel;
    }

    @Override
    public void findViews() {
        View view = getPanelView();
        widthControls = createSizeControls((LinearLayout) view.findViewById(ViewIds.widthStepper));
        widthControls.getIncreaseButton().setOnClickListener(v -> getModel().setNodeWidth(minWidth + STEP));
        // Decrease clamps at 0: from 5, 5 − 10 gives −5, and max turns it into 0.
        widthControls.getDecreaseButton().setOnClickListener(v -> getModel().setNodeWidth(Math.max(0, minWidth - STEP)));
        heightControls = createSizeControls((LinearLayout) view.findViewById(ViewIds.heightStepper));
        heightControls.getIncreaseButton().setOnClickListener(v -> getModel().setNodeHeight(minHeight + STEP));
        heightControls.getDecreaseButton().setOnClickListener(v -> getModel().setNodeHeight(Math.max(0, minHeight - STEP)));
    }

    @Override
    public void refresh(DesignElement element, boolean editable) {
        // Elements other than topics leave the controls showing their previous values.
        if (!(element instanceof MindNode))
            return;
        MindNode node = (MindNode) element;
        minWidth = node.getStyle().getPadding();
        minHeight = node.getStyle().getOffset();
        // %.0f rounds to whole units, and Locale.US keeps the digits and formatting the same
        // whatever the device locale.
        widthControls.getValueView().setText(String.format(Locale.US, "%.0f", minWidth));
        heightControls.getValueView().setText(String.format(Locale.US, "%.0f", minHeight));
        widthControls.getIncreaseButton().setEnabled(editable);
        // Decrease is disabled at 0, since nothing lies below it; increase has no upper limit.
        widthControls.getDecreaseButton().setEnabled(editable && minWidth > 0);
        heightControls.getIncreaseButton().setEnabled(editable);
        heightControls.getDecreaseButton().setEnabled(editable && minHeight > 0);
    }
}
