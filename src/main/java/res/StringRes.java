package res;

import com.oplus.obteRo.R;

/** Texts of the dock bar's more menu. */
public final class StringRes {
    public static int selectedAppTitle = R.string.dock_more_selected_app_title;
    public static int refresh = R.string.dock_more_fullscreen;
    public static int dismiss = R.string.dock_more_choose_apps;
    public static int confirm = R.string.dock_more_settings;
    public static int cancel = R.string.dock_more_exit;

    private StringRes() {
    }
}
