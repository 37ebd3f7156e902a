/*
 * Decides from a platform resource and Settings.Secure whether the system navigation bar takes
 * screen space.
 */
package context;

import android.content.Context;
import android.provider.Settings;

public abstract class ContextUtils {
    /**
     * True when the navigation bar is hidden (full-screen gestures), so pages need no bottom
     * padding for it. Read from the navigation bar's system resource flag and the navigation mode.
     */
    public static boolean isNavigationBarHidden(Context context) {
        // getIdentifier returns 0 when the platform has no such resource; in that case only the
        // navigation mode decides.
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Example: a device whose flag is false returns true here without the navigation mode ever
        // being read.
        if (showId != 0 && !context.getResources().getBoolean(showId)) {
            return true;
        }
        return isGestureNavigation(context);
    }

    /** Settings.Secure "navigation_mode": 2 = gesture navigation (0 three buttons, 1 two). */
    public static boolean isGestureNavigation(Context context) {
        // When the setting is absent, the default 0 reads as three-button navigation, so the
        // result is false.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }
}
