/*
 * Holds one theme attribute id for resolving the button preference's default style.
 */
package preferenceres;

import com.oplus.obteRo.R;

public abstract class PreferenceAttrs {
    /** Theme attribute holding the default style of a button preference. */
    public static int buttonPreferenceStyle = R.attr.couiButtonPreferenceStyle;
}
