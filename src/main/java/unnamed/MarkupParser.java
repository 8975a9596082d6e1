/*
 * Turns lightweight inline markup into a SpannableString: *bold*, _italic_, ~underline~,
 * ~~strikethrough~~, ^^superscript^^ and ,,subscript,,. parseMarkers scans the source and records
 * each matched pair as a StyleMarker holding source indices. buildText then copies the text
 * without the marker characters and converts those indices into output positions, and build
 * attaches a style span over the whole result plus one span per marker through applySpans. An
 * instance holds state for one pass, so the static helpers create a new parser per call;
 * parseMarkers must run before buildText, and builder must be set first.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.SpannableString;

import com.lanbevex.simplemind.TextStyleOverride;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MarkupParser {
    /**
     * A process-wide switch: when false, markup characters stay literal and only the flag-based
     * whole-text styling applies.
     */
    public static boolean parsingEnabled = true;

    public final String text;
    public final int styleFlags;
    public final int extraFlags;
    /**
     * Filled by parseMarkers with matched pairs only; an opening marker that never closes is
     * dropped and stays in the text.
     */
    public final ArrayList<StyleMarker> markers;
    public StringBuilder builder;
    public SpannableString spannable;

    public MarkupParser(String text, int flags) {
        markers = new ArrayList<>();

        this.text = text;
        this.styleFlags = TextStyleOverride.extractLowFlags(flags);
        this.extraFlags = TextStyleOverride.extractHighFlags(flags);
    }

    public static boolean isPlainText(String text) {
        return new MarkupParser(text,0).hasNoSpans();
    }

    public static String stripMarkup(String text) {
        return new MarkupParser(text, 0).getPlainText();
    }

    public static SpannableString buildSpannable(String text, int flags) {
        MarkupParser parser = new MarkupParser(text, flags);
        parser.build();
        return parser.spannable;
    }


    public static SpannableString createSpannableFromFlags(String text, int flags) {
        return createSpannable(text, TextStyleOverride.extractLowFlags(flags), TextStyleOverride.extractHighFlags(flags));
    }

    public static SpannableString createSpannable(String text, int flags1, int flags2) {
        SpannableString ss = new SpannableString(text);

        // The style span always covers the whole text, even when flags1 is 0; bits 4 and 8 of
        // flags2 add strikethrough and underline over the same range.
        ss.setSpan(new CustomStyleSpan(flags1), 0, text.length(), 0);

        if ((flags2 & 4) != 0) {
            ss.setSpan(new PlainStrikethroughSpan(), 0, text.length(), 0);
        }
        if ((flags2 & 8) != 0) {
            ss.setSpan(new UnderlineSpanCompat(), 0, text.length(), 0);
        }

        return ss;
    }

    public final void parseMarkers() {
        int length = text.length();
        if (length == 0) {
            return;
        }

        // Holds, for each style ordinal, the source index of the currently open marker, or -1 when
        // none is open.
        int[] openMarkers = new int[StyleMarker.MarkupStyle.values().length];
        Arrays.fill(openMarkers, -1);


        char previous = 0;
        for (int i = 0; i < length; )
        {
            char c = text.charAt(i++);

            StyleMarker.MarkupStyle tag = StyleMarker.MarkupStyle.None;

            switch (c) {
                case '*':
                    tag = StyleMarker.MarkupStyle.Bold;
                    break;
                case '_':
                    tag = StyleMarker.MarkupStyle.Italic;
                    break;
                case '~':
                    // A single ~ means underline and a doubled one strikethrough; a single ^ or ,
                    // is an ordinary character.
                    if ((i < length) && (text.charAt(i) == '~')) {
                        tag = StyleMarker.MarkupStyle.StrikeThrough;
                    }
                    else {
                        tag = StyleMarker.MarkupStyle.Underline;
                    }
                    break;
                case '^':
                    if ((i < length) && (text.charAt(i) == '^')) {
                        tag = StyleMarker.MarkupStyle.Superscript;
                    }
                    break;
                case ',':
                    if ((i < length) && (text.charAt(i) == ',')) {
                        tag = StyleMarker.MarkupStyle.Subscript;
                    }
                    break;
            }
            if (tag == StyleMarker.MarkupStyle.None) {
                previous = c;
                continue;
            }

            // A marker can open a span when it starts the text or follows whitespace, and close
            // one when it ends the text or is followed by whitespace; a marker with whitespace on
            // both sides, as in "a * b", stays literal text.
            boolean validStart = (i == 1) || Character.isWhitespace(previous);
            boolean validEnd = (i + tag.getMarkerLength() - 1 == length) ||
                    Character.isWhitespace(text.charAt(i + tag.getMarkerLength() - 1));

            previous = c;

            if (validStart && validEnd) {
                i += tag.getMarkerLength() - 1;
                continue;
            }

            // a marker preceded by non-whitespace closes an open one; followed by non-whitespace it opens one
            int start = validStart ? -1 : openMarkers[tag.ordinal()];
            // For "a *b*": the first * at index 2 follows a space and precedes b, so it opens at
            // 2; the second at index 4 follows b, finds 2 open and yields a marker with textStart
            // 2 and textEnd 4.
            if (start == -1) {
                start = validEnd ? -1 : i - 1;
            }
            else {
                StyleMarker current = new StyleMarker(tag);
                current.textStart = start;
                current.textEnd = i - 1;
                markers.add(current);

                start = -1;
            }
            // A new opening replaces any earlier unclosed one of the same style, whose index is
            // then forgotten.
            openMarkers[tag.ordinal()] = start;

            if (tag.getMarkerLength() == 2) {
                // Skips the second character of a doubled marker so it is not read as a marker
                // again.
                ++i;
            }
        }

    }

    public final void build() {
        if (parsingEnabled) {
            parseMarkers();
        }
        int numMarkers = markers.size();
        if (numMarkers == 0) {
            spannable = createSpannable(text, styleFlags, extraFlags);
            return;
        }

        builder = new StringBuilder(text.length());
        buildText();

        spannable = new SpannableString(this.builder.toString());

        int extractedStyle = getStyleFlags();
        int effectiveStyleFlags = this.styleFlags;
        // Bold or italic markup takes over that bit: it is cleared from the whole-text style so
        // only marked ranges carry it. With base flags BOLD|ITALIC and a *x* marker, the base
        // becomes ITALIC and x gets ITALIC|BOLD.
        if ((extractedStyle & Typeface.BOLD) != 0) {
            effectiveStyleFlags &= ~Typeface.BOLD;
        }
        if ((extractedStyle & Typeface.ITALIC) != 0) {
            effectiveStyleFlags &= ~Typeface.ITALIC;
        }

        spannable.setSpan(new CustomStyleSpan(effectiveStyleFlags), 0, spannable.length(), 0);

        if (extraFlags != 0) {
            int extraExtracted = getExtraFlags();
            int effectiveFlags = extraFlags;
            // The same rule for the extra bits: 4 (strikethrough) and 8 (underline) are dropped
            // from the whole text when the markup uses that style.
            if ((extraExtracted & 4) != 0) {
                effectiveFlags &= ~4;
            }
            if ((extraExtracted & 8) != 0) {
                effectiveFlags &= ~8;
            }
            if ((effectiveFlags & 4) != 0) {
                spannable.setSpan(new PlainStrikethroughSpan(), 0, spannable.length(), 0);
            }
            if ((effectiveFlags & 8) != 0) {
                spannable.setSpan(new UnderlineSpanCompat(), 0, spannable.length(), 0);
            }
        }

        applySpans(effectiveStyleFlags);
    }

    public static class MarkerEdge {
        public final boolean isStart;
        public final StyleMarker marker;

        public MarkerEdge(StyleMarker marker, boolean isStart) {
            this.marker = marker;
            this.isStart = isStart;
        }

        /**
         * The sort key used by buildText: the source index of the opening or closing marker.
         */
        public int getPosition() {
            return isStart ? marker.textStart : marker.textEnd;
        }

        public static boolean isStart(MarkerEdge edge) { return edge.isStart; }
        public static StyleMarker getMarker(MarkerEdge edge) { return edge.marker; }
    }

    public static class StyleMarker {
        public final MarkupStyle style;
        /**
         * textStart and textEnd are source indices of the opening and closing marker; spanStart
         * and spanEnd are the matching output positions set by buildText.
         */
        public int textStart;
        public int textEnd;
        public int spanStart;
        public int spanEnd;

        public StyleMarker(MarkupStyle style) {
            this.style = style;
        }

        public MarkupStyle getStyle() {
            return style;
        }

        public enum MarkupStyle {
            None,
            Bold,
            Italic,
            Underline,
            StrikeThrough,
            Superscript,
            Subscript;

            /**
             * Number of source characters each marker takes, used to skip it in the scan and when
             * stripping it from the output.
             */
            public int getMarkerLength() {
                return (this == StrikeThrough || this == Superscript || this == Subscript) ? 2 : 1;
            }

            public static MarkupStyle[] allStyles() {
                return new MarkupStyle[] {
                        None,
                        Bold,
                        Italic,
                        Underline,
                        StrikeThrough,
                        Superscript,
                        Subscript
                };
            }
        }

    }

    public final void applySpans(int baseStyle) {
        for (StyleMarker marker: markers) {
            // Empty ranges are skipped: for "**" the pair yields spanStart and spanEnd both 0.
            if (marker.spanEnd - marker.spanStart <= 0) { continue; }
            switch (marker.getStyle()) {
                case Bold:
                    // Bold and italic spans include baseStyle so the marked range keeps the
                    // whole-text style while adding its own bit.
                    spannable.setSpan(new CustomStyleSpan(baseStyle | Typeface.BOLD),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
                case Italic:
                    spannable.setSpan(new CustomStyleSpan(baseStyle | Typeface.ITALIC),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
                case Underline:
                    spannable.setSpan(new UnderlineSpanCompat(),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
                case StrikeThrough:
                    spannable.setSpan(new PlainStrikethroughSpan(),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
                case Superscript:
                    spannable.setSpan(new SuperscriptMarkerSpan(),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
                case Subscript:
                    spannable.setSpan(new SubscriptMarkerSpan(),
                            marker.spanStart, marker.spanEnd, 0);
                    break;
            }
        }
    }

    public final void buildText() {
        ArrayList<MarkerEdge> edges = new ArrayList<>(markers.size() * 2);
        for (StyleMarker marker : markers) {
            edges.add(new MarkerEdge(marker, true));
            edges.add(new MarkerEdge(marker, false));
        }

        // Ordering all edges by source index lets one left-to-right pass copy the text between
        // markers.
        Collections.sort(edges, new Comparator<MarkerEdge>() {
            @Override
            public int compare(MarkerEdge a, MarkerEdge b) {
                return a.getPosition() - b.getPosition();
            }
        });

        int srcMin = 0;
        for (MarkerEdge edge : edges) {
            // For "a *b* c" with edges at 2 and 4: "a " is copied and spanStart set to 2, srcMin
            // skips the marker to 3, then "b" is copied, spanEnd becomes 3 and srcMin moves to 5;
            // the tail " c" gives "a b c".
            int curLength = edge.getPosition() - srcMin;
            if (curLength > 0) {
                builder.append(text.substring(srcMin, srcMin + curLength));
            }
            if (MarkerEdge.isStart(edge)) {
                MarkerEdge.getMarker(edge).spanStart = builder.length();
            }
            else {
                MarkerEdge.getMarker(edge).spanEnd = builder.length();
            }
            // Advancing past the marker's own characters is what removes them from the output.
            srcMin += curLength + MarkerEdge.getMarker(edge).getStyle().getMarkerLength();
        }
        if ((text.length() - srcMin) > 0) {
            builder.append(text.substring(srcMin));
        }
    }

    public final String getPlainText() {
        // With parsing off, or no matched pairs, the text comes back unchanged, marker characters
        // included.
        if (!parsingEnabled) {
            return this.text;
        }
        parseMarkers();

        int numMarkers = markers.size();

        if (numMarkers == 0) {
            return this.text;
        }

        builder = new StringBuilder(text.length());
        buildText();
        return builder.toString();
    }

    public final boolean hasNoSpans() {
        if (!parsingEnabled) { return true; }
        parseMarkers();
        return markers.size() == 0;
    }

    public final int getStyleFlags() {
        // Collects the Typeface bits of the markup styles present, which build clears from the
        // whole-text style.
        int result = 0;
        for (StyleMarker marker : markers) {
            switch (marker.getStyle()) {
                case Bold:
                    result |= Typeface.BOLD;
                    break;
                case Italic:
                    result |= Typeface.ITALIC;
                    break;
            }
        }
        return result;
    }

    public final int getExtraFlags() {
        // Bits 4 and 8 mirror those that createSpannable reads for strikethrough and underline.
        int result = 0;
        for (StyleMarker marker : markers) {
            switch (marker.getStyle()) {
                case StrikeThrough:
                    result |= 4;
                    break;
                case Underline:
                    result |= 8;
                    break;
            }
        }
        return result;
    }
}
