/*
 * Rewraps the text held by a TextMeasurer to a chosen width and writes the result back through it.
 * ParagraphParser splits the text at blank lines and list items. Each Paragraph splits its text
 * into words that keep their trailing separator and spaces, measures them through the owning
 * TextLayout, and wraps them greedily, with optional line balancing. TextLayout keeps the largest
 * minimum and maximum widths over all paragraphs. When the wrap width changes, it joins the
 * wrapped paragraphs with newlines and passes them to setText; measureParagraphs must run before
 * any wrap, and the constructor ensures this.
 */
package com.lanbevex.simplemind;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.StringUtils;
import unnamed.WidthMeasurer;

public class TextLayout implements WidthMeasurer {
	public final TextMeasurer measurer;
	public int maxWidth;
	public int minWidth;

	public int wrapWidth;
	public boolean balanced;
	public ArrayList<Paragraph> paragraphs;

	public TextLayout(TextMeasurer measurer, boolean hasExtraWidth) {
		this.measurer = measurer;
		this.measureParagraphs();
		if(hasExtraWidth) {
			// Requests a width of one space plus 1 plus the measurer's extra width, rounded, which
			// applyWrapWidth raises to at least the available width. Example: a 10 px space and 20
			// px of extra width give 31, which becomes 200 when 200 px are available.
			final var spaceWidth = measurer.measureText(" ") + 1.0f;
			applyWrapWidth(Math.round(spaceWidth + measurer.getExtraWidth()), false);
		}
	}

	public static boolean hasSeparator(String text) {
		int count = text.length();
		// Texts under 6 characters never count. For longer texts, any listed full-width
		// punctuation, ASCII space, period, comma, semicolon, colon or newline gives true.
		if(count < 6) {
			return false;
		}
		int i = 0;
		while(i < count) {
			var c = text.charAt(i);
			switch(c) {
				// Chinese and Japanese
				case '\uff0c':  /* fullwidth comma */
				case '\u3000': /* ideographic space */
				case '\u3001': /* ideographic comma */
				case '\u3002': /* ideographic full stop */
				case '\uff01': /* fullwidth exclamation mark */
				case '\uff1b': /* fullwidth semicolon */
				case '\uff1f': /* fullwidth question mark */
				case '\uff1a': /* fullwidth colon */
				// ASCII
				case ' ':
				case '.':
				case ',':
				case ';':
				case ':':
				case '\n':
					return true;
			}
			++i;
		}
		return false;
	}


	@Override
	public int measureWidth(String value) {
		return measurer.measureText(value);
	}

	public final void measureParagraphs() {
		var text = measurer.getText();
		paragraphs = ParagraphParser.parse(text);
		// Both bounds start at the available width, so neither result falls below it.
		minWidth = Math.round(measurer.getAvailableWidth());
		maxWidth = minWidth;
		for(var paragraph : paragraphs) {
			Paragraph.setMeasurer(paragraph, this);
			Paragraph.measureParagraph(paragraph);
			// maxWidth ends as the widest one-line paragraph. minWidth ends as the largest of the
			// paragraphs' minimum widths, each of which Paragraph.measure takes as that
			// paragraph's narrowest word.
			final var max = Paragraph.maxWidthOf(paragraph);
			maxWidth = Math.max(maxWidth, max);
			final var min = Paragraph.minWidthOf(paragraph);
			minWidth = Math.max(minWidth, min);
		}
	}

	public int getMaxWidth() {
		return maxWidth;
	}
	public int getMinWidth() {
		return minWidth;
	}


	public void setWrapWidth(int value) {
		applyWrapWidth(value, false);
	}

	public void applyWrapWidth(int value, boolean balanceLines) {
		balanced = balanceLines;
		// Any negative value stores -1 and leaves the text untouched.
		if(value < 0) {
			wrapWidth = -1;
			return;
		}
		final var availableWidth = Math.round(measurer.getAvailableWidth());
		// Example: a value of 120 with 200 px available wraps at 200.
		final var desiredWidth = Math.max(value, availableWidth);
		// The text is rebuilt only when the clamped width differs from the current one; a call
		// that changes only balanceLines stores the flag for the next rebuild. setText is skipped
		// when the rebuilt text equals the current text.
		if(wrapWidth != desiredWidth) {
			wrapWidth = desiredWidth;
			final var wrappedText = buildText();
			if(!wrappedText.equals(measurer.getText())) {
				measurer.setText(wrappedText);
			}
		}
	}

	public final String buildText() {
		if(paragraphs.isEmpty()) {
			return "";
		}
		var lines = new ArrayList<String>();
		for(var paragraph : paragraphs) {
			// Paragraphs without words are skipped. A paragraph that followed blank lines starts
			// with its own newline, so any run of blank lines comes back as exactly one.
			if(!Paragraph.isEmptyParagraph(paragraph)) {
				final var wrappedLines = Paragraph.toText(paragraph, wrapWidth, balanced);
				lines.add(wrappedLines);
			}
		}
		return TextUtils.join("\n", lines);
	}

	/**
	 * Source and sink of the laid-out text: it supplies the text, measured widths and available
	 * room, and receives the wrapped result.
	 */
	public interface TextMeasurer {
		int measureText(String text);
		float getAvailableWidth();
		float getExtraWidth();
		void setText(String value);
		String getText();
	}

	public static class Paragraph {
		public final ArrayList<String> words = new ArrayList<>();
		public int minWidth;
		public int maxWidth;
		public WidthMeasurer measurer;
		/**
		 * Set when blank lines preceded the paragraph; the wrapped output then starts with an
		 * empty line.
		 */
		public boolean leadingNewline;
		/**
		 * Set for paragraphs that begin with a list marker.
		 */
		public boolean standaloneFirstLine;

		public Paragraph(String value) {
			splitWords(value);
		}

		public static boolean isEmptyParagraph(Paragraph paragraph) {
			return paragraph.isEmpty();
		}

		public static String toText(Paragraph paragraph, int wrapWidth, boolean balanced) {
			return paragraph.toWrappedText(wrapWidth, balanced);
		}

		public static void measureParagraph(Paragraph paragraph) {
			paragraph.measure();
		}

		public static void setMeasurer(Paragraph paragraph, WidthMeasurer measurer) {
			paragraph.measurer = measurer;
		}

		public static void setLeadingNewline(Paragraph paragraph, boolean value) {
			paragraph.leadingNewline = value;
		}

		public static void setStandaloneFirstLine(Paragraph paragraph, boolean value) {
			paragraph.standaloneFirstLine = value;
		}

		public static int minWidthOf(Paragraph paragraph) {
			return paragraph.minWidth;
		}

		public static int maxWidthOf(Paragraph paragraph) {
			return paragraph.maxWidth;
		}

		public final void measure() {
			if (!words.isEmpty()) {
				final var last = words.size() - 1;
				// Words keep their separators and spaces, so joining all of them rebuilds the
				// paragraph as one line, and its width is maxWidth. Example: "Hello, world" splits
				// into "Hello, " and "world", which join back to "Hello, world".
				final var paragraphString = joinWords(0, last);
				maxWidth = measurer.measureWidth(paragraphString);
				minWidth = maxWidth;
				for (var word : words) {
					minWidth = Math.min(minWidth, measurer.measureWidth(word));
				}
			}
		}

		public ArrayList<String> wrapLines(final int wrapWidth) {
			var wrappedLines = new ArrayList<String>();
			if (leadingNewline) {
				wrappedLines.add("");
			}
			final var count = words.size();
			// Greedy wrapping: each line grows word by word, measuring the joined text, until a
			// word pushes it past wrapWidth. The line then ends at the previous word, but it
			// always holds at least one word, even one that is wider on its own. If nothing
			// overflows, the line runs to the last word.
			for (int beginWord = 0, endWord, finalWord = count - 1; beginWord < count; beginWord = endWord + 1) {
				endWord = finalWord;
				for (int currentWord = beginWord; currentWord < count; ++currentWord) {
					final var wordString = joinWords(beginWord, currentWord);
					final var wordWidth = measurer.measureWidth(wordString);
					if (wordWidth > wrapWidth) {
						endWord = Math.max(beginWord, currentWord - 1);
						break;
					}
				}
				// A list marker is kept on one line with the word after it
				if (standaloneFirstLine && beginWord == 0 && endWord == 0) {
					// toWrappedText calls this only with two or more words, so index 1 exists; the
					// forced line may be wider than wrapWidth.
					endWord = 1;
				}
				final var text = joinWords(beginWord, endWord);
				wrappedLines.add(text);
			}
			return wrappedLines;
		}

		public final String toWrappedText(int wrapWidth, boolean balanced) {
			if(words.size() == 0) {
				return "";
			}
			else if(words.size() == 1) {
				var word = words.get(0);
				// A single word is not wrapped; the newline prefix matches the empty first line
				// that wrapLines adds.
				var prefix = leadingNewline ? "\n" : "";
				return prefix + word;
			}
			var lines = wrapLines(wrapWidth);
			var numberOfLines = lines.size();
			if(!balanced || numberOfLines <= 1) {
				return TextUtils.join("\n", lines);
			}

			int maxLineWidth = 0;
			int minLineWidth = wrapWidth;
			for(var line : lines) {
				final int lineWidth = measurer.measureWidth(line);
				if(lineWidth < minLineWidth) {
					minLineWidth = lineWidth;
				}
				if(lineWidth > maxLineWidth) {
					maxLineWidth = lineWidth;
				}
			}

			// Bisect for the narrowest wrap width that keeps the same number of lines
			int minWrapWidth = minLineWidth;
			int maxWrapWidth = maxLineWidth;
			final int BalanceExitTolerance = 5;
			int MaxIterations = 20;
			int currentIteration = 0;
			while((maxWrapWidth - minWrapWidth) > BalanceExitTolerance && currentIteration < MaxIterations)
			{
				++currentIteration;
				final int averageWidth = Math.round((minWrapWidth + maxWrapWidth) / 2f);
				var newLines = wrapLines(averageWidth);
				if(newLines.size() > numberOfLines)
				{
					minWrapWidth = averageWidth;
				}
				else {
					maxWrapWidth = averageWidth;
					lines = newLines;
				}
			}

			return TextUtils.join("\n", lines);
		}

		public final String joinWords(int beginWord, int endWord) {
			var stringBuilder = new StringBuilder();
			for(int n = beginWord; n <= endWord; ++n) {
				var word = words.get(n);
				stringBuilder.append(word);
			}
			// trim drops the trailing spaces carried by the last word and any leading spaces.
			return stringBuilder.toString().trim();
		}

		public final void splitWords(String string) {
			string = normalizeWhitespace(string);
			var trimmedText = string.trim();
			final int length = trimmedText.length();
			if(length == 0) {
				return;
			}
			int i = 0;
			int start = 0;
			while(i < length) {
				var c = trimmedText.charAt(i);
				switch(c) {
					// Chinese and Japanese
					case '\uff0c':  /* fullwidth comma */
					case '\u3000': /* ideographic space */
					case '\u3001': /* ideographic comma */
					case '\u3002': /* ideographic full stop */
					case '\uff01': /* fullwidth exclamation mark */
					case '\uff1b': /* fullwidth semicolon */
					case '\uff1f': /* fullwidth question mark */
					case '\uff1a': /* fullwidth colon */
					// ASCII
					case ' ':
					case '.':
					case ',':
					case ';':
					case ':':
						do {
							++i;
						} while(i < length && trimmedText.charAt(i) == ' ');
						var word = trimmedText.substring(start, i);
						if(!StringUtils.isNullOrWhitespace(word)) {
							words.add(word);
						}
						start = i;
						break;
					default:
						++i;
						break;
				}
			}
			// Text after the last separator forms the final word.
			if (start < length) {
				var word = trimmedText.substring(start, length);
				if(!StringUtils.isNullOrWhitespace(word)) {
					words.add(word);
				}
			}
		}

		// Joins lines with a space, except after full-width punctuation
		public final String normalizeWhitespace(String string) {
			var stringBuilder = new StringBuilder();
			int length = string.length();
			int start = 0;
			boolean consecutiveSpace = false;
			for(int i = 0; i < length; ++i) {
				var c = string.charAt(i);
				switch(c) {
					case '\uff0c':  /* fullwidth comma */
					case '\u3000': /* ideographic space */
					case '\u3001': /* ideographic comma */
					case '\u3002': /* ideographic full stop */
					case '\uff01': /* fullwidth exclamation mark */
					case '\uff1b': /* fullwidth semicolon */
					case '\uff1f': /* fullwidth question mark */
					case '\uff1a': /* fullwidth colon */
						// The continue skips the reset below, so the flag reaches only the next
						// character. A newline directly after a listed full-width character is
						// dropped without a space, and any other newline becomes one space.
						// Example: "a\nb" becomes "a b".
						consecutiveSpace = true;
						continue;
					case '\n':
						if(start < i) {
							stringBuilder.append(string.substring(start, i));
						}
						if(!consecutiveSpace) {
							stringBuilder.append(' ');
						}
						start = i + 1;
						break;
				}
				consecutiveSpace = false;
			}
			// start stays 0 only when the text has no newline, and the input is then returned
			// unchanged.
			if(start == 0) {
				return string;
			}
			if(start < length) {
				stringBuilder.append(string.substring(start, length));
			}
			return stringBuilder.toString();
		}

		public final boolean isEmpty() {
			return words.isEmpty();
		}
	}

	// Splits text into paragraphs at empty lines and list items
	public static class ParagraphParser {
		public final ArrayList<Paragraph> paragraphs = new ArrayList<>();
		public final ArrayList<String> pendingLines = new ArrayList<>();
		public boolean pendingNewline;
		public boolean pendingList;

		public enum LineKind {
			Empty,
			NonEmpty,
			OrderedList,
			UnorderedList,
		}

		public static ArrayList<Paragraph> parse(String text) {
			return parseParagraphs(text);
		}

		public static ArrayList<Paragraph> parseParagraphs(String text) {
			var parser = new ParagraphParser();
			parser.consumeLines(text);
			return parser.paragraphs;
		}

		public final void consumeLines(String text) {
			// split drops trailing empty strings, so blank lines at the very end of the text set
			// nothing.
			var lines = text.split("\\n");
			pendingNewline = false;
			pendingList = false;
			for(var line : lines) {
				final var kind = classifyLine(line);
				switch(kind) {
					case Empty:
						// flushParagraph returns early when nothing is pending, without resetting
						// the flags, so a blank line before a list item still marks that item's
						// paragraph.
						flushParagraph();
						pendingNewline = true;
						break;
					case NonEmpty:
						// Plain lines join the current paragraph, so lines that follow a list item
						// become part of that item.
						pendingLines.add(line);
						break;
					case OrderedList:
					case UnorderedList:
						flushParagraph();
						pendingLines.add(line);
						pendingList = true;
						break;
				}
			}
			flushParagraph();
		}

		public final void flushParagraph() {
			if(pendingLines.isEmpty()) {
				return;
			}
			var paragraphString = TextUtils.join("\n", pendingLines);
			final Paragraph paragraph = new Paragraph(paragraphString);
			Paragraph.setLeadingNewline(paragraph, pendingNewline);
			Paragraph.setStandaloneFirstLine(paragraph, pendingList);
			paragraphs.add(paragraph);
			pendingLines.clear();
			pendingNewline = false;
			pendingList = false;
		}

		public final LineKind classifyLine(String line) {
			if(StringUtils.isNullOrWhitespace(line)) {
				return LineKind.Empty;
			}
			// Unordered markers are checked before ordered ones.
			if(isUnorderedListLine(line)) {
				return LineKind.UnorderedList;
			}
			if(isOrderedListLine(line)) {
				return LineKind.OrderedList;
			}
			return LineKind.NonEmpty;
		}

		/**
		 * True for one or more digits followed by a period that ends the line or is followed by
		 * whitespace: "12. x" and "1." match, while "12.x" and "12" do not.
		 */
		public final boolean isOrderedListLine(String value) {
			final int length = value.length();
			if(length == 0) {
				return false;
			}

			if(!Character.isDigit(value.charAt(0))) {
				return false;
			}
			for(int i = 0; i + 1 < length; ++i) {
				if (!Character.isDigit(value.charAt(i + 1))) {
					if(value.charAt(i + 1) == '.') {
						return i + 2 == length ? true : Character.isWhitespace(value.charAt(i + 2));
					}
					return false;
				}
			}
			return false;
		}

		public final boolean isUnorderedListLine(String value) {
			final int length = value.length();
			if(length == 0) {
				return false;
			}
			var startChar = value.charAt(0);
			if(startChar != '-' && startChar != '+' && startChar != '*') {
				return false;
			}
			// The marker must stand alone or be followed by whitespace: "- a" matches, "-5" does
			// not.
			return length == 1 || Character.isWhitespace(value.charAt(1));
		}
	}
}
