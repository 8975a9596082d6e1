/*
 * Adds tick marks to a SeekBar. It reads the thumb, tick drawable and tick tint attributes from
 * the style and registers the bar as the tick drawable's callback. Tint is applied to a mutated,
 * wrapped copy of the drawable. drawTicks places one tick per step across the padded width, and
 * onDrawableStateChanged and jumpToCurrentState pass the bar's state changes on to the tick
 * drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarTintHelper extends ProgressBarHelper {
    public final SeekBar seekBar;

    public Drawable tickDrawable;
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    /**
     * These flags record whether the tint and mode attributes were present, because applyTickTint
     * applies each one only when its flag is set.
     */
    public boolean hasTickTint = false;
    public boolean hasTickTintMode = false;

    public SeekBarTintHelper(SeekBar view) {
        super(view);
        seekBar = view;
    }

    @Override
    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadAttributes(attrs, defStyleAttr);

        Context context = seekBar.getContext();

        int[] attributesArray = StyleAttrs.seek_bar;
        TintedAttributes a = TintedAttributes.obtain(context, attrs, attributesArray, defStyleAttr, 0);

        ViewStyleHelper.saveAttributeData(
                seekBar, seekBar.getContext(),
                attributesArray, attrs, a.getTypedArray(),
                defStyleAttr, 0);

        Drawable seekBarThumb = a.getOptionalDrawable(StyleAttrs.seek_bar_thumb);
        // If the thumb attribute is missing, the bar keeps its existing thumb.
        if (seekBarThumb != null)
            seekBar.setThumb(seekBarThumb);

        // This runs before the tint attributes are read, so the tint applied inside
        // setTickDrawable may not include them yet. The applyTickTint call after recycle applies
        // them.
        setTickDrawable(a.getDrawable(StyleAttrs.seek_bar_tick_mark));

        if (a.hasValue(StyleAttrs.seek_bar_tick_mark_tint_mode)) {
            tickTintMode = TintModeParser.parse(a.getInt(StyleAttrs.seek_bar_tick_mark_tint_mode, -1), tickTintMode);
            hasTickTintMode = true;
        }

        if (a.hasValue(StyleAttrs.seek_bar_tick_mark_tint)) {
            tickTintList = a.getColorStateList(StyleAttrs.seek_bar_tick_mark_tint);
            hasTickTint = true;
        }

        // The attribute array is recycled here, and nothing after this point reads from it.
        a.recycle();

        applyTickTint();
    }

    public final void applyTickTint() {
        if (tickDrawable != null && (hasTickTint || hasTickTintMode)) {
            // Mutating first keeps the tint from reaching other drawables that share this
            // drawable's state. The wrapped result is stored back, so later tint calls and drawing
            // both use it.
            tickDrawable = DrawableTinting.wrap(tickDrawable.mutate());

            if (hasTickTint) DrawableTinting.setTintList(tickDrawable, tickTintList);
            if (hasTickTintMode) DrawableTinting.setTintMode(tickDrawable, tickTintMode);
            // The freshly wrapped drawable takes the bar's current state, so a stateful tint shows
            // the matching color at once.
            if (tickDrawable.isStateful()) tickDrawable.setState(seekBar.getDrawableState());
        }
    }

    /**
     * Ticks are drawn only when max is above 1. max + 1 ticks run from the left padding edge along
     * the vertical center, spaced content width / max apart. For example, a 300px content width
     * with max 3 gives spacing 100 and ticks at 0, 100, 200 and 300.
     */
    public void drawTicks(Canvas canvas) {
        if (tickDrawable != null) {
            int count = seekBar.getMax();
            if (count > 1) {
                int w = tickDrawable.getIntrinsicWidth();
                int h = tickDrawable.getIntrinsicHeight();

                // A negative intrinsic size, meaning the drawable has none, falls back to a
                // half-size of 1, which gives a 2px tick.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;

                tickDrawable.setBounds(-halfW, -halfH, halfW, halfH);

                float width = (float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
                float spacing = width / count;

                // Saving and restoring the canvas undoes the translations, so later drawing on the
                // same canvas is not shifted.
                final int saveCount = canvas.save();

                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= count; i++) {
                    tickDrawable.draw(canvas);
                    canvas.translate(spacing, 0);
                }

                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void onDrawableStateChanged() {
        Drawable d = tickDrawable;
        if (d != null) {
            // The bar is invalidated only when setState reports that the drawable actually
            // changed.
            if (d.isStateful() && d.setState(seekBar.getDrawableState())) {
                seekBar.invalidateDrawable(d);
            }
        }
    }

    public void jumpToCurrentState() {
        Drawable d = tickDrawable;
        if (d != null) {
            d.jumpToCurrentState();
        }
    }

    public void setTickDrawable(Drawable drawable) {
        // The old drawable's callback is cleared so it stops invalidating the bar.
        if (tickDrawable != null) {
            tickDrawable.setCallback(null);
        }

        tickDrawable = drawable;

        if (drawable != null) {
            drawable.setCallback(seekBar);

            // Matching the bar's layout direction lets a drawable that supports mirroring flip
            // itself in RTL.
            DrawableTinting.setLayoutDirection(drawable, seekBar.getLayoutDirection());

            if (drawable.isStateful()) {
                drawable.setState(seekBar.getDrawableState());
            }

            applyTickTint();
        }

        // The bar is invalidated even when the new drawable is null, so a removed tick stops being
        // drawn.
        seekBar.invalidate();
    }

}
