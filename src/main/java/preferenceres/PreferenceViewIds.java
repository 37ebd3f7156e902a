/*
 * Holds one view id, used to find the button inside a button preference row.
 */
package preferenceres;

import com.oplus.obteRo.R;

public abstract class PreferenceViewIds {
    /** The COUIButton at the end of a button preference row. */
    public static int button = R.id.coui_preference_button;
}
