/*
 * Holds the display state for one dock bar item. Setting appInfo copies its name and icon into
 * fields that only this class can write. clickAction forwards a click to listener with a code
 * chosen from the package name.
 */
package com.oplus.obteRo.workbench.dockbar

import android.graphics.Bitmap
import android.view.View
import com.oplus.obteRo.common.mvvm.vm.BaseVM
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo

class DockBarItemVM : BaseVM() {
    companion object {
        const val TAG = "DockBarItemVM"
    }

    var appInfo: AppInfo? = null
        set(value) {
            field = value
            updateDisplayFields()
        }

    var icon: Bitmap? = null
        private set
    var name: String = ""
        private set

    var isSelected: Boolean = false

    var listener: ((AppInfo?, Int, View) -> Unit)? = null

    private fun updateDisplayFields() {
        // A null appInfo leaves the previous name and icon in place.
        appInfo?.let {
            this.name = it.name
            this.icon = it.icon
        }
    }

    /**
     * Each access builds a new lambda. It passes 1004 when packageName is null or empty, and 1001
     * otherwise.
     */
    val clickAction: (View) -> Unit
        get() = {
        ORiderLog.d(TAG, "onItemClick $appInfo")
        listener?.invoke(appInfo,
            if (appInfo?.packageName.isNullOrEmpty()) 1004
            else 1001, it)
    }
}
