/*
 * parseMarkup walks the source once and copies the visible text into buffer. It drops marker pairs
 * and records each styled range as a StyleRun in buffer offsets. buildSpans then wraps buffer in a
 * SpannableString and adds a base style span built from the low flags, plus whole-text
 * strike-through and underline from the high flags. It clears any bold, italic, strike or
 * underline bit that a run already supplies, then adds one span per run. The static helpers each
 * use a fresh instance.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import com.lanbevex.simplemind.TextStyleOverride;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Converts text with backslash style markers (such as \* for bold or \/ for italic)
 * into a spannable string.
 */

public class MarkupText {

	public static class StyleRun {

		public enum StyleKind {
			None, Bold, Italic, Underline, StrikeThrough, Superscript, Subscript;

			/**
			 * Builds a new array in declaration order, with the same content as values().
			 */
			public static StyleKind[] allStyles() {
				return new StyleKind[]{None,
					Bold, Italic, Underline, StrikeThrough, Superscript, Subscript
				};
			}
		}

		/**
		 * start and end are offsets into buffer, not into source; end is exclusive.
		 */
		public int start;
		public int end;
		public final StyleKind style;

		public StyleRun(StyleKind style) {
			this.style = style;
		}

		public StyleKind getStyle() {
			return style;
		}
	}

	public final StringBuilder buffer;
	public final String source;
	public final int styleFlags;
	public final int decorationFlags;
	public final ArrayList<StyleRun> spans = new ArrayList<>();
	public SpannableString spannable;

	public static boolean isPlainText(String text) {
		return stripMarkup(text).equals(text);
	}

	public static String stripMarkup(String source) {
		return new MarkupText(source, 0).toPlainText();
	}

	public static SpannableString buildSpannable(String source, int flags) {
		final MarkupText parser = new MarkupText(source, flags);
		parser.buildSpans();
		return parser.spannable;
	}

	public MarkupText(String source, int flags) {
		this.source = source;
		styleFlags = TextStyleOverride.extractLowFlags(flags);
		decorationFlags = TextStyleOverride.extractHighFlags(flags);
		buffer = new StringBuilder(source.length());
	}

	/**
	 * Zero-length runs are skipped. Bold and italic OR bits 1 and 2 into the base flags, so a bold
	 * run in italic text renders bold italic.
	 */
	public final void applySpans(int styleFlags) {
		for (StyleRun span : spans) {
			final int len = span.end - span.start;
			if (len > 0) {
				switch (span.getStyle()) {
					case Bold:
						spannable.setSpan(new CustomStyleSpan(styleFlags | 1), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case Italic:
						spannable.setSpan(new CustomStyleSpan(styleFlags | 2), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case Underline:
						spannable.setSpan(new UnderlineSpanCompat(), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case StrikeThrough:
						spannable.setSpan(new PlainStrikethroughSpan(), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case Superscript:
						spannable.setSpan(new SuperscriptMarkerSpan(), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case Subscript:
						spannable.setSpan(new SubscriptMarkerSpan(), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
				}
			}
		}
	}

	public final void buildSpans() {
		parseMarkup();
		final int spanCount = spans.size();
		// With no runs, MarkupParser.createSpannable applies both flag sets itself.
		if (spanCount == 0) {
			// Simple text without styles
			spannable = MarkupParser.createSpannable(buffer.toString(), styleFlags, decorationFlags);
		} else {
			spannable = new SpannableString(buffer.toString());
			int applySpanFlags = styleFlags;
			int spanStyleFlags = collectStyleFlags();
			// A base bit is dropped when any run uses it. Example: flags carry bold and the source
			// is "\*a\*b". The base loses bit 1, so "a" is bold through its run and "b" stays
			// plain.
			if ((spanStyleFlags & 1) != 0)
				applySpanFlags &= ~1;
			if ((spanStyleFlags & 2) != 0)
				applySpanFlags &= ~2;
			// Set default style span
			spannable.setSpan(new CustomStyleSpan(applySpanFlags), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (decorationFlags != 0) {
				// Apply default decoration spans
				int applyDecorationFlags = decorationFlags;
				int spanDecorationFlags = collectDecorationFlags();
				// The decoration bits work the same way: 4 is strike-through and 8 is underline.
				if ((spanDecorationFlags & 4) != 0)
					applyDecorationFlags &= ~4;
				if ((spanDecorationFlags & 8) != 0)
					applyDecorationFlags &= ~8;
				if ((applyDecorationFlags & 4) != 0) {
					spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if ((applyDecorationFlags & 8) != 0) {
					spannable.setSpan(new UnderlineSpanCompat(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			applySpans(applySpanFlags);
		}
	}

	public final String toPlainText() {
		parseMarkup();
		return buffer.toString();
	}

	/**
	 * Strips the formatting markup into the buffer and records the styled runs.
	 */
	public final void parseMarkup() {
		// The buffer is reset so the visible text is rebuilt from source on each call.
		buffer.setLength(0);
		int len = source.length();
		int cursor = 0;
		if (len != 0) {
			// For each kind, holds the buffer offset where its open marker sat, or -1 when no
			// marker of that kind is open.
			int[] tagStart = new int[StyleRun.StyleKind.values().length];
			Arrays.fill(tagStart, -1);
			while (cursor < len) {
				StyleRun.StyleKind tag = StyleRun.StyleKind.None;
				char c1 = source.charAt(cursor++);
				// A backslash as the final character fails this test and is kept literally.
				if (c1 == '\\' && cursor < len) {
					char c2 = source.charAt(cursor);
					switch (c2) {
						case '*':
							tag = StyleRun.StyleKind.Bold;
							cursor++;
							break;
						case '/':
							tag = StyleRun.StyleKind.Italic;
							cursor++;
							break;
						case '_':
							tag = StyleRun.StyleKind.Underline;
							cursor++;
							break;
						case '~':
							tag = StyleRun.StyleKind.StrikeThrough;
							cursor++;
							break;
						case '^':
							tag = StyleRun.StyleKind.Superscript;
							cursor++;
							break;
						case '`':
							tag = StyleRun.StyleKind.Subscript;
							cursor++;
							break;
						// A doubled backslash yields one backslash and opens no style.
						case '\\':
							buffer.append(c2);
							cursor++;
							break;
						// An unknown escape keeps both characters, so "\q" stays as "\q".
						default:
							buffer.append(c1);
							buffer.append(c2);
							cursor++;
					}
				} else {
					buffer.append(c1);
				}
				// Markers toggle: the first opens at the current buffer length and the second
				// closes there. Example: "x\*ab\*" opens at 1, closes at 3, giving a bold run over
				// "ab". An unclosed marker makes no run, and "\*\*" makes none because the range
				// is empty.
				if (tag != StyleRun.StyleKind.None) {
					final int tstart = tagStart[tag.ordinal()];
					if (tstart == -1) {
						tagStart[tag.ordinal()] = buffer.length();
					} else {
						final int tend = buffer.length();
						if (tend > tstart) {
							StyleRun span = new StyleRun(tag);
							span.start = tstart;
							span.end = tend;
							spans.add(span);
						}
						tagStart[tag.ordinal()] = -1;
					}
				}
			}
		}
	}

	/**
	 * Uses bits 4 and 8, the same values buildSpans tests against decorationFlags.
	 */
	public final int collectDecorationFlags() {
		int result = 0;
		for (StyleRun span : spans) {
			switch (span.getStyle()) {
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

	public final int collectStyleFlags() {
		int result = 0;
		for (StyleRun span : spans) {
			switch (span.getStyle()) {
				case Bold:
					result |= 1;
					break;
				case Italic:
					result |= 2;
					break;
			}
		}
		return result;
	}
}
