/*
 * Edits the slide show zoom factor and the suppress-dimmed option in the shared SlideShowOptions.
 * Each slider step is 5 percent above a 70 percent floor. Slider and checkbox changes are written
 * to the options at once, and the Close button only dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbevex.simplemind.SlideShowOptions;

public class TextSizeDialog extends BaseDialogFragment {
	public SeekBar seekBar;
	public TextView previewLabel;

	public static void onSliderChanged(TextSizeDialog dialog, boolean applyScale) {
		dialog.updatePreview(applyScale);
	}

	public final void updatePreview(boolean applyScale) {
		// Progress 0 gives 70 percent and progress 6 gives 100 percent.
		final int percent = 70 + 5 * seekBar.getProgress();
		String text = getString(StringIds.zoomPercentLabel);
		// Substitutes the literal "100" in the label, so a label without "100" shows unchanged.
		text = text.replace("100", Integer.toString(percent));
		previewLabel.setText(text);
		if (applyScale) {
			// Stored as a fraction, so 100 percent becomes 1.0f.
			SlideShowOptions.getInstance().setZoomFactor(percent / 100.0f);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.zoomDialogLayout, null);
		CheckBox cb = (CheckBox)dialogView.findViewById(ViewIds.suppressDimmedCheckBox);
		cb.setChecked(SlideShowOptions.getInstance().isSuppressDimmed());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SlideShowOptions.getInstance().setSuppressDimmed(isChecked);
			}
		});
		seekBar = (SeekBar)dialogView.findViewById(ViewIds.zoomSeekBar);
		// Inverse of the slider mapping, rounded. A zoom of 1.25f gives (125 - 70) / 5 = 11.
		int progress = Math.round((SlideShowOptions.getInstance().getZoomFactor() * 100.0f - 70.0f) / 5.0f);
		// Set before the listener is attached, so loading the value does not write it back.
		seekBar.setProgress(progress);
		previewLabel = (TextView)dialogView.findViewById(ViewIds.zoomLabel);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so programmatic progress changes also write the zoom
				// factor.
				onSliderChanged(TextSizeDialog.this, true);
			}
		});
		// Shows the current value without rewriting the options.
		updatePreview(false);
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getActivity());
		alertDlgBuilder.setTitle(StringIds.zoomDialogTitle);
		alertDlgBuilder.setPositiveButton(StringIds.closeLabel, null);
		AlertDialog result = alertDlgBuilder.create();
		// The custom view is set with zero spacing on all sides.
		result.setView(dialogView, 0, 0, 0, 0);
		result.setCanceledOnTouchOutside(true);
		return result;
	}
}
