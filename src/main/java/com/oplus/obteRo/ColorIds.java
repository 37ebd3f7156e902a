/*
 * Holds static color resource ids; linkText resolves from the generated R.
 */
package com.oplus.obteRo;

public abstract class ColorIds {
    public static int color_7f150002 = 2132082690;
    public static int color_7f150003 = 2132082691;
    public static int linkText = R.color.link_text;
}
