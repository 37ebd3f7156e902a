/*
 * Static helpers for per-user app lookups and icon bitmaps. createUserHandleSafely turns a numeric
 * user id into a UserHandle and returns null instead of throwing.
 * isMultiAppInstalledViaLauncherApps relies on it before asking LauncherApps for the package's
 * activities in that user. getHideAppsByUsers gathers the access-control hide list for each
 * requested user, and drawableToBitmap renders a drawable at a given size and converts the result
 * to ARGB_8888 where it can.
 */
package com.oplus.obteRo.workbench.utils;

import androidx.core.graphics.drawable.DrawableKt;

import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.oplus.app.OPlusAccessControlManager;
import com.oplus.obteRo.common.utils.ORiderLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class AppInfoUtils2 {
    /**
     * Both exception types are logged and mapped to null, so callers must check for null before
     * using the handle.
     */
    public static final UserHandle createUserHandleSafely(int userId) {
        try {
            return com.oplus.wrapper.os.UserHandle.create(userId);
        } catch (IllegalArgumentException e) {
            ORiderLog.e("AppInfoUtils", "createUserHandle failed userId=" + userId, e);
            return null;
        } catch (SecurityException e) {
            ORiderLog.e("AppInfoUtils", "createUserHandle failed userId=" + userId, e);
            return null;
        }
    }

    /**
     * A HARDWARE bitmap does not allow its pixels to be read or changed, so it is always copied to
     * ARGB_8888, and checkNotNull throws if that copy fails. Any other config that is not
     * ARGB_8888 is copied too, but if that copy fails the original bitmap is returned.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = DrawableKt.toBitmap(drawable, width, height, null);
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            kotlin.jvm.internal.Intrinsics.checkNotNull(bitmap);
            return bitmap;
        }
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        return bitmapCopy == null ? bitmap : bitmapCopy;
    }

    /**
     * Returns null when the manager reports nothing for the user or throws one of the two caught
     * exceptions; callers cannot tell these cases apart.
     */
    private static final Map<String, Integer> getHideAppsForUser(Context context, int userId) {
        try {
            Map<String, Integer> accessControlAppsInfo = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide", userId);
            if (accessControlAppsInfo != null) {
                ORiderLog.d("AppInfoUtils", "hide apps for userId=" + userId + ": " + accessControlAppsInfo);
                return accessControlAppsInfo;
            }
        } catch (SecurityException e) {
            ORiderLog.e("AppInfoUtils", "Failed to get hide apps for userId=" + userId + " (SecurityException)", e);
        } catch (IllegalArgumentException e) {
            ORiderLog.e("AppInfoUtils", "Failed to get hide apps for userId=" + userId + " (IllegalArgumentException)", e);
        }
        return null;
    }

    /**
     * Every requested user gets an entry, holding null if its lookup failed. An empty set returns
     * an empty map without calling the manager. Entry order follows the set's iteration order.
     */
    public static final Map<Integer, Map<String, Integer>> getHideAppsByUsers(Context context, Set<Integer> set) {
        if (set.isEmpty()) {
            return MapsKt.emptyMap();
        }
        LinkedHashMap map = new LinkedHashMap();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            int userId = ((Number) it.next()).intValue();
            map.put(Integer.valueOf(userId), getHideAppsForUser(context, userId));
        }
        return map;
    }

    /**
     * True only when LauncherApps lists at least one activity of the package for that user. A
     * missing LauncherApps service, a user id that cannot become a handle, a null or empty list,
     * and any throwable from the query all give false.
     */
    public static final boolean isMultiAppInstalledViaLauncherApps(Context context, int userId, String packageName) {
        Object result;
        Object systemService = context.getSystemService("launcherapps");
        LauncherApps launcherApps = systemService instanceof LauncherApps ? (LauncherApps) systemService : null;
        if (launcherApps == null) {
            ORiderLog.w("AppInfoUtils", "isMultiAppInstalledViaLauncherApps: LauncherApps is null");
            return false;
        }
        UserHandle userHandle = createUserHandleSafely(userId);
        if (userHandle == null) {
            ORiderLog.w("AppInfoUtils", "isMultiAppInstalledViaLauncherApps: createUserHandle failed userId=" + userId);
            return false;
        }
        // result holds either the Boolean outcome or the caught throwable. The lines below log a
        // throwable at debug level and replace it with false.
        try {
            Collection activityList = launcherApps.getActivityList(packageName, userHandle);
            result = Boolean.valueOf(!(activityList == null || activityList.isEmpty()));
        } catch (Throwable th) {
            result = th;
        }
        boolean zBooleanValue = false;
        Throwable failure = result instanceof Throwable ? (Throwable) result : null;
        if (failure != null) {
            ORiderLog.d("AppInfoUtils", "isMultiAppInstalledViaLauncherApps failed userId=" + userId + " pkg=" + packageName + ": " + failure.getClass().getSimpleName() + ", " + failure.getMessage());
        }
        Boolean bool = Boolean.FALSE;
        if (failure != null) {
            result = bool;
        }
        Boolean bool2 = (Boolean) result;
        if (bool2 != null) {
            zBooleanValue = bool2.booleanValue();
        }
        return zBooleanValue;
    }
}
