/*
 * Maps the more menu's texts onto fields; four share field names with IconRes for matching icon
 * and label.
 */
package res;

import com.oplus.obteRo.R;

/** Texts of the dock bar's more menu. */
public final class StringRes {
    public static int selectedAppTitle = R.string.dock_more_selected_app_title;
    public static int fullscreen = R.string.dock_more_fullscreen;
    public static int chooseApps = R.string.dock_more_choose_apps;
    public static int settings = R.string.dock_more_settings;
    public static int exit = R.string.dock_more_exit;

    private StringRes() {
    }
}
