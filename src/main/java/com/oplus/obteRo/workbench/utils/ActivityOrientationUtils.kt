package com.oplus.obteRo.workbench.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

import androidx.annotation.Keep

import com.oplus.obteRo.common.utils.ORiderLog

/**
 * Helpers for reading a launcher activity's screen orientation from the
 * system's [ActivityInfo].
 */
@Keep
object ActivityOrientationUtils {

    /**
     * Whether [screenOrientation] is one of the [ActivityInfo.screenOrientation]
     * values that lock an activity to landscape.
     */
    @JvmStatic
    fun isLandscapeLockedOrientation(screenOrientation: Int): Boolean =
        screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

    /**
     * Returns true if the launcher activity declared by [packageName] / [className]
     * is locked to landscape via [ActivityInfo.screenOrientation].
     */
    @JvmStatic
    fun isLauncherActivityLandscapeOnly(context: Context?, packageName: String, className: String?): Boolean {
        // Null context, empty package or missing class all yield false without querying
        // PackageManager.
        context ?: return false
        if (packageName.isEmpty() || className.isNullOrEmpty()) return false
        // A component that cannot be resolved (for example an uninstalled package) is logged and
        // reported as false rather than thrown.
        return runCatching {
            val activityInfo = context.packageManager.getActivityInfo(
                ComponentName(packageName, className),
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.GET_META_DATA
            )
            // Sensor and user landscape also count as locked. Portrait, sensor, unspecified and
            // full-sensor values return false.
            isLandscapeLockedOrientation(activityInfo.screenOrientation)
        }.onFailure { e ->
            ORiderLog.d(
                "ActivityOrientationUtils",
                "getActivityInfo failed pkg=$packageName cls=$className: ${e.message}"
            )
        }.getOrDefault(false)
    }
}
