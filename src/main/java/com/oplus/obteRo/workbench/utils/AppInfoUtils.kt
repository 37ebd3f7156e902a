/*
 * Builds the list of launchable apps for a chooser, covering the current user and other (clone)
 * user profiles, and answers smaller questions about installed, enabled, foreground and
 * transparent activities. getAppInfoList collects launcher activities from every profile and drops
 * hidden, open-mode-hidden and landscape-only entries. It gives each remaining entry a label and
 * icon, then groups entries so a package's current-user entries come before its other-user ones.
 * getAllAppInfos and preloadAppList run that scan off the main thread and share one in-memory
 * cache guarded by cacheLock; a generation counter lets clearAppListCache void a scan already in
 * flight. receiveUpdateAppList throttles clear-then-preload, and getAppInfoCategoryList sorts a
 * finished list into four buckets.
 */
package com.oplus.obteRo.workbench.utils

import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.RemoteException
import android.os.UserHandle

import androidx.annotation.WorkerThread
import androidx.core.graphics.drawable.toBitmap

import listener.AppCategoryCallback

import app.category.AppCategoryInfo

import com.oplus.multiapp.OplusMultiAppManager
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.appchoose.bean.Type
import com.oplus.obteRo.workbench.appchoose.callback.SelectedValidAppListCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being a Kotlin object, all state here is process-wide: the cache, its generation, the preload
 * job and the throttle timestamp are shared by every caller.
 */
object AppInfoUtils {

    private const val TAG = "AppInfoUtils"

    /**
     * 从 LauncherActivityInfo 确定应用类型
     * 注意：此方法需要在后台线程执行
     */
    private fun determineAppType(
        context: Context,
        launcherActivityInfo: LauncherActivityInfo,
        userId: Int,
        currentUserId: Int,
    ): Type {
        // 首先根据 userId 判断是否为分身应用
        if (userId != currentUserId) {
            // A differing userId alone makes the entry MULTI_APP; the system flag is checked only
            // for the current user, so a system app in another profile is still MULTI_APP.
            return Type.MULTI_APP
        }
        // 如果是当前用户，检查是否为系统应用
        return try {
            // Any exception while reading the application info falls back to NORMAL, so the entry
            // is kept rather than dropped.
            val applicationInfo =
                launcherActivityInfo.applicationInfo
            // 检查是否为系统应用
            if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                Type.SYSTEM
            } else {
                Type.NORMAL
            }
        } catch (e: Exception) {
            ORiderLog.e(TAG, "Failed to determine app type", e)
            Type.NORMAL
        }
    }

    /**
     * 获取所有用户的应用 Activity 列表
     * 通过 LauncherApps.profiles 获取所有用户 profile，
     * 为每个 profile 获取应用列表，合并结果
     */
    private fun getActivityList(context: Context): List<LauncherActivityInfo> {
        // Results accumulate across profiles; every early return and caught failure hands back
        // what was gathered so far, possibly empty, instead of throwing.
        val allList = mutableListOf<LauncherActivityInfo>()
        try {
            val launcherApps =
                context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? android.content.pm.LauncherApps
            if (launcherApps == null) {
                ORiderLog.e(TAG, "LauncherApps service is null")
                return allList
            }

            // The profiles are the user profiles LauncherApps exposes to this app; each one is
            // scanned in turn.
            val profiles = launcherApps.profiles
            if (profiles.isNullOrEmpty()) {
                ORiderLog.w(TAG, "LauncherApps.profiles is null or empty")
                return allList
            }

            ORiderLog.d(TAG, "getActivityList: profiles count=${profiles.size}")
            for (profile in profiles) {
                // Each profile has its own try, so a SecurityException or other failure skips only
                // that profile and the loop continues with the next.
                try {
                    // A null package asks for every launchable activity in the profile; a null or
                    // empty result skips the profile.
                    val list =
                        launcherApps.getActivityList(null, profile) ?: continue
                    if (list.isEmpty()) continue
                    allList.addAll(list)
                    ORiderLog.d(TAG, "Profile single app list: ${list.size}")
                } catch (e: SecurityException) {
                    ORiderLog.e(
                        TAG,
                        "getActivityList SecurityException for profile (unrelated?), skip",
                        e
                    )
                } catch (e: Exception) {
                    ORiderLog.e(TAG, "Failed to get activity list for profile", e)
                }
            }

            ORiderLog.d(TAG, "Total activity list size: ${allList.size}")
        } catch (e: Exception) {
            ORiderLog.e(TAG, "Failed to get activity list", e)
        }
        return allList
    }

    /**
     * 从 LauncherApps 获取应用列表
     * 注意：此方法需要在后台线程执行
     * 按包名分组，相同的包名把当前用户的排在前面，其他用户的排在后面
     */
    @WorkerThread
    internal fun getAppInfoList(context: Context): List<AppInfo> {
        val startTime = System.currentTimeMillis()

        // 获取所有用户的应用 Activity 列表（已由 getActivityList 做按 profile 获取与合并）
        val launcherActivityInfoList = getActivityList(context)
        ORiderLog.d(
            TAG,
            "getAppInfoList - get activity list cost: ${System.currentTimeMillis() - startTime}ms, count: ${launcherActivityInfoList.size}"
        )

        // The current user id decides, for each entry below, whether it counts as another-user
        // entry, which affects its label, icon badge, type and place in the grouping.
        val currentUserId = WorkbenchUtils.getCurrentUserId()

        // 收集所有实际存在应用的用户 ID，只查询这些用户的隐藏列表，避免查询不存在的分身用户
        val activityInfoUserIds =
            launcherActivityInfoList.mapNotNull { activityInfo ->
                activityInfo.user?.let { com.oplus.wrapper.os.UserHandle.getIdentifier(it) }
            }.toSet()
        // 如果没有应用信息，至少查询当前用户
        val userIdsToCheck =
            if (activityInfoUserIds.isEmpty()) setOf(currentUserId) else activityInfoUserIds

        // 查询所有用户的隐藏应用列表，存储在 Map 中：Map<userId, Map<packageName, hide_app>>
        val startTime1 = System.currentTimeMillis()
        // The map is keyed by userId, then package name; a userId with no entry gives null here,
        // which isAppHide treats as "not hidden".
        val hideAppsMap = AppInfoUtils2.getHideAppsByUsers(context, userIdsToCheck)
        ORiderLog.d(
            TAG,
            "getAppInfoList - get hide apps cost: ${System.currentTimeMillis() - startTime1}ms, userIds: $userIdsToCheck"
        )

        // 第一次遍历：按包名分组，区分当前用户和其他用户的应用
        // Map 的 key 是包名，value 是 Pair<当前用户应用列表, 其他用户应用列表>
        val startTime2 = System.currentTimeMillis()
        // mutableMapOf is a LinkedHashMap, so the final list follows the order in which each
        // package was first seen in the scan.
        val packageGroups = mutableMapOf<String, Pair<MutableList<AppInfo>, MutableList<AppInfo>>>()

        for (launcherActivityInfo in launcherActivityInfoList) {
            // A failure while converting one activity is logged and skips only that activity.
            try {
                // A missing component yields an empty package name, for which isAppHide returns
                // false.
                val packageName = launcherActivityInfo.componentName?.packageName ?: ""

                // 从 LauncherActivityInfo.getUser() 获取 userHandle
                val userHandle = launcherActivityInfo.user
                val userId = if (userHandle != null) {
                    com.oplus.wrapper.os.UserHandle.getIdentifier(userHandle)
                } else {
                    // 如果无法获取 userHandle，假设是当前用户
                    currentUserId
                }

                // 获取该 userId 对应的隐藏应用列表
                val hideApps = hideAppsMap[userId]

                // 检查是否为隐藏应用，过滤掉隐藏的应用
                if (isAppHide(packageName, hideApps)) {
                    // The hidden check uses this entry's own userId, so a package hidden for one
                    // user can still be listed for another.
                    ORiderLog.d(TAG, "Filter hidden app: $packageName (userId=$userId)")
                    continue
                }

                // 检查应用打开模式是否要求隐藏，过滤掉这些应用
                if (AppOpenModeUtils.isHiddenFromChooser(context, packageName)) {
                    // This check takes only the package name, so a matching package is removed for
                    // every user at once.
                    ORiderLog.d(TAG, "Filter app open mode hidden: $packageName (userId=$userId)")
                    continue
                }

                // 检查是否为单向横屏应用，过滤掉横屏应用
                val launcherClassName = launcherActivityInfo.componentName?.className
                // The landscape check is made on the launcher activity's class, which is null when
                // the component is missing.
                if (ActivityOrientationUtils.isLauncherActivityLandscapeOnly(
                        context,
                        packageName,
                        launcherClassName
                    )
                ) {
                    ORiderLog.d(
                        TAG,
                        "Filter landscape-only app: $packageName (userId=$userId)"
                    )
                    continue
                }

                val className = launcherActivityInfo.componentName?.className
                // Here "multi-app" means any user other than the current one; it selects the alias
                // label, the badged icon and the other-user group.
                val isMultiAppUser = userId != currentUserId

                val defaultLabel = launcherActivityInfo.label?.toString() ?: ""
                // 分身应用：获取标准应用名称，获取失败或为空时使用默认名称
                val label = if (isMultiAppUser) {
                    // A failed or blank alias lookup falls back to the launcher label; a non-blank
                    // alias is trimmed, for example "Chat null" becomes "Chat".
                    runCatching {
                        OplusMultiAppManager.getInstance().getMultiAppAlias(packageName, userId)
                    }.map { alias ->
                        if (!alias.isNullOrBlank()) trimMultiAppAliasNullSuffix(alias) else defaultLabel
                    }.getOrDefault(defaultLabel)
                } else {
                    defaultLabel
                }

                // 从 LauncherActivityInfo 确定应用类型
                val appType = determineAppType(
                    context = context,
                    launcherActivityInfo = launcherActivityInfo,
                    userId = userId,
                    currentUserId = currentUserId,
                )

                // 获取应用图标
                val iconBitmap = getIconAsBitmap(launcherActivityInfo, context, userId)

                // Every scanned entry starts unselected, and an entry whose icon could not be
                // built is kept with a null icon.
                val appInfo = AppInfo(
                    type = appType,
                    packageName = packageName,
                    className = className,
                    name = label,
                    icon = iconBitmap,
                    isSelected = false,
                    userId = userId,
                )

                // 先将所有应用按当前用户和其他用户分组
                val (currentUserList, otherUserList) = packageGroups.getOrPut(packageName) {
                    // First list holds current-user entries of this package, second holds entries
                    // from all other users.
                    Pair(
                        mutableListOf(),
                        mutableListOf()
                    )
                }

                if (isMultiAppUser) {
                    otherUserList.add(appInfo)
                } else {
                    currentUserList.add(appInfo)
                }
            } catch (e: Exception) {
                ORiderLog.e(TAG, "Failed to convert LauncherActivityInfo to AppInfo", e)
            }
        }
        ORiderLog.d(
            TAG,
            "getAppInfoList - first loop (group by package) cost: ${System.currentTimeMillis() - startTime2}ms, packageGroupMap size: ${packageGroups.size}"
        )

        // 第二次遍历：按包名分组结果，构建最终的应用列表
        // 对于每个包名，先加入当前用户的应用，再加入其他用户的应用
        // 其他用户的应用按 userId 大的在前（降序排列）
        val startTime3 = System.currentTimeMillis()
        val appInfoList = mutableListOf<AppInfo>()
        // Packages come out in first-seen order; within one package the current-user entries keep
        // scan order, and other-user entries are sorted by userId descending, so users 10, 999, 11
        // come out as 999, 11, 10.
        for ((_, groupValue) in packageGroups) {
            val (currentUserList, otherUserList) = groupValue

            // 先加入当前用户的应用
            appInfoList.addAll(currentUserList)

            // 其他用户的应用按 userId 大的在前（降序排列）
            if (otherUserList.size > 1) {
                // 多个其他用户应用：按 userId 降序排列（大的在前）
                val sortedOtherUserApps = otherUserList.sortedByDescending { it.userId }
                // sortedByDescending is stable, so several activities of the same other user keep
                // their scan order.
                appInfoList.addAll(sortedOtherUserApps)
            } else {
                // 只有一个其他用户应用：直接加入
                appInfoList.addAll(otherUserList)
            }
        }
        ORiderLog.d(
            TAG,
            "getAppInfoList - second loop (build final list) cost: ${System.currentTimeMillis() - startTime3}ms"
        )

        ORiderLog.d(
            TAG,
            "getAppInfoList - total cost: ${System.currentTimeMillis() - startTime}ms, app count: ${appInfoList.size}"
        )
        return appInfoList
    }

    /**
     * Edge length in dp for list icons; getListIconSizePx turns it into pixels.
     */
    private const val LIST_ICON_SIZE_DP = 50f

    private fun trimMultiAppAliasNullSuffix(alias: String): String {
        // Only a literal lowercase "null" at the very end is removed after trimming, so "Chatnull"
        // also becomes "Chat", while "Null" is kept.
        return alias.trim().removeSuffix("null").trim()
    }

    /**
     * 列表展示的图标边长（px）：50dp 换算为 px，且至少为 1。
     */
    private fun getListIconSizePx(context: Context): Int {
        // The float product is truncated, for example 50 × 2.75 = 137.5 gives 137 px;
        // coerceAtLeast keeps the size at 1 or more.
        return (LIST_ICON_SIZE_DP * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
    }

    /**
     * 分身用户使用 [LauncherActivityInfo.getBadgedIcon] 取带角标的图标，并缩放到与列表一致的方形尺寸。
     */
    private fun getBadgedIconFromLauncherApps(
        context: Context,
        packageName: String,
        className: String?,
        userId: Int,
        density: Int,
    ): Bitmap? {
        // Each missing step (no service, failed or null activity list, no matching activity, no
        // badged icon) returns null, which lets getActivityIcon fall back to PackageManager.
        val launcherApps =
            context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return null
        val userHandle = AppInfoUtils2.createUserHandleSafely(userId)
        val activities =
            runCatching { launcherApps.getActivityList(packageName, userHandle) }.getOrNull()
                ?: return null
        val activityInfo =
            if (!className.isNullOrEmpty()) {
                // With a class name, only that exact activity counts; there is no fallback to the
                // first activity when the class is not found.
                activities.firstOrNull { it.componentName?.className == className }
            } else {
                activities.firstOrNull()
            } ?: return null
        val drawable = activityInfo.getBadgedIcon(density) ?: return null
        val size = getListIconSizePx(context)
        // The androidx toBitmap call draws the drawable into a square size × size bitmap.
        return drawable.toBitmap(size, size)
    }

    /**
     * 从 LauncherActivityInfo 获取图标并转换为 Bitmap
     * 注意：此方法需要在后台线程执行
     */
    private fun getIconAsBitmap(
        launcherActivityInfo: LauncherActivityInfo,
        context: Context,
        userId: Int,
    ): Bitmap? {
        return try {
            // densityDpi selects the icon resolution, while the bitmap size comes from the density
            // scale factor in getListIconSizePx.
            val density = context.resources.displayMetrics.densityDpi
            // 非当前用户的应用使用带角标的图标
            val iconDrawable = if (userId != WorkbenchUtils.getCurrentUserId()) {
                launcherActivityInfo.getBadgedIcon(density)
            } else {
                launcherActivityInfo.getIcon(density)
            } ?: return null
            val iconSize = getListIconSizePx(context)
            // A null drawable returns a null icon earlier; any exception thrown here or in the
            // lookups is logged and also gives null.
            AppInfoUtils2.drawableToBitmap(iconDrawable, iconSize, iconSize)
        } catch (e: Exception) {
            ORiderLog.e(TAG, "Failed to convert icon to bitmap", e)
            null
        }
    }

    /**
     * Collects a UserHandle for each clone user the multi-app manager reports; a failing entry is
     * skipped, and any Throwable from the manager returns the list built so far.
     */
    private fun getMultiAppUserHandleList(context: Context): List<UserHandle> {
        val list = mutableListOf<UserHandle>()
        try {
            val manager = OplusMultiAppManager.getInstance()
            val userInfoList = manager.multiAppUserInfoList
            if (userInfoList.isNullOrEmpty()) {
                ORiderLog.d(TAG, "getMultiAppUserHandleList: no multi app user info")
                return list
            }
            ORiderLog.d(TAG, "getMultiAppUserHandleList: multi app user count=${userInfoList.size}")
            for (userInfo in userInfoList) {
                try {
                    val id = userInfo.id
                    val handle = userInfo.userHandle
                    list.add(handle)
                    ORiderLog.d(TAG, "Added multi app user handle, userId: $id")
                } catch (e: Exception) {
                    ORiderLog.e(
                        TAG,
                        "Failed to create user handle for multi app user",
                        e
                    )
                }
            }
        } catch (e: Throwable) {
            ORiderLog.e(TAG, "getMultiAppUserHandleList: failed", e)
        }
        return list
    }

    /**
     * 获取所有应用信息列表（异步版本）
     */
    @JvmStatic
    fun getAllAppInfos(context: Context, callback: (List<AppInfo>) -> Unit) {
        // Delegates with forceRefresh = true, so this overload always rescans and ignores the
        // from-cache flag.
        getAllAppInfos(context, true) { list, _ -> callback(list) }
    }

    /** 与 [getAppInfoList] 配合的简易内存缓存，减轻多次进入时的重复扫描 */
    @Volatile
    private var cachedAppList: List<AppInfo>? = null
    /**
     * Each read and write of cachedAppList and cacheGeneration in this object holds this lock, so
     * a generation check and a cache write happen as one step.
     */
    private val cacheLock = Any()
    /** Raised by [clearAppListCache], so a scan started before a clear leaves the cache alone. */
    private var cacheGeneration = 0

    /**
     * @param forceRefresh true：始终重新扫描包；
     * false：有内存缓存则直接回调。扫描在后台线程执行，不阻塞主线程。
     */
    @JvmStatic
    fun getAllAppInfos(
        context: Context,
        forceRefresh: Boolean,
        callback: (List<AppInfo>, Boolean) -> Unit
    ) {
        // 强制在获取应用列表前加载一次配置文件
        AppOpenModeUtils.loadConfigAsync(context) {
            // This block runs only from the config-load callback, so the chooser filter in the
            // scan sees loaded open-mode settings.
            if (!forceRefresh) {
                // The cached list is copied under the lock, so the caller gets a list that later
                // cache replacements do not change.
                val cached: List<AppInfo>? = synchronized(cacheLock) { cachedAppList?.toList() }
                if (cached != null) {
                    ORiderLog.d(TAG, "getAllAppInfos use cache, size=${cached.size}")
                    // A cache hit is still delivered through a Main coroutine, with true marking
                    // that the data came from the cache.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(cached, true)
                    }
                    // Returning from the lambda here skips the scan.
                    return@loadConfigAsync
                }
            }
            // 使用IO线程扫描，不阻塞主线程
            CoroutineScope(Dispatchers.IO).launch {
                // For example, generation 3 is captured, clearAppListCache raises it to 4
                // mid-scan, the write below is skipped, and the caller still receives the scanned
                // list.
                val generation = synchronized(cacheLock) { cacheGeneration }
                val appInfoList = getAppInfoList(context)
                // A forced refresh also replaces the cache, unless the cache was cleared during the
                // scan. The cache is written before the callback runs.
                synchronized(cacheLock) {
                    if (generation == cacheGeneration) cachedAppList = appInfoList.toList()
                }
                ORiderLog.d(TAG, "getAllAppInfos fetched and cached, size=${appInfoList.size}")
                // 在主线程上回调
                withContext(Dispatchers.Main) {
                    // false marks the list as a fresh scan.
                    callback(appInfoList, false)
                }
            }
        }
    }

    /**
     * 清空应用列表缓存，下次 [getAllAppInfos] 会重新扫描包
     */
    @JvmStatic
    fun clearAppListCache() {
        // Nulling the cache and raising the generation under one lock means an in-flight scan
        // either finished writing before this point or sees the new generation and skips its
        // write.
        synchronized(cacheLock) {
            cachedAppList = null
            cacheGeneration++
        }
        ORiderLog.d(TAG, "clearAppListCache")
    }

    /** 预加载任务 Job，用于取消上一次未完成的预加载 */
    private var preloadJob: Job? = null

    /** 用于保护 [preloadJob] 的读写，确保预加载时取消逻辑的原子性 */
    private val preloadLock = Any()

    /** 预加载专用作用域（SupervisorJob 保证子协程失败不影响彼此） */
    private val preloadScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 节流：receiveUpdateAppList 上次执行时间（ms） */
    private var lastReceiveUpdateAppListWallClockMs: Long = 0L

    /** 每 500ms 最多刷新应用列表一次，避免频繁触发 clear + preload */
    private const val REFRESH_APP_LIST_MIN_INTERVAL_MS = 500L

    /**
     * 后台预加载应用列表到缓存。
     *
     * 每次调用会取消上一次未完成的预加载任务（[preloadJob]），启动新一轮加载。
     * 单个任务失败不影响整体流程，[runCatching] 会捕获异常并记录日志。
     *
     * @param context 上下文
     */
    @JvmStatic
    fun preloadAppList(context: Context) {
        // 强制在获取应用列表前加载一次配置文件
        AppOpenModeUtils.loadConfigAsync(context) {
            // A new preload cancels the previous job and replaces it while holding the lock, so
            // only the latest launched job is kept in preloadJob.
            synchronized(preloadLock) {
                preloadJob?.cancel()
                preloadJob = preloadScope.launch {
                    runCatching {
                        val list = getAppInfoList(context)
                        // getAppInfoList has no suspension points, so a cancelled preload still
                        // runs to the end; this check then discards its result instead of caching
                        // it.
                        if (isActive) {
                            // This write does not compare cacheGeneration, so a finished,
                            // still-active preload always replaces the current cache.
                            synchronized(cacheLock) { cachedAppList = list.toList() }
                            ORiderLog.d(TAG, "preloadAppList done, cached size=${list.size}")
                        }
                    }.onFailure { e ->
                        ORiderLog.e(TAG, "preloadAppList failed", e)
                    }
                }
            }
        }
    }

    /**
     * 按分类配置对应用列表进行分类。
     */
    private fun processAppCategory(context: Context, appList: List<AppInfo>): AppCategoryInfo {
        ORiderLog.d(TAG, "processAppCategory start")
        val startTime = System.currentTimeMillis()
        ORiderLog.d(TAG, "processAppCategory second")
        // The loaded config supplies the three pattern lists used below; any exception here is
        // caught by getAppInfoCategoryList.
        val categoryConfig = AppCategoryLoader.INSTANCE.loadAppCategory(context)
        ORiderLog.d(
            TAG,
            "processAppCategory - loadAppCategory cost: ${System.currentTimeMillis() - startTime}ms"
        )
        val profession = mutableListOf<AppInfo>()
        val communication = mutableListOf<AppInfo>()
        val recreation = mutableListOf<AppInfo>()
        val other = mutableListOf<AppInfo>()
        for (appInfo in appList) {
            // The first matching branch wins, so an app listed under both profession and
            // recreation goes only to profession; unmatched apps go to other.
            when {
                matchesCategory(appInfo, categoryConfig.profession) -> profession.add(appInfo)
                matchesCategory(appInfo, categoryConfig.communication) -> communication.add(appInfo)
                matchesCategory(appInfo, categoryConfig.recreation) -> recreation.add(appInfo)
                else -> other.add(appInfo)
            }
        }
        ORiderLog.d(
            TAG,
            "App category processed: profession=${profession.size}, communication=${communication.size}, recreation=${recreation.size}, other=${other.size}"
        )
        return AppCategoryInfo(profession, communication, recreation, other)
    }

    /**
     * 当有应用变化时触发：清空列表缓存后预加载。
     * reload app list (clear cache + preload). 限流 500ms 最多执行一次.
     *
     * @param context 上下文，内部使用 applicationContext
     */
    @JvmStatic
    fun receiveUpdateAppList(context: Context) {
        // The application context is what the preload keeps, rather than the caller's context.
        val appContext = context.applicationContext
        val now = System.currentTimeMillis()
        val last = lastReceiveUpdateAppListWallClockMs
        // Zero means no run yet, so the first call always passes; with runs at 1000 ms, a call at
        // 1300 is dropped (300 < 500), while one at 1500 passes. Dropped calls are not retried
        // later.
        if (last != 0L && (now - last) < REFRESH_APP_LIST_MIN_INTERVAL_MS) {
            ORiderLog.d(TAG, "receiveUpdateAppList: skip (throttled)")
            return
        }
        // The timestamp is stored before clearing and preloading, so calls arriving during that
        // work are measured from this one.
        lastReceiveUpdateAppListWallClockMs = now
        clearAppListCache()
        // After the clear, a non-forced getAllAppInfos finds no cache and scans, until this
        // preload fills the cache again.
        preloadAppList(appContext)
        ORiderLog.d(TAG, "receiveUpdateAppList: done")
    }

    /**
     * 获取分身和主用户APP种类
     * @param context 上下文
     * @param appList 应用列表
     * @param callback 回调
     */
    fun getAppInfoCategoryList(
        context: Context,
        appList: List<AppInfo>,
        callback: AppCategoryCallback,
    ) {
        // 使用IO线程
        CoroutineScope(Dispatchers.IO).launch {
            // Each call launches its own IO coroutine; the callback always runs on Main.
            try {
                val appCategory = processAppCategory(context, appList)
                withContext(Dispatchers.Main) {
                    callback.onCategoryResult(appCategory)
                }
            } catch (e: Exception) {
                ORiderLog.e(TAG, "Failed to get app category list", e)
                withContext(Dispatchers.Main) {
                    // On failure the callback still fires, with four empty lists, so the caller
                    // gets exactly one result either way.
                    callback.onCategoryResult(AppCategoryInfo(emptyList<AppInfo>(), emptyList<AppInfo>(), emptyList<AppInfo>(), emptyList<AppInfo>()))
                }
            }
        }
    }

    /**
     * 检查应用是否已安装（支持指定 userId，可查询分身应用是否已安装）
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @param userId 指定用户ID，为 null 或等于当前用户 ID 时查询主应用，否则查询指定分身用户
     * @return 应用是否已安装
     */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String?, userId: Int? = null): Boolean {
        // A null or empty package name is reported as not installed without any lookup.
        if (packageName.isNullOrEmpty()) {
            return false
        }
        val currentUserId = WorkbenchUtils.getCurrentUserId()
        // A null userId or the current user's id uses PackageManager; any other user is checked
        // through the LauncherApps helper.
        return if (userId != null && userId != currentUserId) {
            AppInfoUtils2.isMultiAppInstalledViaLauncherApps(context, userId, packageName)
        } else {
            try {
                // A missing package makes getApplicationInfo throw, which is caught here and
                // reported as not installed.
                context.packageManager.getApplicationInfo(packageName, 0) != null
            } catch (_: Throwable) {
                ORiderLog.d(TAG, "isAppInstalled failed for $packageName")
                false
            }
        }
    }

    /**
     * 判断传入的应用包名是否在隐藏应用列表中
     * @param packageName 应用包名
     * @param hideApps 隐藏应用列表
     * @return 应用是否被隐藏
     */
    fun isAppHide(packageName: String?, hideApps: Map<String, Int>?): Boolean {
        // A null or empty name or map means not hidden; only key membership matters, and the map's
        // Int values are not read.
        if (packageName.isNullOrEmpty() || hideApps.isNullOrEmpty()) {
            return false
        }
        return hideApps.containsKey(packageName)
    }

    /**
     * Returns false for an empty name, a failed lookup or a disabled system app; enabled apps and
     * disabled non-system apps give true.
     */
    fun isAppAble(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            return false
        }
        return try {
            // MATCH_DISABLED_COMPONENTS lets the lookup return a disabled package instead of
            // throwing, so its enabled flag can be read.
            val applicationInfo = context.packageManager.getApplicationInfo(packageName,
                PackageManager.MATCH_DISABLED_COMPONENTS
            )
            var isSystemApp = false
            if (applicationInfo!= null) {
                if (!applicationInfo.enabled) { // 停用应用
                    isSystemApp = ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                    ORiderLog.d(TAG, "isAppAble disable packageName $packageName systemapp:$isSystemApp")
                    if (isSystemApp) {
                        return false
                    } else {
                        return true
                    }
                }
            }
            true
        } catch (t: Throwable) {
            ORiderLog.e(TAG, "isAppAble error:${t.message}")
            false
        }
    }

    /**
     * 检查指定用户是否为当前用户
     */
    @JvmStatic
    fun isCurrentUser(userId: Int): Boolean {
        // The current user id is fetched on every call, so nothing is cached between calls.
        return userId == WorkbenchUtils.getCurrentUserId()
    }

    /**
     * 在前台获取栈顶Activity时，需要匹配对应得清单文件中的ClassName，否则无效
     */
    private val transparentActivityList = listOf("com.oplus.obteRo.EmptyTransparentActivity","com.oplus.obteRo.NotificationTransparentActivity")

    /**
     * 判断classname是否为透明的Activity
     */
    @JvmStatic
    fun isTransparentActivity(clazzName: String): Boolean {
        // Matching is by exact fully qualified class name against the two entries in
        // transparentActivityList.
        if (clazzName.isEmpty()) return false
        return transparentActivityList.contains(clazzName)
    }

    /**
     * 获取 Activity 图标，支持分身等其他用户空间的应用
     * @param context 上下文
     * @param packageName 应用包名
     * @param className Activity 类名（可选，用于获取特定 Activity 的图标）
     * @param userId 用户空间 ID（可选，用于判断是否为分身）
     */
    fun getActivityIcon(
        context: Context,
        packageName: String,
        className: String? = null,
        userId: Int? = null,
    ): Bitmap? {
        val density = context.resources.displayMetrics.densityDpi
        // The badged LauncherApps path is tried first only for users other than the current one.
        val currentUserId = WorkbenchUtils.getCurrentUserId()
        // 分身用户：优先用 LauncherApps 取带角标的图标；失败再退化 PackageManager
        if (userId != null && userId != currentUserId) {
            // An exception or null from the badged path falls through to the PackageManager lookup
            // below, which takes no userId.
            runCatching {
                getBadgedIconFromLauncherApps(context, packageName, className, userId, density)
            }.getOrNull()?.let { return it }
        }
        return try {
            val packageManager = context.packageManager
            var drawable: Drawable? = null
            // 如果提供了 className，尝试获取特定 Activity 的图标
            if (!className.isNullOrEmpty()) {
                try {
                    val intent = Intent().setComponent(ComponentName(packageName, className))
                    // A null resolve result or a failure leaves drawable null, so the application
                    // icon is used instead.
                    val resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    val activityInfo = resolveInfo?.activityInfo
                    drawable = activityInfo?.loadIcon(packageManager)
                } catch (e: Exception) {
                    ORiderLog.w(
                        TAG,
                        "Failed to get activity icon for $packageName/$className: ${e.message}"
                    )
                }
            }
            // 如果无法获取 Activity 图标，或者没有提供 className，获取应用图标
            if (drawable == null) {
                // A missing package throws here; the outer catch logs it and returns null.
                val appInfo = packageManager.getApplicationInfo(packageName, 0)
                drawable = packageManager.getApplicationIcon(appInfo)
            }
            val iconSize = getListIconSizePx(context)
            // The icon is scaled to the same square list size as the scanned icons.
            AppInfoUtils2.drawableToBitmap(drawable, iconSize, iconSize)
        } catch (e: Exception) {
            ORiderLog.e(TAG, "Failed to get activity icon for $packageName", e)
            null
        }
    }

    /**
     * 判断应用是否匹配分类配置中的条目：含 # 的条目按 包名#类名 匹配，否则按包名匹配
     */
    private fun matchesCategory(appInfo: AppInfo, pkgList: List<String>): Boolean {
        val pkg = appInfo.packageName
        val cls = appInfo.className
        // Example: package "a.b" with class "a.b.Main" gives key "a.b#a.b.Main". Pattern "a.b"
        // matches by package, "a.b#a.b.Main" matches exactly, and "a.b#Other" does not match.
        // Without a class, the key is the package alone, so patterns containing "#" only match a
        // package name containing "#".
        val key = if (!cls.isNullOrEmpty()) "$pkg#$cls" else pkg
        return pkgList.any { pattern ->
            if (pattern.contains("#")) key == pattern else pkg == pattern
        }
    }

    /**
     * 获取从设置中选择的应用（快速加载不扫描所有包）
     * async get selected valid app list.
     * @param context 上下文
     * @param callback 回调
     */
    @JvmStatic
    fun getSelectedValidAppListAsync(
        context: Context,
        needUpdate: Boolean = false,
        callback: SelectedValidAppListCallback,
    ) {
        // Timing starts before the config load, so the logged cost includes the wait for the
        // config.
        val totalStartTime = System.currentTimeMillis()
        // 强制在获取应用列表前加载一次配置文件
        AppOpenModeUtils.loadConfigAsync(context) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // needUpdate is passed straight to the loader, which decides what it
                    // refreshes.
                    val result = SelectedAppPrefsUtils2.loadSelectedApps(context,
                        needUpdate)
                    val totalTime = System.currentTimeMillis() - totalStartTime
                    ORiderLog.d(
                        TAG,
                        "getSelectedValidAppListAsync - total cost: ${totalTime}ms"
                    )
                    // 在主线程上回调
                    withContext(Dispatchers.Main) {
                        callback.onComplete(result)
                    }
                } catch (t: Throwable) {
                    val totalTime = System.currentTimeMillis() - totalStartTime
                    ORiderLog.e(
                        TAG,
                        "Failed to get selected valid app list async, total cost: ${totalTime}ms",
                        t
                    )
                    withContext(Dispatchers.Main) {
                        // Any Throwable, not only Exception, still gives the caller an empty list
                        // on Main.
                        callback.onComplete(emptyList())
                    }
                }
            }
        }
    }

    /**
     * 同步获取从设置中选择的应用（快速加载不扫描所有包）
     * sync get selected valid app list.
     * @param context 上下文
     * @return AppInfo列表
     */
    @JvmStatic
    fun getSelectedValidAppListSync(context: Context, needUpdate: Boolean = false): List<AppInfo> {
        // Runs on the caller's thread and, unlike the async variant, does not load the open-mode
        // config first.
        return SelectedAppPrefsUtils2.loadSelectedApps(context, needUpdate)
    }

    /**
     * 当前是否有非空的应用列表缓存。
     */
    @JvmStatic
    fun hasAppListCache(): Boolean = synchronized(cacheLock) {
        // True only when a cache exists and holds at least one app; an empty scan result counts as
        // no cache.
        cachedAppList != null && cachedAppList.isNullOrEmpty().not()
    }

    /**
     * 判断当前应用进程是否在前台
     * @param context 上下文
     * @return true 如果应用在前台，false 如果应用在后台
     */
    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        // A new manager instance is created on each call.
        val mOplusActivityManager = OplusActivityManager()
        val componentName = try {
            // Only RemoteException is caught; it yields a null component and so a false result.
            mOplusActivityManager.topActivityComponentName
        } catch (e: RemoteException) {
            ORiderLog.e(TAG, "isAppInForeground : exception = ${e.message}")
            null
        }

        if (componentName != null) {
            val isTransActivity = isTransparentActivity(componentName.className)
            ORiderLog.d(
                TAG,
                "isAppInForeground: ${componentName.packageName}, ${componentName.className}, transActivity = $isTransActivity"
            )
            // 如果顶层Activity的包名与当前包名相同（且不是透明的Activity），说明应用在前台
            return context.packageName == componentName.packageName && !isTransActivity
        } else {
            ORiderLog.d(TAG, "isAppInForeground, componentName is null")
            return false
        }
    }

}
