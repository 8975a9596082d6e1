package unnamed;

import android.graphics.Color;

/**
 * The gold palette (YellowColorPalette) for dark mode: eight dark golds and browns on a dark
 * olive base.
 */
public class DarkYellowColorPalette extends ColorPaletteBase {
    public DarkYellowColorPalette() {
        this.backgroundColor = Color.rgb(36, 33, 18);
    }

    @Override
    public void initColors() {
        this.colors.add(Color.rgb(128, 112, 30));
        this.colors.add(Color.rgb(120, 100, 24));
        this.colors.add(Color.rgb(112, 92, 20));
        this.colors.add(Color.rgb(104, 84, 18));
        this.colors.add(Color.rgb(96, 74, 28));
        this.colors.add(Color.rgb(88, 68, 20));
        this.colors.add(Color.rgb(80, 62, 18));
        this.colors.add(Color.rgb(72, 56, 16));
        fillShades();
    }
}
