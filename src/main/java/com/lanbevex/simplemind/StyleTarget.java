package com.lanbevex.simplemind;

/**
 * Style override targets, addressed by index.
 */
public interface StyleTarget {
	public static class TextSettings {
		public float  fontSize;
		public int    index;

		/**
		 * A new instance starts at font size 14 and index 0.
		 */
		public TextSettings() {
			this.fontSize = 14f;
		}
	}

	int getTotal();

	void setFlag(int flag, boolean state);

	/** Return true if flag is set */
	boolean hasFlag(int flag);

	int getFirstIndex();

	/** Remove overrides from target at index. */
	void removeAt(int index);

	/** Clear flag from override at index. */
	void clearAt(int index);

	/** Toggle flag on override at index */
	void toggleAt(int index);

	/** Add topic index to the list of selected targets */
	void selectIndex(int firstTargetIndex);

	/** Remove topic index from the list of selected targets */
	void deselectIndex(int firstTargetIndex);

	int getSelectedIndex();

	/** True if no topics are currently selected */
	boolean isEmpty();

	boolean hasSettings(TextSettings targetsSettings);

	/**
	 * Applies targetSettings together with setting or clearing the flag.
	 */
	void setSettingsWithFlag(int flag, boolean state, TextSettings targetSettings);

	/** Return text render scale */
	float getScale();

	void setScale(float scale);

	/** Overwrite existing settings at index with given values */
	void putSettings(int index, TextSettings settings);

	/**
	 * Sets the font size (points) with the font of the given settings.
	 */
	void setSettingsAt(int fontSize, TextSettings settings);

	int getLastIndex();

	int getCount();
}
