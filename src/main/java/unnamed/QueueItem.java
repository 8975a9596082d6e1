package unnamed;

import com.lanbevex.simplemind.ItemQueue;

/**
 * One entry of the progress overlay's queue: the text it shows.
 */
public class QueueItem {
	public String value;

	public QueueItem(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The overlay shows the new text at once when this is the item on display.
	 */
	public void setText(String text) {
		value = text;
		ItemQueue.getInstance().onItemFocused(this);
	}
}
