/*
 * Embeds one app at a time in the container through a FlexibleTaskView. smartStartTaskApp either
 * runs a start at once or parks it in a single pending slot while a launch is in flight.
 * startTaskApp releases the previous view, adds a new one and sets launching. The new view's
 * onTaskCreated then clears launching and runs whatever was parked. currentView and currentInfo
 * change together, and onTaskVanished compares currentView with its own view to tell a task that
 * ended by itself from one released here.
 */
package taskview

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Size
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.main.TaskContainerView

/**
 * Hosts the selected app's task in the workbench's task container: one FlexibleTaskView at a
 * time, its events handed to the [TaskCallback].
 */
class TaskViewHelper(
    private val container: TaskContainerView,
    private val hostTaskId: Int,
    private var callback: TaskCallback?,
) {
    private var currentView: FlexibleTaskView? = null
    private var currentInfo: AppInfo? = null
    private var launching = false
    private var pending: (() -> Unit)? = null
    private val sizes = HashMap<String, Size>()

    init {
        TaskViewUtils.attach(container.context)
    }

    /**
     * Starts the app in the task container. The app already shown is not started again
     * (onStart gets false: no loading overlay needed). With [queue] a request made while another
     * launch is under way runs after it; without, it replaces the waiting one.
     */
    fun smartStartTaskApp(
        activity: Activity,
        info: AppInfo,
        size: Size,
        queue: Boolean,
        onStart: (AppInfo, Boolean) -> Unit,
        onEnd: () -> Unit,
    ) {
        val request = { startTaskApp(activity, info, size, onStart, onEnd) }
        if (launching) {
            // Only one request waits. With queue, the newest request replaces the waiting one.
            // Without queue, a request waits only if the slot is empty, so of two unqueued
            // requests made during one launch the first runs and the second is dropped.
            if (queue || pending == null) {
                pending = request
            }
            ORiderLog.d(TAG, "smartStartTaskApp: launch under way, ${info.packageName} waits")
            return
        }
        request()
    }

    private fun startTaskApp(
        activity: Activity,
        info: AppInfo,
        size: Size,
        onStart: (AppInfo, Boolean) -> Unit,
        onEnd: () -> Unit,
    ) {
        val shown = currentInfo
        // This reads as (currentView?.getTaskId() ?: -1) >= 0. With no view, or with a negative
        // task id, the app counts as not shown and is started again.
        if (shown != null && shown.isSame(info) && currentView?.getTaskId() ?: -1 >= 0) {
            onStart(info, false)
            onEnd()
            return
        }
        val intent = launchIntent(activity, info)
        if (intent == null) {
            ORiderLog.e(TAG, "startTaskApp: no launch activity for ${info.packageName}")
            return
        }
        // The size is recorded before the view exists, so getSizeForPackage answers even if this
        // launch later fails.
        sizes[info.packageName] = size
        onStart(info, true)
        // Releasing first leaves currentView not pointing at the old view, so the old task's end
        // is reported through onAppTaskRemove.
        releaseCurrent()
        val view = FlexibleTaskView(activity)
        view.setTaskListener(object : FlexibleTaskView.TaskListener {
            override fun onTaskCreated(taskId: Int, componentName: ComponentName?) {
                launching = false
                val component = componentName ?: ComponentName(info.packageName, info.className ?: "")
                callback?.onTaskStackChanged(true)
                callback?.onAppLaunchCompleted(component)
                // If the container is no longer attached by the time the task appears,
                // onEmbedRemovedAfterCreate follows the completion report.
                if (!container.isAttachedToWindow) {
                    callback?.onEmbedRemovedAfterCreate(info.packageName)
                }
                runPending()
            }

            override fun onTaskVanished(taskId: Int, packageName: String?) {
                if (currentView === view) {
                    callback?.onAppTaskVanish(packageName ?: info.packageName, taskId)
                } else {
                    callback?.onAppTaskRemove(packageName ?: info.packageName, taskId)
                }
            }
        })
        container.addFlexibleTaskView(view, true)
        currentView = view
        currentInfo = info
        // launching is set before startActivity, so a smartStartTaskApp call made meanwhile is
        // parked until onTaskCreated. If startActivity throws, launching is reset and the task id
        // is logged as -1.
        launching = true
        callback?.onTaskResumed()
        val taskId = runCatching { view.startActivity(intent, info.userId) }.getOrElse {
            ORiderLog.e(TAG, "startTaskApp: start ${info.packageName} failed", it)
            launching = false
            -1
        }
        ORiderLog.d(TAG, "startTaskApp: ${info.packageName} task=$taskId host=$hostTaskId")
        onEnd()
    }

    private fun runPending() {
        // The slot is cleared before the request runs, so a request parked while this one launches
        // is kept, not wiped afterwards.
        val next = pending ?: return
        pending = null
        next()
    }

    private fun launchIntent(context: Context, info: AppInfo): Intent? {
        val className = info.className
        if (!className.isNullOrEmpty()) {
            return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.packageName, className)
        }
        return context.packageManager.getLaunchIntentForPackage(info.packageName)
    }

    /** Detaches the current task view; its task is removed (reported as removed, not vanished). */
    private fun releaseCurrent(): Boolean {
        val view = currentView ?: return false
        currentView = null
        currentInfo = null
        view.release()
        container.clearTaskViews()
        return true
    }

    /** The size the package was started with, or null if it was never started here. */
    fun getSizeForPackage(packageName: String?): Size? = packageName?.let { sizes[it] }

    /** Raises the hosted task's surface above the other children of the container. */
    fun setSurfaceOnTop() {
        currentView?.bringToFront()
    }

    /** Opens the app in full screen, outside the workbench. */
    fun toggleFullscreen(info: AppInfo?) {
        val app = info ?: currentInfo ?: return
        val context = container.context
        val intent = launchIntent(context, app) ?: return
        releaseCurrent()
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Drops the hosted task; returns whether one was removed. */
    fun resetState(): Boolean {
        // launching and pending are cleared first, so nothing parked starts later and the next
        // smartStartTaskApp runs at once.
        launching = false
        pending = null
        return releaseCurrent()
    }

    /** Stops reporting task events (the workbench is closing). */
    fun removeFlexibleTaskListener() {
        callback = null
    }

    /** Releases everything; the helper is not used again. */
    fun clear() {
        // The callback is dropped before the reset, so removing the task here reports nothing.
        callback = null
        resetState()
        sizes.clear()
    }

    companion object {
        private const val TAG = "TaskViewHelper"
    }
}
