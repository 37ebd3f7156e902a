/*
 * Maps layout ids onto fields: two dock bar layouts, the workbench activity, and the app chooser
 * fragment with its two content variants.
 */
package res;

import com.oplus.obteRo.R;

/** Layouts of the dock bar (data-binding layouts), the workbench and the app chooser. */
public final class LayoutRes {
    public static int fragment_dock_bar_view = R.layout.fragment_dock_bar_view;
    public static int item_dock_bar = R.layout.item_dock_bar;
    public static int activity_workbench = R.layout.activity_workbench;
    public static int fragmentAppChooseSetting = R.layout.fragment_app_choose_setting;
    public static int contentFirstSetup = R.layout.content_app_choose_first_setup;
    public static int contentManage = R.layout.content_app_choose_manage;

    private LayoutRes() {
    }
}
