/*
 * Shows a node group's depth setting as a number with buttons that step it up or down. findViews
 * creates controls and wires both buttons, so it must run before refresh or setCount, which both
 * use controls. The buttons send count plus or minus one to the model, and refresh reads the
 * stored depth back and decides which buttons are enabled.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.NodeGroupItem;

public class ChildCountRow extends OptionsPanel {
    public SizeControls controls;
    /**
     * Starts at -1000, below the -4 to 20 range the buttons allow, so the first setCount with a
     * depth in that range differs and writes the text.
     */
    public int count = -1000;

    @Override
    public int getLayoutId() { return R.layout.milestone_child_gap; }

    public ChildCountRow(EditToolbar toolbar) {
        super(toolbar);
    }

    public final void setCount(int count) {
        // Skips the view update when the value is unchanged.
        if (this.count != count) {
            this.count = count;
            controls.getValueView().setText(Integer.toString(this.count));
        }
    }

    @Override
    public void refresh(DesignElement element, boolean showSettings) {
        // A null element or any other element kind leaves count and both buttons as they were.
        if ((element != null) && (element.getKind() == DesignElement.ElementKind.NodeGroup)) {
            boolean b = showSettings && canEdit;
            NodeGroupItem item = (NodeGroupItem)element;
            setCount(item.getSettings().getDepth());
            // Increase works only below 20 and decrease only above -4, so at 20 only decrease is
            // on; both are off when settings are hidden or canEdit is false.
            controls.getIncreaseButton().setEnabled(b && count < 20);
            controls.getDecreaseButton().setEnabled(b && count > -4);
        }
    }

    @Override
    public void findViews() {
        View view = getPanelView();
        controls = createSizeControls((LinearLayout) view.findViewById(R.id.kid_count_controls));
        controls.getIncreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends count + 1 to the editor; the count field is not changed here but only when
                // refresh next reads the settings.
                getModel().setChildCount(getCount(ChildCountRow.this) + 1);
            }
        });
        controls.getDecreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getModel().setChildCount(getCount(ChildCountRow.this) - 1);
            }
        });
        ImageView button = (ImageView) view.findViewById(R.id.kid_count);
        setupImageView(button);
    }

    public static int getCount(ChildCountRow row) {
        return row.count;
    }
}
