/*
 * Builds a Context whose configuration uses the device's default display density instead of the
 * current one. getDefaultDisplayDensity reads a persisted density property and falls back to the
 * window manager's initial density for the default display. setDefaultDisplay applies that density
 * to densityDpi and recomputes the dp sizes from the current pixel metrics. It then returns the
 * context made by createConfigurationContext.
 */
package com.oplus.obteRo.common.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.Display
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.view.IWindowManager

/**
 * @Desc: Display Utils
 **/
object DisplayUtils {
    private const val TAG: String = "DisplayUtils"
    private const val GET_DEFAULT_DISPLAY_DENSITY_ERROR = -1
    private const val COMPASS_DEFAULT_DENSITY_PROPERTY = "persist.sys.display.density"

    /**
     * 获取默认显示密度
     */
    @JvmStatic
    fun getDefaultDisplayDensity(): Int {
        return runCatching {
            var density = SystemProperties.getInt(COMPASS_DEFAULT_DENSITY_PROPERTY, GET_DEFAULT_DISPLAY_DENSITY_ERROR)
            // The -1 default marks the property as unset. Any exception, including one from the
            // window manager call, also ends in -1 through getOrDefault.
            if (density == GET_DEFAULT_DISPLAY_DENSITY_ERROR) {
                density = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE))
                    .getInitialDisplayDensity(Display.DEFAULT_DISPLAY)
            }
            density
        }.getOrDefault(GET_DEFAULT_DISPLAY_DENSITY_ERROR)
    }

    /**
     * 设置使用默认的显示屏
     */
    @JvmStatic
    fun setDefaultDisplay(context: Context?, createNewConfig: Boolean = false): Context? {
        if (context == null) {
            ORiderLog.e(TAG, "set default display fail because context is null")
            return null
        }
        val res = context.resources
        val config =
            if (createNewConfig) Configuration(res.configuration) else res.configuration
        val metrics = res.displayMetrics
        ORiderLog.d(
            TAG, "set default display, display widthPixels: ${metrics?.widthPixels}, " +
                    "densityDpi: ${metrics?.densityDpi}"
        )
        val density = getDefaultDisplayDensity()
        // The base is kept as a float so the scale can be fractional: a density of 440 gives 440 /
        // 160 = 2.75, not 2.
        val baseDensity = DisplayMetrics.DENSITY_DEFAULT.toFloat()
        config.densityDpi = density

        // If displayMetrics is null, the dp fields keep the values already in config and only
        // densityDpi changes.
        metrics?.apply {
            // Dimensions are converted to dp at the default density, for example 1080 px at
            // density 480: 1080 / (480 / 160) = 360 dp. smallestScreenWidthDp is taken from the
            // shorter side, so landscape gives the same value as portrait.
            config.smallestScreenWidthDp = (minOf(widthPixels, heightPixels) / (density / baseDensity)).toInt()
            config.screenWidthDp = (widthPixels / (density / baseDensity)).toInt()
            config.screenHeightDp = (heightPixels / (density / baseDensity)).toInt()
        }
        ORiderLog.d(TAG, "new densityDpi: ${config.densityDpi}, " +
                "smallestScreenWidthDp: ${config.smallestScreenWidthDp}")
        return context.createConfigurationContext(config)
    }
}
