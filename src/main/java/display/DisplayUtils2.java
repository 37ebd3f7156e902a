/*
 * Static helpers that read the current night-mode setting and set a view's force-dark flag.
 */
package display;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public abstract class DisplayUtils2 {
    public static boolean isDarkModeEnabled(Context context) {
        // Masking keeps only the night bits: uiMode 0x21 & 0x30 gives 0x20, which is night yes.
        return (Configuration.UI_MODE_NIGHT_YES == (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK));
    }

    public static void setForceDarkAllowed(View rootView, boolean allowed) {
        rootView.setForceDarkAllowed(allowed);
    }
}
