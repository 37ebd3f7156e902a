/*
 * Runs a workbench screen that embeds a chosen app's task in a container, with a dock bar for
 * switching apps and a loading overlay over the container while an app starts. The selected app
 * lives in WorkbenchVM. onResume, dock-bar picks and reloads call addFlexibleView, which asks
 * TaskViewHelper to start the app and shows a cached CaptureUtils snapshot or an icon as the
 * overlay. TaskCallback events then hide the overlay after a delay, or show an exit panel when the
 * task vanishes. Every delayed step runs on mainHandler, and onDestroy drops all of them.
 */
package com.oplus.obteRo.workbench

import compat.ContextColors
import context.ContextUtils
import display.DisplayUtils2
import app.eventbus.LiteEventBus
import obtero.ObteRoTracker as ObteRoStatistics
import taskview.TaskCallback
import taskview.TaskViewHelper
import taskview.TaskViewUtils
import app.ui.AppChooseListener
import app.ui.DockBarFragment
import ui.ScreenShortWindow

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible

import com.oplus.app.OPlusAccessControlManager
import com.oplus.obteRo.common.mvvm.base.BaseAVMActivity
import com.oplus.obteRo.common.utils.DisplayUtils
import com.oplus.obteRo.common.utils.EnergyModeActivityManager
import com.oplus.obteRo.common.utils.MentionHelper
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.appchoose.callback.SelectedValidAppListCallback
import com.oplus.obteRo.workbench.databinding.ActivityWorkbenchBinding
import com.oplus.obteRo.workbench.main.WorkbenchVM
import com.oplus.obteRo.workbench.utils.AppInfoUtils
import com.oplus.obteRo.workbench.utils.AppOpenModeUtils
import com.oplus.obteRo.workbench.utils.CaptureUtils
import com.oplus.obteRo.workbench.utils.ObteRoSettingProxy
import com.oplus.obteRo.workbench.utils.WorkbenchAppOpenModeConfigLoader
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils
import com.oplus.obteRo.workbench.utils.WorkbenchUtils

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

import androidx.fragment.app.Fragment

/**
 * Binds ActivityWorkbenchBinding and WorkbenchVM through the base activity, and takes dock bar
 * clicks through AppChooseListener.
 */
class WorkbenchActivity : BaseAVMActivity<ActivityWorkbenchBinding, WorkbenchVM>(),
    AppChooseListener {

    /**
     * Turns true 800 ms after an overlay is shown and false whenever a new one appears. While it
     * is false, captureAppSnapshot returns at once. Before any overlay has been shown, no snapshot
     * is taken.
     */
    private var overlayReady = false
    /**
     * Set in onPause and cleared in onStart. A pause followed by a stop and start therefore
     * reaches onResume with false. Only a pause and resume without a stop takes onResume's
     * recapture branch.
     */
    private var wasPaused = false
    private var navigatingAway = false
    private var encryptedApp = false
    private var exitConfirmed = false // 用户是否已确认退出

    private var pendingTask: Runnable? = null
    private var pendingCleanupTask: Runnable? = null

    /**
     * Sum of the dock bar, header and nav dimensions. For example, 60 + 40 + 50 = 150 px. It is
     * also passed as the top offset of the screen short window.
     */
    private var contentTopHeight = 0
    /**
     * Navigation bar bottom inset, or the default_inset dimension when the window reports 0.
     */
    private var bottomInset = 0
    /**
     * Both values are written only by updateMainContainerLayout. They size the app start request
     * and the overlay scaling.
     */
    private var screenWidth = 0
    private var containerHeight = 0

    private var screenShortWindow: ScreenShortWindow? = null

    /**
     * Holds the one queued hide-overlay runnable. Every path that schedules, hides or reloads
     * removes the old one first, so at most one is queued.
     */
    private var loadingTimeoutTask: Runnable? = null

    /**
     * Created once per activity instance in initTaskContainer, and later calls reuse it. onStop
     * resets its state unless the activity is recreating, and onDestroy clears it.
     */
    private var taskViewHelper: TaskViewHelper? = null

    /**
     * Set to null on destroy and on a night-mode change, so that showDockBarFragment builds a
     * fresh instance.
     */
    private var dockBarFragment: DockBarFragment? = null

    private var topMargin = 0

    /**
     * Each dimension is read from resources on first use and then cached for the life of the
     * activity.
     */
    private val lazyHeaderHeight: Lazy<Int> = lazy {
        resources.getDimensionPixelSize(R.dimen.workbench_header_height)
    }
    private val lazyDockBarHeight: Lazy<Int> = lazy {
        resources.getDimensionPixelSize(R.dimen.workbench_dockbar_height)
    }
    private val lazyNavHeight: Lazy<Int> = lazy {
        resources.getDimensionPixelSize(R.dimen.workbench_nav)
    }
    /**
     * All delayed work goes through this main-looper handler, so removeCallbacksAndMessages(null)
     * in onDestroy also drops the unkeyed lambdas.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Vertical space taken from the container: contentTopHeight plus bottomInset. For example, 150
     * + 20 = 170.
     */
    private var totalInset = 0

    /**
     * Night mode captured at initView and compared in onConfigurationChanged to decide whether to
     * recreate.
     */
    private var nightMode = false
    /**
     * Set just before recreate(), so that onStop keeps TaskViewHelper state.
     */
    private var recreating = false

    private var viewInitialized = false
    /**
     * uniqueId of the app whose start is in progress. addFlexibleView ignores a second request for
     * the same id. It is cleared by hide, reload and onStop.
     */
    private var loadingUniqueId: String? = null
    /**
     * Keeps a second back press or exit click from stacking dialogs. It is reset by the dismiss
     * listener.
     */
    private var exitDialogShowing = false
    /**
     * Set by onFullscreenClick so that the onPause caused by the coming finish() skips the
     * snapshot.
     */
    private var fullscreenRequested = false

    /**
     * Guards the check-then-create of taskViewHelper.
     */
    private val lock = Any()

    /**
     * A fixed instance, so that removeCallbacks can find and cancel it. A plain lambda would not
     * match.
     */
    private val embedInitCheckTask = Runnable {
        tryReloadOnEmbedInitFailed()
    }

    /**
     * Helper events are moved onto the UI thread with runOnUiThread before any view is touched.
     */
    private val taskListener: TaskCallback = object : TaskCallback {

        override fun onTaskResumed() {
            runOnUiThread {
                // 2 秒内未收到其它任务事件时，校验 Embed 是否初始化失败；收到新信号则重置延时任务
                mainHandler.removeCallbacks(embedInitCheckTask)
                // Each resume pushes the check back. Resumes at 0 s and 1.5 s with no other event
                // run the check at 3.5 s.
                mainHandler.postDelayed(embedInitCheckTask, 2000)
            }
        }

        // The launch finished, so the init-failure check and any earlier hide task are cancelled,
        // and a fresh hide is scheduled.
        override fun onAppLaunchCompleted(component: ComponentName) {
            runOnUiThread {
                mainHandler.removeCallbacks(embedInitCheckTask)
                loadingTimeoutTask?.let { mainHandler.removeCallbacks(it) }

                // 显示图标时快速隐藏，否则按截图延迟隐藏
                val delay = when {
                    // Icon overlay with a bitmap hides after 100 ms. Icon view visible but empty
                    // hides after 0 ms. A snapshot overlay waits CaptureUtils.getCaptureDelay.
                    viewBinding.loadingOverlayIcon.isVisible -> {
                        if (viewBinding.loadingOverlayIcon.drawable != null) 100L else 0L
                    }

                    else -> {
                        CaptureUtils.getCaptureDelay(this@WorkbenchActivity)
                    }
                }

                // Stored so that a new overlay, a hide or a reload can cancel it before it fires.
                loadingTimeoutTask = Runnable { hideAppLoadingOverlay() }
                loadingTimeoutTask?.let { mainHandler.postDelayed(it, delay) }
            }
        }

        override fun onEmbedRemovedAfterCreate(packageName: String) {
            // Embed 创建后立即被移除时，重新加载 FlexibleView
            runOnUiThread {
                // Skipped while finishing or while the exit panel shows. A reload would hide that
                // panel through showAppFlexibleView.
                if (isFinishing) return@runOnUiThread
                if (viewBinding.contentAppExit.isVisible) return@runOnUiThread
                ORiderLog.d(TAG, "onEmbedRemovedRightAfterCreate: $packageName")
                reloadFlexibleView(TAG_EMBED_RACE_RECOVER, false)
            }
        }

        override fun onTopActivityChanged(component: ComponentName) {
            runOnUiThread {
                mainHandler.removeCallbacks(embedInitCheckTask)
                // Only a top change to an embed component triggers the fullscreen-and-finish path
                // in onFullscreenClick.
                if (TaskViewUtils.isEmbedComponent(component)) {
                    // onFullscreenClick ends in finish() after 80 ms, so this event closes the
                    // workbench.
                    onFullscreenClick()
                }
            }
        }

        override fun onAppTaskVanish(packageName: String, taskId: Int) {
            // App 任务消失，显示退出提示
            runOnUiThread {
                mainHandler.removeCallbacks(embedInitCheckTask)
                // Hiding the overlay also clears loadingUniqueId, so a later start of the same app
                // is not skipped as already loading.
                hideAppLoadingOverlay()
                // resetState() is evaluated as part of the log string, so it always runs here and
                // its result is logged.
                ORiderLog.d(TAG, "onAppTaskVanish: $packageName, removed:${taskViewHelper?.resetState()}")
                // Showing the exit panel also disables the dock bar.
                setContentAppExitVisible(true)
            }
        }

        override fun onBackPressedOnRootTask(packageName: String, taskId: Int) {
            ORiderLog.d(TAG, "onBackPressedOnRootTask: $packageName, taskId:$taskId")
        }

        override fun onAppTaskRemove(packageName: String, taskId: Int) {
            ORiderLog.d(TAG, "onAppTaskRemove: $packageName")
        }

        override fun onTaskStackChanged(isAppActivity: Boolean) {
            // 有任何 WM 事件说明系统在正常响应，移除初始化失败检测
            mainHandler.removeCallbacks(embedInitCheckTask)
        }
    }

    // CAUTION! Handler 使用的 Runnable，必须用 Handler 内的维护，不能使用临时 Runnable.
    private val screenShortUpdateTask: Runnable = Runnable {
        updateScreenShortWindow()
    }

    /**
     * Back never finishes directly. It only opens the exit confirmation.
     */
    private val backInvokedCallback = OnBackInvokedCallback {
        ORiderLog.i(TAG, "OnBackInvokedCallback")
        showExitDialog()
    }

    /**
     * Failures such as a bad parcel are only logged, leaving the selection empty.
     */
    override fun initData() {
        runCatching {
            // 仅在 ViewModel 中没有选中应用时解析 Intent 中的 AppInfo
            if (viewModel.selectedInfo == null) {
                // The intent extra is used only when the ViewModel has no selection. A selection
                // held by the ViewModel therefore wins over the launching intent.
                intent.getParcelableExtra(KEY_SELECTED_INFO, AppInfo::class.java)?.let {
                    viewModel.selectApp(it)
                }
            }
        }.onFailure {
            ORiderLog.e(TAG, "initData failed:$it")
        }
    }

    /**
     * Computes the layout numbers before building the container. With dimensions 60, 40 and 50 and
     * no navigation inset: contentTopHeight is 150, bottomInset falls back to default_inset (say
     * 20), and totalInset is 170.
     */
    override fun initView() {
        super.initView()
        viewInitialized = false

        nightMode = resources.configuration.isNightModeActive
        val insets = windowManager.currentWindowMetrics.windowInsets
            .getInsets(WindowInsetsCompat.Type.navigationBars())
        val isGestureNavigation = ContextUtils.isGestureNavigation(this)

        // getStatusBarHeight returns the header dimension, not a system status bar height.
        contentTopHeight = getDockBarHeight() + getStatusBarHeight() + getNavHeight()
        topMargin = 0
        bottomInset = insets.bottom.takeIf { it != 0 } ?: resources.getDimensionPixelSize(R.dimen.default_inset)
        totalInset = contentTopHeight + bottomInset

        ORiderLog.d(TAG, "initView top：$topMargin bottom:$totalInset")

        // initTaskContainer must come after totalInset is set, because updateMainContainerLayout
        // subtracts it. initDockBar receives bottomInset as its navHeight.
        initTaskContainer(isGestureNavigation)
        initDockBar(bottomInset, isGestureNavigation)
        registerBackCallback()

        viewBinding.txtAppExitBtn.setOnClickListener {
            ORiderLog.d(TAG, "txtAppExitBtn clicked")
            reloadFlexibleView("WorkbenchActivity", false)
        }
    }

    override fun viewModelClass(): Class<WorkbenchVM> = WorkbenchVM::class.java

    override fun layoutId() = R.layout.activity_workbench

    /**
     * Applies the theme, then window transitions after super. It registers with
     * EnergyModeActivityManager under TAG, which onDestroy removes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 需在 super.onCreate 之前设置主题
        applyThemeFromIntent(intent)
        super.onCreate(savedInstanceState)
        // Transition attributes need the window that super.onCreate sets up.
        applyTransitionFromIntent(intent)
        EnergyModeActivityManager.addActivity(TAG, this)
        ObteRoStatistics.getInstance().reportWorkbenchClick("click_open_workbench")
        ObteRoStatistics.getInstance().reportWorkbenchEnable(true)
        val color = resources.getColor(R.color.container_background, theme)
        viewBinding.container.setBackgroundColor(color)
        initAppResources()
    }

    private fun initAppResources() {
        // 更新一下背景
        if (DisplayUtils2.isDarkModeEnabled(this).not())
            // The dock bar background is set only outside dark mode. In dark mode it keeps the
            // layout default.
            viewBinding.dockBarContainer.setBackgroundColor(
                ContextColors.getColor(this, R.color.dockbar_background),
            )

        // Shows the settings dialog; permission results come back through
        // onRequestPermissionsResult. Then it preloads the app list and starts the RUS check.
        ObteRoSettingProxy.showDialog(this)
        preloadAppListIfNeeded()
        scheduleRusCheck()
    }

    override fun isDealUnknownTheme() = true

    /**
     * Only the scale-open launch changes the theme. It must run before super.onCreate, unlike the
     * transition.
     */
    private fun applyThemeFromIntent(intent: Intent) {
        if (WorkbenchUtils.isScaleOpenAnim(intent)) {
            setTheme(R.style.WorkbenchScaleOpenTheme)
        }
    }

    /**
     * Swaps the window animations for the scale-open ones.
     */
    private fun applyTransitionFromIntent(intent: Intent) {
        if (!WorkbenchUtils.isScaleOpenAnim(intent)) return
        window.attributes = window.attributes.apply {
            windowAnimations = R.style.WorkbenchScaleOpenAnim
        }
        // On API 34 and above, both overrideActivityTransition and the deprecated
        // overridePendingTransition run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN, R.anim.workbench_activity_open_enter,
                R.anim.workbench_activity_open_exit,
            )
        }
        @Suppress("DEPRECATION")
        overridePendingTransition(
            R.anim.workbench_activity_open_enter,
            R.anim.workbench_activity_open_exit,
        )
    }

    /**
     * Covers both the manual recreate() on night-mode change and configuration changes driven by
     * the system.
     */
    private fun isRecreatingOrChanging(): Boolean {
        return recreating || isChangingConfigurations
    }

    /**
     * Decides how to bring the selected app back. If CaptureUtils says it is visible: after a bare
     * pause, the old snapshot is dropped and a new one is taken, with initFlexibleView running
     * from the capture callback. With a cached snapshot, that snapshot is dropped and init runs at
     * once. Otherwise init is scheduled 250 ms later with an icon overlay. If it is not visible,
     * init runs at once.
     */
    override fun onResume() {
        super.onResume()
        ORiderLog.d(TAG, "onResume")
        if (CaptureUtils.isAppVisible(viewModel.selectedInfo?.packageName)) {
            ORiderLog.d(TAG, "onResume load delay")
            if (wasPaused) {
                // 清除旧截图后重新截取并刷新显示
                CaptureUtils.removeCapture(viewModel.selectedInfo?.uniqueId)
                captureAppSnapshot(viewModel.selectedInfo) {
                    runOnUiThread { initFlexibleView() }
                }
            } else if (CaptureUtils.hasCapture(viewModel.selectedInfo?.uniqueId)) {
                CaptureUtils.removeCapture(viewModel.selectedInfo?.uniqueId)
                initFlexibleView()
            } else {
                CaptureUtils.removeCapture(viewModel.selectedInfo?.uniqueId)
                scheduleFlexibleViewInit()
            }
        } else {
            ORiderLog.d(TAG, "onResume reload")
            initFlexibleView()
        }
        // Clears the per-visit flags once resume handling is done.
        wasPaused = false
        navigatingAway = false
        encryptedApp = false
    }

    /**
     * Snapshots the current app for the next resume, unless fullscreen was requested.
     */
    override fun onPause() {
        super.onPause()
        ORiderLog.d(TAG, "onPause: finishing:$isFinishing recreate:$recreating capture:$overlayReady")
        wasPaused = true
        // 全屏时跳过截屏
        if (fullscreenRequested.not()) {
            captureAppSnapshot(viewModel.selectedInfo)
        }
        MentionHelper.updateWorkbenchInfo(viewModel.selectedInfo)
    }

    override fun onRestart() {
        super.onRestart()
        ORiderLog.d(TAG, "onRestart")
    }

    /**
     * Clearing here sends a stop/start cycle down the non-recapture branches of onResume.
     */
    override fun onStart() {
        super.onStart()
        ORiderLog.d(TAG, "onStart")
        wasPaused = false
    }

    /**
     * Clearing loadingUniqueId lets the next resume start the same app again instead of skipping
     * it.
     */
    override fun onStop() {
        loadingUniqueId = null
        ORiderLog.d(TAG, "onStop: finishing:$isFinishing ${fullscreenRequested} recreate:$recreating changingConfigurations:$isChangingConfigurations")
        super.onStop()
        if (isRecreatingOrChanging()) {
            // 重建或配置变更时不重置 TaskViewHelper
            return
        }
        // Helper state is reset only when the activity is truly leaving, not on recreation.
        taskViewHelper?.resetState()
    }

    /**
     * Tears down the activity. Reporting is turned off first, then queued work, observers, the
     * back callback, the task helper and the capture cache are released.
     */
    override fun onDestroy() {
        ObteRoStatistics.getInstance().reportWorkbenchEnable(false)
        super.onDestroy()
        ORiderLog.d(TAG, "onDestroy finishing:$isFinishing recreate:$recreating changingConfigurations:$isChangingConfigurations")
        viewInitialized = false
        overlayReady = false
        loadingTimeoutTask?.let { mainHandler.removeCallbacks(it); loadingTimeoutTask = null }
        mainHandler.removeCallbacks(embedInitCheckTask)
        mainHandler.removeCallbacks(screenShortUpdateTask)
        // Drops every queued task, including the unkeyed 800 ms overlayReady and 80 ms finish
        // lambdas, which have no other handle.
        mainHandler.removeCallbacksAndMessages(null)
        pendingTask?.let { mainHandler.removeCallbacks(it) }
        cancelPendingTask()
        dockBarFragment = null
        // Clears the LiteEventBus observers registered in observeLiveEvents.
        LiteEventBus.getInstance().clearObservers()
        screenShortWindow?.hide()
        unregisterBackCallback()
        taskViewHelper?.clear()
        CaptureUtils.clearCache()
        EnergyModeActivityManager.removeActivity(TAG)
    }

    /**
     * The base context is wrapped by DisplayUtils.setDefaultDisplay before super, so resources and
     * metrics come from the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        ORiderLog.d(TAG, "attachBaseContext")
        super.attachBaseContext(DisplayUtils.setDefaultDisplay(newBase, true))
    }

    /**
     * The theme cannot change after onCreate, so only the transition is applied again for the new
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        ORiderLog.d(TAG, "onNewIntent")
        // 更新 intent，以便后续 getIntent() 返回最新的 intent
        setIntent(intent)
        applyTransitionFromIntent(intent)
        // 清除过时的 capture 缓存，后续由 onResume 按需重新捕获
        CaptureUtils.clearCache()
    }

    /**
     * Forwards results to ObteRoSettingProxy, whose dialog was opened in initAppResources.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray, deviceId: Int,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId)
        ObteRoSettingProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onFullscreenClick() {
        ORiderLog.d(TAG, "onFullscreenClick")
        // 告知 onPause 不截屏
        fullscreenRequested = true
        // The flag is set before toggling fullscreen, so the pause caused by finish() 80 ms later
        // skips capture.
        taskViewHelper?.toggleFullscreen(viewModel.selectedInfo)
        mainHandler.postDelayed({ finish() }, 80L)
    }

    override fun onExitClick() {
        showExitDialog()
    }

    override fun onSettingClick() {
        ORiderLog.d(TAG, "onSettingClick")
        navigatingAway = true
        WorkbenchUtils.openSetting(this@WorkbenchActivity, true)
    }

    override fun onAppChooseClick() {
        ORiderLog.d(TAG, "onAppChooseClick")
        navigatingAway = true
        ObteRoStatistics.getInstance().reportWorkbenchClick(PKEY_APP_MANAGE_ENTER)
        WorkbenchUtils.openAppChooseSettingActivity(this, true, null, true)
    }

    /**
     * The exit panel and the dock bar's enabled state are kept opposite. showDockBarFragment
     * applies the same rule.
     */
    private fun setContentAppExitVisible(visible: Boolean) {
        viewBinding.contentAppExit.isVisible = visible
        dockBarFragment?.setEnabledState(visible.not())
    }

    /**
     * Null and same-app picks are ignored. A different app is selected and started queued with an
     * icon overlay.
     */
    override fun onAppSelected(info: AppInfo?, position: Int) {
        if (info == null) {
            ORiderLog.e(TAG, "onDockBarItemClick app info is null!")
            return
        }
        ORiderLog.d(TAG, "onDockBarItemClick ${viewModel.selectedInfo?.packageName} -> ${info.packageName}")
        if (viewModel.selectedInfo == null || !viewModel.selectedInfo!!.isSame(info)) {
            // Copies the previous app before selectApp replaces it. The snapshot taken once the
            // overlay is visible is then of the app being left.
            val from = viewModel.selectedInfo?.copy()
            viewModel.selectApp(info)
            addFlexibleView(info, true, true) {
                ORiderLog.d(TAG, "onDockBarItemClick:$overlayReady")
                captureAppSnapshot(from)
            }
        }
    }

    /**
     * Always updates the container layout. It creates the helper and registers event observers
     * only the first time, so repeated calls add neither.
     */
    private fun initTaskContainer(isGestureNavigation: Boolean) {
        val container = viewBinding.mainContainer
        ORiderLog.d(TAG, "initTaskContainer: $totalInset $contentTopHeight")
        TaskViewUtils.setGestureNavigation(isGestureNavigation)
        updateMainContainerLayout()

        synchronized(lock) {
            if (taskViewHelper != null) {
                ORiderLog.d(TAG, "initTaskContainer: skip recreate TaskViewHelper (insets only)")
                return
            }
            taskViewHelper = TaskViewHelper(container, taskId, taskListener)
        }
        observeLiveEvents()
    }

    private fun addFlexibleView(
        info: AppInfo, queue: Boolean = false, shouldCapture: Boolean = false,
        onVisible: (() -> Unit)? = null,
    ) {
        ORiderLog.d(TAG, "addFlexibleView: $info")
        encryptedApp = OPlusAccessControlManager.getInstance().isEncryptedPackage(info.packageName, info.userId)
        // 同一 app 正在加载时直接跳过
        if (loadingUniqueId == info.uniqueId) {
            // The same uniqueId is already starting, so nothing is queued again.
            ORiderLog.d(TAG, "addFlexibleView skip: same app loading, uniqueId=${info.uniqueId}")
            return
        }
        // The app is sized to the container. The second onStart argument is passed on as
        // showAppFlexibleView's show flag. onEnd reports the open.
        taskViewHelper?.smartStartTaskApp(this, info, Size(screenWidth, containerHeight), queue,
            onStart = { app, hidden ->
                ORiderLog.d(TAG, "smartStartTaskApp onStart overlay:$hidden")
                showAppFlexibleView(app, hidden, shouldCapture, onVisible)
            }, onEnd = {
                ORiderLog.d(TAG, "smartStartTaskApp onEnd")
                ObteRoStatistics.getInstance().reportWorkbenchAppOpen(info.packageName)
            },
        )
    }

    /**
     * Marks the app as loading and hides the exit panel. The overlay is shown only when show is
     * true. A missing or blank snapshot becomes null, which selects the icon path. The icon is
     * used only when shouldCapture is true.
     */
    private fun showAppFlexibleView(info: AppInfo, show: Boolean, shouldCapture: Boolean, onVisible: (() -> Unit)?) {
        loadingUniqueId = info.uniqueId
        if (viewBinding.contentAppExit.isVisible) setContentAppExitVisible(false)
        if (show) {
            // The exit panel is bound whether or not the overlay shows.
            val cap = CaptureUtils.getCapture(info.uniqueId)
            showAppLoadingOverlay(
                info.packageName, if (cap == null || CaptureUtils.isBlankBitmap(cap)) null else cap,
                if (shouldCapture) info.icon else null, onVisible
            )
        }
        bindExitAppInfo(info)
    }

    /**
     * Shows the overlay with a snapshot scaled to the container, or with a plain background and
     * the app icon.
     */
    private fun showAppLoadingOverlay(
        packageName: String,
        bitmap: Bitmap?,
        icon: Bitmap?,
        onVisible: (() -> Unit)?
    ) {
        // 取消之前的隐藏任务
        loadingTimeoutTask?.let { mainHandler.removeCallbacks(it); loadingTimeoutTask = null }
        // An earlier hide task is cancelled first, so it cannot hide this new overlay early.
        ORiderLog.d(TAG, "showAppLoadingOverlay icon: $bitmap")
        if (bitmap != null) {
            val overlay = viewBinding.loadingOverlay
            // 按容器宽度缩放覆盖层
            val targetSize = taskViewHelper?.getSizeForPackage(packageName)
            targetSize?.let {
                // Scales the package's task size to the screen width. A 540x960 size on a 1080 px
                // screen gives s = 2 and an overlay of 1080x1921, with 1 px added to the height.
                val s = screenWidth.toFloat() / it.width
                val lp = overlay.layoutParams
                lp.width = (it.width * s).toInt()
                lp.height = (it.height * s).toInt() + 1
                overlay.layoutParams = lp
            }
            overlay.background = BitmapDrawable(resources, bitmap)
            viewBinding.loadingOverlayIcon.apply { setImageDrawable(null); isVisible = false }
        } else {
            // Without a snapshot, the icon view is made visible even with no bitmap.
            // onAppLaunchCompleted checks its drawable to pick a 0 or 100 ms delay.
            viewBinding.loadingOverlay.setBackgroundResource(R.color.container_background)
            viewBinding.loadingOverlayIcon.apply {
                if (icon == null) setImageDrawable(null) else setImageBitmap(icon)
                isVisible = true
            }
        }
        viewBinding.loadingOverlay.isVisible = true
        // onVisible runs before overlayReady is reset. A capture it starts, such as
        // onAppSelected's snapshot of the previous app, still sees the earlier readiness value.
        onVisible?.invoke()
        overlayReady = false
        // The lambda is not kept, so only onDestroy's removeCallbacksAndMessages can cancel it.
        mainHandler.postDelayed({ overlayReady = true }, 800L)
    }

    /**
     * Hides the overlay and clears loading state. It restores loading_background, which differs
     * from the container_background set when shown.
     */
    private fun hideAppLoadingOverlay() {
        loadingUniqueId = null
        loadingTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            loadingTimeoutTask = null
        }
        viewBinding.loadingOverlay.setBackgroundResource(R.color.loading_background)
        viewBinding.loadingOverlayIcon.apply { setImageDrawable(null); isVisible = false }
        viewBinding.loadingOverlay.isVisible = false
        // Once the overlay is gone, the task surface is raised on top.
        taskViewHelper?.setSurfaceOnTop()
        ORiderLog.d(TAG, "App loading overlay hidden")
    }

    /**
     * Each subscription is keyed by this instance's hashCode and tied to this activity as
     * lifecycle owner.
     */
    private fun observeLiveEvents() {
        LiteEventBus.getInstance()
            .with<Any>(EVENT_SELECTED_APP_CHANGED, this.hashCode().toString())
            .observe(this) { event ->
                val changed = event as? WorkbenchVM.SelectedAppChangedEvent ?: return@observe
                // Payloads that are not SelectedAppChangedEvent are ignored. The dock bar is built
                // on first change, and reload re-inits with an icon overlay.
                ORiderLog.d(TAG, "observeSelectedAppChanged: ${dockBarFragment} reload:${changed.reload}")
                if (dockBarFragment == null) showDockBarFragment()
                if (changed.reload) initFlexibleView(true)
            }
        LiteEventBus.getInstance()
            .with<Any>(EVENT_SET_APP, this.hashCode().toString())
            .observe(this) {
                // Reopens the app chooser as a new task, clearing the top, and then finishes this
                // activity.
                WorkbenchUtils.openAppChooseSettingActivity(
                    this, false, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                finish()
            }
        LiteEventBus.getInstance()
            .with<Any>(EVENT_SCREEN_SHORT_ENABLE, this.hashCode().toString())
            .observe(this) {
                updateScreenShortWindow()
            }
    }

    /**
     * Recomputes the container size from display metrics. Without a height argument it is screen
     * height - topMargin - totalInset, for example 2400 - 0 - 170 = 2230.
     */
    private fun updateMainContainerLayout(width: Int? = null, height: Int? = null) {
        val newScreenWidth = resources.displayMetrics.widthPixels
        val newScreenHeight = resources.displayMetrics.heightPixels
        containerHeight = height ?: (newScreenHeight - topMargin - totalInset)
        screenWidth = newScreenWidth

        // 直接修改 MainContainer 的 ConstraintLayout.LayoutParams 的 width/height/topMargin，
        val lp = viewBinding.mainContainer.layoutParams as? ConstraintLayout.LayoutParams
        // Layout params are reassigned only when a value differs, so identical calls do not
        // trigger a relayout.
        if (lp != null && (lp.width != screenWidth || lp.height != containerHeight || lp.topMargin != topMargin)) {
            lp.width = screenWidth
            lp.height = containerHeight
            lp.topMargin = topMargin
            viewBinding.mainContainer.layoutParams = lp
        }

        ORiderLog.d(TAG, "updateMainContainerLayout width:${screenWidth} containerHeight:$containerHeight")
    }

    /**
     * The overlay argument has three states. With a selection, the icon shows only when it is
     * true. Without one, the first app not marked fullscreen-only starts, with an icon unless it
     * is false. null therefore gives no icon for a selected app but an icon for the fallback app.
     */
    private fun initFlexibleView(overlay: Boolean? = null) {
        runCatching {
            ORiderLog.d(TAG, "initFlexibleView ${viewModel.selectedInfo}")
            viewModel.selectedInfo?.let {
                addFlexibleView(it, shouldCapture = overlay == true)
            } ?: run {
                // A null or empty app list starts nothing.
                val first = viewModel.appList?.firstOrNull { !AppOpenModeUtils.isFullScreenOnly(this, it.packageName) }
                first?.let { addFlexibleView(it, shouldCapture = overlay != false) }
            }
        }.onFailure {
            ORiderLog.e(TAG, "initFlexibleView failed:${it.message}")
        }
    }

    /**
     * Starts the icon-overlay init 250 ms later on the main thread.
     */
    private fun scheduleFlexibleViewInit() = runOnUiThread {
        mainHandler.postDelayed({ initFlexibleView(true) }, 250L)
    }

    /**
     * navHeight is initView's bottomInset. Gesture navigation adds the workbench_nav dimension: 20
     * + 50 = 70 px against 20 px otherwise.
     */
    private fun initDockBar(navHeight: Int, isGestureNavigation: Boolean) {
        ORiderLog.d(TAG, "initDockBar navHeight=$navHeight isGestureNavigation=$isGestureNavigation")
        val dockBarHeight = resources.getDimensionPixelSize(R.dimen.workbench_nav)

        // 手动设置 dockBarContainer 的 margin
        val lp = viewBinding.dockBarContainer.layoutParams
        val marginLp = lp as? ViewGroup.MarginLayoutParams
        if (marginLp != null) {
            marginLp.bottomMargin = if (isGestureNavigation) navHeight + dockBarHeight else navHeight
            viewBinding.dockBarContainer.requestLayout()
        }

        // Reposting the fixed runnable replaces an earlier one, so repeated calls update the
        // screen short window once, 200 ms later.
        mainHandler.removeCallbacks(screenShortUpdateTask)
        mainHandler.postDelayed(screenShortUpdateTask, 200)

        // The dock bar is built only when apps exist. Otherwise the selected-app-changed event
        // builds it later.
        if (dockBarFragment == null &&
            viewModel.appList?.isNotEmpty() == true
        ) showDockBarFragment()
    }

    /**
     * Reuses the cached instance when one exists, and replaces whatever sits in dock_bar_container
     * on every call.
     */
    private fun showDockBarFragment() {
        ORiderLog.i(
            TAG,
            "showDockBarFragment ${viewModel.appList?.size} ${viewModel.selectedInfo}"
        )
        if (dockBarFragment == null) {
            dockBarFragment = DockBarFragment.newInstance(
                viewModel.appList, viewModel.selectedInfo
            )
        }
        dockBarFragment?.setEnabledState(viewBinding.contentAppExit.isVisible.not())
        if (dockBarFragment is Fragment) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.dock_bar_container, dockBarFragment as Fragment)
            fragmentTransaction.commit()
        }
    }

    private fun getDockBarHeight(): Int {
        return lazyDockBarHeight.value
    }

    private fun getNavHeight(): Int {
        return lazyNavHeight.value
    }

    /**
     * Returns the header dimension used in contentTopHeight.
     */
    private fun getStatusBarHeight(): Int {
        return lazyHeaderHeight.value
    }

    // 更新截屏窗口位置与大小
    private fun updateScreenShortWindow() {
        // Hides the window and stops when the feature is off. Otherwise it creates the window
        // once, inflates it on every call and lays it out.
        ORiderLog.d(
            TAG,
            "updateScreenShortWindow: screenShortEnable=${viewModel.screenShortEnabled}"
        )
        if (!viewModel.screenShortEnabled) {
            screenShortWindow?.hide()
            return
        }
        if (screenShortWindow == null) {
            screenShortWindow = ScreenShortWindow(this)
        }
        screenShortWindow?.inflateWindow(layoutInflater)

        val insetPadding = resources.getDimensionPixelSize(R.dimen.default_inset)
        // The width leaves default_inset on both sides: 1080 - 2 * 20 = 1040.
        val windowWidth = resources.displayMetrics.widthPixels - insetPadding * 2

        val wm = windowManager
        val insets = wm.currentWindowMetrics.windowInsets
            .getInsets(WindowInsetsCompat.Type.navigationBars())
        val navBarHeight = resources.getDimensionPixelSize(R.dimen.workbench_nav)
        // With no bottom navigation inset, the height is the nav dimension plus bottomInset.
        // Otherwise it is 0.
        val windowHeight = if (insets.bottom == 0) navBarHeight + bottomInset else 0

        screenShortWindow?.updateLayout(
            windowWidth, contentTopHeight, insetPadding, windowHeight,
            getDockBarHeight(), getNavHeight()
        )
    }

    // 通过 onBackInvokedDispatcher 注册返回回调，返回时弹出退出确认框
    private fun registerBackCallback() {
        // 保证幂等性：先注销再注册
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
        // Registers at default priority after removing any earlier registration, so calling this
        // twice leaves one callback.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback
        )
    }

    private fun unregisterBackCallback() {
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
    }

    /**
     * Confirmation for leaving the workbench. Cancel, an outside touch and confirm all dismiss the
     * dialog and clear the guard.
     */
    private fun showExitDialog() {
        ORiderLog.d(TAG, "exit")
        if (exitDialogShowing) return
        exitDialogShowing = true
        // Uses this app's own label in the title.
        val appName = packageManager.getApplicationLabel(applicationInfo)
        val exitDialogTitle = getString(R.string.exit_dialog_title, appName)
        val builder = COUIAlertDialogBuilder(this, R.style.AlertDialog).apply {
            setTitle(exitDialogTitle)
            setCanceledOnTouchOutside(true)
            setNegativeButton(R.string.cancel_button, null)
            setPositiveButton(R.string.confirm_button) { _, _ ->
                exitConfirmed = true
                // The task listener is removed before the broadcast and finish, so helper events
                // stop reaching this activity.
                taskViewHelper?.removeFlexibleTaskListener()
                ObteRoStatistics.getInstance().reportWorkbenchClick("click_close_workbench_inner")
                navigatingAway = true
                // 广播到 ObteRoReceiver，关闭骑行模式
                runCatching {
                    // setClassName makes the broadcast explicit to the receiver class in this
                    // package. A send failure is only logged, and exit continues.
                    val intent = Intent("com.oplus.ACTION_EXIT_RIDER_MODE").apply {
                        setClassName(packageName, "com.oplus.obteRo.receiver.ObteRoReceiver")
                    }
                    sendBroadcast(intent)
                }.onFailure { ORiderLog.e(TAG, "exit send close switch broadcast failed", it) }
                ensureTransparentWidgetActivity()
                // Ends the activity and removes its task from recents.
                finishAndRemoveTask()
            }
        }
        builder.setOnDismissListener { exitDialogShowing = false }
        builder.show()
    }

    // 引导卡片未添加时打开透明页面，并记录已添加
    private fun ensureTransparentWidgetActivity() {
        // The transparent guide activity starts only while the preference says the card was not
        // added. It is marked right after start, so it runs at most once until that preference is
        // reset.
        if (WorkbenchPrefsUtils.isGuideCardAdded(applicationContext).not()) {
            ORiderLog.i(TAG, "showTransparentWeatherDialog")
            val intent = Intent().apply {
                putExtra(REQUEST_TYPE, REQUEST_APP_WIDGET)
                setClassName(packageName, ACTIVITY_EMPTY_TRANSPARENT)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            }
            startActivity(intent)
            WorkbenchPrefsUtils.markGuideCardAdded(applicationContext)
        }
    }

    /**
     * 取消预初始化任务
     */
    private fun cancelPendingTask() {
        // Removing a null or already-run task does nothing, so repeated calls are harmless.
        pendingCleanupTask?.let {
            mainHandler.removeCallbacks(it)
            pendingCleanupTask = null
        }
    }

    /**
     * TAG also keys this activity in EnergyModeActivityManager.
     */
    companion object {

        private const val TAG = "WorkbenchActivity"
        private const val TAG_EMBED_RACE_RECOVER = "embed_race_recover"
        private const val TAG_EMBED_INIT_FAILED = "embed_init_failed"
        /**
         * Intent extra that initData reads as a Parcelable AppInfo.
         */
        private const val KEY_SELECTED_INFO = "key_selected_info"
        private const val EVENT_SELECTED_APP_CHANGED = "event_selected_app_changed"
        private const val EVENT_SET_APP = "event_set_app"
        private const val EVENT_SCREEN_SHORT_ENABLE = "event_screen_short_enable"
        private const val PKEY_APP_MANAGE_ENTER = "click_app_manage_enter"
        private const val REQUEST_TYPE = "REQUEST_TYPE"
        private const val REQUEST_APP_WIDGET = "REQUEST_APP_WIDGET"
        private const val ACTIVITY_EMPTY_TRANSPARENT = "com.oplus.obteRo.EmptyTransparentActivity"
    }

    /**
     * Fills the exit panel with the app's icon and name.
     */
    private fun bindExitAppInfo(info: AppInfo) {
        viewBinding.imgAppExitIcon.apply {
            val icon = info.icon
            if (icon != null) {
                setImageBitmap(icon)
            } else {
                // The platform default app icon is used when AppInfo has no icon.
                setImageResource(android.R.drawable.sym_def_app_icon)
            }
        }
        viewBinding.txtAppExit.text = getString(
            R.string.exit_app_format,
            info.name
        )
    }

    /**
     * 异步截取 APP 快照，截取完成后执行回调。
     */
    private fun captureAppSnapshot(
        info: AppInfo?,
        onResult: ((Bitmap?) -> Unit)? = null,
    ) {
        // Returns without capturing and without calling onResult when info is null, the overlay is
        // under 800 ms old, or the app belongs to another user.
        if (info == null || !overlayReady || !AppInfoUtils.isCurrentUser(info.userId)) return
        // The helper's known task size is required, so an app it has no size for is not captured.
        val size = taskViewHelper?.getSizeForPackage(info.packageName)
        if (size != null) {
            CaptureUtils.captureAsync(this, info.packageName, info.userId, info.uniqueId, size.width, size.height, onResult)
        }
    }

    // ========== 配置变更 ==========

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A night-mode change clears the dock bar, snapshot cache and app list, then recreates
        // with the new theme. The screen short window is relaid out either way.
        val isNight = newConfig.isNightModeActive
        ORiderLog.d(TAG, "onConfigurationChanged, night mode:$nightMode -> $isNight")
        if (nightMode != isNight) { // 夜间模式变化时直接重新创建
            // The flag must be set before recreate(), because onStop reads it.
            recreating = true
            // 清空 dockBarFragment 缓存，强制重新创建新主题 icon 的 fragment
            dockBarFragment = null
            CaptureUtils.clearCache()
            // Clearing the list keeps the recreated instance from showing icons in the old theme.
            viewModel.appList?.clear()
            recreate()
        }
        // 更新截屏窗口位置和大小
        if (viewModel.screenShortEnabled) {
            // Runs only when the window already exists, hiding and rebuilding it for the new
            // metrics.
            screenShortWindow?.apply {
                hide()
                updateScreenShortWindow()
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Runs 2 s after a resume with no other task event. It reloads the selected app unless
     * finishing, nothing is selected, or the exit panel is shown.
     */
    private fun tryReloadOnEmbedInitFailed() {
        if (!isFinishing && viewModel.selectedInfo != null && !viewBinding.contentAppExit.isVisible) {
            ORiderLog.d(TAG, "tryReloadOnEmbedInitFailed")
            reloadFlexibleView(TAG_EMBED_INIT_FAILED, false)
            return
        }
        ORiderLog.i(TAG, "tryReloadOnEmbedInitFailed return!")
    }

    /**
     * Clears loadingUniqueId first. Otherwise addFlexibleView would skip the same app as already
     * loading. The pending hide is cancelled too.
     */
    private fun reloadFlexibleView(tag: String, shouldCapture: Boolean) = runOnUiThread {
        ORiderLog.d(TAG, "$tag reloadFlexibleView:${viewModel.selectedInfo?.packageName}")
        loadingUniqueId = null
        loadingTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            loadingTimeoutTask = null
        }
        viewModel.selectedInfo?.let {
            addFlexibleView(it, shouldCapture = shouldCapture)
        }
    }

    private fun preloadAppListIfNeeded() {
        // Returns at once when a list cache exists. Otherwise it fetches the selected valid apps
        // and preloads only when that list is non-empty.
        if (AppInfoUtils.hasAppListCache()) return // 已有缓存，无需预加载

        val context = applicationContext
        AppInfoUtils.getSelectedValidAppListAsync(
            context,
            needUpdate = false,
            callback = object : SelectedValidAppListCallback {
                override fun onComplete(appList: List<AppInfo>) {
                    if (appList.isNotEmpty()) {
                        val context = applicationContext
                        AppInfoUtils.preloadAppList(context)
                    }
                }
            }
        )
    }

    /**
     * 调度 RUS 升级检测，失败时仅记录日志
     */
    private fun scheduleRusCheck() {
        // The completion callback is empty. Only exceptions thrown synchronously by the call are
        // caught and logged.
        val context = applicationContext
        runCatching {
            WorkbenchAppOpenModeConfigLoader.checkRusUpdateOn(context) {}
        }.onFailure { ORiderLog.e(TAG, "scheduleRusCheck failed", it) }
    }
}
