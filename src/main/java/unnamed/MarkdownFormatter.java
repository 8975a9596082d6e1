/*
 * Converts styled text into a plain string where each style change is written as a backslash and a
 * symbol. Styles are kept as bit masks, bit 0 bold up to bit 5 subscript, and toMarkup first runs
 * analyzeStyles to learn which bits are not constant at the allowed default. Only those bits get
 * markers, so text styled exactly as allowedStyles comes back unmarked.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

public class MarkdownFormatter {
    public final Spanned text;
    /**
     * Internal mask of the default styles; Typeface.BOLD and Typeface.ITALIC match bits 0 and 1.
     */
    public int allowedStyles;
    /**
     * Bits that vary between runs or whose first run differs from allowedStyles; only these get
     * markers.
     */
    public int differingStyles;
    public boolean uniform;

    public MarkdownFormatter(Spanned text, int allowedStyles) {
        this.text = text;
        int localStyles = 0;
        if ((allowedStyles & 1) != 0)
            localStyles |= Typeface.BOLD;
        if ((allowedStyles & 2) != 0)
            localStyles |= Typeface.ITALIC;
        this.allowedStyles = localStyles;
        localStyles = 0;
        // Caller flags 8 and 4 map to underline and strikethrough in swapped order; superscript
        // and subscript can never be defaults.
        if ((allowedStyles & 8) != 0)
            localStyles |= (1 << 2);
        if ((allowedStyles & 4) != 0)
            localStyles |= (1 << 3);
        this.allowedStyles |= localStyles;
    }

    public String toMarkup() {
        int length = text.length();
        analyzeStyles();
        if (uniform || (length == 0))
            return text.toString();

        StringBuilder markup = new StringBuilder(Math.round(length * 1.5f));
        // Index s holds the symbol for style bit 1 << s.
        final char[] symbols = new char[] {'*', '/', '_', '~', '^', '`'};
        int pos = 0;
        int lastStyleMask = 0;

        while (pos < length) {
            int nextPos  = text.nextSpanTransition(pos, length, CharacterStyle.class) ;
            int currentTextStyle = getStyleFlags(pos, nextPos);
            for (int s = 0; s < symbols.length; ++s) {
                int style = (1 << s);
                // Closes styles that end at this run, from bold upward.
                if (((lastStyleMask & style) != 0) && (currentTextStyle & style) == 0 && ((style & differingStyles) != 0)) {
                    markup.append('\\');
                    markup.append(symbols[s]);
                }
            }
            // Opens new styles in reverse order, so the innermost marker opened is the first
            // closed later. Example: "ab" with only b bold and no defaults gives a\*b\*.
            for (int s = symbols.length - 1; s >= 0; --s) {
                int style = (1 << s);
                if (((lastStyleMask & style) == 0) && (currentTextStyle & style) != 0 && ((style & differingStyles) != 0)) {
                    markup.append('\\');
                    markup.append(symbols[s]);
                }
            }
            lastStyleMask = currentTextStyle;
            for (; pos < nextPos; ++pos) {
                char ch = text.charAt(pos);
                // Literal backslashes are doubled so they cannot be read as markers.
                if (ch == '\\')
                    markup.append('\\');
                markup.append(ch);
            }
            pos = nextPos;
        }

        // Closes whatever is still open at the end of the text.
        for (int s = 0; s < symbols.length; ++s) {
            int style = (1 << s);
            if (((lastStyleMask & style) != 0) && ((style & differingStyles) != 0)) {
                markup.append('\\');
                markup.append(symbols[s]);
            }
        }

        return markup.toString();
    }

    public final int getStyleFlags(int start, int end) {
        int style = 0;
        CharacterStyle[] spans = text.getSpans(start, end, CharacterStyle.class);
        for (CharacterStyle span : spans) {
            if (span instanceof StyleSpan) {
                StyleSpan styleSpan = (StyleSpan) span;
                int spanStyle = styleSpan.getStyle();
                if ((spanStyle & Typeface.BOLD) != 0)
                    style |= Typeface.BOLD;
                if ((spanStyle & Typeface.ITALIC) != 0)
                    style |= Typeface.ITALIC;
            }
            else if (span instanceof UnderlineSpan)
                style |= (1 << 2);
            else if (span instanceof StrikethroughSpan)
                style |= (1 << 3);
            else if (span instanceof SuperscriptSpan)
                style |= (1 << 4);
            else if (span instanceof SubscriptSpan)
                style |= (1 << 5);
        }
        // A run that is both superscript and subscript counts as neither.
        if ((style & (0x20 | 0x10)) == ((1 << 4) | (1 << 5)))
            style &= ~(0x20 | 0x10);
        return style;
    }

    public boolean isUniform() { return uniform; }

    public final void analyzeStyles() {
        differingStyles = 0;
        int length = text.length();
        if (length == 0) {
            uniform = true;
            return;
        }
        int pos = 0;
        int styles = 0;
        int differingBits = 0;
        while (pos < length) {
            int nextPos  = text.nextSpanTransition(pos, length, CharacterStyle.class);
            int currentTextStyle = getStyleFlags(pos, nextPos);
            // The first run is the baseline that later runs are compared against.
            if (pos == 0)
                styles = currentTextStyle;
            else {
                for (int s = 0; s < 6; ++s) {
                    int style = (1 << s);
                    if (((currentTextStyle & style) == 0) != ((styles & style) == 0))
                        differingBits |= style;
                }
            }
            pos = nextPos;
        }
        for (int s = 0; s < 6; ++s) {
            int style = (1 << s);
            // A bit is marked when it varies or when the first run differs from the default; text
            // that is all bold with bold allowed therefore stays uniform.
            if (((allowedStyles & style) == 0) != ((styles & style) == 0) || (differingBits & style) != 0)
                differingStyles |= style;
        }
        uniform = differingStyles == 0;
    }
}
