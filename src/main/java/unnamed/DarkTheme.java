/*
 * Theme passing two deep blue colors to its base, with pale text and near-black accent.
 */
package unnamed;

import android.graphics.Color;

public class DarkTheme extends FixedPaddingDecoration {

	public DarkTheme() {
		super(Color.rgb(29, 35, 73), Color.rgb(60, 73, 151));
		textColor = Color.rgb(233, 235, 248);
		accentColor = MaterialColors.NEAR_BLACK;
	}

}
