package taskview

import android.content.ComponentName

/**
 * Events of the app task that a TaskViewHelper hosts in the workbench.
 */
interface TaskCallback {
    /** The hosted task was (re)started; an embed that never reports creation counts as failed. */
    fun onTaskResumed()

    /** The app's first activity is up in the task view. */
    fun onAppLaunchCompleted(component: ComponentName)

    /** The task view was removed right after it was created; the caller reloads it. */
    fun onEmbedRemovedAfterCreate(packageName: String)

    /** Another activity came on top of the hosted task. */
    fun onTopActivityChanged(component: ComponentName)

    /** The hosted task is gone (the app closed or was killed). */
    fun onAppTaskVanish(packageName: String, taskId: Int)

    /** Back was pressed on the root activity of the hosted task. */
    fun onBackPressedOnRootTask(packageName: String, taskId: Int)

    /** The hosted task was removed on purpose (switch, reset). */
    fun onAppTaskRemove(packageName: String, taskId: Int)

    /** The window manager's task stack changed. */
    fun onTaskStackChanged(isAppActivity: Boolean)
}
