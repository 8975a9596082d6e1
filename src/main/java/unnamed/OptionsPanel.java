package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanbevex.simplemind.DeferredFlags;
import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindMapEditor;

/**
 * One options panel of the style inspector (EditToolbar). The constructor inflates the panel's
 * layout into the toolbar's options area, hidden, then runs the panel's id-table hook (initialize)
 * and its view-setup hook (findViews). bind follows a change of the selected kind, refresh every
 * selection change; edits go to getModel().
 */
public abstract class OptionsPanel {

    public final EditToolbar toolbar;
    public final View panelView;
    /**
     * The panels' advanced controls (the buttons that drop a style override). Set before the hooks
     * run; nothing in this edition clears it.
     */
    public boolean canEdit = true;

    public OptionsPanel(EditToolbar toolbar) {
        this.toolbar = toolbar;
        panelView = LayoutInflater.from(toolbar.getActivity()).inflate(getLayoutId(), toolbar.getPanel(), false);
        panelView.setVisibility(View.GONE);
        toolbar.getPanel().addView(panelView);
        initialize();
        findViews();
    }

    public abstract int getLayoutId();

    /**
     * Fills the id tables that findViews builds buttons from. Panels without tables have nothing
     * to do here.
     */
    public void initialize() {
    }

    public abstract void findViews();

    /**
     * Called after the selected kind changed, before refresh. Panels whose controls depend on the
     * kind override it.
     */
    public void bind(DesignElement element) {
    }

    public abstract void refresh(DesignElement element, boolean editable);

    public void setActive(boolean active) {
        panelView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public View getPanelView() {
        return panelView;
    }

    public MindMapEditor getModel() {
        return toolbar.getModel();
    }

    public Context getContext() {
        return toolbar.getActivity();
    }

    public Resources getResources() {
        return toolbar.getResources();
    }

    public int getIconTint() {
        return toolbar.iconTint;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A small square in the given colour, for a button's compound drawable.
     */
    public Drawable getColorDrawable(int color) {
        GradientDrawable swatch = new GradientDrawable();
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        swatch.setSize(size, size);
        swatch.setColor(color);
        swatch.setStroke(1, getIconTint());
        return swatch;
    }

    /**
     * A button that shows only the icon; the shared background marks checked, pressed and
     * disabled states.
     */
    public final void setupCompoundButton(CompoundButton button, int drawableId) {
        button.setId(View.generateViewId());
        button.setButtonDrawable(null);
        button.setBackgroundResource(AlignmentIds.toolbar_button_background);
        button.setGravity(android.view.Gravity.CENTER);
        setButtonImage(button, drawableId);
    }

    public final void setButtonImage(CompoundButton button, int drawableId) {
        Drawable icon = getResources().getDrawable(drawableId).mutate();
        icon.setTint(getIconTint());
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public final RadioButton addRadioButton(RadioGroup group, int drawableId) {
        RadioButton button = new RadioButton(getContext());
        setupCompoundButton(button, drawableId);
        group.addView(button);
        return button;
    }

    public final CheckBox addCheckBox(LinearLayout row, int drawableId) {
        CheckBox box = new CheckBox(getContext());
        setupCompoundButton(box, drawableId);
        row.addView(box);
        return box;
    }

    /**
     * Shares the row's width equally among its buttons (the row's weightSum, when set, is split).
     */
    public final void layoutRadioGroup(LinearLayout group) {
        int count = group.getChildCount();
        float weight = group.getWeightSum() > 0 ? group.getWeightSum() / Math.max(1, count) : 1;
        for (int i = 0; i < count; ++i)
            group.getChildAt(i).setLayoutParams(
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
    }

    /**
     * The checked button's position in the group, or -1 when none is checked.
     */
    public final int indexOfCheckedButton(RadioGroup group) {
        int checkedId = group.getCheckedRadioButtonId();
        for (int i = 0; i < group.getChildCount(); ++i)
            if (group.getChildAt(i).getId() == checkedId)
                return i;
        return -1;
    }

    /**
     * Checks the button at index; an index outside the group clears the check.
     */
    public final void checkRadioButton(RadioGroup group, int index) {
        if (index >= 0 && index < group.getChildCount())
            group.check(group.getChildAt(index).getId());
        else
            group.clearCheck();
    }

    public final void setRadioButtonImage(RadioGroup group, int index, int drawableId) {
        setButtonImage((CompoundButton) group.getChildAt(index), drawableId);
    }

    public static void setGroupEnabled(RadioGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); ++i)
            group.getChildAt(i).setEnabled(enabled);
    }

    /**
     * Shows a button of the advanced controls, tinted like the others.
     */
    public final ImageButton styleButton(ImageButton button) {
        setButtonVisible(button, true);
        return makeButton(button);
    }

    public final void hideButton(ImageButton button) {
        setButtonVisible(button, false);
    }

    public final void setButtonVisible(ImageButton button, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final ImageButton makeButton(ImageButton button) {
        button.setColorFilter(getIconTint());
        return button;
    }

    public final void setupImageView(ImageView view) {
        view.setColorFilter(getIconTint());
    }

    /**
     * The panels' popup menus show their items' icons.
     */
    public static void showPopup(PopupMenu popup) {
        if (Build.VERSION.SDK_INT >= 29)
            popup.setForceShowIcon(true);
    }

    /**
     * The colours the colour rows offer; the first, transparent, stands for the inherited colour.
     */
    public static final int[] SWATCH_COLORS = {
            DeferredFlags.transparent, MaterialColors.NEAR_BLACK, MaterialColors.GREY_500,
            MaterialColors.RED_500, MaterialColors.ORANGE_500, MaterialColors.YELLOW_500,
            MaterialColors.GREEN_500, MaterialColors.BLUE_500, MaterialColors.PURPLE_500
    };

    /**
     * Appends one swatch button per SWATCH_COLORS entry to the row; each carries its colour as tag.
     */
    public final void addColorSwatches(LinearLayout row, View.OnClickListener listener) {
        for (int color : SWATCH_COLORS) {
            ImageButton swatch = new ImageButton(getContext());
            swatch.setImageDrawable(getColorDrawable(color));
            swatch.setBackgroundResource(AlignmentIds.toolbar_button_background);
            swatch.setTag(color);
            swatch.setOnClickListener(listener);
            row.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Shows or hides a row and enables or disables its children.
     */
    public static void setRowState(LinearLayout row, boolean visible, boolean enabled) {
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        for (int i = 0; i < row.getChildCount(); ++i)
            row.getChildAt(i).setEnabled(enabled);
    }

    public final SizeControls createSizeControls(LinearLayout parent) {
        return new SizeControls(parent);
    }
}
