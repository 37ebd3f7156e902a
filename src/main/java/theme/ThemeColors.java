/*
 * One static field holds the dialog animation style id for window setup.
 */
package theme;

import com.oplus.obteRo.R;

/** Window style of the notification-access dialog. */
public abstract class ThemeColors {
    public static int dialogStyle = R.style.AppTheme_DialogAnimation;
}
