/*
 * Shares its simple name with res.Drawables, so imports must pick the right package.
 */
package resources;

import com.oplus.obteRo.R;

/** Drawables of the workbench dock bar. */
public final class Drawables {
    /** Icon of the dock bar's trailing "more" entry. */
    public static int dock_tail_icon = R.drawable.dock_tail_icon;

    private Drawables() {
    }
}
