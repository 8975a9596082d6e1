/*
 * An UnderlineSpan subclass with no added members, used by MarkupParser for underline ranges.
 */
package unnamed;

import android.text.style.UnderlineSpan;

public class UnderlineSpanCompat extends UnderlineSpan {
}
