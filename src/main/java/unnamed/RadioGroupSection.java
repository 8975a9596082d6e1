/*
 * Drives an options panel that holds a three-choice radio group and a toggle button for text
 * items. findViews looks up both widgets and wires them to the model. refresh copies the selected
 * text item's style into the widgets, raising updateDepth so the group's change listener does not
 * write the value back. A user pick sends the checked index to the model's setAlignment, and a
 * toggle click passes 16 to setItemAlpha.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.TextItem;

public class RadioGroupSection extends OptionsPanel {
    public RadioGroup radioGroup;
    public ImageButton toggleButton;
    public int checkedId = -1;
    /**
     * Nonzero while refresh updates the widgets, which stops the change listener from writing
     * back to the controller.
     */
    public int updateDepth;
    public RadioGroupSection(EditToolbar parent) {
        super(parent);
    }

    public final int getCheckedIndex() {
        int result = indexOfCheckedButton(radioGroup);
        // Falls back to index 0 when nothing is checked, that is, when the index is negative.
        return result >= 0 ? result : 0;
    }

    public final void setupRadioGroup() {
        // Add the three choices
        addRadioButton(radioGroup, AlignmentIds.firstOption);
        addRadioButton(radioGroup, AlignmentIds.secondOption);
        addRadioButton(radioGroup, AlignmentIds.thirdOption);

        layoutRadioGroup(radioGroup);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (updateDepth == 0) {
                // Apply the group's selection index
                getModel().setAlignment(getCheckedIndex());
            }
        });
    }

    public final void setCheckedId(int id) {
        // checkedId starts at -1, so the first call with any non-negative ID checks a button.
        // Repeating the same ID does nothing.
        if (checkedId != id) {
            checkedId = id;
            checkRadioButton(radioGroup, checkedId);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.radioGroupSection;
    }

    @Override
    public void refresh(DesignElement item, boolean enabled) {
        if (item != null && item.getKind() == DesignElement.ElementKind.Text) {
            // The widgets are enabled only when both the caller's flag and canEdit are true.
            boolean isEnabled = enabled && canEdit;

            updateDepth++;
            TextItem textItem = (TextItem) item;
            setCheckedId(textItem.getTextStyle().getTotal());
            int styleFlags = textItem.getTextStyle().getFlags();
            // Enabled only when editing is allowed and style flag bit 0x10 is set; a click clears
            // that same bit (16).
            toggleButton.setEnabled(isEnabled && (styleFlags & 0x10) != 0);

            // Enable\Disable radio group
            setGroupEnabled(radioGroup, isEnabled);

            updateDepth--;
        }
    }

    @Override
    public void findViews() {
        View rootView = getPanelView();
        radioGroup = rootView.findViewById(ViewIds.radioGroup);
        // setupRadioGroup needs radioGroup assigned first, because it adds the buttons and the
        // listener to it.
        setupRadioGroup();
        toggleButton = rootView.findViewById(ViewIds.toggleButton);
        if (canEdit) {
            styleButton(toggleButton);
            toggleButton.setOnClickListener(view -> getModel().setItemAlpha(16));
        } else {
            hideButton(toggleButton);
        }
    }
}
