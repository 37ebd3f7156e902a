/*
 * Holds two process-wide values: the last selected app info, kept untyped, and a workbench flag
 * stored in an AtomicBoolean. The update methods overwrite them and the getters read the latest
 * value. Passing null to updateWorkbenchInfo clears the app info.
 */
package com.oplus.obteRo.common.utils

import java.util.concurrent.atomic.AtomicBoolean

object MentionHelper {
    private const val TAG = "MentionHelper"
    @JvmStatic
    private var mSelectAppInfo: Any? = null
    @JvmStatic
    private var mIsWorkBench: AtomicBoolean = AtomicBoolean(false)

    @JvmStatic
    fun getSelectAppInfo(): Any? {
        return mSelectAppInfo
    }

    @JvmStatic
    fun isWorkBench(): Boolean {
        return mIsWorkBench.get()
    }

    @JvmStatic
    fun updateWorkbenchInfo(any: Any?) {
        ORiderLog.d(TAG, "updateWorkbenchInfo $any")
        mSelectAppInfo = any
    }

    @JvmStatic
    fun updateWorkbenchState(isWorkBench: Boolean) {
        ORiderLog.d(TAG, "updateWorkbenchState $isWorkBench")
        mIsWorkBench.set(isWorkBench)
    }
}
