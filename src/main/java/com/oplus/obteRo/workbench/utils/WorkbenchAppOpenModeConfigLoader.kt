/*
 * Loads a table of string keys to integer open-mode values for the workbench from JSON text
 * (optionally wrapped in Markdown). The copy in the app's files directory comes first, and a
 * bundled asset chosen by DeviceUtil.isDomestic is the fallback. Both public entry points run on a
 * background coroutine scope and always deliver their result on the main thread. checkRusUpdateOn
 * fetches content and a version through WorkbenchRusHelper at most once per 12-hour window, and
 * overwrites the file only when that version is newer and the content parses to a non-empty map.
 * loadConfigOn reads the file first, then the assets, and writes the assets text back to the file.
 * fileLock serialises file reads and writes between both paths, while the check time and version
 * live in the "rider_mode_workbench_prefs" preferences.
 */
package com.oplus.obteRo.workbench.utils

import android.content.Context
import androidx.core.content.edit
import com.oplus.obteRo.common.utils.DeviceUtil
import com.oplus.obteRo.common.utils.ORiderLog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 *  工作台应用打开模式配置加载器
 */
object WorkbenchAppOpenModeConfigLoader {

    private const val TAG = "WorkbenchAppOpenModeConfigLoader"

    // RUS 配置过滤名
    private const val FILTER_NAME = "ridermodel_workbench_app_open_mode_config"

    // 存储RUS仓库任务最后检查的时间(ms)
    private const val STORAGE_LAST_RUS_CHECK_TIME = "ridermodel_workbench_app_open_mode_config_last_rus_check_time_ms"

    // 存储配置版本
    private const val STORAGE_VERSION = "ridermodel_workbench_app_open_mode_config_version"

    // RUS检查间隔时间（12小时）
    private const val RUS_CHECK_INTERVAL = 12 * 60 * 60 * 1000L

    // 文件读写加锁
    private val fileLock = Any()

    // RUS检查加锁
    private val checkLock = Any()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls to either
     * entry point can still start coroutines.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 检查RUS服务的最新配置并更新本地缓存，并在主线程回调是否已更新。
     *
     * @param context Context（建议传入 Application 或由调用方保证不泄漏）
     * @param callback 在 Main 线程回调：是否已更新配置文件（true=更新成功，false=不需要/无数据/写入失败/非法数据）
     */
    fun checkRusUpdateOn(context: Context, callback: (updated: Boolean) -> Unit) {
        // Only the application context is captured by the coroutine, so the caller's Activity or
        // other short-lived context is not held while the work runs.
        val appContext = context.applicationContext
        scope.launch {
            val updated = try {
                checkRusUpdate(appContext)
            } catch (e: Throwable) {
                ORiderLog.e(TAG, "checkRusUpdateInternal failed", e)
                false
            }
            // 始终在主线程回调，便于 UI 更新
            withContext(Dispatchers.Main) {
                callback(updated)
            }
        }
    }

    /**
     * 加载配置并在主线程回调最终配置。
     *
     * @param context Context（建议传入 Application 或由调用方保证不泄漏）
     * @param callback 在 Main 线程回调最终配置
     */
    fun loadConfigOn(context: Context, callback: (Map<String, Int>) -> Unit) {
        val appContext = context.applicationContext
        scope.launch {
            // loadConfig handles its own read, parse and write failures and falls back to an empty
            // map, so no try block wraps it here.
            val config = loadConfig(appContext)
            // 始终在主线程回调，便于 UI 更新
            withContext(Dispatchers.Main) {
                callback(config)
            }
        }
    }

    /**
     * 检查RUS服务的最新配置并更新本地缓存
     *
     * @param context 上下文
     * @return 是否已更新配置文件（true=更新成功，false=不需要/无数据/写入失败/RUS内容非法）
     */
    @Suppress("CognitiveComplexMethod")
    private fun checkRusUpdate(context: Context): Boolean {
        val startTime = System.currentTimeMillis()
        ORiderLog.d(TAG, "checkRusUpdate start")
        val appContext = context.applicationContext

        // checkLock covers only reading and stamping the check time, so two concurrent calls
        // cannot both pass the interval test; the remote query itself runs outside the lock.
        synchronized(checkLock) {
            // 避免频繁请求 RUS 服务，确保12小时内只检查一次
            val now = System.currentTimeMillis()
            val lastCheckTime = getLastRusCheckTime(appContext)
            // Example: last check at 1,000 and now at 43,000,999 gives a difference of 42,999,999,
            // which is below 43,200,000, so the check is skipped. A stored time of 0 (never
            // checked) always passes.
            if (now - lastCheckTime < RUS_CHECK_INTERVAL) {
                ORiderLog.d(
                    TAG,
                    "checkRusUpdate: skip, within interval (" + (now - lastCheckTime) + "ms since last), " +
                        "cost=" + (System.currentTimeMillis() - startTime) + "ms"
                )
                return false
            }
            // 先记录此次检查发生的时间，避免其他线程再次进入时发起重复请求
            setLastRusCheckTime(appContext, now)
        }

        ORiderLog.d(TAG, "checkRusUpdate: getConfigAndVersionFromRus filterName=$FILTER_NAME")
        // The check time was already stamped, so a null or failed result here still blocks another
        // query until the 12-hour window ends.
        val rusConfig = WorkbenchRusHelper.queryConfigAndVersion(appContext, FILTER_NAME)
        if (rusConfig == null) {
            ORiderLog.d(
                TAG,
                "checkRusUpdate: no data, " +
                    "cost=" + (System.currentTimeMillis() - startTime) + "ms"
            )
            return false
        }
        // The result destructures into nullable content and a Long version, which is compared with
        // the stored version below.
        val (rusContent, rusVersion) = rusConfig
        if (rusContent.isNullOrBlank()) {
            ORiderLog.d(
                TAG,
                "checkRusUpdate: blank data, " +
                    "cost=" + (System.currentTimeMillis() - startTime) + "ms"
            )
            return false
        }

        ORiderLog.d(
            TAG,
            "checkRusUpdate: RUS got length=" + rusContent.length + ", rusVersion=" + rusVersion
        )
        val localVersion = getLocalVersion(appContext)
        ORiderLog.d(
            TAG,
            "checkRusUpdate: localVersion=" + localVersion + ", needUpdate=" + (rusVersion > localVersion)
        )
        // A missing or invalid stored version reads as -1, so any remote version of 0 or more, for
        // example 5, triggers an update the first time.
        if (rusVersion <= localVersion) {
            ORiderLog.d(TAG, "checkRusUpdate: skip, rv=$rusVersion, lv=$localVersion")
            return false
        }

        // Content that does not parse to at least one numeric entry never replaces the current
        // file, and the stored version is left unchanged, so a later check can try again.
        val parsedMap = parseContentToMap(rusContent, "fromRus")
        if (parsedMap.isEmpty()) {
            ORiderLog.w(TAG, "checkRusUpdate: parsed map empty, skip overwrite")
            return false
        }

        val targetFile = getConfigFile(appContext)
        // Writing inside fileLock keeps loadConfig from reading the file while it is being
        // replaced.
        val writeOk = synchronized(fileLock) {
            val written = writeContentToFile(targetFile, rusContent)
            ORiderLog.d(TAG, "checkRusUpdate: writeContentToFile result=$written")
            if (!written) {
                // RUS内容写入失败，回退写入 assets 内容
                ORiderLog.w(TAG, "checkRusUpdate: write RUS content failed, fallback write assets")
                // The assets text is written in place of the failed content, but the stored
                // version is not raised and the method still returns false.
                fallbackWriteAssets(appContext, targetFile)
            } else {
                // 写入成功后才更新本地版本记录
                setLocalVersion(appContext, rusVersion)
                ORiderLog.d(TAG, "checkRusUpdate: setLocalVersion=$rusVersion")
            }
            written
        }
        ORiderLog.d(
            TAG,
            "checkRusUpdate end, updated=" + writeOk + ", version=" + rusVersion +
                ", cost=" + (System.currentTimeMillis() - startTime) + "ms"
        )
        return writeOk
    }

    private fun fallbackWriteAssets(context: Context, targetFile: File) {
        // If the assets cannot be read, the target file is left as it was.
        val assetsContent = readAssetsContent(context) ?: return
        try {
            writeContentToFile(targetFile, assetsContent)
            ORiderLog.d(TAG, "fallbackWriteAssets: done")
        } catch (e: Throwable) {
            ORiderLog.e(TAG, "fallbackWriteAssets failed", e)
        }
    }

    private fun getConfigFile(context: Context): File {
        // The directory is created on demand; writeContentToFile checks it again before writing.
        val dir = File(context.filesDir, "workbench_config")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, getConfigFileName())
    }

    private fun getConfigFileName(): String {
        // The same name serves both as the file name under workbench_config and as the asset name
        // in readAssetsContent, so the two stay paired for each device type.
        return if (DeviceUtil.isDomestic()) {
            "ridermodel_workbench_app_open_mode_config.xml"
        } else {
            "ridermodel_workbench_app_open_mode_config_export.xml"
        }
    }

    private fun getLastRusCheckTime(context: Context): Long {
        val applicationContext = context.applicationContext // 确保使用 Application 级别的上下文
        return applicationContext.getSharedPreferences(
            "rider_mode_workbench_prefs",
            Context.MODE_PRIVATE
        ).getLong(STORAGE_LAST_RUS_CHECK_TIME, 0L)
    }

    private fun getLocalVersion(context: Context): Long {
        val prefs = context.getSharedPreferences(
            "rider_mode_workbench_prefs",
            Context.MODE_PRIVATE
        )
        val key = getVersionKey()

        // A key that was never stored gives -1 directly, without touching the typed getters.
        if (!prefs.contains(key)) return -1L

        // Any negative stored value is also reported as -1, so callers only ever see -1 or a
        // non-negative version.
        var result = -1L
        try {
            val ver = prefs.getLong(key, -1L)
            if (ver < 0L) {
                ORiderLog.w(TAG, "getLocalVersion: invalid long version=$ver, use -1")
            } else {
                result = ver
            }
        } catch (e: ClassCastException) {
            // 兼容历史数据（Int）
            val verInt = prefs.getInt(key, -1)
            // SharedPreferences.getLong throws ClassCastException when the key holds an Int. That
            // older Int value is read here and rewritten as a Long, so later reads take the normal
            // path.
            if (verInt < 0) {
                ORiderLog.w(TAG, "getLocalVersion: invalid legacy int version=$verInt, use -1")
            } else {
                result = verInt.toLong()
                // 迁移为 Long 存储
                prefs.edit().putLong(key, result).apply()
            }
        }
        return result
    }

    private fun getVersionKey(): String {
        return STORAGE_VERSION
    }

    /**
     * 加载配置：优先文件 -> assets兜底
     *
     * 逻辑说明：
     * 1) 先读文件（files/workbench_config） -> parse -> 成功直接返回
     * 2) 失败则读 assets -> parse -> 写入文件
     * 3) 最终兜底空表
     */
    @Suppress("CognitiveComplexMethod")
    private fun loadConfig(context: Context): Map<String, Int> {
        val startTime = System.currentTimeMillis()
        ORiderLog.d(
            TAG,
            "loadConfig start, isDomestic=" + DeviceUtil.isDomestic() +
                ", fileName=" + getConfigFileName()
        )
        val contextApplication = context.applicationContext
        val file = getConfigFile(contextApplication)

        // The file is read and parsed under fileLock so it cannot change half-way through the
        // read.
        synchronized(fileLock) {
            val contentFile = readFileContent(file)
            val contentFileLen = contentFile?.length ?: 0
            val contentFileBlank = contentFile.isNullOrBlank()
            ORiderLog.d(
                TAG,
                "loadConfig: [step1] readFileContent length=" + contentFileLen + ", isBlank=" + contentFileBlank
            )
            // A blank or unreadable file, or one that parses to nothing, falls through to the
            // assets path below.
            if (!contentFileBlank) {
                val map = parseContentToMap(contentFile, "fromFile")
                if (map.isNotEmpty()) {
                    ORiderLog.d(
                        TAG,
                        "loadConfig: from file ok, " +
                            "cost=" + (System.currentTimeMillis() - startTime) + "ms"
                    )
                    return map
                }
                ORiderLog.d(
                    TAG,
                    "loadConfig: from file parsed empty, fallback assets"
                )
            }
        }

        // 3) 从 assets 读取兜底
        val contentAssets = readAssetsContent(contextApplication)
        ORiderLog.d(
            TAG,
            "loadConfig: [step3] readAssetsContent length=" + (contentAssets?.length ?: 0)
        )
        // The assets are read and parsed outside the lock. The lock is taken again only for the
        // re-check and the write.
        if (!contentAssets.isNullOrBlank()) {
            val assetsMap = parseContentToMap(contentAssets, "fromAssets")
            ORiderLog.d(
                TAG,
                "loadConfig: [step4] from assets size=" + assetsMap.size + ", will write to path"
            )

            // 4) 把 assets 内容写到文件路径
            synchronized(fileLock) {
                // An update check that wrote a usable file since step 1 wins over the assets.
                parseContentToMap(readFileContent(file), "fromFile").takeIf { it.isNotEmpty() }?.let { return it }
                // Assets content is written back, so the next load is served from the file without
                // reading assets again.
                val written = writeContentToFile(file, contentAssets)
                ORiderLog.d(TAG, "loadConfig: write path result=$written")
                if (!written) {
                    // 写入失败时仍返回 assets 配置
                    ORiderLog.w(TAG, "loadConfig: write file failed, skip (no fallback on first load)")
                }
            }

            val costTime = System.currentTimeMillis() - startTime
            ORiderLog.d(TAG, "loadConfig end, size=" + assetsMap.size + ", cost=" + costTime + "ms")
            // The assets map is returned whether or not the write succeeded. It may be empty if
            // the assets text holds no numeric entries, but only a blank or unreadable asset
            // reaches the empty map below.
            return assetsMap
        }

        // Assets读取失败或为空时返回空配置
        val costTime = System.currentTimeMillis() - startTime
        ORiderLog.e(TAG, "loadConfig: assets empty, return empty map, cost=" + costTime + "ms")
        return emptyMap()
    }

    /**
     * 统一解析入口：
     * 1) normalizeToJsonString 负责判断 Markdown / JSON 并抽取 JSONObject
     * 2) parseJsonToMap 负责稳定解析 JSON -> Map<String, Int>
     */
    private fun parseContentToMap(content: String?, from: String): Map<String, Int> {
        // Every caller checks isEmpty on the result, so null, blank and unparsable input all
        // collapse to the same empty map.
        if (content.isNullOrBlank()) {
            ORiderLog.d(TAG, "parseContentToMap[$from]: content null or blank, return empty")
            return emptyMap()
        }

        // 统一提取 JSON 内容，兼容 Markdown 包装
        val normalized = WorkbenchRusHelper.normalizeToJsonString(content)
        // A null result means the helper found no JSON object in the text, and it is treated the
        // same as blank content.
        if (normalized == null) {
            ORiderLog.w(TAG, "parseContentToMap[$from]: normalizeToJsonString null, return empty")
            return emptyMap()
        }
        ORiderLog.d(
            TAG,
            "parseContentToMap[$from]: normalized json length=" + normalized.length
        )

        return parseJsonToMap(normalized, from)
    }

    /**
     * 解析 JSONObject -> Map<String, Int>
     *
     * 1) 对每个 key 调用 opt(key)
     * 2) 只收 Number 类型
     * 3) 抽取 toInt() 并放入 map
     */
    private fun parseJsonToMap(json: String, from: String): Map<String, Int> {
        return try {
            // Any JSON error, or a top-level value that is not an object, is caught below and
            // yields an empty map.
            val obj = JSONObject(json)
            val map = LinkedHashMap<String, Int>()
            // Keys are copied into a LinkedHashMap so iteration order follows the parser's key
            // order.
            val keys = obj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                val v = obj.opt(k)
                // Only numeric values are kept. For {"a":1.9,"b":"2","c":null} the result is
                // {a=1}: 1.9 is truncated by toInt, and the string and null are dropped.
                if (v is Number) {
                    map[k] = v.toInt()
                }
            }
            ORiderLog.d(TAG, "parseJsonToMap[$from]: size=" + map.size)
            map
        } catch (t: Throwable) {
            ORiderLog.e(TAG, "parseJsonToMap[$from] failed", t)
            emptyMap()
        }
    }

    private fun readAssetsContent(context: Context): String? {
        val assetName = getConfigFileName()
        return try {
            // The whole asset is read as UTF-8 bytes, and use closes the stream even if reading
            // throws.
            val text = context.assets.open(assetName).use { input ->
                val bytes = input.readBytes()
                String(bytes, Charsets.UTF_8)
            }
            ORiderLog.d(
                TAG,
                "readAssetsContent: asset=" + assetName + ", length=" + text.length
            )
            text
        } catch (t: Throwable) {
            ORiderLog.e(TAG, "readAssetsContent failed asset=$assetName", t)
            null
        }
    }

    private fun readFileContent(file: File): String? {
        return try {
            // A blank file is reported as null, just like a missing one, so callers need only a
            // null check.
            val result = if (!file.exists()) null else file.readText(Charsets.UTF_8).takeIf { !it.isBlank() }
            ORiderLog.d(
                TAG,
                "readFileContent: exists=" + file.exists() + ", resultLen=" + (result?.length ?: 0)
            )
            result
        } catch (t: Throwable) {
            ORiderLog.e(TAG, "readFileContent failed", t)
            null
        }
    }

    private fun setLastRusCheckTime(context: Context, time: Long) {
        val applicationContext = context.applicationContext // 确保使用 Application 级别的上下文
        val prefs = applicationContext.getSharedPreferences(
            "rider_mode_workbench_prefs",
            Context.MODE_PRIVATE
        )
        prefs.edit {
            putLong(STORAGE_LAST_RUS_CHECK_TIME, time)
        }
    }

    private fun setLocalVersion(context: Context, version: Long) {
        val applicationContext = context.applicationContext // 确保使用 Application 级别的上下文
        val prefs = applicationContext.getSharedPreferences(
            "rider_mode_workbench_prefs",
            Context.MODE_PRIVATE
        )
        prefs.edit {
            putLong(getVersionKey(), version)
        }
    }

    private fun writeContentToFile(targetFile: File, rawContent: String): Boolean {
        // Failing to find or create the parent directory returns false before any temporary file
        // is made.
        val parent = targetFile.parentFile ?: run {
            ORiderLog.e(TAG, "writeContentToFile: parentFile null")
            return false
        }
        if (!parent.exists() && !parent.mkdirs()) {
            ORiderLog.e(TAG, "writeContentToFile: mkdirs failed")
            return false
        }

        // The content goes to a sibling ".tmp" file first and is then renamed onto the target. The
        // target is replaced in one step and is never left half-written.
        val tmpFile = File(parent, "${targetFile.name}.tmp")
        return try {
            tmpFile.writeText(rawContent, Charsets.UTF_8)
            // The rename stays within one directory. Its boolean result is the method's result, so
            // a failed rename counts as a failed write.
            val renamed = tmpFile.renameTo(targetFile)
            ORiderLog.d(
                TAG,
                "writeContentToFile: contentLen=" + rawContent.length + ", renamed=" + renamed
            )
            // On a failed rename the temporary file is removed so it does not linger, and the old
            // target stays in place.
            if (!renamed) {
                tmpFile.delete()
                ORiderLog.e(TAG, "writeContentToFile: rename failed")
            }
            renamed
        } catch (t: Throwable) {
            ORiderLog.e(TAG, "writeContentToFile failed", t)
            // The temporary file is also removed when writing throws part-way, leaving the
            // existing target untouched.
            tmpFile.delete()
            false
        }
    }
}
