package theme;

import android.content.Context;

import display.DisplayUtils2;

/** Whether the UI is in dark (night) mode. */
public final class DarkModeUtil {
    private DarkModeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        return DisplayUtils2.isDarkModeEnabled(context);
    }
}
