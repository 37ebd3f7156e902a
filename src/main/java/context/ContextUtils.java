package context;

import android.content.Context;
import android.provider.Settings;

public abstract class ContextUtils {
    /**
     * True when the navigation bar is hidden (full-screen gestures), so pages need no bottom
     * padding for it. Read from the secure setting "navigation_mode" (2 = gestures) and the
     * navigation bar's system resource flag.
     */
    public static boolean isNavigationBarHidden(Context context) {
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId != 0 && !context.getResources().getBoolean(showId)) {
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }
}
