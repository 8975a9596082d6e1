package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanbevex.simplemind.MindMapEditorView;

/**
 * Holds the panel that the editor places in the top-right corner of the map; the menu command
 * shows and hides it.
 */
public class TopRightHolder {
    public final FrameLayout view;

    public TopRightHolder(MindMapEditorView mapView) {
        view = new FrameLayout(mapView.getContext());
        view.setBackgroundColor(Color.WHITE);
    }

    public View getView() {
        return view;
    }

    public void toggle() {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
