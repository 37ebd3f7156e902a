// Stand-in for the vendor UI library's COUIThemeOverlay (com.garberex.appcompat.theme), which applies
// the device's accent-colour overlays to an activity. applyThemeOverlays looks up a theme attribute
// "couiThemeOverlays" and applies the style it names; no such attribute exists in this app, so it
// returns at once and the activity keeps its own theme.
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
}
