/*
 * Builds the options panel for the map itself. findViews creates one radio button for each
 * NoteMode value and a row of colour swatches. refresh checks the button for the model's current
 * mode and enables or disables both controls. When the user checks a button, the model's note mode
 * is set; a check made by refresh is ignored through updateDepth.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.ResourceMapper;

/**
 * The map's own options, shown while nothing is selected: where notes show, and the background
 * colour.
 */
public class ChildOptionsPanel extends OptionsPanel {

    public RadioGroup noteModeGroup;
    public LinearLayout backgroundColors;
    /**
     * Nonzero while refresh checks a button, so the listener does not write it back.
     */
    public int updateDepth;

    public ChildOptionsPanel(EditToolbar toolbar) {
        super(toolbar);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.child_options_panel;
    }

    @Override
    public void findViews() {
        View view = getPanelView();
        noteModeGroup = view.findViewById(ViewIds.noteModeGroup);
        // Buttons are added in values() order, so a button's index in the group equals its mode's
        // ordinal; both the listener and refresh rely on that.
        for (MindMapEditor.NoteMode mode : MindMapEditor.NoteMode.values()) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(ResourceMapper.getNotesLabel(mode));
            noteModeGroup.addView(button);
        }
        layoutRadioGroup(noteModeGroup);
        noteModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int index = indexOfCheckedButton(noteModeGroup);
            // A negative index is skipped, so no mode is set then.
            if (updateDepth == 0 && index >= 0)
                getModel().setNoteMode(MindMapEditor.NoteMode.values()[index]);
        });
        backgroundColors = view.findViewById(ViewIds.backgroundColors);
        // setSpacing stores the map's background colour (its level value).
        addColorSwatches(backgroundColors, v -> getModel().setSpacing((Integer) v.getTag()));
    }

    @Override
    public void refresh(DesignElement element, boolean editable) {
        updateDepth++;
        checkRadioButton(noteModeGroup, getModel().getNoteMode().ordinal());
        updateDepth--;
        setGroupEnabled(noteModeGroup, editable);
        setRowState(backgroundColors, true, editable);
    }
}
