/*
 * Connects the adapter to an outline list inside an included layout. Outside editing mode, it
 * builds five radio buttons that switch the view mode. The checked button's id minus 4080 indexes
 * ViewMode.values(). The chosen mode name is stored in the activity's private preferences and
 * restored when the buttons are set up.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import unnamed.ColorIds;
import unnamed.ColorSwatchDrawable;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.DrawableUtils;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class EmbeddedOutlinerPanel extends OutlineAdapter {

	public EmbeddedOutlinerPanel(MindMapEditorView editorView, View include) {
		super(editorView, (DragSortListView) include.findViewById(ViewIds.embeddedOutliner), true);
		listView.setEmptyView(include.findViewById(ViewIds.embeddedEmptyView));
		
		// While editing, the mode bar is hidden and the list's top margin is zeroed, so the list
		// fills the freed space.
		if(editorView.isEditing()){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)listView.getLayoutParams();
			lp.topMargin = 0;
			View rg = include.findViewById(ViewIds.embeddedModes);
			rg.setVisibility(View.GONE);
		}
		else
			setupModeButtons(include);
		
		listView.setFooterDividersEnabled(false);
	}

	public final RadioButton createModeButton(RadioGroup rg, int icon, final int nameId) {
		RadioButton button = new RadioButton(rg.getContext());
		Resources rs = listView.getResources();
		int layoutHeight = rs.getDimensionPixelSize(DimenIds.toolbar_button_vertical_size);
		int iconPadding = rs.getDimensionPixelSize(DimenIds.embedded_outliner_icon_padding);
		int iconColor = DrawableUtils.getColor(listView.getContext(), ColorIds.embedded_outliner_toolbar_button);
		// Zero width with weight 25: five buttons total 125, matching setWeightSum, so each takes
		// a fifth of the row.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, layoutHeight, 25.0f);
		button.setButtonDrawable(android.R.color.transparent);
		button.setBackgroundResource(DrawableIds.popup_button_background);
		button.setGravity(Gravity.CENTER);
		ColorSwatchDrawable fd = new ColorSwatchDrawable(listView.getResources(), icon);
		DrawableUtils.applyTint(fd, iconColor);
		button.setCompoundDrawablesWithIntrinsicBounds(null, fd, null, null);
		button.setPadding(0, iconPadding, 0, iconPadding);
		// Button ids start at 4080 and follow the view mode ordinals
		button.setId(rg.getChildCount() + 4080);
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(listView.getContext(), nameId, Toast.LENGTH_SHORT).show();
				// Returning true consumes the long click after showing the mode name as a toast.
				return true;
			}
		});
		rg.addView(button, lp);
		return button;
	}

	public SharedPreferences getPreferences() {
		// Casts the list's context to an Activity, so preferences are scoped to that activity.
		Activity a = (Activity)listView.getContext();
		return a.getPreferences(Context.MODE_PRIVATE);
	}

	public final void setupModeButtons(View outlineView) {
		RadioGroup rg = (RadioGroup)outlineView.findViewById(ViewIds.embeddedModes);
		createModeButton(rg, DrawableIds.ic_tools_embedded_outliner, ResourceIds.outliner_mode_outline).setChecked(true);
		createModeButton(rg, DrawableIds.ic_tools_embedded_mindmap, ResourceIds.outliner_mode_mindmap);
		createModeButton(rg, DrawableIds.ic_tools_embedded_tasks, ResourceIds.outliner_mode_tasks);
		createModeButton(rg, DrawableIds.ic_tools_embedded_documents, ResourceIds.outliner_mode_documents);
		createModeButton(rg, DrawableIds.ic_tools_embedded_calendar, ResourceIds.outliner_mode_calendar);
		rg.setWeightSum(125.0f);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// For example, id 4082 selects values()[2], the third mode (the tasks button),
				// assuming the enum order matches creation order.
				setViewMode(ViewMode.values()[group.getCheckedRadioButtonId() - 4080]);		
				SharedPreferences.Editor editor = getPreferences().edit();
				// Stores the enum name, which setViewModeByName reads back.
				editor.putString("EmbeddedOutliner.Mode", getViewMode().name());
				editor.apply();
			}
		});		
		
		// The read returns null when nothing has been saved yet.
		setViewModeByName(getPreferences().getString("EmbeddedOutliner.Mode", null));
		// Runs after the listener is attached, so when the id differs from the checked one, the
		// listener fires and saves the mode again.
		rg.check(getViewMode().ordinal() + 4080);
	}

}
