/*
 * Maps two colour resource ids onto fields, one per use.
 */
package res;

import com.oplus.obteRo.R;

/** Colours of the dock bar and the app chooser. */
public final class Colors {
    public static int separator_color = R.color.dock_bar_separator;
    public static int loadingText = R.color.app_choose_loading_text;

    private Colors() {
    }
}
