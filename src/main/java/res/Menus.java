/*
 * Maps the two chooser menus onto fields, one per mode.
 */
package res;

import com.oplus.obteRo.R;

/** Option menus of the app chooser. */
public final class Menus {
    public static int appChooseFirstSetup = R.menu.app_choose_first_setup;
    public static int appChooseManage = R.menu.app_choose_manage;

    private Menus() {
    }
}
