package res;

import com.oplus.obteRo.R;

/** Icons of the dock bar's more menu. */
public final class IconRes {
    public static int refresh = R.drawable.dock_more_fullscreen;
    public static int dismiss = R.drawable.dock_more_choose_apps;
    public static int confirm = R.drawable.dock_more_settings;
    public static int cancel = R.drawable.dock_more_exit;

    private IconRes() {
    }
}
