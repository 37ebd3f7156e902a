/*
 * Keeps one activity per name in activityMap, holding each through a WeakReference so the registry
 * does not keep a closed activity alive. An entry counts only while isValidActivity holds: the
 * activity is present, not destroyed and not finishing. addActivity replaces a live activity of
 * the same name by finishing it first. clearActivity and clearAllActivity finish entries and drop
 * them, while removeActivity only drops the entry. isWorkbenchAlive looks up the fixed name
 * WorkbenchActivity, so the caller must register under that exact name.
 */
package com.oplus.obteRo.common.utils

import android.app.Activity
import androidx.collection.ArrayMap
import keep.KeepClassAndMembers
import java.lang.ref.WeakReference

@KeepClassAndMembers
object EnergyModeActivityManager {
    private const val TAG = "EnergyModeActivityManager"
    private const val TAG_WORKBENCH = "WorkbenchActivity"
    /**
     * When an activity has been garbage-collected, get() on its reference returns null, and the
     * entry is treated like a missing one.
     */
    private val activityMap = ArrayMap<String, WeakReference<Activity>>()

    /**
     * 添加activity
     */
    @JvmStatic
    fun addActivity(name: String?, activity: Activity?) {
        ORiderLog.d(TAG, "addActivity, name = $name, activity = $activity")

        // Names that are null, empty or only whitespace are never stored, and neither are
        // activities that are already finishing or destroyed.
        if (name.isNullOrBlank() || !isValidActivity(activity)) {
            ORiderLog.w(TAG, "addActivity, param error, return")
            return
        }

        runCatching {
            val oldActivity = activityMap[name]?.get()
            if (isValidActivity(oldActivity)) {
                ORiderLog.w(TAG, "addActivity, name = $name, last same name activity is valid, finish it")
                oldActivity?.finish()
            }
            activityMap[name] = WeakReference(activity)
            ORiderLog.d(TAG, "addActivity, success")
        }.onFailure {
            ORiderLog.e(TAG, "addActivity, got an exception: ", it)
        }
    }

    /**
     * 删除activity
     */
    @JvmStatic
    fun clearActivity(name: String?) {
        ORiderLog.d(TAG, "clearActivity, name = $name")

        if (name.isNullOrBlank()) {
            ORiderLog.w(TAG, "clearActivity, param error, return")
            return
        }

        val targetActivity = activityMap[name]?.get()
        if (!isValidActivity(targetActivity)) {
            ORiderLog.w(TAG, "clearActivity, no invalid target activity, return")
            // Dead or stale entries are still dropped, so the map does not keep them.
            activityMap.remove(name)
            return
        }

        // finishAndRemoveTask closes the whole task of this activity, unlike the plain finish used
        // elsewhere in this object.
        targetActivity?.finishAndRemoveTask()
        activityMap.remove(name)
        ORiderLog.d(TAG, "clearActivity, success")
    }

    /**
     * 关闭该功能所有页面
     */
    @JvmStatic
    fun clearAllActivity() {
        ORiderLog.d(TAG, "clearActivity")
        for (activity in activityMap) {
            val targetActivity = activity.value.get()
            if (isValidActivity(targetActivity)) {
                targetActivity?.finish()
            }
        }
        // Clearing once after the loop avoids changing the map while it is being iterated.
        activityMap.clear()
    }

    /**
     * 获取activity
     */
    @JvmStatic
    fun getActivity(name: String?): Activity? {
        ORiderLog.d(TAG, "getActivity, name = $name")
        if (name.isNullOrBlank()) {
            ORiderLog.w(TAG, "getActivity, param error, return")
            return null
        }
        return activityMap[name]?.get()
    }

    /**
     * 识别activity是否合法
     */
    @JvmStatic
    fun isValidActivity(activity: Activity?): Boolean {
        return activity != null && !activity.isDestroyed && !activity.isFinishing
    }

    /**
     * 是否存在正在运行的WorkbenchActivity实例
     */
    @JvmStatic
    fun isWorkbenchAlive(): Boolean {
        val activity = getActivity(TAG_WORKBENCH)
        return if (activity != null) {
            // getActivity returns whatever the reference holds, so a finishing or destroyed
            // instance still has to be filtered out here.
            isValidActivity(activity)
        } else {
            false
        }
    }

    /**
     * 删除中间的弱引用值
     */
    @JvmStatic
    fun removeActivity(name: String?) {
        ORiderLog.d(TAG, "removeActivity, name = $name")
        if (name.isNullOrBlank()) {
            ORiderLog.w(TAG, "removeActivity, param error, return")
            return
        }
        activityMap.remove(name)
    }
}
