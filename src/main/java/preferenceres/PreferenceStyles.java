/*
 * Holds one style resource id, the button preference's default style.
 */
package preferenceres;

import com.oplus.obteRo.R;

public abstract class PreferenceStyles {
    public static int buttonPreference = R.style.Preference_COUIButton;
}
