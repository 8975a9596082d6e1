package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Settings page of the topic toolbar: one check box per ToolbarConfig item, checked while the
 * item is shown. Items that cannot be hidden stay checked and disabled.
 */
public class TopicToolbarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.settings_topic_toolbar, container, false);
		LinearLayout itemList = (LinearLayout) rootView.findViewById(ViewIds.toolbar_items);

		final ToolbarConfig config = ToolbarConfig.getInstance();
		for (final ToolbarConfig.ToolbarItem item : config.getItems()) {
			CheckBox itemOption = new CheckBox(getActivity());
			itemOption.setText(item.labelRes);
			itemOption.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.getIconRes(), 0);
			itemOption.setChecked(!item.getHidden());
			itemOption.setEnabled(item.isHideable());
			itemOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					item.setHidden(!b);
					config.saveHiddenState();
				}
			});
			itemList.addView(itemOption);
		}
		return rootView;
	}
}
