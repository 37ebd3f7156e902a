/*
 * Builder.build reads the class, package and action from the request bundle into an immutable
 * holder. Because the constructor is private, build is the only way to make one.
 */
package app.drasaria.api

import android.os.Bundle

/**
 * The activity to start, as ApiProxy.buildBundle packs it for ANDROID_START_ACTIVITY.
 */
class ActivityParams private constructor(
    val activity: String?,
    val action: String?,
    val packageName: String?
) {
    class Builder {
        /**
         * Throws IllegalArgumentException when the bundle is null, or a class is named without
         * its package.
         */
        fun build(bundle: Bundle?): ActivityParams {
            requireNotNull(bundle) { "request bundle is null" }
            val activity = bundle.getString("className")
            val packageName = bundle.getString("packageName")
            // Example: a class name with an empty package throws. No class and no package passes,
            // which leaves an action-only request.
            require(activity.isNullOrEmpty() || !packageName.isNullOrEmpty()) { "packageName is empty" }
            return ActivityParams(activity, bundle.getString("action"), packageName)
        }
    }
}
