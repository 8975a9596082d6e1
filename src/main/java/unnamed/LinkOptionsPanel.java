/*
 * Offers one radio button per clip shape and keeps the checked button in step with the selection.
 * findViews builds the buttons in the order of the shapes array that initialize fills, and refresh
 * checks the button at the selection's index in that array, so button position and array index
 * must match.
 */
package unnamed;

import android.widget.RadioGroup;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.ImageElement;
import com.lanbevex.simplemind.MainApplication;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.ResourceMapper;

import java.util.Arrays;

/**
 * The clip shape of the selected images and topic images. Like the image menu, the free edition
 * offers only the first three shapes.
 */
public class LinkOptionsPanel extends OptionsPanel {

    public ShapeType[] shapes;
    public RadioGroup shapeGroup;
    /**
     * Nonzero while refresh checks a button, so the listener does not write it back.
     */
    public int updateDepth;

    public LinkOptionsPanel(EditToolbar toolbar) {
        super(toolbar);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.link_options_panel;
    }

    @Override
    public void initialize() {
        shapes = ShapeType.values();
        // Arrays.copyOf keeps the first three enum constants in declaration order, so reordering
        // ShapeType changes which shapes the free edition gets.
        if (MainApplication.isFreeEdition())
            shapes = Arrays.copyOf(shapes, 3);
    }

    @Override
    public void findViews() {
        shapeGroup = getPanelView().findViewById(ViewIds.imageShapeGroup);
        for (ShapeType shape : shapes)
            addRadioButton(shapeGroup, ResourceMapper.getShapeIcon(shape));
        layoutRadioGroup(shapeGroup);
        shapeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int index = indexOfCheckedButton(shapeGroup);
            // A negative index, meaning no button is checked, writes nothing.
            if (updateDepth == 0 && index >= 0)
                getModel().setImage(shapes[index]);
        });
    }

    @Override
    public void refresh(DesignElement element, boolean editable) {
        if (element == null)
            return;
        // A topic gives its note type, an image its shape, and anything else null; null, or a
        // shape cut from the free edition's list, gives index -1.
        ShapeType shape = element instanceof MindNode ? ((MindNode) element).getNoteType()
                : element instanceof ImageElement ? ((ImageElement) element).getShape() : null;
        updateDepth++;
        checkRadioButton(shapeGroup, Arrays.asList(shapes).indexOf(shape));
        updateDepth--;
        setGroupEnabled(shapeGroup, editable);
    }
}
