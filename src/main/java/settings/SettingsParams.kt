/*
 * Holds one settings request read from a Bundle. Builder.parse reads each field under the key the
 * companion names. It turns scope to upper case and method to lower case, so callers can compare
 * against GLOBAL, SYSTEM, SECURE and the names in the methods object however the sender cased
 * them. The bounds, the default and the user handle stay as raw strings. Any field whose key is
 * absent reads null, and a null bundle makes every field null.
 */
package settings

import android.os.Bundle

/**
 * The settings request that ApiProxy.buildBundle packs for ANDROID_SETTINGS: the scope (GLOBAL,
 * SYSTEM or SECURE), the method (get, put, increase, decrease), the bounds and default for
 * increase/decrease and an optional user handle. The keys are read under the names the companion
 * gives.
 */
class SettingsParams private constructor(
    private val scope: String?,
    private val method: String?,
    private val maxValue: String?,
    private val minValue: String?,
    private val defaultValue: String?,
    private val userHandle: String?
) {
    fun scope(): String? = scope

    fun method(): String? = method

    fun maxValue(): String? = maxValue

    fun minValue(): String? = minValue

    fun defaultValue(): String? = defaultValue

    fun userHandle(): String? = userHandle

    class Builder {
        /**
         * Kotlin's uppercase() and lowercase() ignore the device locale, so a scope such as
         * "system" becomes "SYSTEM" on every device.
         */
        fun parse(bundle: Bundle?): SettingsParams {
            return SettingsParams(
                bundle?.getString(settingTypeKey())?.uppercase(),
                bundle?.getString(methodKey())?.lowercase(),
                bundle?.getString(maxValueKey()),
                bundle?.getString(minValueKey()),
                bundle?.getString(defaultValueKey()),
                bundle?.getString(userHandleKey())
            )
        }
    }

    object methods {
        fun get(): String = "get"

        fun put(): String = "put"

        fun increase(): String = "increase"

        fun decrease(): String = "decrease"
    }

    companion object {
        fun settingTypeKey(): String = "settingType"

        fun methodKey(): String = "method"

        fun maxValueKey(): String = "maxValue"

        fun minValueKey(): String = "minValue"

        fun defaultValueKey(): String = "defaultValue"

        fun userHandleKey(): String = "userHandle"
    }
}
