/*
 * Keeps the workbench dock bar's app list, the currently selected app and a cached screenshot
 * setting. On create it reads that setting and registers a preference listener that updates it and
 * broadcasts an event. On destroy it unregisters the listener. On each resume it reloads the dock
 * list and, in the background, reloads the first real app's icon, forcing a rebuild if the icon
 * changed. Each rebuild ends by posting copies of the list and selection over the event bus.
 */
package com.oplus.obteRo.workbench.main

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.eventbus.LiteEventBus
import com.oplus.obteRo.common.mvvm.vm.BaseAVM
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.appchoose.bean.Type
import com.oplus.obteRo.workbench.appchoose.callback.SelectedValidAppListCallback
import com.oplus.obteRo.workbench.utils.AppInfoUtils
import com.oplus.obteRo.workbench.utils.AppOpenModeUtils
import com.oplus.obteRo.workbench.utils.CaptureUtils
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils
import com.oplus.obteRo.workbench.utils.WorkbenchUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.Drawables

class WorkbenchVM(application: Application) : BaseAVM(application) {
    companion object {
        private const val TAG = "WorkbenchVM"
    }

    /**
     * Updated by the preference listener just before "event_screen_short_enable" is sent, so
     * receivers of that event can read the new value here.
     */
    var screenShortEnabled = false
    private var screenShortListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        ORiderLog.d(TAG, "onCreate")
        screenShortEnabled = WorkbenchPrefsUtils.isScreenshotEnabled(getApplication())
        screenShortListener = WorkbenchPrefsUtils.registerSettingChangeListener(getApplication()) {
            ORiderLog.d(TAG, "screenShortEnable: $it")
            screenShortEnabled = it
            LiteEventBus.getInstance().send("event_screen_short_enable")
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        refreshSelectedIconIfChanged()
        refreshDockBarAppList()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        WorkbenchPrefsUtils.unregisterSettingChangeListener(getApplication(), screenShortListener)
    }

    var selectedInfo: AppInfo? = null
        private set

    /**
     * One-shot flag: it makes the next rebuild run even when the old and new lists compare equal.
     */
    private var forceRefreshDock: Boolean = false

    /**
     * Null until the first refreshDockBarAppList call. After a rebuild it holds the chosen apps
     * plus one trailing tail entry whose package name is empty.
     */
    var appList: MutableList<AppInfo>? = null
        private set

    /**
     * 第一个有效应用的图标（如主题变更）发生变化时，强制刷新 Dock 栏。
     */
    private fun refreshSelectedIconIfChanged() {
        // Skips the tail entry, whose package name is empty. Returns when the list is null or
        // holds only that entry.
        val current = appList?.firstOrNull { it.packageName.isNotEmpty() } ?: return
        val oldIcon = current.icon
        viewModelScope.launch(Dispatchers.Default) {
            val newIcon = AppInfoUtils.getActivityIcon(
                getApplication(), current.packageName, current.className, current.userId
            )
            // A missing icon on either side counts as unchanged. Otherwise the bitmaps are
            // compared by content with sameAs.
            if (oldIcon == newIcon || oldIcon == null || newIcon == null || oldIcon.sameAs(newIcon)) {
                return@launch
            }
            // The flag is set on the main thread right before the refresh that consumes it.
            withContext(Dispatchers.Main) {
                forceRefreshDock = true
                ORiderLog.d(TAG, "onResume: theme icon changed, refresh dock bar")
                refreshDockBarAppList()
            }
        }
    }

    /**
     * 将已经获取到的应用列表应用到 UI 数据中。
     */
    private fun applyDockBarAppList(appList: List<AppInfo>) {
        // The flag is cleared before the early returns, so a forced refresh is spent even when it
        // ends in the empty-list branch.
        val forceRefresh = forceRefreshDock
        forceRefreshDock = false
        ORiderLog.d(TAG, "updateDockBarAppList new:$appList")

        // 如用户没有选择任何应用，则清空数据。
        if (appList.isEmpty()) {
            // With no apps, every capture is dropped, no tail entry is added and the selection is
            // cleared.
            CaptureUtils.retainCaptures(emptySet())
            this.appList?.clear()
            selectedInfo = null
            LiteEventBus.getInstance().send("event_set_app")
            return
        }

        // 比较新旧应用列表，无变化且无需强制刷新时直接返回。
        val oldList = this@WorkbenchVM.appList.orEmpty().filter { it.packageName.isNotEmpty() }
        val hasChange = oldList.size != appList.size
                || oldList.zip(appList).any { (old, new) -> !old.isSame(new) }
        ORiderLog.d(TAG, "updateDockBarAppList hasChange:$hasChange forceRefreshDock:$forceRefresh")
        if (!hasChange && !forceRefresh) {
            return
        }

        val validIds = appList.map { it.uniqueId }.toSet()
        CaptureUtils.retainCaptures(validIds)

        // Marks a first fill, or a fill after an earlier empty result had cleared the list.
        val appInfosInit = this@WorkbenchVM.appList.isNullOrEmpty()
        this@WorkbenchVM.appList?.clear()
        var hasSelectedInfo = false
        for (appInfo in appList) {
            // The icon is set on a copy rather than on the received object, and each icon is
            // loaded on the calling thread.
            val newInfo = appInfo.copy()
            newInfo.icon = AppInfoUtils.getActivityIcon(
                getApplication(), newInfo.packageName, newInfo.className, newInfo.userId
            )
            if (!hasSelectedInfo && selectedInfo?.isSame(newInfo) == true) {
                hasSelectedInfo = true
            }
            this@WorkbenchVM.appList?.add(newInfo)
        }
        ORiderLog.d(TAG, "updateDockBarAppList hasSelectedInfo:$hasSelectedInfo $selectedInfo")
        // The old selection is gone, so the first app that is not full-screen-only is chosen. If
        // every app is full-screen-only, selectApp rejects the first one and the previous
        // selectedInfo stays.
        if (!hasSelectedInfo) {
            this@WorkbenchVM.appList
                ?.find { !AppOpenModeUtils.isFullScreenOnly(getApplication(), it.packageName) }
                ?.let { selectApp(it) }
                ?: selectApp(this@WorkbenchVM.appList?.firstOrNull())
        }
        // The tail entry is appended after selection, so it can never be picked as the selected
        // app.
        this@WorkbenchVM.appList?.add(
            AppInfo(
                Type.NORMAL, "", null, "",
                WorkbenchUtils.getDrawableAsBitmap(getApplication(), Drawables.dock_tail_icon), false, 0
            )
        )

        // The UI gets copies rather than the live list. reload is true when the selection had to
        // be re-chosen.
        val infosForUi = this@WorkbenchVM.appList?.map { it.copy() } ?: emptyList()
        val selectedForUi = selectedInfo?.copy()
        LiteEventBus.getInstance().send(
            "event_selected_app_changed",
            SelectedAppChangedEvent(
                appInfos = infosForUi,
                selectedInfo = selectedForUi,
                reload = !hasSelectedInfo,
                appInfosInit = appInfosInit
            )
        )
    }

    /**
     * @param sync true 时同步读取已选的有效应用列表，false 时异步读取后再更新。
     */
    internal fun refreshDockBarAppList(sync: Boolean = false) {
        ORiderLog.d(TAG, "updateDockBarAppList:$appList $selectedInfo")
        if (appList == null) {
            appList = ArrayList()
        }
        if (sync) {
            // Applies the result on the caller's thread before returning.
            applyDockBarAppList(AppInfoUtils.getSelectedValidAppListSync(getApplication()))
            return
        }
        AppInfoUtils.getSelectedValidAppListAsync(getApplication(),
            callback = object : SelectedValidAppListCallback {
                override fun onComplete(appList: List<AppInfo>) {
                    applyDockBarAppList(appList)
                }
            })
    }

    // 选中应用变化事件
    data class SelectedAppChangedEvent(
        val appInfos: List<AppInfo>,
        val selectedInfo: AppInfo?,
        val reload: Boolean,
        val appInfosInit: Boolean,
    )

    fun selectApp(info: AppInfo?) {
        /**
         * Full-screen-only apps are never stored as the selection. The previous value is kept
         * instead.
         */
        if (!AppOpenModeUtils.isFullScreenOnly(getApplication(), info?.packageName)) {
            selectedInfo = info
        }
    }
}
