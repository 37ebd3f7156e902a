/*
 * Maps dock bar dimension resource ids onto fields: one margin above icons, and a margin and size
 * per icon kind.
 */
package res;

import com.oplus.obteRo.R;

/** Icon sizes of the dock bar entries. */
public final class DimenRes {
    public static int iconTopMargin = R.dimen.dock_bar_icon_top_margin;
    public static int dashIconMargin = R.dimen.dock_bar_dash_icon_margin;
    public static int dashIconSize = R.dimen.dock_bar_dash_icon_size;
    public static int appIconSize = R.dimen.dock_bar_app_icon_size;

    private DimenRes() {
    }
}
