package unnamed;

/**
 * Formats of topic and note text.
 */
public enum TextFormat {
    PlainText,
    RichText1,
    Markdown1
}
