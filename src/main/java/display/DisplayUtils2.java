package display;

import android.content.Context;
import android.view.View;

public abstract class DisplayUtils2 {
    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK (48) and compares with UI_MODE_NIGHT_YES (32).
     */
    public static boolean isDarkModeEnabled(Context context) {
        return (32 == (context.getResources().getConfiguration().uiMode & 48));
    }

    /**
     * View.setForceDarkAllowed exists only from API 29, so callers must check the level first.
     */
    public static void setForceDarkAllowed(View rootView, boolean allowed) {
        rootView.setForceDarkAllowed(allowed);
    }
}
