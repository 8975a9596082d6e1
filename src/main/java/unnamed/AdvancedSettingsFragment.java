/*
 * Inflates the advanced settings layout and binds three check boxes to the StyleManager singleton.
 * Each box is first set from the singleton's current value. On every toggle it passes the new
 * state to the matching setter, so a change takes effect at once with no save step, and the
 * fragment keeps no state of its own.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanbevex.simplemind.StyleManager;

/**
 * Settings page for the options that have a setter and no other page: hardware rendering,
 * immersive full screen mode and markdown. Each check box writes straight to StyleManager.
 */
public class AdvancedSettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because container only supplies layout parameters; the fragment
		// manager adds the returned view itself.
		View rootView = inflater.inflate(LayoutIds.settings_advanced, container, false);

		CheckBox hardwareOption = (CheckBox) rootView.findViewById(ViewIds.hardware_rendering_check);
		// The box is checked before its listener is set, so this first value is not written back
		// to StyleManager; the other two boxes keep the same order.
		hardwareOption.setChecked(StyleManager.getInstance().isHardwareRendering());
		hardwareOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setHardwareRendering(b);
			}
		});

		CheckBox immersiveOption = (CheckBox) rootView.findViewById(ViewIds.immersive_mode_check);
		immersiveOption.setChecked(StyleManager.getInstance().isImmersiveFullScreenMode());
		immersiveOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setImmersiveFullScreenMode(b);
			}
		});

		CheckBox markdownOption = (CheckBox) rootView.findViewById(ViewIds.markdown_check);
		markdownOption.setChecked(StyleManager.getInstance().isMarkdownEnabled());
		markdownOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				StyleManager.getInstance().setMarkdownEnabled(b);
			}
		});

		return rootView;
	}
}
