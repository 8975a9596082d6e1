/*
 * The default palette: a pale warm background and nine fixed base colors, which the base class
 * then expands into shades.
 */
package unnamed;

import android.graphics.Color;

public class DefaultColorPalette extends ColorPaletteBase {

    public DefaultColorPalette() {
        backgroundColor = Color.rgb(0xFF, 0xF7, 0xE4);
    }

    @Override
    public void initColors() {
        colors.add(Color.rgb(0xe3, 0xc8, 0xae));
        colors.add(Color.rgb(0xf3, 0xb1, 0xbf));
        colors.add(Color.rgb(0xeb, 0xbc, 0x4a));
        colors.add(Color.rgb(0xdf, 0xd0, 0x4f));
        colors.add(Color.rgb(0x9e, 0xc6, 0xae));
        colors.add(Color.rgb(0x82, 0xb0, 0xc7));
        colors.add(Color.rgb(0xc8, 0xb4, 0xde));
        colors.add(Color.rgb(0xde, 0xa0, 0xde));
        colors.add(Color.rgb(0xd8, 0xb8, 0xc2));

        // This is called last, once all nine base colors are in the list.
        fillShades();
    }
    
}
