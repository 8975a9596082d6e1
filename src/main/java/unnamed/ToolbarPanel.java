package unnamed;

import com.lanbevex.simplemind.DesignElement;

/**
 * The editor's style inspector panel (EditToolbar): shown with its side panel and told of each
 * selection change.
 */
public interface ToolbarPanel {
	void setVisible(boolean visible);

	void onSelectionChanged(DesignElement element, boolean editable);
}
