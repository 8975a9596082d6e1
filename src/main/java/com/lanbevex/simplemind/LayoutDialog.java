/*
 * Shows a dialog for choosing a layout type, a branch placement and a branch ordering. It then
 * either stores the resulting ArrangementStyle as a default in StyleManager or applies it to the
 * viewer's map editor. newInstance packs the starting style and modes into arguments, onCreate
 * unpacks them into fields, and onCreateDialog inflates a wide grid or a narrow radio-group
 * layout, disables or hides layout buttons, wires change listeners and sets the first selection.
 * Whenever the layout type changes, the two update methods show only the placements and orderings
 * that type allows and check its defaults. Every selection helper goes through contentView, so it
 * works only after onCreateDialog has run.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.EnumSet;

import com.lanbevex.simplemind.MindNode.BranchDirection;
import com.lanbevex.simplemind.MindNode.BranchPlacement;
import com.lanbevex.simplemind.MindNode.LayoutType;

import unnamed.AlignmentIds;
import unnamed.BaseDialogFragment;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.ScreenUtils;
import unnamed.ViewIds;

public class LayoutDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Selects what onClick does: Default stores the style as a default, while the other two apply
     * it to the open map. SingleNode also restricts which layout types stay enabled.
     */
    public enum ViewMode {
        SingleNode,
        MultipleSelection,
        Default;

        public static ViewMode[] getAll() {
            return new ViewMode[] {SingleNode, MultipleSelection, Default};
        }
    }

    /**
     * Read only when viewMode is Default; picks which StyleManager setter receives the style, and
     * None stores nothing.
     */
    public enum DefaultType {
        None,
        NewMindMap,
        Import,
        CentralTheme;

        public static DefaultType[] getAll() {
            return new DefaultType[] {None, NewMindMap, Import, CentralTheme};
        }
    }

    /**
     * Starting selection, parsed in onCreate and possibly replaced in onCreateDialog before it is
     * checked.
     */
    public LayoutType layoutMode;
    public BranchPlacement layoutDirection;
    public BranchDirection layoutFlow;

    /**
     * Copied from MainApplication.isFreeEdition(); when true, every layout type ordered after
     * Horizontal is disabled and six layout buttons get overlaid previews.
     */
    public boolean advancedLayoutEnabled;

    public ViewMode viewMode;
    public DefaultType defaultType;
    /**
     * Gates the ordinal-7 type and the other types in SingleNode mode, and is shown beside the
     * ParentDefined label on narrow screens.
     */
    public LayoutType effectiveLayoutMode;

    /**
     * Inflated in onCreateDialog and null before that, so no selection helper may run earlier.
     */
    public View contentView;
    /**
     * True when the screen is wider than 670 dp; picks between the GridLayout of layout buttons
     * and the single RadioGroup.
     */
    public boolean wideLayout;

    /**
     * Decoded on the first preview and reused for every later button.
     */
    public Bitmap overlayBitmap;

	/**
	 * Stores each enum by name so onCreate can rebuild it with valueOf. The keys must match those
	 * read there, and an unknown name would make valueOf throw IllegalArgumentException.
	 */
	static public LayoutDialog newInstance(ArrangementStyle style, ViewMode viewMode, DefaultType defaultType, LayoutType effectiveLayoutMode) {
		LayoutDialog fragment = new LayoutDialog();
		Bundle args = new Bundle();
		args.putString("LayoutMode", style.getLayoutType().name());
		args.putString("LayoutDirection", style.getPlacement().name());
		args.putString("LayoutFlow", style.getOrdering().name());
        args.putString("ViewMode", viewMode.name());
        args.putString("DefaultType", defaultType.name());
        args.putString("EffectiveLayoutMode", effectiveLayoutMode.name());
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Maps each placement to its radio button id; any constant not listed falls back to the
     * Automatic button.
     */
    public final int directionButtonId(BranchPlacement branchPlacement) {
        switch (branchPlacement) {
            case Automatic:
                return ViewIds.direction_automatic;
            case AutomaticCW:
                return ViewIds.direction_automatic_cw;
            case Bottom:
                return ViewIds.direction_bottom;
            case EqualAngles:
                return ViewIds.direction_equal_angles;
            case Left:
                return ViewIds.direction_left;
            case Manual:
                return ViewIds.direction_manual;
            case Right:
                return ViewIds.direction_right;
            case Top:
                return ViewIds.direction_top;
            case Alternating:
                return ViewIds.direction_alternating;
            case AlternatingCompact:
                return ViewIds.direction_alternating_compact;
            default:
                return ViewIds.direction_automatic;
        }
    }

    /**
     * Maps each ordering to its radio button id; unlisted constants share the Default button.
     */
    public final int flowButtonId(BranchDirection branchDirection) {
        switch (branchDirection) {
            case Automatic:
                return ViewIds.flow_automatic;
            case Compact:
                return ViewIds.flow_compact;
            case Default:
                return ViewIds.flow_default;
            case LeftToRight:
                return ViewIds.flow_left_to_right;
            case RightToLeft:
                return ViewIds.flow_right_to_left;
            default:
                return ViewIds.flow_default;
        }
    }

    /**
     * Reverse lookup: returns the first placement in declaration order whose button id equals the
     * checked id. It returns Automatic when nothing matches, for example when the group has
     * nothing checked and reports -1.
     */
    public final BranchPlacement getSelectedDirection() {
        RadioGroup directionGroup = contentView.findViewById(ViewIds.direction_group);
        int selectedId = directionGroup.getCheckedRadioButtonId();
        for (BranchPlacement p : BranchPlacement.values()) {
            if (directionButtonId(p) == selectedId)
                return p;
        }
        return BranchPlacement.Automatic;
    }

    /**
     * Same reverse lookup for ordering; an unchecked group or an unknown id yields Default.
     */
    public final BranchDirection getSelectedFlow() {
        RadioGroup flowGroup = contentView.findViewById(ViewIds.flow_group);
        int selectedId = flowGroup.getCheckedRadioButtonId();
        for (BranchDirection d : BranchDirection.values()) {
            if (flowButtonId(d) == selectedId)
                return d;
        }
        return BranchDirection.Default;
    }

    /**
     * On wide screens the buttons sit in a GridLayout rather than a RadioGroup, so the checked one
     * is found by scanning the children. Every child must be a RadioButton or the cast fails, and
     * with none checked ParentDefined is returned.
     */
    public final LayoutType getSelectedLayoutMode() {
        if (wideLayout) {
            GridLayout layoutGrid = contentView.findViewById(ViewIds.layout_grid);
            for (int idx = 0; idx < layoutGrid.getChildCount(); ++idx) {
                RadioButton layoutButton = (RadioButton) layoutGrid.getChildAt(idx);
                if (layoutButton.isChecked()) {
                    return layoutModeForButtonId(layoutButton.getId());
                }
            }
            return LayoutType.ParentDefined;
        } else {
            RadioGroup layoutGroup = contentView.findViewById(ViewIds.layout_group);
            return layoutModeForButtonId(layoutGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Unlisted types fall back to the FreeForm button id.
     */
    public final int layoutModeButtonId(LayoutType layoutType) {
        switch (layoutType) {
            case FreeForm: return ViewIds.layout_free_form;
            case HorizontalLinear: return ViewIds.layout_horizontal_linear;
            case Horizontal: return ViewIds.layout_horizontal;
            case List: return ViewIds.layout_list;
            case Matrix: return ViewIds.layout_matrix;
            case ParentDefined: return ViewIds.layout_parent_defined;
            case Radial: return ViewIds.layout_radial;
            case TopDown: return ViewIds.layout_top_down;
            case Vertical: return ViewIds.layout_vertical;
            default:
                return ViewIds.layout_free_form;
        }
    }

    /**
     * Linear search; an id that no type maps to, including -1 from an empty RadioGroup, gives
     * ParentDefined.
     */
    public final LayoutType layoutModeForButtonId(int buttonId) {
        for (LayoutType t : LayoutType.values()) {
            if (layoutModeButtonId(t) == buttonId)
                return t;
        }
        return LayoutType.ParentDefined;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // Built from what is currently checked, not from the fields, so the user's last choices
	    // are what get stored or applied.
	    ArrangementStyle arrangementStyle = new ArrangementStyle(getSelectedLayoutMode(), getSelectedDirection(), getSelectedFlow());
	    // In Default mode the style is only saved as a default for the chosen kind and nothing on
	    // the open map changes. The method returns without checking which, since only the positive
	    // button uses this listener.
	    if (viewMode == ViewMode.Default) {
            switch (defaultType) {
                case None:
                    break;
                case CentralTheme:
                    StyleManager.getInstance().setCentralLayout(arrangementStyle);
                    break;
                case Import:
                    StyleManager.getInstance().setImportLayout(arrangementStyle);
                    break;
                case NewMindMap:
                    StyleManager.getInstance().setNewMapLayout(arrangementStyle);
                    break;
            }
            return;
	    }

	    MindMapViewer mindMapViewer = getViewer();
		// Outside Default mode the style goes to the map editor, and the step is skipped when no
		// viewer is available.
		if (which == DialogInterface.BUTTON_POSITIVE && mindMapViewer != null) {
            MindMapEditor mindMap = mindMapViewer.getMapEditor();
            mindMap.applyArrangement(arrangementStyle);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the three layout keys come from the state written by
		// onSaveInstanceState, so a pending selection survives; otherwise the newInstance
		// arguments are used.
		Bundle args = savedInstanceState;
		if (args == null) {
			args = getArguments();
		}
		layoutMode = LayoutType.valueOf(args.getString("LayoutMode"));
		layoutDirection = BranchPlacement.valueOf(args.getString("LayoutDirection"));
		layoutFlow = BranchDirection.valueOf(args.getString("LayoutFlow"));

		advancedLayoutEnabled = MainApplication.isFreeEdition();

        // These three keys are never written to the saved state, so they are always read from the
        // arguments.
        viewMode = ViewMode.valueOf(getArguments().getString("ViewMode"));
        defaultType = DefaultType.valueOf(getArguments().getString("DefaultType"));
        effectiveLayoutMode = LayoutType.valueOf(getArguments().getString("EffectiveLayoutMode"));
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();

        float density = ScreenUtils.getDensity(getActivity());
        Point screenSize = ScreenUtils.getScreenSize(getActivity());
        // Converts pixels to dp. For example, 1080 px at density 3 is 360 dp and gives the narrow
        // layout, while 1200 px at density 1.5 is 800 dp and gives the wide one.
        int dpWidth = Math.round((float)screenSize.x / density);

        wideLayout = (dpWidth > 670);
        contentView = inflater.inflate(wideLayout ? LayoutIds.layout_dialog_wide : LayoutIds.layout_dialog, null);

        if (advancedLayoutEnabled) {
            // A starting layout that this mode disables is replaced by ParentDefined, so no
            // disabled button ends up checked.
            if (layoutMode.ordinal() > LayoutType.Horizontal.ordinal()) {
                layoutMode = LayoutType.ParentDefined;
            }

			// Disable the advanced layouts and show their previews with an overlay
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_vertical), AlignmentIds.preview_vertical);
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_list), AlignmentIds.preview_list);
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_top_down), AlignmentIds.preview_top_down);
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_horizontal_linear), AlignmentIds.preview_horizontal_linear);
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_radial), AlignmentIds.preview_radial);
            setButtonPreview((RadioButton) contentView.findViewById(ViewIds.layout_matrix), AlignmentIds.preview_matrix);
		}

        // Decides for each layout type whether its button stays enabled. Freshly inflated buttons
        // are enabled, so only the ones to disable are touched.
        for (LayoutType layoutType : LayoutType.values()) {
            boolean isLayoutSupported = true;
            // The cases are LayoutType ordinals
            switch (layoutType.ordinal()) {
                // The type with ordinal 0 is hidden entirely in Default mode and is supported in
                // the other modes.
                case 0:
                    isLayoutSupported = viewMode != ViewMode.Default;
                    if (!isLayoutSupported)
                        contentView.findViewById(layoutModeButtonId(layoutType)).setVisibility(View.GONE);
                    break;
                default:
                    boolean enableAdvanced = true;
                    ViewMode setViewMode = viewMode;
					switch (layoutType.ordinal()) {
						// The type with ordinal 7 is allowed only when editing defaults, or for a
						// single node whose effective layout is FreeForm, so MultipleSelection
						// disables it.
						case 7:
							enableAdvanced = (setViewMode == ViewMode.Default
								|| (setViewMode == ViewMode.SingleNode && effectiveLayoutMode == LayoutType.FreeForm));
							break;
						default:
							// For a single node, every other type is disabled when the effective
							// layout is Radial or Matrix; in the other modes they stay supported.
							if (setViewMode == ViewMode.SingleNode)
								enableAdvanced = effectiveLayoutMode != LayoutType.Radial && effectiveLayoutMode != LayoutType.Matrix;
					}
					isLayoutSupported = enableAdvanced;
            }
            // A supported type is still disabled under advancedLayoutEnabled when it is ordered
            // after Horizontal.
            boolean layoutIsEnabled = isLayoutSupported && (!advancedLayoutEnabled || layoutType.ordinal() <= LayoutType.Horizontal.ordinal());
            if (!layoutIsEnabled) {
                View layoutItem = contentView.findViewById(layoutModeButtonId(layoutType));
                layoutItem.setEnabled(layoutIsEnabled);
            }
        }

		// Update visibility of layout sub-options based on current selection
		if (wideLayout) {
			// The grid does not keep a single button checked, so each click re-checks only the
			// clicked type and then refreshes the placement and ordering buttons.
			final View.OnClickListener changeListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    checkLayoutMode(layoutModeForButtonId(v.getId()));
                    updateDirectionVisibility();
                    updateFlowVisibility();
				}
			};
			GridLayout layoutGrid = contentView.findViewById(ViewIds.layout_grid);
			for (int idx = 0; idx < layoutGrid.getChildCount(); ++idx) {
				RadioButton layoutButton = (RadioButton) layoutGrid.getChildAt(idx);
				layoutButton.setOnClickListener(changeListener);
			}

			// Sets the content to 90 percent of the screen width in pixels, for example 1080 px on
			// a 1200 px screen.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Math.round(screenSize.x * 0.90f), ViewGroup.LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(layoutParams);
		} else {
            // Despite its name this is the layout-type group; changing its selection refreshes the
            // sub-options.
            RadioGroup directionGroup = (RadioGroup) contentView.findViewById(ViewIds.layout_group);
            directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    updateDirectionVisibility();
                    updateFlowVisibility();
                }
            });
        }

		if (advancedLayoutEnabled && layoutMode.ordinal() > LayoutType.Horizontal.ordinal()) {
			// Same clamp as above, which also resets placement and ordering to the defaults of
			// ParentDefined; the assignment inside the argument updates layoutMode before
			// orderingFor reads it.
			layoutDirection = ArrangementStyle.placementFor(layoutMode = LayoutType.ParentDefined);
			layoutFlow = ArrangementStyle.orderingFor(layoutMode);
		}

		// Editing defaults with ParentDefined as the start switches to FreeForm with its default
		// placement and ordering.
		if (viewMode == ViewMode.Default && layoutMode == LayoutType.ParentDefined) {
            layoutDirection = ArrangementStyle.placementFor(layoutMode = LayoutType.FreeForm);
            layoutFlow = ArrangementStyle.orderingFor(layoutMode);
		}

		// On narrow screens for a single node, the ParentDefined button shows both hints as "A -
		// (B)", where B is the hint for the effective layout.
		if (!wideLayout && viewMode == ViewMode.SingleNode) {
			RadioButton defaultButton = (RadioButton)contentView.findViewById(layoutModeButtonId(LayoutType.ParentDefined));
			defaultButton.setText(String.format("%s - (%s)",
									getString(ResourceMapper.getLayoutTypeHint(LayoutType.ParentDefined)),
									getString(ResourceMapper.getLayoutTypeHint(effectiveLayoutMode))));
        }

		// Set initial selections
        checkLayoutMode(layoutMode);
        // The visibility updates check the layout's default placement and ordering, so the
        // requested or saved values are checked after them; reversing the order would overwrite
        // them.
        updateDirectionVisibility();
        updateFlowVisibility();
        checkDirection(layoutDirection);
        checkFlow(layoutFlow);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceIds.layout_dialog_title);
		// The negative button gets no listener and only dismisses the dialog.
		builder.setPositiveButton(ResourceIds.ok, this);
		builder.setNegativeButton(ResourceIds.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.setView(contentView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves what is currently checked, which onCreate prefers over the arguments on
		// recreation; contentView must already exist.
		outState.putString("LayoutMode", getSelectedLayoutMode().name());
		outState.putString("LayoutDirection", getSelectedDirection().name());
		outState.putString("LayoutFlow", getSelectedFlow().name());
	}

	public final void checkDirection(BranchPlacement placement) {
        RadioGroup directionGroup = contentView.findViewById(ViewIds.direction_group);
        directionGroup.check(directionButtonId(placement));
    }

    public final void checkFlow(BranchDirection br) {
        RadioGroup flowGroup = contentView.findViewById(ViewIds.flow_group);
        flowGroup.check(flowButtonId(br));
    }

    /**
     * Both paths select only the given type. Grid buttons do not uncheck each other, so the wide
     * path first unchecks every other child and then checks the target.
     */
    public final void checkLayoutMode(LayoutType layoutType) {
        int buttonId = layoutModeButtonId(layoutType);
        if (wideLayout) {
            GridLayout layoutGrid = contentView.findViewById(ViewIds.layout_grid);
            for (int idx = 0; idx < layoutGrid.getChildCount(); ++idx) {
                RadioButton layoutButton = (RadioButton) layoutGrid.getChildAt(idx);
                if (layoutButton.getId() != buttonId) {
                    layoutButton.setChecked(false);
                }
            }
            ((RadioButton)contentView.findViewById(buttonId)).setChecked(true);
        } else {
            RadioGroup layoutGroup = (RadioGroup) contentView.findViewById(ViewIds.layout_group);
            layoutGroup.check(buttonId);
        }
    }

    /**
     * Sets the section titles for the selected type, shows only the placements it allows and hides
     * the rest, then checks its default placement, which discards any earlier placement choice.
     * Horizontal, Vertical and FreeForm leave the flow title text unchanged because
     * updateFlowVisibility hides it for them, and ParentDefined blanks the direction title.
     */
    public final void updateDirectionVisibility() {
        LayoutType layoutType = getSelectedLayoutMode();

        EnumSet<BranchPlacement> allowedDirections;
        TextView title = contentView.findViewById(ViewIds.direction_title);
        TextView flowTitle = contentView.findViewById(ViewIds.flow_title);
        switch (layoutType) {
            case Horizontal:
            case Vertical:
            case FreeForm:
                title.setText(ResourceIds.direction_title);
                break;
			case Radial:
				title.setText(ResourceIds.radial_direction_title);
				flowTitle.setText(ResourceIds.radial_flow_title);
				break;
			case List:
            case TopDown:
            case HorizontalLinear:
            case Matrix:
				title.setText(ResourceIds.linear_direction_title);
				flowTitle.setText(ResourceIds.linear_flow_title);
				break;
            case ParentDefined:
				title.setText("");
            	break;
        }
        switch (layoutType) {
            case Horizontal:
                allowedDirections = EnumSet.of(BranchPlacement.Automatic, BranchPlacement.AutomaticCW, BranchPlacement.Right, BranchPlacement.Left, BranchPlacement.Manual);
                break;
            case HorizontalLinear:
				allowedDirections = EnumSet.of(BranchPlacement.AlternatingCompact, BranchPlacement.Alternating, BranchPlacement.Top, BranchPlacement.Bottom);
                break;
			case List:
				allowedDirections = EnumSet.of(BranchPlacement.Automatic, BranchPlacement.Top, BranchPlacement.Bottom);
                break;
			case TopDown:
				allowedDirections = EnumSet.of(BranchPlacement.Automatic, BranchPlacement.Top, BranchPlacement.Bottom);
                break;
            case Vertical:
                allowedDirections = EnumSet.of(BranchPlacement.Automatic, BranchPlacement.Top, BranchPlacement.Bottom, BranchPlacement.Manual);
                break;
            case Radial:
                allowedDirections = EnumSet.of(BranchPlacement.Automatic, BranchPlacement.EqualAngles);
                break;
            case Matrix:
                allowedDirections = EnumSet.of(BranchPlacement.Bottom);
                break;
            case FreeForm:
                allowedDirections = EnumSet.of(BranchPlacement.Manual);
                break;
            case ParentDefined:
                allowedDirections = EnumSet.noneOf(BranchPlacement.class);
                break;
            default: allowedDirections = EnumSet.noneOf(BranchPlacement.class);
        }
        // Every placement needs a button in contentView, because each one is looked up and either
        // shown or set to GONE. Radial, for example, leaves only Automatic and EqualAngles
        // visible.
        for (BranchPlacement p : BranchPlacement.values()) {
        	int viewId = directionButtonId(p);
        	View v = contentView.findViewById(viewId);
        	int visibility = allowedDirections.contains(p) ? View.VISIBLE : View.GONE;
        	v.setVisibility(visibility);
        }

        BranchPlacement placement = ArrangementStyle.placementFor(layoutType);
        checkDirection(placement);

    }

    /**
     * Shows the orderings allowed for the selected type and checks its default. With an empty set,
     * as for Horizontal or ParentDefined, the group and its title are hidden along with each
     * button; List, for example, shows Automatic, LeftToRight and RightToLeft.
     */
    public final void updateFlowVisibility() {
        LayoutType layoutType = getSelectedLayoutMode();
        EnumSet<BranchDirection> allowedFlows;

        switch (layoutType) {
            case Radial:
                allowedFlows = EnumSet.of(BranchDirection.Default, BranchDirection.Compact);
                break;
            case List:
            case HorizontalLinear:
            case TopDown:
            case Matrix:
            	allowedFlows = EnumSet.of(BranchDirection.Automatic, BranchDirection.LeftToRight, BranchDirection.RightToLeft);
            	break;
            case Horizontal:
            case Vertical:
            case FreeForm:
            case ParentDefined:
                allowedFlows = EnumSet.noneOf(BranchDirection.class);
                break;
            default: allowedFlows = EnumSet.noneOf(BranchDirection.class);
        }

        int visibility = allowedFlows.size() > 0 ? View.VISIBLE : View.GONE;
        View flowTitle = contentView.findViewById(ViewIds.flow_group);
        flowTitle.setVisibility(visibility);
        flowTitle = contentView.findViewById(ViewIds.flow_title);
        flowTitle.setVisibility(visibility);

        for (BranchDirection p : BranchDirection.values()) {
            int viewId = flowButtonId(p);
            View v = contentView.findViewById(viewId);
            boolean isAllowed = allowedFlows.contains(p);
            v.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
        }

        BranchDirection branchDirection = ArrangementStyle.orderingFor(layoutType);
        checkFlow(branchDirection);

    }

	// Draws the faded preview with the overlay on top and disables the button
	public final void setButtonPreview(RadioButton button, int imageId) {
		Bitmap preview = BitmapFactory.decodeResource(getResources(), imageId);

		if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), AlignmentIds.preview_overlay);
        }

		// The combined image takes the preview's size and config, so any part of the overlay
		// beyond the preview's bounds is clipped.
		Bitmap combined = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), preview.getConfig());
		Canvas canvas = new Canvas(combined);
    	Paint paint = new Paint();
    	// Paint alpha runs from 0 to 255, so 72 draws the preview at about 28 percent opacity to
    	// make it look faded.
    	paint.setAlpha(72);
    	canvas.drawBitmap(preview, new Matrix(), paint);

    	Matrix matrix = new Matrix();
    	paint.setAlpha(96);
		// Scales the overlay to a quarter of the preview width and anchors it at the top-left. A
		// 200 px preview with a 400 px overlay gives a scale of 0.125, so the overlay is drawn 50
		// px wide.
		float scale = 0.25f * ((float)preview.getWidth() / overlayBitmap.getWidth());
		matrix.preScale(scale, scale);
    	canvas.drawBitmap(overlayBitmap, matrix, paint);

		button.setEnabled(false);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), combined);

		// Wide grid buttons show the image above their text, and narrow ones show it at the start.
		if (wideLayout) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null,null);
		} else {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
        }
	}

}
