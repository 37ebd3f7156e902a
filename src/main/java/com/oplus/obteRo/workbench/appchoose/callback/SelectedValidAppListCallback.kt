/*
 * Declares one callback that receives a finished list of AppInfo objects.
 */
package com.oplus.obteRo.workbench.appchoose.callback

import com.oplus.obteRo.workbench.appchoose.bean.AppInfo

interface SelectedValidAppListCallback {
    fun onComplete(appList: List<AppInfo>)
}
