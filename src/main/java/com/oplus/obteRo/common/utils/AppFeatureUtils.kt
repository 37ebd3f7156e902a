/*
 * Decides whether the device counts as a light OS. isLightLow is the only public entry. It asks
 * featureLightOS, which prefers a value stored in settings and falls back to propLightOS, which
 * checks a system property and a package-manager feature. The resulting level is compared against
 * LIGHT_OS_LOW, so only a level of 4 or more counts as light.
 */
package com.oplus.obteRo.common.utils

import android.content.Context
import com.oplus.wrapper.os.SystemProperties
import settings.SettingsReader

object AppFeatureUtils {
    private const val IS_LIGHT_OS_STRING = "oppo.sys.light.func"
    private const val IS_LIGHT_OS_STRING_NEW = "ro.oplus.lightos"
    private const val TAG = "AppFeatureUtils"
    private const val RIDER_MODE_LIGHT_OS = "com.oplus.obtero.light_os"

    /**
     * LIGHT_OS_FULL 非轻量化OS
     * LIGHT_OS_HIGH 属性未知
     * LIGHT_OS_LOW 轻量化OS
     */
    private const val LIGHT_OS_FULL = 0
    private const val LIGHT_OS_HIGH = 2
    private const val LIGHT_OS_LOW = 4

    /*
           返回值枚举：LIGHT_OS_FULL、LIGHT_OS_HIGH、LIGHT_OS_LOW
         */
    @JvmStatic
    private fun featureLightOS(context: Context): Int {
        return runCatching {
            val featureValue = SettingsReader.getInt(context.contentResolver, RIDER_MODE_LIGHT_OS, -1)
            // -1 is the default that means the setting is not stored, so any other stored number
            // is returned unchanged, even one outside 0, 2 and 4.
            if (featureValue != -1) featureValue else propLightOS(context)
        }.recoverCatching { error ->
            ORiderLog.e(TAG, "featureLightOS failed:$error")
            propLightOS(context)
        }.getOrDefault(LIGHT_OS_FULL)
    }

    /**
     * 判断是否为轻量化OS
     * @param context context
     * @return true is light os
     */
    @JvmStatic
    fun isLightLow(context: Context?): Boolean {
        context ?: return false
        val value = featureLightOS(context)
        ORiderLog.d(TAG, "isLight value:$value")
        // A stored 2 (LIGHT_OS_HIGH) gives false, while 4 or any larger number gives true.
        return value >= LIGHT_OS_LOW
    }

    /*
       返回值枚举：LIGHT_OS_FULL、LIGHT_OS_LOW
     */
    @JvmStatic
    private fun propLightOS(context: Context): Int {
        return runCatching {
            val value = SystemProperties.get(IS_LIGHT_OS_STRING_NEW)
            // Kotlin's `or` does not short-circuit, so hasSystemFeature is called even when the
            // property is already "true".
            val isLight = ("true" == value) or context.getPackageManager().hasSystemFeature(IS_LIGHT_OS_STRING)
            if (isLight) LIGHT_OS_LOW else LIGHT_OS_FULL
        }.getOrElse { error ->
            ORiderLog.e(TAG, "lightOSProp failed:$error")
            LIGHT_OS_FULL
        }
    }
}
