/*
 * Static view ids looked up in the dock slot layout: the container, the icon and the action view.
 */
package workbench;

import com.oplus.obteRo.R;

/** Resource ids of the app chooser's dock slots (DockAdapter). */
public final class ViewIds {
    public static int container = R.id.container;
    public static int icon = R.id.icon;
    public static int action = R.id.action;

    private ViewIds() {
    }
}
