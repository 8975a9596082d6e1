package unnamed;

import android.graphics.Color;

/**
 * Colour conversions (HSV, HSL), brightness and luminance, and the colours derived from another:
 * a stroke for a fill, a fill for a stroke, and black or white text that reads on a colour.
 */
public class ColorMath {

    public static void colorToHsv(int color, float[] hsv) {
        Color.colorToHSV(color, hsv);
    }

    public static int hsvToColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }

    /**
     * The HSV value (0..1): the largest of the three channels.
     */
    public static float getBrightness(int color) {
        return Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color))) / 255f;
    }

    /**
     * Relative luminance (0..1) of the colour's sRGB channels.
     */
    public static float luminance(int color) {
        return Color.luminance(color);
    }

    /**
     * Hue in degrees (0..360), saturation and lightness (0..1).
     */
    public static void colorToHsl(int color, float[] hsl) {
        float r = Color.red(color) / 255f, g = Color.green(color) / 255f, b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0, s = 0, l = (max + min) / 2f;
        if (delta != 0) {
            if (max == r)
                h = ((g - b) / delta) % 6f;
            else if (max == g)
                h = (b - r) / delta + 2f;
            else
                h = (r - g) / delta + 4f;
            s = delta / (1f - Math.abs(2f * l - 1f));
        }
        h *= 60f;
        hsl[0] = h < 0 ? h + 360f : h;
        hsl[1] = s;
        hsl[2] = l;
    }

    public static int hslToColor(float[] hsl) {
        float h = hsl[0], s = hsl[1], l = hsl[2];
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float x = c * (1f - Math.abs((h / 60f) % 2f - 1f));
        float m = l - c / 2f;
        float r, g, b;
        switch ((int) (h / 60f) % 6) {
            case 0: r = c; g = x; b = 0; break;
            case 1: r = x; g = c; b = 0; break;
            case 2: r = 0; g = c; b = x; break;
            case 3: r = 0; g = x; b = c; break;
            case 4: r = x; g = 0; b = c; break;
            default: r = c; g = 0; b = x; break;
        }
        return Color.rgb(Math.round((r + m) * 255f), Math.round((g + m) * 255f), Math.round((b + m) * 255f));
    }

    /**
     * The stroke for a topic filled with the colour: same hue, darker (lightness 60%, so white
     * gives a mid grey).
     */
    public static int strokeFor(int fillColor) {
        float[] hsl = new float[3];
        colorToHsl(fillColor, hsl);
        hsl[2] *= 0.6f;
        return hslToColor(hsl);
    }

    /**
     * The fill for a shape outlined with the colour: same hue, lightness 80% of the way to white.
     */
    public static int fillColorFor(int strokeColor) {
        float[] hsl = new float[3];
        colorToHsl(strokeColor, hsl);
        hsl[2] += (1f - hsl[2]) * 0.8f;
        return hslToColor(hsl);
    }

    /**
     * Black on light colours, white on dark ones.
     */
    public static int contrastColor(int color) {
        return luminance(color) > 0.5f ? Color.BLACK : Color.WHITE;
    }
}
