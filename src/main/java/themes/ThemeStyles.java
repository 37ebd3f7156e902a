/*
 * Two static style ids, one for dark mode and one for light, that a caller picks between.
 */
package themes;

import com.oplus.obteRo.R;

/** Base themes of the dialogs' themed context, by system dark mode. */
public abstract class ThemeStyles {
    public static int dark = R.style.AppTheme_Dark;
    public static int light = R.style.AppTheme_Light;
}
