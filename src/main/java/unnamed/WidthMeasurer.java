package unnamed;

/**
 * Measures the width of a text in layout units.
 */
public interface WidthMeasurer {
    int measureWidth(String text);
}
