/*
 * Subclasses StrikethroughSpan without adding any behaviour, so it draws as a plain strikethrough.
 */
package unnamed;

import android.text.style.StrikethroughSpan;

public class PlainStrikethroughSpan extends StrikethroughSpan {
	public PlainStrikethroughSpan() { }
}
