/*
 * The constructor appends three views to the row in order: decrease, value, increase. Their
 * weights are 1, 2 and 1, so the value gets half the shared width. The getters hand the views to
 * the owner.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A +/- stepper built into the given row: decrease button, the value, increase button. The owner
 * sets the value text and handles the clicks.
 */
public class SizeControls {

    public final Button decreaseButton;
    public final TextView valueView;
    public final Button increaseButton;

    public SizeControls(LinearLayout row) {
        Context context = row.getContext();
        decreaseButton = addButton(row, "\u2212");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        increaseButton = addButton(row, "+");
    }

    private static Button addButton(LinearLayout row, String label) {
        Button button = new Button(row.getContext());
        button.setText(label);
        // A width of 0 with weight 1 lets the weights, not the label text, split the row.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public Button getIncreaseButton() {
        return increaseButton;
    }

    public Button getDecreaseButton() {
        return decreaseButton;
    }

    public TextView getValueView() {
        return valueView;
    }
}
