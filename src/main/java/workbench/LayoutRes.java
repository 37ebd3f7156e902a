/*
 * One static field holds the layout resource id that each dock slot is inflated from.
 */
package workbench;

import com.oplus.obteRo.R;

/** Resource ids of the app chooser's dock slots (DockAdapter). */
public final class LayoutRes {
    public static int dockItem = R.layout.dock_app_slot;

    private LayoutRes() {
    }
}
