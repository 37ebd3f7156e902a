/*
 * Holds one attribute id; the colour comes from resolving it in a theme.
 */
package res;

import com.oplus.obteRo.R;

/** Theme attributes read by the app's own spans. */
public final class ThemeAttrs {
    public static int ACCENT_COLOR_ATTR = R.attr.colorAccent;

    private ThemeAttrs() {
    }
}
