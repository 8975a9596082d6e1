package unnamed;

import android.text.style.StyleSpan;

/**
 * A distinct StyleSpan type for the bold and italic styles that markup and the editor set.
 */
public class CustomStyleSpan extends StyleSpan {
    public CustomStyleSpan(int style) {
        super(style);
    }
}
