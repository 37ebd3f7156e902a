/*
 * Exposes the main activity's layout resource id as a static field.
 */
package com.oplus.obteRo;

public abstract class LayoutIds {
    public static int activityMain = R.layout.activity_main;
}
