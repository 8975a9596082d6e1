/*
 * Theme passing two pale blue-grey colors to its base, with dark blue text.
 */
package unnamed;

import android.graphics.Color;

public class LightTheme extends FixedPaddingDecoration {

	public LightTheme() {
		super(Color.rgb(233, 235, 248), Color.rgb(200, 207, 233));
		textColor = Color.rgb(45, 55, 115);
	}

}
