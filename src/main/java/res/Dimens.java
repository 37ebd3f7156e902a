/*
 * Maps the three dimension ids that size the rounded separator, width, height and corner radius,
 * onto fields.
 */
package res;

import com.oplus.obteRo.R;

/** Sizes of the dock bar separator (RoundedSeparatorDecoration). */
public final class Dimens {
    public static int separator_width = R.dimen.dock_bar_separator_width;
    public static int separator_height = R.dimen.dock_bar_separator_height;
    public static int separator_corner_radius = R.dimen.dock_bar_separator_corner_radius;

    private Dimens() {
    }
}
