package unnamed;

import android.graphics.Color;

import com.lanbevex.simplemind.MindNode;

/**
 * The palette a style colours its map with: background colour and texture, the text colour it
 * gives topics (borderColor, as MindNode names it), and the fill/stroke pairs of its subclasses.
 * The base itself has no pairs and only sets the topic text colour.
 */
public class ColorPalette {
    public int backgroundColor = Color.WHITE;
    // The default text colour of the colour mode that was current when the palette was made;
    // styles make new palettes on each mode change.
    public int borderColor = ThemeColors.naturalDark();
    public int textColor = Color.BLACK;
    public int accentColor = Color.BLACK;
    public ResourceTexture texture;
    public boolean levelBased;

    public void applyTo(MindNode topic) {
        topic.setBorderColor(borderColor);
    }

    /**
     * Starts the rotation of the palette's colours over again; the base has none.
     */
    public void resetRotation() {
    }

    public int colorCount() {
        return 0;
    }

    public int colorAt(int index) {
        return backgroundColor;
    }

    public int shadeAt(int index) {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ResourceTexture getBackgroundTexture() {
        return texture;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isLevelBased() {
        return levelBased;
    }
}
