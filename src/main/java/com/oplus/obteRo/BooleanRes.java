/*
 * Exposes one boolean resource id for the status bar as a static field.
 */
package com.oplus.obteRo;

public abstract class BooleanRes {
    /** True keeps the status-bar icons from switching to dark on light pages. */
    public static int disableLightStatusBar = R.bool.disable_light_status_bar;
}
