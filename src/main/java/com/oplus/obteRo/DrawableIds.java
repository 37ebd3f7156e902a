/*
 * Exposes one drawable resource id as a mutable static field.
 */
package com.oplus.obteRo;

public abstract class DrawableIds {
    /** Picture of the riding card in the "add card" dialog. */
    public static int pinDialogIcon = R.drawable.pin_dialog_icon;
}
