/*
 * Exposes the navigation bar colour resource id as a mutable static field.
 */
package color;

import com.oplus.obteRo.R;

public abstract class ColorRes {
    public static int navigation_bar_color = R.color.navigation_bar_color;
}
