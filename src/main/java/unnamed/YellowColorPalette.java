/*
 * Yellow palette: sets a pale yellow background color, adds eight fill colors, then lets
 * fillShades derive a shade for each.
 */
package unnamed;

import android.graphics.Color;

public class YellowColorPalette extends ColorPaletteBase {
    public YellowColorPalette() {
        // Runs after the base constructor, so initColors has already filled colors by this point.
        this.backgroundColor = Color.rgb(254, 249, 203);
    }

    @Override
    public void initColors() {
        // Order matters: colors[i] is slot i+1 in foldLevel terms and depth i in level-based mode.
        this.colors.add(Integer.valueOf(Color.rgb(253, 244, 172)));
        this.colors.add(Integer.valueOf(Color.rgb(243, 231, 134)));
        this.colors.add(Integer.valueOf(Color.rgb(247, 221, 97)));
        this.colors.add(Integer.valueOf(Color.rgb(241, 207, 52)));
        this.colors.add(Integer.valueOf(Color.rgb(225, 180, 85)));
        this.colors.add(Integer.valueOf(Color.rgb(206, 167, 52)));
        this.colors.add(Integer.valueOf(Color.rgb(199, 154, 45)));
        this.colors.add(Integer.valueOf(Color.rgb(181, 145, 40)));
        // Must come after the adds, since fillShades only covers the colors present when it is
        // called.
        fillShades();
    }
}
