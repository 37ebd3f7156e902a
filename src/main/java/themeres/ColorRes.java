/*
 * One static field holds the window background colour resource id, not the colour value itself.
 */
package themeres;

import com.oplus.obteRo.R;

/** Colours of the app chooser's window. */
public final class ColorRes {
    public static int windowBackground = R.color.app_choose_window_background;

    private ColorRes() {
    }
}
