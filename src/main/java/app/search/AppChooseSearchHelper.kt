package app.search

import android.content.Context
import android.text.TextUtils
import androidx.core.os.ConfigurationCompat
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.utils.PinyinUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Runs a one-shot, case-insensitive app-name search, with pinyin matching added under a Chinese
 * locale.
 */
object AppChooseSearchHelper {
    private const val TAG = "AppChooseSearchHelper"
    private var searchJob: Job? = null

    private fun normalizeQuery(query: String): String {
        // Under an English default locale, every character that is not a letter, digit or space is
        // dropped. Example: " Map-s! " becomes " Maps " and then "Maps". Other locales keep the
        // query as typed. This reads the JVM default locale, not the context configuration used by
        // needChineseMatch.
        val normalized = if (Locale.getDefault().language == "en") {
            buildString {
                query.forEach { ch ->
                    if (ch.isLetterOrDigit() || Character.isSpaceChar(ch)) {
                        append(ch)
                    }
                }
            }
        } else {
            query
        }
        return normalized.trim { it <= ' ' }
    }

    private fun preHandlerQueryText(queryText: String): String {
        val query = normalizeQuery(queryText.trim { it <= ' ' })
        ORiderLog.d(TAG, "preHandlerQueryText:  queryText: $queryText, query: $query")
        return query
    }

    private fun regexMatch(
        source: String,
        query: String,
        partialMatchConfig: PinyinUtils.MatchConfig
    ): Boolean {
        val matched = PinyinUtils.matches(query, source, partialMatchConfig)
        ORiderLog.d(TAG, "getRegexMatch:  source: $source, query: $query, result: $matched")
        return matched
    }

    private fun needChineseMatch(context: Context): Boolean {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
        return locale?.language == "zh"
    }

    private fun filterApps(
        context: Context,
        appList: List<AppInfo>,
        queryText: String
    ): List<AppInfo> {
        val result = mutableListOf<AppInfo>()
        val query = preHandlerQueryText(queryText)
        // An empty query, including one left empty by normalization, returns no apps rather than
        // the full list.
        if (TextUtils.isEmpty(query)) {
            return result
        }

        val config = PinyinUtils.MatchConfig()
        val needChineseMatch = needChineseMatch(context)
        ORiderLog.d(TAG, "getSearchResult, needChineseMatch: $needChineseMatch")
        for (app in appList) {
            if (TextUtils.isEmpty(app.name)) {
                continue
            }
            // Locale.ROOT keeps case folding independent of the user's locale. The name is
            // normalized like the query. Pinyin matching runs only if the plain substring test fails.
            val matched = normalizeQuery(app.name).uppercase(Locale.ROOT).contains(query.uppercase(Locale.ROOT)) ||
                (needChineseMatch && regexMatch(app.name, query, config))
            if (matched) {
                result.add(app)
            }
        }
        ORiderLog.d(TAG, "doInBackground:  result: $result")
        return result
    }

    /**
     * Performs async search and dispatches result on main thread.
     *
     * @param context used to resolve locale for matching strategy.
     * @param query user input.
     * @param apps source app list.
     * @param callback result callback on Main thread.
     */
    fun search(
        context: Context,
        query: String,
        apps: List<AppInfo>,
        callback: (List<AppInfo>) -> Unit
    ) {
        // Each call starts its own scope and cancels the earlier search, so a slower older query
        // cannot deliver its result after a newer one.
        searchJob?.cancel()
        searchJob = CoroutineScope(Dispatchers.Default).launch {
            val result = filterApps(context, apps, query)
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }
}
