/*
 * Holds one text style (typeface, bold and italic bits, font size and border width) and measures
 * text with a static TextPaint that all instances share. Defaults depend on index, with 0 and 1
 * bold and larger. Each setter that changes a value refreshes the cached typeface or size and
 * notifies StyleManager unless suppressUpdates is set. load and save keep the fields in
 * SharedPreferences under keys ending in keySuffix or the index.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lanbevex.simplemind.StyleManager;

public class TextStyle {
    /**
     * Created lazily and reconfigured by applyToPaint before each use, so it holds whichever style
     * measured last.
     */
    public static TextPaint sharedPaint;

    /**
     * updateSize fills this with the font spacing in both x and y, giving a square one line high.
     */
    public final PointF size;
    public float fontSize;
    public int fontStyleFlags;
    public Typeface typeface;
    public float borderWidth;

    /**
     * Typeface.create result for typeface plus fontStyleFlags. applyToPaint sets this field, not
     * typeface.
     */
    public Typeface styledTypeface;
    public boolean suppressUpdates = false;
    public final int index;
    public String keySuffix = null;

    /**
     * Compares by identity with the platform constants. Any other typeface, including DEFAULT,
     * maps to 0, which familyToTypeface turns back into DEFAULT.
     */
    public static int typefaceToFamily(Typeface typeface) {
        if (typeface == Typeface.SANS_SERIF)
            return 1;
        else if (typeface == Typeface.SERIF)
            return 2;
        else if (typeface == Typeface.MONOSPACE)
            return 3;

        return 0;
    }

    public static Typeface familyToTypeface(int family) {
        switch (family) {
            case 1: {
                return Typeface.SANS_SERIF;
            }
            case 2: {
                return Typeface.SERIF;
            }
            case 3: {
                return Typeface.MONOSPACE;
            }
            default: {
                return Typeface.DEFAULT;
            }
        }
    }

    /**
     * The bits match Typeface.BOLD (1) and Typeface.ITALIC (2), so the result can go straight to
     * Typeface.create.
     */
    public static int encodeFlags(boolean bold, boolean italic) {
        int flags = 0;

        if (bold) {
            flags |= 1;
        }
        if (italic) {
            flags |= 2;
        }
        return flags;
    }

    public static TextPaint getSharedPaint() {
        if (sharedPaint == null) {
            sharedPaint = new TextPaint(1);
        }

        return sharedPaint;
    }

    public static boolean containsRtl(final String text) {
        // Steps by code point, so a surrogate pair is read as one character. It returns at the
        // first right-to-left character and gives false for empty text.
        for (int position = 0; position < text.length(); position += Character.charCount(Character.codePointAt(text, position))) {
            switch (Character.getDirectionality(Character.codePointAt(text, position))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return true;
            }
        }

        return false;
    }

    public TextStyle(int index) {
        this.index = index;
        size = new PointF();

        // suppressUpdates is still false at this point, so the setters called by resetDefaults
        // already notify StyleManager with this instance.
        resetDefaults();
    }

    public float getFontSize() {
        return fontSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getFontStyleFlags() {
        return fontStyleFlags;
    }

    public void measureWrapped(final String text, PointF size) {
        TextPaint paint = getSharedPaint();
        applyToPaint(paint);

        // The width is the widest unwrapped line rounded up, so the layout breaks only at explicit
        // newlines, and its height covers every line.
        StaticLayout textLayout = new StaticLayout(
                text, paint, (int)Math.ceil(Layout.getDesiredWidth(text, paint)),
                Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
        size.x = textLayout.getWidth();
        size.y = textLayout.getHeight();
    }

    public void measureLine(final String text, PointF size) {
        TextPaint paint = getSharedPaint();
        applyToPaint(paint);
        size.x = (float)Math.ceil(Layout.getDesiredWidth(text, paint));
        // The height is one line's font spacing, whatever newlines the text contains.
        size.y = paint.getFontSpacing();
    }

    public float getDefaultFontSize() {
        switch (index) {
            case 0: return 20f;
            case 1: return 16f;
            default: return 14f;
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public PointF getSize() {
        return size;
    }

    public float getTextScale() {
        return 1f;
    }

    public void load(SharedPreferences preferences) {
        // Each key is a field name plus keySuffix, or the index when keySuffix is null. For
        // example, index 1 reads font1, bold1 and font-size1.
        String key = keySuffix != null ? keySuffix : Integer.toString(index);
        int row = preferences.getInt("font" + key, 0);
        // Missing keys fall back to defaults: bold for index 0 and 1, size from
        // getDefaultFontSize, and the current borderWidth.
        boolean bold = preferences.getBoolean("bold" + key, index < 2);
        boolean italic = preferences.getBoolean("italic" + key, false);
        float fontSize = preferences.getFloat("font-size" + key, getDefaultFontSize());
        borderWidth = preferences.getFloat("borderwidth" + key, borderWidth);

        setTypeface(familyToTypeface(row), encodeFlags(bold, italic));
        setFontSize(fontSize);
        updateSize();
    }

    public void save(SharedPreferences.Editor editor) {
        String key = keySuffix != null ? keySuffix : Integer.toString(index);
        // Only the family number is stored, so just the three generic families and DEFAULT survive
        // a save and load.
        editor.putInt("font" + key, typefaceToFamily(typeface));
        editor.putBoolean("bold" + key, (fontStyleFlags & 1) != 0);
        editor.putBoolean("italic" + key, (fontStyleFlags & 2) != 0);
        editor.putFloat("font-size" + key, fontSize);
        editor.putFloat("borderwidth" + key, borderWidth);
    }

    public void resetDefaults() {
        // Index 0 gets border 3 and size 20, index 1 gets border 2 and size 16, and every other
        // index gets 0.75 and 14.
        switch (index) {
            case 0: {
                setBorderWidth(3f);
                break;
            }
            case 1: {
                setBorderWidth(2f);
                break;
            }
            default: {
                setBorderWidth(0.75f);
                break;
            }
        }

        setTypeface(Typeface.DEFAULT, index < 2 ? 1 : 0);
        setFontSize(getDefaultFontSize());
    }

    /**
     * Only the typeface is taken from source. The style bits and size come from the arguments, and
     * borderWidth is left unchanged.
     */
    public TextStyle copyFrom(TextStyle source, int fontStyleFlags, float fontSize) {
        setTypeface(source.typeface, fontStyleFlags);
        setFontSize(fontSize);
        return this;
    }

    public void setFontSize(float fontSize) {
        // Uses exact float comparison. Any change recomputes size from the shared paint before
        // notifying.
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            updateSize();
            notifyChanged();
        }
    }

    public void setBorderWidth(float borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            notifyChanged();
        }
    }

    public void setTypeface(Typeface typeface, int fontStyleFlags) {
        // styledTypeface is rebuilt only when the typeface identity or the flags differ.
        if (this.typeface != typeface || fontStyleFlags != this.fontStyleFlags) {
            this.typeface = typeface;
            this.fontStyleFlags = fontStyleFlags;

            styledTypeface = Typeface.create(typeface, fontStyleFlags);
            updateSize();
            notifyChanged();
        }
    }

    public TextPaint applyToPaint(TextPaint textPaint) {
        textPaint.setTypeface(styledTypeface);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        return textPaint;
    }

    public final void updateSize() {
        TextPaint textPaint = getSharedPaint();
        applyToPaint(textPaint);
        size.y = textPaint.getFontSpacing();
        size.x = size.y;
    }

    /**
     * While suppressUpdates is set, changes go unreported, and clearing it does not send a
     * notification for them afterwards.
     */
    public final void notifyChanged() {
        if (!suppressUpdates) {
            StyleManager.notifyStyleChanged(this);
        }
    }
}
