/*
 * Captures the ArrayList<AppInfo> generic type so Gson can deserialize such lists.
 */
package com.oplus.obteRo.workbench.utils

import com.google.gson.reflect.TypeToken
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo

class AppInfoListType internal constructor() : TypeToken<ArrayList<AppInfo>>()
