/*
 * refresh copies a MindNode or TextItem into the controls: style bits, rounded font size,
 * alignment and a flag word. It then enables each control from the enabled argument and those
 * values. User actions travel the other way. The check boxes send the combined bit mask, the
 * alignment group sends a mapped alignment value, and the stepper sends fontSize plus or minus
 * one. The two picker buttons send fixed bits. The static accessors let the anonymous listeners
 * read panel state.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.TextItem;

import java.util.Locale;

/**
 * Text style options: style check boxes, size stepper, alignment group and two picker buttons.
 * Edits go to getModel(). updateDepth blocks them while controls are filled from an element.
 */
public class FontStylePanel extends OptionsPanel {

    public LinearLayout checkBoxRow;
    public CheckBox boldCheck;
    public CheckBox italicCheck;
    public CheckBox underlineCheck;
    public CheckBox strikeCheck;
    public ImageButton pickerButton1;
    public SizeControls sizeStepper;
    public RadioGroup alignGroup;
    public ImageButton pickerButton2;

    /**
     * This is the last size shown in the stepper, in whole points. It starts at 0, and setFontSize
     * rewrites the label only when it changes.
     */
    public int fontSize;
    /**
     * Holds the model alignment value last applied by applyAlignment. User clicks in the group
     * never update it.
     */
    public int alignment;
    public int updateDepth;

    public FontStylePanel(EditToolbar editToolbar) {
        super(editToolbar);
    }

    /**
     * These accessors exist for the anonymous listeners. getCheckedFlags and getAlignValue
     * recompute from the controls on each call rather than reading a cached value.
     */
    public static int getFontSize(FontStylePanel panel) {
        return panel.fontSize;
    }

    public static int getUpdateDepth(FontStylePanel panel) {
        return panel.updateDepth;
    }

    public static int getCheckedFlags(FontStylePanel panel) {
        return panel.getStyleFlags();
    }

    public static int getAlignValue(FontStylePanel panel) {
        return panel.getAlignment();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.FONT_STYLE;
    }

    @Override
    public void findViews() {
        View panelView = getPanelView();

        checkBoxRow = panelView.findViewById(ViewIds.CHECK_BOX_ROW);
        initCheckBoxes();

        ImageButton pickerButton = panelView.findViewById(ViewIds.PICKER_BUTTON_1);
        pickerButton1 = makeButton(pickerButton);
        pickerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 8, the same bit that enables this button in refresh.
                getModel().setItemAlpha(8);
            }
        });

        LinearLayout sizeStepperLayout = panelView.findViewById(ViewIds.SIZE_STEPPER);
        sizeStepper = createSizeControls(sizeStepperLayout);
        sizeStepper.getIncreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while refresh is running. The value is not clamped here; the
                // button is disabled at 30.
                if (getUpdateDepth(FontStylePanel.this) == 0)
                    getModel().setFontSize(getFontSize(FontStylePanel.this) + 1);
            }
        });
        // Mirrors the increase handler. refresh disables this button at 8 or below.
        sizeStepper.getDecreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUpdateDepth(FontStylePanel.this) == 0)
                    getModel().setFontSize(getFontSize(FontStylePanel.this) - 1);
            }
        });

        alignGroup = panelView.findViewById(ViewIds.ALIGN_GROUP);
        initAlignGroup();

        ImageButton pickerButton2 = panelView.findViewById(ViewIds.PICKER_BUTTON_2);
        this.pickerButton2 = makeButton(pickerButton2);
        this.pickerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 4, the bit that enables this button in refresh.
                getModel().setItemAlpha(4);
            }
        });
    }

    @Override
    public void refresh(DesignElement designElement, boolean enabled) {
        // A null element leaves every control unchanged, including its enabled state.
        if (designElement == null)
            return;

        int flags = 0;
        // Raised before any control is set programmatically, so the listeners those changes fire
        // do not write back to the model.
        ++updateDepth;

        // Other kinds leave flags at 0, so both picker buttons end up disabled while the remaining
        // controls keep their last values.
        switch (designElement.getKind()) {
            case Node: {
                MindNode node = (MindNode) designElement;
                // For a node, getFontStyleFlags supplies the style bit mask.
                applyStyleFlags(node.getFontStyleFlags());
                // Sizes are rounded to whole points. For example, 14.5 becomes 15 and 14.4 becomes
                // 14.
                setFontSize(Math.round(node.getFontSize()));
                applyAlignment(node.getStyle().getSelectedIndex());
                flags = node.getStyle().getFlags();
                break;
            }
            case Text: {
                TextItem textItem = (TextItem) designElement;
                applyStyleFlags(textItem.getFontStyleFlags());
                setFontSize(Math.round(textItem.getFontSize()));
                applyAlignment(textItem.getTextStyle().getSelectedIndex());
                flags = textItem.getTextStyle().getFlags();
                break;
            }
            default: {
                break;
            }
        }

        boldCheck.setEnabled(enabled);
        italicCheck.setEnabled(enabled);
        underlineCheck.setEnabled(enabled);
        strikeCheck.setEnabled(enabled);
        pickerButton1.setEnabled(enabled && (flags & 8) != 0);
        // Increase is enabled only below 30 and decrease only above 8. For example, at 30 only
        // decrease is enabled, and at 8 only increase.
        sizeStepper.getIncreaseButton().setEnabled(enabled && fontSize < 30);
        sizeStepper.getDecreaseButton().setEnabled(enabled && fontSize > 8);
        setGroupEnabled(alignGroup, enabled);
        pickerButton2.setEnabled(enabled && (flags & 4) != 0);

        updateDepth--;
    }

    public final void initCheckBoxes() {
        boldCheck = addCheckBox(checkBoxRow, AlignmentIds.BOLD_CHECK);
        italicCheck = addCheckBox(checkBoxRow, AlignmentIds.ITALIC_CHECK);
        underlineCheck = addCheckBox(checkBoxRow, AlignmentIds.UNDERLINE_CHECK);
        strikeCheck = addCheckBox(checkBoxRow, AlignmentIds.STRIKE_CHECK);

        CompoundButton.OnCheckedChangeListener onCheckChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getUpdateDepth(FontStylePanel.this) == 0) {
                    // Each box change sends the full mask built from all four boxes, not just the
                    // toggled bit, and it goes through setTextSize.
                    getModel().setTextSize(getCheckedFlags(FontStylePanel.this));
                }
            }
        };

        boldCheck.setOnCheckedChangeListener(onCheckChanged);
        italicCheck.setOnCheckedChangeListener(onCheckChanged);
        underlineCheck.setOnCheckedChangeListener(onCheckChanged);
        strikeCheck.setOnCheckedChangeListener(onCheckChanged);
        checkBoxRow.setWeightSum(100f);

        layoutRadioGroup(checkBoxRow);
    }

    public final void initAlignGroup() {
        addRadioButton(alignGroup, AlignmentIds.ALIGN_NONE);
        addRadioButton(alignGroup, AlignmentIds.ALIGN_LEFT);
        addRadioButton(alignGroup, AlignmentIds.ALIGN_CENTER);
        addRadioButton(alignGroup, AlignmentIds.ALIGN_RIGHT);
        alignGroup.setWeightSum(100f);
        // Index 0 is checked first, which matches the alignment field's initial 0.
        // applyAlignment(0) on a fresh panel therefore changes nothing.
        checkRadioButton(alignGroup, 0);

        alignGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (getUpdateDepth(FontStylePanel.this) == 0) {
                    getModel().setTextAlignment(getAlignValue(FontStylePanel.this));
                }
            }
        });

        layoutRadioGroup(alignGroup);
    }

    /**
     * Bold is 1, italic 2, strikethrough 4 and underline 8. For example, bold plus underline gives
     * 9. applyStyleFlags reads the same bits back.
     */
    public final int getStyleFlags() {
        int flags = 0;
        if (boldCheck.isChecked()) {
            flags |= 1;
        }
        if (italicCheck.isChecked()) {
            flags |= 2;
        }
        if (underlineCheck.isChecked()) {
            flags |= 8;
        }
        if (strikeCheck.isChecked()) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * Maps a button index to a model value, swapping 1 and 2: index 1 gives 2, index 2 gives 1,
     * index 3 gives 3, and anything else gives 0. applyAlignment uses the inverse mapping.
     */
    public final int getAlignment() {
        switch (indexOfCheckedButton(alignGroup)) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    public final void setFontSize(int size) {
        if (fontSize != size) {
            fontSize = size;
            // Locale.US keeps the digits ASCII. For example, 16 shows as 16 Pt.
            sizeStepper.getValueView().setText(String.format(Locale.US, "%d Pt", size));
        }
    }

    public final void applyStyleFlags(int flags) {
        boldCheck.setChecked((flags & 1) != 0);
        italicCheck.setChecked((flags & 2) != 0);
        underlineCheck.setChecked((flags & 8) != 0);
        strikeCheck.setChecked((flags & 4) != 0);
    }

    public final void applyAlignment(int alignment) {
        // The cache is compared, not the group itself. A refresh with the same value therefore
        // leaves a user's unsent or rejected group choice on screen.
        if (this.alignment != alignment) {
            this.alignment = alignment;
            int btnId;
            switch (alignment) {
                case 1:
                    btnId = 2;
                    break;
                case 2:
                    btnId = 1;
                    break;
                case 3:
                    btnId = 3;
                    break;
                default:
                    btnId = 0;
            }
            checkRadioButton(alignGroup, btnId);
        }
    }
}
