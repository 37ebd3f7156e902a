/*
 * Scans the running-service list for an entry whose class name equals the given class and whose
 * package is this app's. A missing manager or a missing list answers false.
 */
package app.obtero;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service checks. Since API 26 getRunningServices still lists the caller's own services, which is
 * all this app asks about.
 */
public abstract class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list instead of a capped one.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Both the class and the package must match, so a class with the same name in another
            // app does not count.
            if (info.service != null && serviceClass.getName().equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
