/*
 * Builds and drives the editing toolbar of a mind-map editor. It inflates the toolbar layout into
 * a container, adds a row of equal-width icon buttons and creates a fixed set of option panels. On
 * each selection change it picks the panels that fit the kind of selected element, activates only
 * those, binds and refreshes them, then shows or hides the button row and enables the buttons. The
 * close button and a swipe (rightward in LTR, leftward in RTL) hide the panels through the hosting
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindMapEditorActivity;

import java.util.ArrayList;

public class EditToolbar implements ToolbarPanel {

    public final Activity activity;
    public final MindMapEditor model;
    /**
     * Holds every panel created in the constructor, in creation order. updateControls walks this
     * list to switch each panel on or off.
     */
    public final ArrayList<OptionsPanel> controls;
    /**
     * The subset of panels chosen for the current selection; bind and refresh are called only on
     * these.
     */
    public final ArrayList<OptionsPanel> activeControls;

    public final LinearLayout buttonRow;
    public final LinearLayout panel;
    public final int iconTint;

    public final OptionsPanel shapeControl;
    public final OptionsPanel styleControl;
    public final OptionsPanel textControl;

    public final OptionsPanel groupControl;
    public final OptionsPanel imageControl;
    public final OptionsPanel sizeControl;
    public final OptionsPanel linkControl;
    public final OptionsPanel childControl;
    public final OptionsPanel parentControl;

    /**
     * Caches the last selection kind and root flag. selectionType starts null, so the first
     * visible call with a non-null kind rebuilds the panels.
     */
    public DesignElement.ElementKind selectionType;
    public boolean rootSelected;

    /**
     * Selection changes that arrive while this is false are dropped without updating the cached
     * selection state.
     */
    public boolean visible;
    /**
     * This is initialized by an overridable method during field initialization, before the
     * constructor body runs, so a subclass override runs before the subclass's own fields are set.
     */
    public final boolean buttonsAlwaysVisible = isButtonsAlwaysVisible();


    private static final int addIconId = AlignmentIds.add_icon;
    public ImageButton addButton;

    private static final int deleteIconId = AlignmentIds.delete_icon;
    public ImageButton deleteButton;

    private static final int copyIconId = AlignmentIds.copy_icon;
    public ImageButton copyButton;

    private static final int linkIconId = AlignmentIds.link_icon;
    public ImageButton linkButton;

    private static final int moveIconId = AlignmentIds.move_icon;
    public ImageButton moveButton;

    private static final int closeIconId = AlignmentIds.close_icon;

    /**
     * The static hook used by the swipe listener; it only closes the panels.
     */
    public static void onSwipeBack(EditToolbar toolBar) {
        toolBar.closeDocument();
    }

    /**
     * Order matters here. The layout must be inflated before buttonRow and panel are looked up,
     * iconTint must be read before setupButtons creates buttons that use it, and the panels are
     * created last and appended to controls in this order.
     */
    public EditToolbar(Activity activity, ViewGroup editPanelContainer, MindMapEditor model) {
        this.activity = activity;
        this.model = model;
        controls = new ArrayList<>();
        activeControls = new ArrayList<>();

        // Passing attachToRoot as true adds the inflated views to the container, so the
        // findViewById calls below search that container.
        LayoutInflater.from(activity).inflate(LayoutIds.edit_toolbar, editPanelContainer, true);
        iconTint = getResources().getColor(ColorIds.toolbar_icon_tint);
        buttonRow = (LinearLayout)editPanelContainer.findViewById(ViewIds.button_row);
        setupButtons();

        panel = (LinearLayout)editPanelContainer.findViewById(ViewIds.options_panel);
        setupSwipeGesture(editPanelContainer.findViewById(ViewIds.swipe_area));

        shapeControl = new FontStylePanel(this);
        controls.add(shapeControl);

        styleControl = new NodeTextOptionsPanel(this);
        controls.add(styleControl);

        textControl = new RadioGroupSection(this);
        controls.add(textControl);

        groupControl = new ChildCountRow(this);
        controls.add(groupControl);

        imageControl = createImageControl();
        controls.add(imageControl);

        sizeControl = new SizeOptionsPanel(this);
        controls.add(sizeControl);

        linkControl = new LinkOptionsPanel(this);
        controls.add(linkControl);

        parentControl = createParentControl();
        controls.add(parentControl);

        childControl = createChildControl();
        controls.add(childControl);
    }

    /**
     * These factory methods for the image, child and parent panels can be overridden to supply
     * other panel types.
     */
    public ImageOptionsPanel createImageControl() {
        return new ImageOptionsPanel(this);
    }

    public ChildOptionsPanel createChildControl() {
        return new ChildOptionsPanel(this);
    }

    public FormatBarPanel createParentControl() {
        return new FormatBarPanel(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /**
     * Only move and close act here. Clicks on add, delete, copy and link have no effect unless a
     * subclass overrides this method.
     */
    public void onButtonClick(int id) {
        if (id == ViewIds.move_button) {
            getModel().notifyNodesChanged();
        } else if (id == ViewIds.close_button) {
            closeDocument();
        }
    }

    /**
     * The activity is cast, so the host must be a MindMapEditorActivity or a ClassCastException is
     * thrown.
     */
    public final void closeDocument() {
        ((MindMapEditorActivity) getActivity()).hidePanels();
    }


    /**
     * A long press shows the tooltip string as a short toast and returns true, which consumes the
     * press.
     */
    public final void setTooltip(final ImageButton button, final int resId) {
        button.setLongClickable(true);
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(
                        button.getContext(),
                        resId,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * The default of false makes setupButtons hide the add, delete, copy and link buttons.
     */
    public boolean isButtonsAlwaysVisible() {
        return false;
    }

    public MindMapEditor getModel() {
        return model;
    }

    /**
     * The swipe direction follows the layout direction: a rightward swipe in LTR or a leftward
     * swipe in RTL closes the panels. The touch listener returns whatever the gesture detector
     * reports.
     */
    public final void setupSwipeGesture(View target) {
        SwipeGestureDetector.OnSwipeListener swipeListener =
                new SwipeGestureDetector.OnSwipeListener() {

                    @Override
                    public void onSwipe(SwipeGestureDetector.Direction direction) {
                        onSwipeBack(EditToolbar.this);
                    }
                };

        final SwipeGestureDetector.Direction swipeDirection =
                getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                        SwipeGestureDetector.Direction.Left :
                        SwipeGestureDetector.Direction.Right;

        final GestureDetector swipeDetector =
                new GestureDetector(
                        getActivity(),
                        new SwipeGestureDetector(getActivity(), swipeListener, swipeDirection));
        target.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return swipeDetector.onTouchEvent(event);
                    }
                });
    }

    public void setupButtons() {
        addButton = createButton(ViewIds.add_button, addIconId, ResourceIds.add_tooltip);
        deleteButton = createButton(ViewIds.delete_button, deleteIconId, ResourceIds.delete_tooltip);
        copyButton = createButton(ViewIds.copy_button, copyIconId, ResourceIds.copy_tooltip);
        linkButton = createButton(ViewIds.link_button, linkIconId, ResourceIds.link_tooltip);
        moveButton = createButton(ViewIds.move_button, moveIconId, ResourceIds.move_tooltip);
        // The weight sum below counts the row's children, so it must run after all six buttons are
        // added. If the row started empty, 6 × 20 = 120, and each button's weight of 20 gives it
        // one sixth of the row.
        createButton(ViewIds.close_button, closeIconId, ResourceIds.close_tooltip);

        // Each button needs 20 units of space
        buttonRow.setWeightSum(buttonRow.getChildCount() * 20);

        // INVISIBLE rather than GONE keeps the hidden buttons' space in the row, so move and close
        // do not shift position.
        if (!buttonsAlwaysVisible) {
            addButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
            linkButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each button has zero width and weight 20, so its width comes only from its share of the
     * weight sum. The icon is tinted with iconTint through a color filter, clicks are routed by
     * view id to onButtonClick, and the button is appended to buttonRow.
     */
    public ImageButton createButton(int buttonId, int iconId, int tooltipId) {
        ImageButton button = new ImageButton(getActivity());

        LinearLayout.LayoutParams layoutParameters =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParameters.weight = 20;
        button.setLayoutParams(layoutParameters);

        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        button.setBackgroundResource(AlignmentIds.toolbar_button_background);

        button.setImageDrawable(new ColorSwatchDrawable(getResources(), iconId));
        button.setId(buttonId);
        button.setColorFilter(iconTint);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditToolbar.this.onButtonClick(view.getId());
            }
        });

        buttonRow.addView(button);
        setTooltip(button, tooltipId);
        return button;
    }

    @Override
    public void onSelectionChanged(DesignElement element, boolean hasSelection) {
        if (!visible) return;

        // A null element counts as Nothing.
        DesignElement.ElementKind newSelection = element != null ?
                element.getKind() : DesignElement.ElementKind.Nothing;
        // When nothing is selected but a document is open, this counts as the root being selected,
        // which shows the child panel.
        boolean newRootSelected = newSelection == DesignElement.ElementKind.Nothing && model.getHasDocument();

        final boolean buttonsVisible;
        // Panels are rebuilt and rebound only when the kind or the root flag changes. Otherwise
        // the row's current visibility decides whether the buttons are updated.
        if (selectionType != newSelection || rootSelected != newRootSelected) {
            selectionType = newSelection;
            rootSelected = newRootSelected;

            // This local list shadows the controls field and holds only the panels for the new
            // selection.
            final ArrayList<OptionsPanel> controls = new ArrayList<>();
            // For example, a Text selection activates the shape, text and image panels and shows
            // the button row. An Image selection activates only the link panel and hides the row.
            switch (selectionType) {
                case CrossLink:
                case ParentRelation:
                    controls.add(parentControl);
                    buttonsVisible = true;
                    break;
                case Nothing:
                    if (rootSelected) controls.add(childControl);
                    buttonsVisible = false;
                    break;
                case Node:
                    controls.add(shapeControl);
                    controls.add(styleControl);
                    controls.add(imageControl);
                    controls.add(sizeControl);
                    controls.add(linkControl);
                    buttonsVisible = true;
                    break;
                case Text:
                    controls.add(shapeControl);
                    controls.add(textControl);
                    controls.add(imageControl);
                    buttonsVisible = true;
                    break;
                case NodeGroup:
                    controls.add(styleControl);
                    controls.add(groupControl);
                    controls.add(imageControl);
                    buttonsVisible = true;
                    break;
                case Image:
                    controls.add(linkControl);
                    buttonsVisible = false;
                    break;
                // Any other kind shows the button row with no panels.
                default:
                    buttonsVisible = true;
                    break;
            }
            // This must run before the binding loop so that activeControls already holds the new
            // set.
            updateControls(controls);

            // Binding happens only when the kind or root flag changes, while refresh below runs on
            // every visible call.
            for (OptionsPanel control : activeControls)
                control.bind(element);

            // GONE removes the whole row from layout, unlike the INVISIBLE used for single
            // buttons.
            buttonRow.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        } else {
            // Reads back the visibility set by the last rebuild.
            buttonsVisible = buttonRow.getVisibility() == View.VISIBLE;
        }

        // Update current (active) controls
        for (OptionsPanel control : activeControls)
            control.refresh(element, hasSelection);

        // For example, a NodeGroup selection enables add, delete and copy, disables move, and
        // enables link only if the model allows that tool for NodeGroup.
        if (buttonsVisible) {
            addButton.setEnabled(hasSelection);
            deleteButton.setEnabled(hasSelection);
            copyButton.setEnabled(hasSelection);
            linkButton.setEnabled(hasSelection && getModel().canUseTool(selectionType));
            moveButton.setEnabled(hasSelection && selectionType != DesignElement.ElementKind.NodeGroup);
        }
    }

    /**
     * Refills activeControls in place, then calls setActive on every created panel: true for those
     * in the new list and false for the rest. A passed panel that is not in controls becomes
     * active without setActive being called.
     */
    public final void updateControls(ArrayList<OptionsPanel> newControls) {
        activeControls.clear();
        activeControls.addAll(newControls);

        for (OptionsPanel control : controls)
            control.setActive(activeControls.contains(control));
    }

    public LinearLayout getPanel() {
        return panel;
    }

    /**
     * This only stores the flag. Panels and buttons are updated by later onSelectionChanged calls.
     */
    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
        }
    }

}
