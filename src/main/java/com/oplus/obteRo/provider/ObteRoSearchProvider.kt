/*
 * Feeds the system settings search with rider and energy mode entries and with keys to hide.
 * queryRawData fills a MatrixCursor laid out as SearchColumns.RAW_COLUMNS. It adds one row per
 * desktop card and, on devices that are neither tablets nor foldables, one energy slip row from
 * addWorkbenchRow. Each label is read through getLocalizedContext, so titles follow the default
 * locale even when the provider context uses another. queryNonIndexableKeys chooses a key array by
 * user type, keeps it in a companion field shared by all instances, and returns it as a one-column
 * cursor. No XML resources are indexed.
 */
package com.oplus.obteRo.provider

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import app.obtero.ObteRoAppUtils
import com.oplus.obteRo.StringIds
import com.oplus.wrapper.provider.SearchIndexablesProvider
import searchcontract.SearchColumns
import searchindex.SearchIndexRow
import java.util.Locale

class ObteRoSearchProvider : SearchIndexablesProvider() {
    companion object {
        /**
         * Search rows for the rider mode desktop card. queryRawData reads each row's titleRes,
         * ids, packageName and key.
         */
        private val desktopCards =
            listOf(
                SearchIndexRow(
                    intArrayOf(
                        StringIds.RIDER_MODE_INTRODUCE_TITLE,
                        StringIds.RIDER_MODE_SETTING_TITLE,
                    ),
                    Intent.ACTION_MAIN,
                    StringIds.RIDER_MODE_SETTING_TITLE,
                    ObteRoAppUtils.getModulePackageName(),
                    "rider_mode_desktop_card",
                ),
            )

        private val energyCards =
            listOf(
                SearchIndexRow(
                    intArrayOf(
                        StringIds.RIDER_MODE_INTRODUCE_TITLE,
                        StringIds.RIDER_MODE_SETTING_TITLE,
                        StringIds.ENERGY_MODE_SETTING_TITLE,
                    ),
                    "com.oplus.obteRo.energy.workbench",
                    StringIds.ENERGY_MODE_SETTING_TITLE,
                    ObteRoAppUtils.getModulePackageName(),
                    "energy_mode_workbench_switch",
                ),
            )

        /**
         * Preference keys reported as non-indexable, so search leaves these entries out.
         */
        private val nonIndexableKeys =
            arrayOf(
                "rider_mode_preference_header",
                "auto_enhance_screen_brightness",
                "auto_hands_free_calling",
                "auto_lock_screen_longest",
                "enhance_reminder",
                "open_xiaobu_instuction",
            )

        private val nonIndexableKeysAlt =
            arrayOf(
                "rider_mode_preference_header",
                "auto_enhance_screen_brightness",
                "auto_hands_free_calling",
                "auto_lock_screen_longest",
                "enhance_reminder",
                "open_xiaobu_instuction",
            )

        /**
         * Companion state shared by every provider instance. queryNonIndexableKeys overwrites it
         * on each call before reading it.
         */
        private var activeNonIndexableKeys = nonIndexableKeys
    }

    /**
     * There is nothing to set up, and returning true tells the framework the provider loaded.
     */
    override fun onCreate(): Boolean = true

    override fun queryXmlResources(projection: Array<String>?): Cursor? = null

    override fun queryRawData(projection: Array<String>?): Cursor {
        val cursor = MatrixCursor(SearchColumns.RAW_COLUMNS)
        // Without a context, the cursor is returned with its columns but no rows.
        val localizedContext = getLocalizedContext() ?: return cursor

        desktopCards.forEach { card ->
            // 0: rank, 1: title, 5: keywords, 6: screen title, 9: intent action, 10: target package, 12: key
            val row = arrayOfNulls<Any>(SearchColumns.RAW_COLUMNS.size)
            // Every row this provider adds gets rank 1, and addWorkbenchRow does the same.
            row[0] = 1
            row[1] = localizedContext.getString(card.titleRes)
            row[9] = Intent.ACTION_MAIN
            row[10] = card.packageName
            row[12] = card.key
            // The screen title is the card's labels joined by ";", so two ids give
            // "label1;label2".
            row[6] =
                joinLabels(
                    localizedContext = localizedContext,
                    resId = card.ids,
                    separator = ";",
                )
            // The keywords hold a single label, so the "," separator never appears here.
            row[5] =
                joinLabels(
                    localizedContext = localizedContext,
                    resId = intArrayOf(StringIds.WORKBENCH_CARDS_SM_CARD_TITLE),
                    separator = ",",
                )
            cursor.addRow(row)
        }

        // Tablets and foldables get only the desktop card rows.
        if (!isSlipEnabled()) {
            return cursor
        }

        addWorkbenchRow(
            localizedContext = localizedContext,
            cursor = cursor,
            action = "com.oplus.obteRo.energy.workbench.slip",
            key = "energy_mode_workbench_app_slip",
            searchTitleRes = StringIds.ENERGY_MODE_APP_CHOOSE_TITLE,
            screenTitleRes = StringIds.ENERGY_MODE_APP_SLIP_KEYWORD,
        )
        return cursor
    }

    override fun queryNonIndexableKeys(projection: Array<String>?): Cursor {
        // The array is chosen on every call, so a change in isSpecialUser shows up on the next
        // query.
        activeNonIndexableKeys =
            when {
                ObteRoAppUtils.isSpecialUser() -> nonIndexableKeysAlt
                else -> nonIndexableKeys
            }

        val cursor = MatrixCursor(SearchColumns.NON_INDEXABLE_KEYS_COLUMNS)
        activeNonIndexableKeys.forEach { key ->
            cursor.addRow(arrayOf(key))
        }
        return cursor
    }

    /**
     * Adds one row in the same column layout as the desktop card loop. It uses the given action
     * and key, the module package as target, and searchTitleRes as title. The screen title path is
     * the two rider titles followed by searchTitleRes, and screenTitleRes is the only keyword.
     */
    private fun addWorkbenchRow(
        localizedContext: Context,
        cursor: MatrixCursor,
        action: String,
        key: String,
        searchTitleRes: Int,
        screenTitleRes: Int,
    ) {
        // 0: rank, 1: title, 5: keywords, 6: screen title, 9: intent action, 10: target package, 12: key
        val row = arrayOfNulls<Any>(SearchColumns.RAW_COLUMNS.size)
        row[0] = 1
        row[1] = localizedContext.getString(searchTitleRes)
        row[9] = action
        row[10] = ObteRoAppUtils.getModulePackageName()
        row[12] = key
        row[6] =
            joinLabels(
                localizedContext = localizedContext,
                resId =
                    intArrayOf(
                        StringIds.RIDER_MODE_INTRODUCE_TITLE,
                        StringIds.RIDER_MODE_SETTING_TITLE,
                        searchTitleRes,
                    ),
                separator = ";",
            )
        row[5] =
            joinLabels(
                localizedContext = localizedContext,
                resId = intArrayOf(screenTitleRes),
                separator = ",",
            )
        cursor.addRow(row)
    }

    /**
     * Resolves each id through the given context and joins the labels. A null or empty array gives
     * "", and a missing resource makes getString throw.
     */
    private fun joinLabels(
        localizedContext: Context,
        resId: IntArray?,
        separator: String,
    ): String {
        val labels = mutableListOf<String>()
        resId?.forEach { resourceId -> labels.add(localizedContext.getString(resourceId)) }
        return labels.joinToString(separator)
    }

    private fun isSlipEnabled(): Boolean = !ObteRoAppUtils.isTabletDevice() && !ObteRoAppUtils.isFoldDevice()

    /**
     * Returns the provider context when its first locale equals Locale.getDefault(). Otherwise it
     * builds a context from a copy of that configuration with the default locale set, so getString
     * answers in that locale. Returns null when the provider has no context.
     */
    private fun getLocalizedContext(): Context? {
        val currentContext = context ?: return null
        val currentLocale = currentContext.resources.configuration.locales[0]
        val defaultLocale = Locale.getDefault()
        if (defaultLocale == currentLocale) {
            return currentContext
        }

        val localeConfig = Configuration(currentContext.resources.configuration)
        localeConfig.setLocale(defaultLocale)
        return currentContext.createConfigurationContext(localeConfig)
    }
}
