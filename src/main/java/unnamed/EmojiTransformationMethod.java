/*
 * Wraps another TransformationMethod so its output can be processed further: getTransformation
 * runs the optional delegate first and then may pass its result through
 * androidx.emoji2.text.c.c().p(), while focus changes are forwarded to the delegate untouched. A
 * null delegate is allowed, and the source text is then used as is.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        delegate = transformationMethod;
    }

    public TransformationMethod getDelegate() {
        return delegate;
    }

    @Override
    public CharSequence getTransformation(CharSequence sourceText, View view) {
        // In the layout editor preview nothing runs, not even the delegate.
        if (view.isInEditMode()) {
            return sourceText;
        }

        CharSequence transformed = delegate != null ? delegate.getTransformation(sourceText, view) :
                sourceText;

        // p() replaces the text only when it is non-null and c().e() returns 1; otherwise the
        // delegate's result, possibly null, is returned unchanged.
        if (transformed != null && androidx.emoji2.text.c.c().e() == 1) {
            return androidx.emoji2.text.c.c().p(transformed);
        }

        return transformed;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
                               int direction, Rect previouslyFocusedRect) {
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
