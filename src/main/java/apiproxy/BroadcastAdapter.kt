/*
 * Sends an Android broadcast described by a BaseContext and reports the outcome through
 * buildReply. The action, package and class come from the context bundle through
 * SettingsParamsBuilder, and the context params are added as extras. The reply is OK once
 * sendBroadcast returns, and INVALID_ARGUMENT when building or sending throws
 * IllegalArgumentException.
 */
package apiproxy

import android.content.Context
import android.content.Intent

import app.drasaria.params.ParamConverter

import com.oplus.pantanal.drasaria.base.logger.OALog

import settings.SettingsParamsBuilder

import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode

/**
 * A null context throws NullPointerException here, at construction.
 */
class BroadcastAdapter(context: Context?) : BaseApiAdapter(context!!) {
    private fun sendBroadcastFor(baseContext: BaseContext) {
        val settingsParamsBuilder = SettingsParamsBuilder.Builder()
        try {
            val settingsParams = settingsParamsBuilder.build(baseContext.bundle)

            val intent = Intent()
            val className = settingsParams.getClassName()
            val packageName = settingsParams.getPackageName()
            val action = settingsParams.getAction()
            action?.let { intent.action = it }
            packageName?.let { intent.setPackage(it) }
            // The explicit component is set only when both names are present. A package on its own
            // only limits which apps receive the broadcast.
            if (packageName != null && className != null) {
                intent.setClassName(packageName, className)
            }

            baseContext.params?.let {
                    intent.putExtras(ParamConverter.INSTANCE.toBundle(it))
            }

           OALog.i(TAG, "send broadcast $action $packageName $className")

            context.sendBroadcast(intent)

            // sendBroadcast only queues the intent, so OK means it was dispatched, not that anyone
            // received it.
            buildReply(baseContext,true, ResultCode.OK, this.getOkMessage())

        } catch (e: IllegalArgumentException) {
            OALog.e(TAG, "send broadcast exception ${e.message}", e)
            buildReply(baseContext,false, ResultCode.INVALID_ARGUMENT, e.message?: "")
        }
    }
    override fun handle(adapterContext: AdapterContext?) {
        // A context that is not a BaseContext fails this cast with ClassCastException.
        val baseContext = adapterContext as BaseContext
        sendBroadcastFor(baseContext)
    }

    companion object {
        private const val TAG = "USIP:BroadcastAdapter"
    }
}
