package app.obtero;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks for the shortcut and support-app rows.
 */
public abstract class ShortcutUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
