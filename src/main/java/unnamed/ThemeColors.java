package unnamed;

import android.graphics.Color;

import com.lanbevex.simplemind.StyleManager;

/**
 * Colours that follow the current colour mode.
 */
public class ThemeColors {

    /**
     * The default text colour of the styles: light grey in dark mode, black in light mode.
     */
    public static int naturalDark() {
        return StyleManager.getInstance().getOptions().isDarkMode() ? MaterialColors.GREY_SILVER : Color.BLACK;
    }
}
