/*
 * Holds the navigation bar colour resource id in a static field and cannot be instantiated.
 */
package colors;

import com.oplus.obteRo.R;

/** Colours of the mvvm activities' window. */
public final class ColorRes {
    public static int navigationBarColor = R.color.navigation_bar_color;

    private ColorRes() {
    }
}
