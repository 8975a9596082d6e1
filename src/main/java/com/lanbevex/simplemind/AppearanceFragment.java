/*
 * Builds the appearance settings screen: each control is loaded from the StyleManager singleton
 * and writes every change straight back through the matching setter. The layout-mode spinner picks
 * one of three arrangement styles (new map, imported map, central themes). The setup button shows
 * a preview of that style and opens LayoutDialog for it. The preview is redrawn when the spinner
 * changes and, through a listener that is registered here and removed in onDestroyView, whenever
 * StyleManager reports a layout change. In the free edition the hide option is relabelled and the
 * relation-path option is hidden.
 */
package com.lanbevex.simplemind;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class AppearanceFragment extends Fragment {

	public StyleManager.StyleListener listener;
	private Spinner modeSpinner;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.settings_appearance, container, false);

		CheckBox wrapOption = (CheckBox) rootView.findViewById(ViewIds.word_wrap_check);
		wrapOption.setChecked(StyleManager.getInstance().isApplyDefaultWordWrap());
		wrapOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setApplyDefaultWordWrap(b);
			}
		});

		RadioGroup resizeToolGroup = (RadioGroup) rootView.findViewById(ViewIds.resize_tool_group);
		// Hide is tested first, so if StyleManager reports both tools, the hide button wins; with
		// neither, auto is checked.
		if (StyleManager.getInstance().hasHideTool()) {
			resizeToolGroup.check(ViewIds.topic_tool_hide);
		} else if (StyleManager.getInstance().hasResizeTool()) {
			resizeToolGroup.check(ViewIds.topic_tool_resize);
		} else {
			resizeToolGroup.check(ViewIds.topic_tool_auto);
		}
		resizeToolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// The radio id is mapped to a pair of flags: hide gives (true, false), resize
				// gives (false, true), and auto gives (false, false).
				boolean showHide = i == ViewIds.topic_tool_hide;
				boolean showResize = i == ViewIds.topic_tool_resize;
				StyleManager.getInstance().setTopicTools(showHide, showResize);
			}
		});
		if (MainApplication.isFreeEdition()) {
			RadioButton radioButton = (RadioButton) rootView.findViewById(ViewIds.topic_tool_hide);
			radioButton.setText(ResourceIds.pro_feature_only);
		}

		CheckBox adjustRelationPathsOption = (CheckBox) rootView.findViewById(ViewIds.adjust_relation_path_check);
		if (MainApplication.isFreeEdition()) {
			adjustRelationPathsOption.setVisibility(View.GONE);
			rootView.findViewById(ViewIds.pro_feature_note).setVisibility(View.GONE);
		} else {
			adjustRelationPathsOption.setChecked(StyleManager.getInstance().isAdjustableRelationPaths());
			adjustRelationPathsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					StyleManager.getInstance().setAdjustableRelationPaths(b);
				}
			});
		}

		CheckBox centerConnectedOption = (CheckBox) rootView.findViewById(ViewIds.center_connected_roots_check);
		centerConnectedOption.setChecked(StyleManager.getInstance().isCenterConnectedCentralThemes());
		centerConnectedOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setCenterConnectedCentralThemes(b);
			}
		});

		CheckBox textAlignmentOption = (CheckBox) rootView.findViewById(ViewIds.auto_text_alignment_check);
		textAlignmentOption.setChecked(StyleManager.getInstance().isAutoTextAlignment());
		textAlignmentOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setAutoTextAlignment(b);
			}
		});

		modeSpinner = (Spinner) rootView.findViewById(ViewIds.layout_mode_spinner);
		modeSpinner.setAdapter(new OptionAdapter(getActivity()));
		// The screen always opens on position 0, the new-map style, whatever was picked last time.
		modeSpinner.setSelection(0);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				updatePreview();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		rootView.findViewById(ViewIds.layout_mode_setup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutDialog.DefaultType defaultType = LayoutDialog.DefaultType.None;
				// -1 is AdapterView's no-selection position. Otherwise the +1 offset skips the
				// first DefaultType constant, so spinner position 0 maps to the constant at
				// ordinal 1.
				int selectedIndex = modeSpinner.getSelectedItemPosition();
				if (selectedIndex != -1)
					defaultType = LayoutDialog.DefaultType.values()[selectedIndex + 1];

				LayoutDialog.newInstance(getSelectedStyle(),
						LayoutDialog.ViewMode.Default,
						defaultType,
						MindNode.LayoutType.getDefault()
				).show(getFragmentManager(), "");
			}
		});
		// The first preview is drawn here, after rootView and modeSpinner are assigned, because
		// updatePreview reads both.
		updatePreview();

		listener = new StyleManager.StyleListenerAdapter() {
			@Override
			public void onLayoutChanged() {
				updatePreview();
			}
		};
		StyleManager.getInstance().addListener(listener);

		Spinner readOnlyScaleSpinner = (Spinner) rootView.findViewById(ViewIds.view_index_scale_spinner);
		readOnlyScaleSpinner.setAdapter(new ScaleAdapter(getActivity()));
		float scaleValue = StyleManager.getInstance().getReadOnlyScaleFactor();
		// The scan runs from the smallest listed scale upward and stops at the first entry not
		// below the stored value. For example, 0.32 gives index 2 (0.35) and 0 gives index 6
		// (screen fit); 0.6 matches nothing, so the selection stays 0 (0.5).
		int selection = 0;
		for(int i = ScaleAdapter.getScales().length - 1; i >= 0; --i) {
			if (ScaleAdapter.getScales()[i] >= scaleValue) {
				selection = i;
				break;
			}
		}

		readOnlyScaleSpinner.setSelection(selection);
		readOnlyScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The position indexes scales directly, because getScaleLabels builds the labels
				// in the same order.
				float scale = ScaleAdapter.getScales()[i];
				StyleManager.getInstance().setReadOnlyScaleFactor(scale);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// This unregisters the listener added in onCreateView, so layout changes no longer call
		// updatePreview on a destroyed view.
		StyleManager.removeListener(listener);
		listener = null;

		super.onDestroyView();
	}

	private ArrangementStyle getSelectedStyle() {
		// These positions follow the label order in OptionAdapter.getLabels; -1 or any other value
		// falls back to the new-map style.
		int selectedIndex = modeSpinner.getSelectedItemPosition();

		switch (selectedIndex) {
			case 1:
				return StyleManager.getInstance().getImportLayout();
			case 2:
				return StyleManager.getInstance().getCentralLayout();
			case 0:
			default:
				return StyleManager.getInstance().getNewMapLayout();
		}
	}

	private void updatePreview() {
		ArrangementStyle style = getSelectedStyle();

		Button button = (Button) rootView.findViewById(ViewIds.layout_mode_setup);
		// A parent-defined layout is previewed as a fresh FreeForm style. This swaps only the
		// local reference, so the stored style is untouched.
		if (style.getLayoutType() == MindNode.LayoutType.ParentDefined) {
			style = new ArrangementStyle(MindNode.LayoutType.FreeForm);
		}

		int type = ResourceMapper.getLayoutTypeLabel(style.getLayoutType());
		// The layout icon is drawn above the button text.
		button.setCompoundDrawablesWithIntrinsicBounds(0, type, 0 ,0);

		String label = getResources().getString(ResourceMapper.getLayoutTypeHint(style.getLayoutType()));
		label += "\n" + getResources().getString(ResourceMapper.getPlacementLabel(style.getPlacement()));

		// The direction is appended only when the style's ordering differs from the default
		// ordering for its layout type.
		if (ArrangementStyle.orderingFor(style.getLayoutType()) != style.getOrdering()) {
			label += " - " + getResources().getString(ResourceMapper.getDirectionLabel(style.getOrdering()));
		}

		button.setText(label);
	}

	public static class OptionAdapter extends ArrayAdapter<String> {
		public OptionAdapter(Context context) {
			super(context, android.R.layout.simple_spinner_item, getLabels(context));
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		/**
		 * This order must match getSelectedStyle's switch and the DefaultType offset used by the
		 * setup button.
		 */
		public static String[] getLabels(Context context) {
			return new String[] {
				context.getString(ResourceIds.applyToNewMap),
				context.getString(ResourceIds.applyToImportedMap),
				context.getString(ResourceIds.applyToCentralThemes)
			};
		}
	}

	public static class ScaleAdapter extends ArrayAdapter<String> {
		/**
		 * The descending order is what the selection scan in onCreateView relies on; 0f is shown
		 * as screen fit instead of a percentage.
		 */
		public static float[] scales = new float[] {
				0.5f,
				0.4f,
				0.35f,
				0.3f,
				0.25f,
				0.2f,
				0f};

		public ScaleAdapter(Context context) {
			super(context, android.R.layout.simple_spinner_item, getScaleLabels(context));
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		public static float[] getScales() {
			return scales;
		}

		public static String[] getScaleLabels(Context context) {
			String[] result = new String[scales.length];
			for (int i = 0; i < result.length; ++i) {
				float value = scales[i];
				if (value == 0f) {
					result[i] = context.getString(ResourceIds.screen_fit);
				} else {
					// The factor is shown as a rounded percentage, so 0.35 is passed as 35.
					result[i] = context.getString(ResourceIds.x_scale, Math.round(value * 100f));
				}
			}
			return result;
		}

	}
}
