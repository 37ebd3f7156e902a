/*
 * Loads the selected-app list stored as JSON in private SharedPreferences and drops apps that are
 * no longer installed or not able. Apps hidden for their user are kept in the stored list but left
 * out of the list returned. When asked, it writes the pruned list back.
 */
package com.oplus.obteRo.workbench.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.UserHandle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo

object SelectedAppPrefsUtils2 {
@JvmStatic
fun getSelectedAppPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("rider_mode_selected_apps_prefs", Context.MODE_PRIVATE)

@JvmStatic
fun getGson(): Gson {
    // Only fields marked with @Expose are read, and a new Gson is built on each call.
    return GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
}

@JvmStatic
fun loadSelectedApps(context: Context, saveToSharePreference: Boolean): List<AppInfo> {
    val json = getSelectedAppPrefs(context).getString("selected_app_list", null)
    val originalList: List<AppInfo> = if (json != null) {
        // A parse failure is logged and treated as an empty list.
        try {
            val type = object : TypeToken<List<AppInfo>>() {}.type
            getGson().fromJson<List<AppInfo>>(json, type)
        } catch (e: Throwable) {
            ORiderLog.e("SelectedAppPrefsUtils", "Failed to read selected app list: ${e.message}", e)
            emptyList()
        }.also { ORiderLog.d("SelectedAppPrefsUtils", "read JSON selected app list, app count: ${it.size}") }
    } else {
        emptyList()
    }

    if (originalList.isEmpty()) {
        return emptyList()
    }

    val userIds = originalList.map { it.userId }
    // userIds below USER_SYSTEM are left out of the hidden-app query.
    val validUserIds = userIds.filter { it >= UserHandle.USER_SYSTEM }.toSet()
    if (validUserIds.isEmpty()) {
        ORiderLog.w("SelectedAppPrefsUtils", "No valid userIds in originalList, size=${userIds.size}")
    }
    val result = AppInfoUtils2.getHideAppsByUsers(context, validUserIds)

    val validList = mutableListOf<AppInfo>()
    val displayList = mutableListOf<AppInfo>()

    for (app in originalList) {
        val packageName = app.packageName
        val isInstalled = AppInfoUtils.isAppInstalled(context, packageName, app.userId)
        val isAble = AppInfoUtils.isAppAble(context, packageName)
        val isHide = AppInfoUtils.isAppHide(packageName, result[app.userId])

        // Uninstalled or not-able apps are dropped from both the stored list and the returned
        // list.
        if (!isInstalled || !isAble) {
            ORiderLog.d("SelectedAppPrefsUtils", "Remove invalid app: $packageName, installed=$isInstalled, able=$isAble")
            continue
        }

        validList.add(app)

        // Hidden apps stay in validList, so a write-back keeps them saved.
        if (isHide) {
            ORiderLog.d("SelectedAppPrefsUtils", "Hide app not displayed: $packageName (kept in SP)")
            continue
        }

        displayList.add(app)
    }

    // A write happens only when an app was dropped. For example, with 5 stored apps and 1
    // uninstalled, 4 are saved. Hiding an app alone never triggers a write.
    if (saveToSharePreference && validList.size != originalList.size) {
        ORiderLog.d("SelectedAppPrefsUtils", "Invalid apps detected, update cache: ${originalList.size} -> ${validList.size}")
        SelectedAppPrefsUtils.saveSelectedAppList(context, validList)
    }

    return displayList
}
}
