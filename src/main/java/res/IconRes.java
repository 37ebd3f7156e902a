/*
 * Maps the four icons of the more menu onto fields; StringRes holds texts under the same field
 * names.
 */
package res;

import com.oplus.obteRo.R;

/** Icons of the dock bar's more menu. */
public final class IconRes {
    public static int fullscreen = R.drawable.dock_more_fullscreen;
    public static int chooseApps = R.drawable.dock_more_choose_apps;
    public static int settings = R.drawable.dock_more_settings;
    public static int exit = R.drawable.dock_more_exit;

    private IconRes() {
    }
}
