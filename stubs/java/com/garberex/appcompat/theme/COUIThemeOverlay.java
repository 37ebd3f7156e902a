// Stand-in for the vendor UI library's COUIThemeOverlay (com.garberex.appcompat.theme), which on the
// vendor's devices applies the device's accent-colour overlays to an activity. A plain device has no
// accent overlays, so applyThemeOverlays does nothing and the activity keeps its own theme.
package com.garberex.appcompat.theme;

import android.app.Activity;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /** Does nothing: there are no accent overlays to apply. */
    public void applyThemeOverlays(Activity activity) {
    }
}
