/*
 * Process-wide state kept in volatile fields, so a write on one thread is seen on the others.
 * attach runs from every TaskViewHelper's init and stores the application context. Until then
 * isEmbedComponent answers false, as it also does for a null component. After that it passes the
 * package to AppOpenModeUtils.isFullScreenOnly.
 */
package taskview

import android.content.ComponentName
import android.content.Context
import com.oplus.obteRo.workbench.utils.AppOpenModeUtils

/**
 * State shared by the workbench's task views.
 */
object TaskViewUtils {
    @Volatile
    private var gestureNavigation = false

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun setGestureNavigation(enabled: Boolean) {
        gestureNavigation = enabled
    }

    internal fun attach(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Whether the component belongs to an app that must not stay embedded in the workbench (open
     * mode 1): such an activity on top of the hosted task sends the app to full screen.
     */
    @JvmStatic
    fun isEmbedComponent(component: ComponentName?): Boolean {
        val context = appContext ?: return false
        val pkg = component?.packageName ?: return false
        return AppOpenModeUtils.isFullScreenOnly(context, pkg)
    }
}
