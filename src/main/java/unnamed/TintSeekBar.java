/*
 * SeekBar that hands tinting to a SeekBarTintHelper. The constructor verifies the theme, then
 * creates the helper and loads tint attributes into it. Drawable state changes, drawable jumps and
 * drawing each run the framework behavior first and then the matching helper call; after drawing,
 * the helper's drawTicks paints on top of the bar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TintSeekBar extends SeekBar {
    public final SeekBarTintHelper helper;

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        this.helper.onDrawableStateChanged();
    }

    public TintSeekBar(Context context, AttributeSet attrs) {
        // The two-argument constructor uses ThemeAttrs.seekBarStyle as the default style
        // attribute.
        this(context, attrs, ThemeAttrs.seekBarStyle);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        this.helper.jumpToCurrentState();
    }

    public TintSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeChecks.verifyTheme(this, getContext());
        // The helper is created only after super returns, and loadAttributes gets the same attrs
        // and defStyleAttr the view was built with.
        this.helper = new SeekBarTintHelper(this);
        this.helper.loadAttributes(attrs, defStyleAttr);
    }

    @Override // android.widget.ProgressBar, android.view.View
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.helper.drawTicks(canvas);
    }
}
