/*
 * Two static fields hold the dark and light WeightTheme style ids; the caller picks one itself.
 */
package theme;

import com.oplus.obteRo.R;

/** Fixed themes used when the theme overlay cannot be applied. */
public final class ThemeRes {
    public static int WeightTheme_Dark = R.style.WeightTheme_Dark;
    public static int WeightTheme_Light = R.style.WeightTheme_Light;

    private ThemeRes() {
    }
}
