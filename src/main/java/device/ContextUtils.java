package device;

import android.content.Context;
import android.provider.Settings;

/** Facts about the device that a context can tell. */
public final class ContextUtils {
    /** Settings.Secure "navigation_mode": 2 = gesture navigation (0 three buttons, 1 two). */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    private ContextUtils() {
    }

    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) == NAV_BAR_MODE_GESTURAL;
    }
}
