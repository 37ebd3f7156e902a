/*
 * Abstract holder with no instances, mapping one dark and one light style id onto fields.
 */
package res;

import com.oplus.obteRo.R;

/** Fallback themes when the theme overlay cannot be applied. */
public abstract class ThemeRes {
    public static int theme_dark = R.style.AppTheme_Dark;
    public static int theme_light = R.style.AppTheme_Light;
}
