package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Base of the small button popups: addAction collects icon buttons, createContentView lays them
 * out in rows and measures width and height, and a click reports the button's id to onItemSelected.
 */
public abstract class BasePopup implements View.OnClickListener {
    public Activity activity;
    public int width;
    public int height;
    public final ArrayList<ImageButton> buttons = new ArrayList<>();

    public BasePopup(Activity activity) {
        this.activity = activity;
    }

    public void addAction(int iconId, int itemId, int titleId, boolean enabled) {
        ImageButton button = new ImageButton(activity);
        button.setId(itemId);
        button.setImageResource(iconId);
        button.setContentDescription(activity.getString(titleId));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setEnabled(enabled);
        // A disabled button is drawn faded.
        button.setImageAlpha(enabled ? 255 : 80);
        button.setOnClickListener(this);
        buttons.add(button);
    }

    public int getRowCount() {
        return 1;
    }

    /**
     * Lays the buttons out in getRowCount() rows, or more when one row is wider than
     * availableWidth (0 means no limit), and sets width and height to the measured size.
     */
    public View createContentView(int availableWidth) {
        int rows = Math.max(1, Math.min(getRowCount(), buttons.size()));
        if (availableWidth > 0 && !buttons.isEmpty()) {
            buttons.get(0).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int fit = Math.max(1, availableWidth / Math.max(1, buttons.get(0).getMeasuredWidth()));
            rows = Math.max(rows, (buttons.size() + fit - 1) / fit);
        }
        int perRow = (buttons.size() + rows - 1) / rows;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout row = null;
        for (int i = 0; i < buttons.size(); i++) {
            if (i % Math.max(1, perRow) == 0) {
                row = new LinearLayout(activity);
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(buttons.get(i));
        }
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = root.getMeasuredWidth();
        height = root.getMeasuredHeight();
        return root;
    }

    @Override
    public void onClick(View view) {
        onItemSelected(view.getId());
    }

    public void onItemSelected(int itemId) {
    }

    public abstract void dismiss();
}
