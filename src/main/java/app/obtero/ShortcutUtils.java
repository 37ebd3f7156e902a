/*
 * Passes installed-package checks on to AppInfoUtils, with null as its third argument. The class
 * holds no state and is never instantiated.
 */
package app.obtero;

import android.content.Context;

import com.oplus.obteRo.workbench.utils.AppInfoUtils;

/**
 * Package checks for the shortcut and support-app rows.
 */
public abstract class ShortcutUtils {

    /** Whether the app is installed for the current user; AppInfoUtils answers it. */
    public static boolean isAppInstalled(Context context, String packageName) {
        return AppInfoUtils.isAppInstalled(context, packageName, null);
    }
}
