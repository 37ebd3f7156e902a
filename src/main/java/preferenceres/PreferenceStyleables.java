/*
 * Maps the button preference's declare-styleable array and its attribute indexes onto fields for
 * reading TypedArray values.
 */
package preferenceres;

import com.oplus.obteRo.R;

/** Attributes of a button preference: the button's text, text size, text colour and colour. */
public abstract class PreferenceStyleables {
    /**
     * The int fields below are indexes into this array as returned by obtainStyledAttributes, not
     * attribute ids.
     */
    public static int[] buttonPreference = R.styleable.COUIButtonPreference;
    public static int buttonPreferenceText = R.styleable.COUIButtonPreference_buttonText;
    public static int buttonPreferenceTextSize = R.styleable.COUIButtonPreference_buttonTextSize;
    public static int buttonPreferenceTextColor = R.styleable.COUIButtonPreference_buttonTextColor;
    public static int buttonPreferenceDrawableColor = R.styleable.COUIButtonPreference_buttonDrawableColor;
}
