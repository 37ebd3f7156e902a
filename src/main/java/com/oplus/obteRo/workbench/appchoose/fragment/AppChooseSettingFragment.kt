/*
 * Lets the user pick up to four apps into a row of dock slots, working in one of two modes fixed
 * by the hasSetApp argument: first-time setup or management of an already saved selection. After
 * onViewCreated builds the views, loadAppCategoryList fetches the installed apps (possibly from a
 * cache) and sorts them into categories. AppChooseAdapter shows those categories as a grid, and
 * DockAdapter shows the slots. Tapping an app fills a slot, and a swipe or delete through
 * AppDragCallback empties one; after each change the grid's selected state is resynced. The
 * selectedApps slot list (null for an empty slot) is the same instance handed to DockAdapter, and
 * categories is the list handed to AppChooseAdapter. dataLoaded gates both the one-time fetch of
 * the saved selection and the refreshes done in onResume.
 */
package com.oplus.obteRo.workbench.appchoose.fragment

import app.choose.ui.AppChooseAdapter
import app.choose.ui.AppDragCallback
import app.choose.ui.DockAdapter
import app.category.AppCategoryInfo
import listener.AppCategoryCallback
import app.search.AppChooseSearchHelper
import app.search.SearchHelper
import res.Colors
import res.Drawables
import res.LayoutRes
import res.Menus
import res.Plurals
import res.Strings
import res.ViewIds
import dialogres.DialogThemeRes
import dialogres.DialogViewIds
import obtero.ObteRoTracker as ObteRoStatistics
import display.DisplayUtils2
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.searchview.COUISearchBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.anim.EffectiveAnimationView
import com.oplus.obteRo.common.utils.EnergyModeActivityManager
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.appchoose.callback.SelectedValidAppListCallback
import com.oplus.obteRo.workbench.utils.AppInfoUtils
import com.oplus.obteRo.workbench.utils.SelectedAppPrefsUtils
import com.oplus.obteRo.workbench.utils.WorkbenchUtils
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The mode is chosen once, in onCreate, from the ARG_HAS_SET_APP argument that the companion
 * create() factory writes. Every other method reads hasSetApp and never changes it.
 */
class AppChooseSettingFragment : Fragment() {

    private var appRecyclerView: COUIRecyclerView? = null         // App 列表
    private var selectedRecyclerView: COUIRecyclerView? = null    // 下栏已选区域

    private var firstHeader: View? = null                 // 第一次进入 UI
    private var manageHeader: View? = null                // 管理模式 UI
    private var confirmButton: COUIButton? = null
    private var toolbar: COUIToolbar? = null
    private var selectedContainer: LinearLayout? = null  // 已选区域容器
    private var hintText: TextView? = null
    private var subtitleText: TextView? = null

    private var selectedAdapter: DockAdapter? = null      // 下栏已选区域适配器
    private var appAdapter: AppChooseAdapter? = null

    private var loadingDialog: AlertDialog? = null
    /**
     * True selects management mode: the saved selection is fetched, the toolbar shows a centred
     * title with cancel and confirm menu items, and the last remaining app cannot be removed.
     * False selects first setup, with the count button and the search menu item.
     */
    private var hasSetApp = false // 是否有已设置的APP
    private var searchHelper: SearchHelper? = null
    private var searchBar: COUISearchBar? = null
    private var searchPanelView: View? = null
    private var loadingAnimation: EffectiveAnimationView? = null

    // 是否已完成数据加载
    private var dataLoaded = false

    /**
     * Full app list from the most recent load. A search filters this list, reloadAppCategories
     * regroups it, and if it is still empty reloadAppCategories does a full load instead.
     */
    private val allApps = mutableListOf<AppInfo>()
    /**
     * Snapshot of the saved selection, filled only on the first management-mode load of a view.
     * isEdited compares the current slots against it.
     */
    private val defaultApps = mutableListOf<AppInfo>()

    // 已选应用，用 null 占位符表示空位
    private val selectedApps = mutableListOf<AppInfo?>()

    // 分类数据
    private val categories = mutableListOf<AppChooseAdapter.CategoryItem>()

    // 是否允许自动返回
    private var autoExitEnabled = true

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onOptionsItemSelected run for
     * this fragment. A missing arguments bundle leaves hasSetApp false, which means first setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ORiderLog.d(TAG, "onCreate() - Fragment created, hashCode=${hashCode()}")
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            hasSetApp = it.getBoolean(ARG_HAS_SET_APP, false)
        }
        ORiderLog.d(TAG, "onCreate() - Fragment created completed, hasSetApp=$hasSetApp")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ORiderLog.d(TAG, "onCreateView() - Fragment view creating, hashCode=${hashCode()}")
        val view = inflater.inflate(LayoutRes.fragmentAppChooseSetting, container, false)
        ORiderLog.d(TAG, "onCreateView() - Fragment view created")
        return view
    }

    /**
     * 检查选择是否编辑了，包括改变位置
     */
    private fun isEdited(): Boolean {
        // 非管理模式视为未编辑
        if (!hasSetApp) {
            return false
        }
        // 过滤掉null值
        val selectedAppList = selectedApps.filterNotNull()
        // 比较数量和逐个比较应用信息
        val edited = defaultApps.size != selectedAppList.size ||
            defaultApps.indices.any { !defaultApps[it].isSame(selectedAppList[it]) }
        ORiderLog.d(TAG, "isEdited, $edited, selectedAppList:${selectedAppList.size}, defaultList:${defaultApps.size}")
        return edited
    }

    /**
     * 结束页面；首次设置时同时退出骑行模式
     */
    private fun exitFragmentOrDialog() {
        if (!hasSetApp) {
            exitHighEnergyOutdoorMode()
        }
        activity?.finish()
    }

    /**
     * 加载应用列表，分类等
     */
    private fun loadAppCategoryList(showLoading: Boolean = true, forceRefresh: Boolean = false) {
        ORiderLog.d(TAG, "loadAppCategoryList showLoading=$showLoading forceRefresh=$forceRefresh")
        // 强制刷新或没有应用列表缓存时显示 Loading
        if (showLoading && (forceRefresh || !AppInfoUtils.hasAppListCache())) {
            showLoadingDialog()
        }
        AppInfoUtils.getAllAppInfos(requireContext(), forceRefresh) { appInfoList, fromCache ->
            ORiderLog.d(TAG, "loadAppCategoryList, getAllAppInfos size: ${appInfoList.size}, fromCache=$fromCache")
            // The callback can arrive after the view has been destroyed. Touching views or
            // requireContext then would fail, so the only step taken is closing the dialog.
            if (!isAdded || view == null) {
                dismissLoadingDialog()
                return@getAllAppInfos
            }
            allApps.clear()
            allApps.addAll(appInfoList)
            // Only the first load of a view fetches the saved selection; later reloads (the forced
            // refresh on resume) keep the slots as the user left them.
            if (hasSetApp && !dataLoaded) {
                // Turns an exception from either fetch into a log line and removes the loading
                // dialog, so the screen is not left blocked. Cancellation, such as the lifecycle
                // ending, is ignored because it is not a failure.
                val handler = CoroutineExceptionHandler { _, throwable ->
                    if (throwable !is CancellationException) {
                        ORiderLog.e(TAG, "load category or selected list failed", throwable)
                        dismissLoadingDialog()
                    }
                }
                lifecycleScope.launch(handler) {
                    coroutineScope {
                        // Both callback-based fetches start on IO at the same time. The UI is
                        // touched only after both have been awaited, so the categories and the
                        // filled slots appear together in one pass.
                        val categoryDeferred = async(Dispatchers.IO) { fetchAppCategories(appInfoList) }
                        val selectedDeferred = async(Dispatchers.IO) { fetchSelectedApps() }
                        val appCategoryInfo = categoryDeferred.await()
                        val selectedAppList = selectedDeferred.await()
                        withContext(Dispatchers.Main) {
                            defaultApps.clear()
                            defaultApps.addAll(selectedAppList)
                            onAllDataReady(appCategoryInfo, selectedAppList)
                        }
                    }
                }
            } else {
                loadCategories(appInfoList, true)
            }
            // A cached result may be out of date, so a fresh list is preloaded in the background
            // for the next entry.
            if (fromCache) {
                preloadAppList()
            }
        }
    }

    /**
     * Turns the callback API into a suspend call: the coroutine resumes once, with the category
     * result, when onCategoryResult fires.
     */
    private suspend fun fetchAppCategories(appInfoList: List<AppInfo>): AppCategoryInfo {
        return suspendCancellableCoroutine { continuation ->
            AppInfoUtils.getAppInfoCategoryList(requireContext(), appInfoList, object :
                AppCategoryCallback {
                override fun onCategoryResult(appCategoryInfo: AppCategoryInfo) {
                    ORiderLog.d(TAG, "========== App category result ==========")
                    continuation.resume(appCategoryInfo)
                }
            })
        }
    }

    /**
     * Same bridge for the saved valid selection; it resumes with the list passed to onComplete.
     */
    private suspend fun fetchSelectedApps(): List<AppInfo> {
        return suspendCancellableCoroutine { continuation ->
            AppInfoUtils.getSelectedValidAppListAsync(
                requireContext(),
                true,
                object : SelectedValidAppListCallback {
                    override fun onComplete(appList: List<AppInfo>) {
                        continuation.resume(appList)
                    }
                }
            )
        }
    }

    /**
     * Final step of the management-mode first load. Categories are built before the slots are
     * filled, so setupAppAdapter builds the grid's selected ids from the restored slots.
     * dataLoaded is set here, which later lets onResume refresh.
     */
    private fun onAllDataReady(appCategoryInfo: AppCategoryInfo, selectedAppList: List<AppInfo>) {
        if (!isAdded || view == null) {
            ORiderLog.w(TAG, "onAllDataReady: fragment not added or view null, skip")
            dismissLoadingDialog()
            return
        }
        buildCategoryList(appCategoryInfo)
        setSelectedApps(selectedAppList)
        updateViewsForMode()
        selectedAdapter?.setSingleSelection(hasSetApp)
        requireActivity().invalidateOptionsMenu()
        dismissLoadingDialog()
        dataLoaded = true
        setupAppAdapter()
        showSelectedCard()
    }

    /**
     * Applies a category result from loadCategories without touching the slots. This is the path
     * for first setup, searches and refreshes. Each call rebuilds categories and pushes them into
     * the existing grid adapter.
     */
    private fun dealWithAppList(appCategoryInfo: AppCategoryInfo, isFirst: Boolean) {
        if (!isAdded || view == null) {
            ORiderLog.w(TAG, "dealWithAppList: fragment not added or view null, skip update")
            dismissLoadingDialog()
            return
        }

        ORiderLog.d(TAG, "========== App category result ==========")
        ORiderLog.d(TAG, "[Profession] app count: ${appCategoryInfo.profession.size}")
        ORiderLog.d(TAG, "[Communication] app count: ${appCategoryInfo.communication.size}")
        ORiderLog.d(TAG, "[Recreation] app count: ${appCategoryInfo.recreation.size}")
        ORiderLog.d(TAG, "[Other] app count: ${appCategoryInfo.other.size}")

        buildCategoryList(appCategoryInfo)
        dismissLoadingDialog()
        dataLoaded = true

        setupAppAdapter()
        showSelectedCard()
    }

    /**
     * Uses cancel only while the dialog is showing, so it can be called on every path, including
     * when no dialog was ever shown.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.cancel()
        }
    }

    /**
     * 读取系统深色模式样式并打印日志
     */
    private fun readAndLogDarkModeStyle(): Int {
        // Returns the system dark-mode style from Settings.System. When there is no context, or
        // the key is missing, the result is DARK_MODE_STYLE_DEFAULT (1). When the read throws, the
        // result is DARK_MODE_STYLE_ENHANCE (0). The text label is used only for the log.
        val app = context ?: return DARK_MODE_STYLE_DEFAULT
        return runCatching {
            val darkMode = Settings.System.getInt(
                app.contentResolver,
                DARK_MODE_STYLE_KEY,
                DARK_MODE_STYLE_DEFAULT
            )
            val theme = if (darkMode == DARK_MODE_STYLE_ENHANCE) "增强"
                else if (darkMode == DARK_MODE_STYLE_BALANCING) "适中"
                else if (darkMode == DARK_MODE_STYLE_SOFT) "柔和"
                else "未知($darkMode)"
            ORiderLog.d(TAG, "darkModeStyle: level=$darkMode, desc=$theme")
            darkMode
        }.getOrElse { throwable ->
            ORiderLog.e(TAG, "readAndLogDarkModeStyle failed: ${throwable.message}")
            DARK_MODE_STYLE_ENHANCE
        }
    }

    /**
     * 同步应用列表的选中状态
     */
    private fun refreshSelectedAdapter() {
        // Rebuilds the set of selected uniqueIds from the non-null slots and pushes it to the
        // grid, so filled apps show as selected. If the grid adapter does not exist yet, it is
        // created here; its tap handler only adds the app, while the one in setupAppAdapter also
        // hides the keyboard.
        val uniqueIds = selectedApps
            .filterNotNull()
            .map { it.uniqueId }
            .toSet()
        if (appAdapter == null) {
            appAdapter = AppChooseAdapter(categories, uniqueIds, requireContext()) { appInfo ->
                addSelectedApp(appInfo)
            }
            appRecyclerView?.adapter = appAdapter
        } else {
            appAdapter?.updateSelection(uniqueIds)
        }
    }

    /**
     * 获取并分类所有应用
     */
    private fun loadCategories(appInfoList: List<AppInfo>, isFirstEnter: Boolean) {
        // Grouping is asynchronous; the result goes to dealWithAppList, which rebuilds the grid.
        // The input list can be allApps or a search result.
        AppInfoUtils.getAppInfoCategoryList(requireContext(), appInfoList , object : AppCategoryCallback {
            override fun onCategoryResult(appCategoryInfo: AppCategoryInfo) {
                ORiderLog.d(TAG, "========== App category result ==========")
                dealWithAppList(appCategoryInfo, isFirstEnter)
            }
        })
    }

    /**
     * 重新加载应用分类
     */
    private fun reloadAppCategories() {
        // Used when a search is closed: it regroups the apps already loaded and avoids a new load
        // whenever that is possible.
        if (allApps.isEmpty()) {
            // 如果应用列表为空，重新加载应用列表
            loadAppCategoryList()
        } else {
            // 根据已加载的应用，重新加载分类
            loadCategories(allApps, false)
        }
    }

    /**
     * Forces the list visible and the empty-search panel hidden (the manage-mode branch of
     * setSearchVisibility), then shows the full category grid again.
     */
    private fun resetSearchState() {
        setSearchVisibility(emptyList(), true)
        reloadAppCategories() // 回到初始状态
    }

    /**
     * 移除下方已选区域的指定项
     */
    private fun removeSelectedAppAt(position: Int) {
        // Called from a DockAdapter tap and from the swipe callback.
        val selectedCount = selectedApps.filterNotNull().size
        // In management mode at least one app must stay selected. For example, slots [A, null,
        // null, null] give a count of 1, and the removal is refused.
        if (hasSetApp && selectedCount <= 1) {
            ORiderLog.w(TAG, "Management mode with only one app left, deletion not allowed")
            return
        }

        // The adapter is asked to remove the item, and the whole slot grid is redrawn. The count
        // button and the grid's selected state are then recomputed from selectedApps, which is the
        // list instance the adapter was built over.
        selectedAdapter?.removeItem(position)
        selectedAdapter?.notifyDataSetChanged()
        updateConfirmButton()
        // 同步更新上方列表（更新已选列表的选中/置灰状态）
        refreshSelectedAdapter()
    }

    /**
     * 添加应用到下方已选区域
     */
    private fun addSelectedApp(appInfo: AppInfo) {
        // 检查是否已达到最大选择数量
        val selectedCount = selectedApps.filterNotNull().size
        // Example: slots [A, B, C, D] count 4, which is at least MAX_SELECTED_APPS (4), so the tap
        // is ignored. Slots [A, null, null, null] count 1, so the tap is accepted.
        if (selectedCount >= MAX_SELECTED_APPS) {
            ORiderLog.w(TAG, "Reached max selection count: $MAX_SELECTED_APPS")
            return
        }

        // 检查是否已添加
        val uniqueId = appInfo.uniqueId
        // Duplicates are detected by uniqueId, not by object identity, so a fresh AppInfo for an
        // app already in a slot is still rejected.
        if (selectedApps.any { it?.uniqueId == uniqueId }) {
            ORiderLog.w(TAG, "App already selected: $uniqueId")
            return
        }

        selectedAdapter?.addApp(appInfo)
        selectedAdapter?.notifyDataSetChanged()

        updateConfirmButton()
        // 同步更新上方列表（更新已选列表的选中/置灰状态）
        refreshSelectedAdapter()
    }

    /**
     * 确认按钮点击逻辑
     */
    private fun onConfirmClick() {
        // The first-setup count button only does something when at least one slot is filled. The
        // button is also disabled at zero by updateConfirmButton.
        val selectedCount = selectedApps.filterNotNull().size
        if (selectedCount > 0) {
            ORiderLog.d(TAG, "Start using, selected $selectedCount apps")
            saveSelectedApps()
            // The selection is saved before the activity finishes, then the workbench is opened
            // with that activity as the context.
            activity?.let { act ->
                ObteRoStatistics.getInstance().reportWorkbenchClick("click_config_apps")
                act.finish()
                autoExitEnabled = false
                WorkbenchUtils.openWorkbench(act)
            }
        }
    }

    /**
     * 退出确认对话框
     */
    private fun showExitDialog() {
        // With nothing changed, the screen closes at once. Otherwise a dialog asks first, and only
        // its positive button leaves. Cancel and tapping outside keep the user on the screen.
        if (!isEdited()) {
            clearAutoReturn()
            exitFragmentOrDialog()
            return
        }
        // Dialog主题
        val dialogBuilder = COUIAlertDialogBuilder(requireContext(), DialogThemeRes.alert).apply {
            setTitle(Strings.exitDialogTitle)
            setNegativeButton(Strings.cancel, null)
            setPositiveButton(Strings.exitDialogConfirm) { _, _ ->
                clearAutoReturn()
                exitFragmentOrDialog()
            }
            setCanceledOnTouchOutside(true)
        }
        dialogBuilder.show()
    }

    /**
     * autoExitEnabled is cleared only while EnergyModeActivityManager reports the workbench as
     * alive.
     */
    private fun clearAutoReturn() {
        if (EnergyModeActivityManager.isWorkbenchAlive()) {
            autoExitEnabled = false
        }
    }

    /**
     * Looks up views once the content layout has been added to contentContainer. It must run
     * before setupToolbar and initSelectedRecyclerView, which use the fields it fills.
     */
    private fun initView() {
        val v = view ?: return

        // 顶部工具栏
        toolbar = v.findViewById(ViewIds.toolbar)

        // 已选区域容器
        selectedContainer = v.findViewById(ViewIds.selectedContainer)

        // 应用列表
        appRecyclerView = v.findViewById(ViewIds.appRecyclerView)
        selectedRecyclerView = v.findViewById(ViewIds.selectedRecyclerView)
        firstHeader = v.findViewById(ViewIds.firstHeader)
        manageHeader = v.findViewById(ViewIds.manageHeader)
        confirmButton = v.findViewById(ViewIds.confirmButton)
        hintText = v.findViewById(ViewIds.hintText)
        subtitleText = v.findViewById(ViewIds.subtitleText)

        // 初始化4个null占位符，表示4个空的已选项
        repeat(MAX_SELECTED_APPS) { selectedApps.add(null) }
        confirmButton?.setOnClickListener { onConfirmClick() }
        // Applies the mode visibility to the views just found.
        updateViewsForMode()
        selectedAdapter?.setSingleSelection(hasSetApp)
        searchBar = v.findViewById(ViewIds.searchBar)
        searchPanelView = v.findViewById(ViewIds.searchPanel)
        // Masks and the card background are picked for the current light or dark theme. onResume
        // re-picks the masks.
        setTopMaskBackground(v.findViewById(ViewIds.maskTop))
        setBottomMaskBackground(v.findViewById(ViewIds.maskBottom))
        applySelectedCardBackground()
    }

    /**
     * 根据深色模式及其样式设置顶部遮罩背景，样式 0 -> 增强，1 -> 适中，2 -> 柔和
     */
    private fun setTopMaskBackground(topMaskView: ImageView?) {
        if (topMaskView == null) return
        val app = requireContext()
        val darkModeEnabled = isDarkMode(app)
        // In dark mode the style number picks the drawable. For example, style 2 gives the soft
        // mask and 1 gives the moderate one. Any other value, including the 0 that
        // readAndLogDarkModeStyle returns on failure, gives the enhance mask. In light mode there
        // is a single day drawable.
        val drawableRes = if (darkModeEnabled) {
            val darkModeStyle = readAndLogDarkModeStyle()
            when (darkModeStyle) {
                DARK_MODE_STYLE_ENHANCE -> Drawables.maskTopNightEnhance
                DARK_MODE_STYLE_BALANCING -> Drawables.maskTopNightModerate
                DARK_MODE_STYLE_SOFT -> Drawables.maskTopNightSoft
                else -> Drawables.maskTopNightEnhance
            }
        } else {
            Drawables.maskTopDay   // 浅色模式
        }
        val drawable = ContextCompat.getDrawable(app, drawableRes)
        // Tints and any image are cleared so that only the chosen background drawable shows.
        topMaskView.imageTintList = null
        topMaskView.backgroundTintList = null
        topMaskView.setImageDrawable(null)
        topMaskView.background = drawable
    }

    /**
     * 根据深色模式及其样式设置底部遮罩背景，样式 0 -> 增强，1 -> 适中，2 -> 柔和
     */
    private fun setBottomMaskBackground(bottomMaskView: ImageView?) {
        if (bottomMaskView == null) return
        val app = requireContext()
        val darkModeEnabled = isDarkMode(app)
        // Same selection as the top mask: 0 is enhance, 1 moderate, 2 soft, and anything else
        // falls back to enhance.
        val drawableRes = if (darkModeEnabled) {
            val darkModeStyle = readAndLogDarkModeStyle()
            when (darkModeStyle) {
                DARK_MODE_STYLE_ENHANCE -> Drawables.maskBottomNightEnhance
                DARK_MODE_STYLE_BALANCING -> Drawables.maskBottomNightModerate
                DARK_MODE_STYLE_SOFT -> Drawables.maskBottomNightSoft
                else -> Drawables.maskBottomNightEnhance
            }
        } else {
            Drawables.maskBottomDay   // 浅色模式
        }
        val drawable = ContextCompat.getDrawable(app, drawableRes)
        bottomMaskView.imageTintList = null
        bottomMaskView.backgroundTintList = null
        bottomMaskView.setImageDrawable(null)
        bottomMaskView.background = drawable
    }

    /**
     * 设置已选区域卡片背景
     */
    private fun applySelectedCardBackground() {
        // Leaves the card untouched if either the view or the drawable cannot be found.
        val container = view?.findViewById<COUICardListSelectedItemLayout>(ViewIds.selectedCard) ?: return
        val drawable = ContextCompat.getDrawable(requireContext(), Drawables.selectedCardBackground) ?: return
        container.background = drawable
    }

    /**
     * 判断是否深色
     */
    private fun isDarkMode(context: Context): Boolean {
        // Checked again on each call, so a theme change is seen on the next resume.
        return DisplayUtils2.isDarkModeEnabled(context)
    }

    /* ------------------------------------------------------------------------------------------- */

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Pads the root by the left, top and right system-bar insets but sets zero bottom padding.
        // The insets are returned unchanged rather than consumed.
        val sysInset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            sysInset.left,
            sysInset.top,
            sysInset.right,
            0
        )
        return insets
    }

    private fun updateToolbarTitle() {
        val act = activity as? AppCompatActivity ?: return
        val tb = toolbar ?: return
        // Management mode shows a centred title and no up arrow. First setup shows the up arrow
        // with an empty title.
        if (hasSetApp) {
            act.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            tb.setIsTitleCenterStyle(true)
            act.supportActionBar?.title = getString(Strings.manageTitle)
        } else {
            act.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            tb.setIsTitleCenterStyle(false)
            act.supportActionBar?.title = ""
        }
    }

    private fun toggleSearchBar(show: Boolean) {
        if (show) {
            // Showing moves the search bar to state 1 and starts editing; hiding returns it to
            // state 0 and stops editing.
            searchBar?.changeStateWithAnimation(1)
            searchBar?.startEditing()
        } else {
            // 恢复工具栏
            searchBar?.changeStateWithAnimation(0)
            searchBar?.stopEditing()
        }
    }

    private fun refreshToolbar() {
        updateToolbarTitle() // 刷新 toolbar
    }

    private fun updateViewsForMode() {
        // In management mode the count button is hidden, because saving is done from the menu. The
        // menu is then invalidated so onCreateOptionsMenu inflates the menu for the current mode.
        if(hasSetApp) {
            confirmButton?.visibility = View.GONE
            firstHeader?.visibility = View.GONE
            manageHeader?.visibility = View.VISIBLE
            hintText?.visibility = View.VISIBLE
            updateHintText(true)
            refreshToolbar()
        }else {
            confirmButton?.visibility = View.VISIBLE
            firstHeader?.visibility = View.VISIBLE
            manageHeader?.visibility = View.GONE
            hintText?.visibility = View.VISIBLE
            updateHintText(false)
            refreshToolbar()
            updateConfirmButton()
        }
        activity?.invalidateOptionsMenu()
    }

    private fun updateConfirmButton() {
        // Runs only in first setup. For example, two filled slots give the selectedCount string
        // formatted with (2, 4), and the button is enabled. Zero slots disable it.
        if (!hasSetApp) {
            val selectedCount = selectedApps.filterNotNull().size
            confirmButton?.text = getString(Strings.selectedCount, selectedCount, MAX_SELECTED_APPS)
            confirmButton?.isEnabled = selectedCount > 0
        }
    }

    /**
     * 始终显示4个未选择项，用null占位符表示空状态
     */
    private fun setSelectedApps(savedApps: List<AppInfo>) {
        // Always resets to exactly MAX_SELECTED_APPS slots and fills them from the front, so empty
        // slots stay at the end. Example: two saved apps give [A, B, null, null]. Six saved apps
        // fill all four slots, and the last two are dropped.
        selectedApps.clear()
        repeat(MAX_SELECTED_APPS) { selectedApps.add(null) }

        if (savedApps.isNotEmpty()) {
            savedApps.forEachIndexed {  index, appInfo ->
                if (index < MAX_SELECTED_APPS) {
                    // Each saved entry is copied with an icon loaded again from its package, class
                    // and user, and marked selected. The saved object itself is not changed.
                    val selectedApp = appInfo.copy(
                        icon = AppInfoUtils.getActivityIcon(requireContext(), appInfo.packageName, appInfo.className, appInfo.userId),
                        isSelected = true
                    )
                    selectedApps[index] = selectedApp
                }
            }
            ORiderLog.d(TAG, "Loaded ${savedApps.size} apps")
        }
        // After the slots are replaced, the slot grid is redrawn and any editing state is cleared.
        selectedAdapter?.notifyDataSetChanged()
        selectedAdapter?.setEditing(false)
    }

    private fun updateHintText(hasSetApp: Boolean) {
        // The parameter shadows the field of the same name, so callers choose the text. The
        // first-setup hint is a plural whose quantity is MAX_SELECTED_APPS.
        if (hasSetApp) {
            hintText?.textSize = 12f
            hintText?.text = resources.getString(Strings.manageHint)
        } else {
            hintText?.textSize = 14f
            hintText?.text = resources.getQuantityString(Plurals.selectAppHint, MAX_SELECTED_APPS, MAX_SELECTED_APPS)
        }
    }

    private fun setupNavigationIcon() {
        // The back icon is decorative and disabled; the toolbar navigation handles back.
        val backView = view?.findViewById<ImageView>(ViewIds.backIcon)
        setThemedBackIcon(backView)
        backView?.isEnabled = false
        val direction = view?.context?.resources?.configuration?.layoutDirection ?: View.LAYOUT_DIRECTION_LTR
        // Mirrored horizontally in right-to-left layouts.
        backView?.scaleX = if (direction == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    }

    private fun setSearchVisibility(apps: List<AppInfo>, isManageMode: Boolean) {
        // The isManageMode branch always shows the list and hides the empty panel, whatever the
        // result.
        val isEmpty = apps.isEmpty()
        if (isManageMode) {
            searchPanelView?.visibility = View.GONE
            view?.findViewById<EffectiveAnimationView>(ViewIds.searchAnimation)?.clearAnimation()
            appRecyclerView?.visibility = View.VISIBLE
        } else {
            // searchPanelView visibility
            searchPanelView?.visibility =
                if (isEmpty) View.VISIBLE else View.GONE
            // recyclerView visibility
            appRecyclerView?.visibility =
                if (isEmpty) View.GONE else View.VISIBLE

            if(isEmpty){
                view?.findViewById<EffectiveAnimationView>(ViewIds.searchAnimation)?.playAnimation()
            }
        }
        updateGradientMasksForSearchState()
    }

    /**
     * Chooses the night or day icon from the current theme.
     */
    private fun setThemedBackIcon(backIcon: ImageView?) {
        if (backIcon == null) {
            return
        }
        val app = requireContext()
        val iconRes = if (isDarkMode(app)) {
            Drawables.backIconNight
        } else {
            Drawables.backIconDay
        }
        backIcon.setImageResource(iconRes)
    }

    /**
     * 设置 AppAdapter，使用固定分类架构（首次初始化或更新数据）
     */
    private fun setupAppAdapter() {
        // Creates the grid once per fragment instance and afterwards only pushes new data. Both
        // branches build the selected set from the non-null slots.
        if (appAdapter == null) {
            val gridLayoutManager = GridLayoutManager(requireContext(), MAX_SELECTED_APPS)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A category header spans all four columns and each app takes one. For
                    // example, a category with three apps gives spans 4, 1, 1, 1. The list is
                    // rebuilt from categories on every call, and positions past its end default to
                    // 1.
                    val displayItems = buildDisplayItems()
                    return if (position < displayItems.size) {
                        when (displayItems[position].first) {
                            0 -> MAX_SELECTED_APPS  // 分类标题：占满一行
                            1 -> 1                  // 应用图标：占1/4行
                            else -> 1
                        }
                    } else {
                        1
                    }
                }
            }
            appRecyclerView?.layoutManager = gridLayoutManager

            val uniqueIds = selectedApps
                .filterNotNull()
                .map { it.uniqueId }
                .toSet()
            appAdapter = AppChooseAdapter(
                categories,
                uniqueIds,
                requireContext()
            ) { appInfo ->
                addSelectedApp(appInfo)
                hideInputMethod()
            }

            appRecyclerView?.adapter = appAdapter
        } else {
            // 更新数据（如果adapter已存在）
            val uniqueIds = selectedApps
                .filterNotNull()
                .map { it.uniqueId }
                .toSet()
            // Passes the rebuilt categories and the selected ids to the existing adapter, and
            // reattaches it in case the RecyclerView lost its adapter.
            appAdapter?.updateData(categories, uniqueIds)
            // 确保 RecyclerView 的 adapter 正确设置
            appRecyclerView?.adapter = appAdapter
        }
    }

    /**
     * 根据分类结果构建分类列表，空分类不显示
     */
    private fun buildCategoryList(appCategoryInfo: AppCategoryInfo) {
        // Categories are added in a fixed order: profession, communication, recreation, other. A
        // category with no apps is left out, so no empty header is shown.
        categories.clear()
        if(appCategoryInfo.profession.isNotEmpty()) categories.add(AppChooseAdapter.CategoryItem(getString(Strings.categoryProfession), appCategoryInfo.profession))
        if(appCategoryInfo.communication.isNotEmpty()) categories.add(AppChooseAdapter.CategoryItem(getString(Strings.categoryCommunication), appCategoryInfo.communication))
        if(appCategoryInfo.recreation.isNotEmpty()) categories.add(AppChooseAdapter.CategoryItem(getString(Strings.categoryRecreation), appCategoryInfo.recreation))
        if(appCategoryInfo.other.isNotEmpty()) categories.add(AppChooseAdapter.CategoryItem(getString(Strings.categoryOther), appCategoryInfo.other))
    }
    /**
     * Flattens the categories into (type, data) pairs that match the grid order: type 0 is a
     * header name and type 1 an app. Example: [Work: A, B] gives [(0, Work), (1, A), (1, B)]. Only
     * the span lookup reads it.
     */
    private fun buildDisplayItems(): List<Pair<Int, Any>> {
        val displayItems = mutableListOf<Pair<Int, Any>>() // Pair<类型, 数据>
        // 类型：0=分类标题, 1=应用

        // 平铺显示所有分类：先显示分类标题，再显示该分类下的应用
        categories.forEach { categoryItem ->
            // 分类标题（区头）
            displayItems.add(Pair(0, categoryItem.categoryName))
            // 该分类下的应用
            categoryItem.appList.forEach { app ->
                displayItems.add(Pair(1, app))
            }
        }

        return displayItems
    }

    /**
     * Used by the management-mode search bar. Entering search hides the hint. Leaving restores it
     * and stops editing.
     */
    private fun toggleSearchHeader(isSearchMode: Boolean) {
        if (isSearchMode) {
            hintText?.visibility = View.GONE

            searchBar?.changeStateImmediately(1)
        } else {
            hintText?.visibility = View.VISIBLE

            searchBar?.changeStateImmediately(0)
            searchBar?.stopEditing()
        }
    }

    /**
     * The query arrives already trimmed. An empty query restores the full list. Otherwise the
     * search result is grouped into categories like a full list, so matches still appear under
     * their headers.
     */
    private fun startSearch(query: String) {
        ORiderLog.d(TAG, "startSearch, query: $query")
        // An empty query shows allApps, which also hides the empty-search panel whenever apps
        // exist.
        if (query.isEmpty()) {
            loadCategories(allApps, false)
            setSearchVisibility(allApps, false)
        } else {
            AppChooseSearchHelper.search(requireContext(), query, allApps) { result ->
                ORiderLog.d(TAG, "startSearch, result: ${result.size}")
                loadCategories(result, false)
                setSearchVisibility(result, false)
            }
        }
    }

    /**
     * First-setup search lives in the toolbar menu. The search bar is the menu item's action view,
     * and nothing is set up unless that view is a COUISearchBar.
     */
    private fun setupSearchMenuItem(menu: Menu) {
        val searchItem = menu.findItem(ViewIds.menuSearch)
        val actionView = searchItem?.actionView

        if (actionView is COUISearchBar) {
            actionView.apply {
                getSearchEditText().hint = getString(Strings.searchHint)
                setSearchAnimateType(0)
                getFunctionalButton().setOnClickListener {
                    // 判断是否需要拦截点击事件
                    if (searchHelper?.shouldHandleClick() != true) return@setOnClickListener
                    subtitleText?.visibility = View.VISIBLE
                    hintText?.visibility = View.VISIBLE
                    toggleSearchBar(false)
                    resetSearchState()
                }
                // The action view is attached to the toolbar and then becomes the searchBar field,
                // so later calls act on this instance.
                attachToToolbar(toolbar, 48, searchItem)
                searchBar = this
                searchBar?.getSearchEditText()?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // 不需要实现
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // 不需要实现
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Runs on every edit. Because of the trim, a query of only spaces counts
                        // as empty and shows all apps.
                        val query = s.toString().trim()
                        startSearch(query)
                    }
                })
            }
        }
    }

    private fun setupSearchBar() {
        // 显示搜索入口
        searchBar?.visibility = View.VISIBLE

        // Management-mode search bar set up in the layout. Its close button leaves search and
        // restores the grid; tapping the bar enters search. Both clicks are gated by
        // searchHelper.shouldHandleClick().
        searchBar?.apply {
            // 1. 设置搜索框提示
            getSearchEditText()?.hint = getString(Strings.searchHint)

            // 2. 设置搜索动画样式
            setSearchAnimateType(0)

            // 3. 点击搜索放大镜，进入状态一
            getFunctionalButton().setOnClickListener {
                // 判断是否需要拦截点击事件
                if (searchHelper?.shouldHandleClick() != true) return@setOnClickListener
                // Leaving search hides the search header and regroups the full app list.
                toggleSearchHeader(false)
                resetSearchState()
            }

            // 4. 点击搜索框整体，进入状态二
            setOnClickListener {
                // 判断是否需要拦截点击事件
                if (searchHelper?.shouldHandleClick() != true) return@setOnClickListener
                toggleSearchHeader(true)
            }
        }

        // 5. 添加监听器实现过滤功能
        searchBar?.getSearchEditText()?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 不需要实现
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 不需要实现
            }

            override fun afterTextChanged(s: android.text.Editable?) {
                // Same trimmed filtering as the menu search bar.
                val query = s.toString().trim()
                startSearch(query)
            }
        })
    }

    private fun setupToolbar() {
        // The toolbar must be the support action bar before updateToolbarTitle can set its title
        // and up arrow. Navigation taps go through the same exit check as back.
        val act = activity as? AppCompatActivity ?: return
        act.setSupportActionBar(toolbar)

        toolbar?.setNavigationOnClickListener {
            showExitDialog()
        }

        updateToolbarTitle()
    }

    private fun initSelectedRecyclerView() {
        // 确保RecyclerView在已选区域显示在container上方
        selectedRecyclerView?.bringToFront()

        // Four columns with scrolling turned off, so the slots form one fixed row.
        val selectedLayoutManager = object : GridLayoutManager(requireContext(), MAX_SELECTED_APPS) {
            // 禁止滚动
            override fun canScrollHorizontally(): Boolean = false
            override fun canScrollVertically(): Boolean = false
        }
        selectedRecyclerView?.layoutManager = selectedLayoutManager
        // The item animator is removed; the slot list is redrawn in full by notifyDataSetChanged
        // after each change.
        selectedRecyclerView?.itemAnimator = null
        // The adapter is built over the same selectedApps list that this fragment counts and
        // saves. Its remove callback leads to removeSelectedAppAt, which enforces the keep-one
        // rule.
        selectedAdapter = DockAdapter(selectedApps, requireContext(), hasSetApp) { position ->
            removeSelectedAppAt(position)
        }
        selectedRecyclerView?.adapter = selectedAdapter

        setupItemTouchHelper()
        setupNavigationIcon()
    }

    private fun setupItemTouchHelper() {
        // Connects drag and swipe on the slots to AppDragCallback, which is given the adapter, the
        // remove path and the delete background view.
        val deleteBg = view?.findViewById<View>(ViewIds.deleteBackground)
        val callback = AppDragCallback(
            selectedAdapter,
            { index -> removeSelectedAppAt(index) },
            deleteBg
        )

        // The callback is also stored as the RecyclerView's tag, so anything holding the view can
        // reach it.
        selectedRecyclerView?.tag = callback

        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(selectedRecyclerView)
    }

    private fun addContentLayout() {
        // Chooses the content layout by mode and adds it to contentContainer. This must happen
        // before initView looks up views.
        val container = view?.findViewById<FrameLayout>(ViewIds.contentContainer)
        val content = layoutInflater.inflate(
            if (hasSetApp) LayoutRes.contentManage else LayoutRes.contentFirstSetup,
            null
        )
        container?.addView(content)
    }

    private fun hideSelectedViews() {
        // The card and masks are hidden until the first data load; showSelectedCard reveals them
        // again.
        view?.findViewById<COUICardListSelectedItemLayout>(ViewIds.selectedCard)?.visibility = View.GONE
        view?.findViewById<View>(ViewIds.maskTop)?.visibility = View.GONE
        view?.findViewById<View>(ViewIds.maskBottom)?.visibility = View.GONE
    }

    private fun showSelectedCard() {
        // Called when a load finishes; the masks then follow the search panel state.
        view?.findViewById<COUICardListSelectedItemLayout>(ViewIds.selectedCard)?.apply {
            visibility = View.VISIBLE
        }
        updateGradientMasksForSearchState()
    }

    /**
     * 搜索面板显示时隐藏上下渐变遮罩
     */
    private fun updateGradientMasksForSearchState() {
        // The masks are shown whenever the search panel is not visible, including when the panel
        // view is null. For example, a search with no results shows the panel and hides both
        // masks.
        val showMasks = searchPanelView?.visibility != View.VISIBLE
        ORiderLog.d(TAG, "updateGradientMasksForSearchState showMasks=$showMasks")
        view?.findViewById<View>(ViewIds.maskTop)?.visibility =
            if (showMasks) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.maskBottom)?.visibility =
            if (showMasks) View.VISIBLE else View.GONE
    }

    private fun hideInputMethod() {
        // Hides the keyboard for whichever view has focus; with no focused view, nothing happens.
        if (activity == null) {
            return
        }
        // 获取当前焦点的视图
        activity?.currentFocus?.let { view ->
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /* ---------------------------------- Loading ---------------------------------------------------- */

    private fun showLoadingDialog() {
        // The dialog is built once and reused. It cannot be dismissed by back or by an outside
        // touch, and only dismissLoadingDialog closes it.
        if (loadingDialog == null) {
            loadingDialog = COUIAlertDialogBuilder(requireContext(), DialogThemeRes.loading)
                .apply {
                    setCancelable(false)
                }
                .show()
        } else {
            loadingDialog?.show()
        }
        // The animation and text are set after the decor view has been laid out, because the
        // dialog's content views may not exist straight after show.
        loadingDialog?.window?.decorView?.post {
            initLoadingAnimation()
        }
        // Each time the decor window attaches, the infinite animation starts again and the text
        // and colour are set again. On detach the animation is also started again.
        loadingDialog?.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(object: ViewTreeObserver.OnWindowAttachListener{
            override fun onWindowAttached() {
                val dialog = loadingDialog ?: return
                val loadingAnimation = dialog.findViewById<EffectiveAnimationView>(DialogViewIds.loadingAnimation)
                loadingAnimation?.apply {
                    repeatCount = ValueAnimator.INFINITE
                    playAnimation()
                }
                val dialogText = dialog.findViewById<TextView>(DialogViewIds.loadingText)
                dialogText?.apply {
                    text = this@AppChooseSettingFragment.resources.getString(Strings.loading)
                    setTextColor(ContextCompat.getColor(requireContext(), Colors.loadingText))
                }
            }

            override fun onWindowDetached() {
                val dialog = loadingDialog ?: return
                val loadingAnimation = dialog.findViewById<EffectiveAnimationView>(DialogViewIds.loadingAnimation)
                loadingAnimation?.apply {
                    repeatCount = ValueAnimator.INFINITE
                    playAnimation()
                }
            }
        })
        loadingDialog?.setCanceledOnTouchOutside(false)
    }

    private fun initLoadingAnimation() {
        // Plays the dialog's animation on an infinite loop and sets the loading text in the
        // loading colour. Does nothing if the dialog is gone.
        val dialog = loadingDialog ?: return
        val loadingAnimation = dialog.findViewById<EffectiveAnimationView>(DialogViewIds.loadingAnimation)
        loadingAnimation?.apply {
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
        }
        val dialogText = dialog.findViewById<TextView>(DialogViewIds.loadingText)
        dialogText?.apply {
            text = this@AppChooseSettingFragment.resources.getString(Strings.loading)
            setTextColor(ContextCompat.getColor(requireContext(), Colors.loadingText))
        }
    }

    private fun setupSearchHelper() {
        // A new helper is made for each view. It is bound only when both the search bar and the
        // toolbar exist.
        searchHelper = SearchHelper()
        // The state callback runs the panel's show or hide animation. Hiding stops editing first.
        searchBar?.let { bar ->
            toolbar?.let { tb ->
                searchHelper?.bind(bar, tb)
            }
        }

        // 设置动画完成后的回调
        searchHelper?.setStateCallback { showSearchPanel ->
            if (showSearchPanel) {
                // 显示面板
                searchHelper?.startShowAnimation()
            } else {
                // 隐藏面板并重置
                searchBar?.stopEditing()
                searchHelper?.startHideAnimation()
            }
        }

        // 搜索动画
        loadingAnimation = view?.findViewById(ViewIds.searchAnimation)
        // The empty-search animation is picked for the theme and started; the field holding it is
        // cleared in onDestroyView.
        loadingAnimation?.apply {
            clearAnimation()
            if(isDarkMode(context)) {
                setAnimation("search_night.json")
            }else {
                setAnimation("search.json")
            }
            playAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        ORiderLog.d(TAG, "onResume() - Fragment resumed, hashCode=${hashCode()}")
        // Skipped until the first load of this view has finished, so the resume right after
        // creation does not start a second load.
        if (!dataLoaded) return
        // The forced refresh is skipped while a slot is being dragged or a search is active, so
        // the grid does not change under the user. Because dataLoaded is already true, it goes
        // through loadCategories and keeps the current slots. Both masks are re-picked on every
        // resume to follow theme changes.
        if (selectedAdapter?.isDragging() != true && searchHelper?.isSearchActive() != true) {
            // 强制刷新应用列表
            loadAppCategoryList(showLoading = false, forceRefresh = true)
        }
        // 刷新遮罩背景
        setTopMaskBackground(view?.findViewById(ViewIds.maskTop))
        setBottomMaskBackground(view?.findViewById(ViewIds.maskBottom))
    }

    override fun onPause() {
        super.onPause()
        ORiderLog.d(TAG, "onPause() - Fragment paused, hashCode=${hashCode()}")
    }

    override fun onStart() {
        super.onStart()
        ORiderLog.d(TAG, "onStart() - Fragment started, hashCode=${hashCode()}")
    }

    override fun onStop() {
        super.onStop()
        ORiderLog.d(TAG, "onStop() - Fragment stopped, hashCode=${hashCode()}")
    }

    /**
     * Resets dataLoaded so the next view does a full first load, including the saved selection.
     * The dialog and the search helper are released because they belong to this view.
     */
    override fun onDestroyView() {
        ORiderLog.d(TAG, "onDestroyView() - Fragment view destroying, hashCode=${hashCode()}")
        super.onDestroyView()
        dataLoaded = false
        dismissLoadingDialog()
        loadingDialog = null
        // 清理动画视图
        loadingAnimation?.cancelAnimation()
        loadingAnimation?.clearAnimation()
        loadingAnimation = null
        searchHelper?.release()
        searchHelper = null
        ORiderLog.d(TAG, "onDestroyView() - Fragment view destroyed")
    }

    override fun onDestroy() {
        ORiderLog.d(TAG, "onDestroy() - Fragment destroying, hashCode=${hashCode()}")
        super.onDestroy()
        ORiderLog.d(TAG, "onDestroy() - Fragment destroyed")
    }

    override fun onDetach() {
        ORiderLog.d(TAG, "onDetach() - Fragment detaching, hashCode=${hashCode()}")
        super.onDetach()
        ORiderLog.d(TAG, "onDetach() - Fragment detached")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ORiderLog.d(TAG, "onViewCreated() - Fragment view created, hashCode=${hashCode()}")
        super.onViewCreated(view, savedInstanceState)
        // Reset again here so that onResume waits for this view's first load.
        dataLoaded = false
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyWindowInsets(v, insets)
        }
        // 请求应用窗口 Insets，这样 applyWindowInsets 才会被调用
        ViewCompat.requestApplyInsets(view)

        // Order matters: content before view lookup, lookup before toolbar and slot setup, and the
        // card hidden before loading starts.
        addContentLayout()
        initView()
        setupToolbar()
        initSelectedRecyclerView()
        hideSelectedViews()
        // Management mode wires its search bar now. First setup refreshes the views and the menu
        // instead, and its search bar comes from the menu.
        if(hasSetApp) {
            setupSearchBar()
        } else {
            updateViewsForMode() // 刷新视图
            selectedAdapter?.setSingleSelection(hasSetApp)
            requireActivity().invalidateOptionsMenu() // 强制刷新菜单
        }
        // 加载应用列表（显示loading状态）
        loadAppCategoryList()
        ORiderLog.d(TAG, "onViewCreated() - Fragment view initialized")

        // 系统返回时弹出退出确认
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // The callback is tied to viewLifecycleOwner, so it is removed with the view. System
            // back then goes through the same edit check as the toolbar.
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        // 设置搜索组件
        setupSearchHelper()
    }

    /**
     * Management mode inflates its menu without search. First setup adds the search action view.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (hasSetApp) {
            inflater.inflate(Menus.appChooseManage, menu)
        } else {
            inflater.inflate(Menus.appChooseFirstSetup, menu)
            setupSearchMenuItem(menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home, cancel and confirm all end the screen through paths that decide autoExitEnabled first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                showExitDialog()
                true
            }
            // Cancel clears autoExitEnabled only while the workbench is alive, then runs the usual
            // exit check.
            ViewIds.menuCancel -> {
                // 取消按钮
                if (EnergyModeActivityManager.isWorkbenchAlive()) {
                    autoExitEnabled = false
                }
                showExitDialog()
                true
            }
            // Saving does nothing when every slot is empty.
            ViewIds.menuConfirm -> {
                // 确定按钮
                saveSelectedApps()

                // Management mode finishes the activity after saving. First setup opens the
                // workbench from the fragment's context and does not finish here.
                if (hasSetApp) {
                    // 管理模式：保存后关闭页面
                    clearAutoReturn()
                    activity?.finish()
                } else {
                    // 首次设置：直接进入工作台
                    autoExitEnabled = false
                    WorkbenchUtils.openWorkbench(requireContext())
                }
                true
            }
            // Hides the hint and subtitle and expands the toolbar search bar.
            ViewIds.menuSearch -> {
                // 点击搜索：隐藏提示并展开搜索栏
                hintText?.visibility = View.GONE
                subtitleText?.visibility = View.GONE
                toggleSearchBar(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /* -------------------------------------------------------------------------------------------- */

    /**
     * 保存已选APP到SharedPreferences
     */
    private fun saveSelectedApps() {
        // 保存选择的应用列表（过滤掉为null的项）
        val selectedAppList = selectedApps.filterNotNull()

        // An all-empty selection is never written, so stored data is not replaced with nothing.
        // Filled slots are saved in slot order, and the hasSetApp flag is stored with them.
        if (selectedAppList.isNotEmpty()) {
            SelectedAppPrefsUtils.saveSelectedAppList(requireContext(), selectedAppList)
            // 保存 hasSetApp 状态
            SelectedAppPrefsUtils.saveHasSetApp(requireContext(), true)
            ORiderLog.d(TAG, "Saved ${selectedAppList.size} apps to SP")
        }
    }

    /**
     * 预加载应用列表
     */
    private fun preloadAppList() {
        // Uses the application context, so the preload is not tied to this activity's context.
        val context = requireContext().applicationContext
        AppInfoUtils.preloadAppList(context)
    }

    private fun exitHighEnergyOutdoorMode() {
        // Sends an explicit broadcast to a receiver class in this app's own package. Any failure
        // is logged, and closing the screen still goes ahead.
        val app = context ?: return
        runCatching {
            val intent = Intent("com.oplus.ACTION_EXIT_RIDER_MODE")
            intent.setClassName(
                app.packageName,
                "com.oplus.obteRo.receiver.ObteRoReceiver"
            )
            app.sendBroadcast(intent)
        }.onFailure {
            ORiderLog.e(TAG, "exitHighEnergyOutdoorMode failed", it)
        }
    }

    /**
     * MAX_SELECTED_APPS sets the slot count, the grid column count, the span of a header, and the
     * numbers in the hint and button texts.
     */
    companion object {
        private const val TAG = "AppChooseSettingFragment"
        // 最多4个已选
        private const val MAX_SELECTED_APPS = 4

        // 系统深色模式样式：0=增强, 1=适中, 2=柔和
        private const val DARK_MODE_STYLE_KEY = "DarkMode_style_key"
        /**
         * The default equals the balancing style, so a missing setting picks the moderate masks.
         */
        private const val DARK_MODE_STYLE_DEFAULT = 1
        private const val DARK_MODE_STYLE_ENHANCE = 0
        private const val DARK_MODE_STYLE_BALANCING = 1
        private const val DARK_MODE_STYLE_SOFT = 2

        private const val ARG_HAS_SET_APP = "arg_has_set_app"

        /**
         * 工厂方法，创建Fragment实例
         * @param hasSetApp 是否有已设置的APP
         */
        fun create(hasSetApp: Boolean): AppChooseSettingFragment {
            // The mode travels in the arguments bundle, which onCreate reads back.
            return AppChooseSettingFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_HAS_SET_APP, hasSetApp)
                }
            }
        }
    }
}
