// Stand-in for the vendor UI library's COUIThemeOverlay (com.garberex.appcompat.theme): applies
// the theme overlays of the device's accent colour to an activity. The stand-in applies the
// overlays named by the theme attribute "couiThemeOverlays" (a style reference), if the
// activity's theme sets one; with none set the activity keeps its own theme.
package com.garberex.appcompat.theme;

import android.app.Activity;
import android.content.res.TypedArray;

public class COUIThemeOverlay {
    private static volatile COUIThemeOverlay instance;

    public static COUIThemeOverlay getInstance() {
        if (instance == null) {
            synchronized (COUIThemeOverlay.class) {
                if (instance == null) {
                    instance = new COUIThemeOverlay();
                }
            }
        }
        return instance;
    }

    /** Short name kept by older callers. */
    public static COUIThemeOverlay i() {
        return getInstance();
    }

    public void applyThemeOverlays(Activity activity) {
        int attr = activity.getResources().getIdentifier("couiThemeOverlays", "attr", activity.getPackageName());
        if (attr == 0) {
            return;
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        int overlay = a.getResourceId(0, 0);
        a.recycle();
        if (overlay != 0) {
            activity.getTheme().applyStyle(overlay, true);
        }
    }

    /** Short name kept by older callers. */
    public void b(Activity activity) {
        applyThemeOverlays(activity);
    }
}
