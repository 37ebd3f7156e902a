/*
 * Holds fixed colour resource ids that must equal the packaged resource values.
 */
package com.oplus.obteRo;

public abstract class ColorResIds {
    public static int primaryColorId = 2131099838;
    public static int accentColorId = 2131099840;
    public static int textColorId = 2131099846;
}
