/*
 * Launches an activity described by ActivityParams, either explicitly through package and class or
 * implicitly through an action limited to the package, passing the request params as intent
 * extras. At least one of activity or action must be non-empty, otherwise the request gets
 * INVALID_ARGUMENT without starting anything. Exceptions are mapped to result codes so the caller
 * can tell bad arguments, a missing activity and a permission refusal apart.
 */
package apiproxy

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode
import app.drasaria.api.ActivityParams
import app.drasaria.params.ParamConverter
import com.oplus.pantanal.drasaria.base.logger.OALog

class StartActivityAdapter(context: Context?) : BaseApiAdapter(context!!) {
    private fun startActivity(requestContext: BaseContext) {
        val builder = ActivityParams.Builder()
        try {
            // A malformed bundle makes build throw, which the catch below maps to
            // INVALID_ARGUMENT.
            val activityParams = builder.build(requestContext.bundle)
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            val activity = activityParams.activity
            val action = activityParams.action
            OALog.d(
                TAG,
                "activity = $activity action = ${activityParams.action} sendData = ${if (requestContext.params != null) OALog.handleLongLog(
                    requestContext.params.toString()
                ) else null}"
            )
            if ((activity == null || activity.isEmpty()) && (action == null || action.isEmpty())) {
                buildReply(requestContext, false, ResultCode.INVALID_ARGUMENT, "invalid argument: action and class are both empty")
                return
            }
            if (!TextUtils.isEmpty(activity)) {
                // An explicit component needs the package name; a null one throws
                // NullPointerException, which is answered with ERROR.
                intent.component = ComponentName(activityParams.packageName!!, activity!!)
            }
            if (!TextUtils.isEmpty(action)) {
                intent.action = action
                // When both activity and action are set, the intent carries both, and the explicit
                // component decides which activity is resolved.
                intent.setPackage(activityParams.packageName)
            }
            requestContext.params?.apply {
                val bundle = ParamConverter.INSTANCE.toBundle(requestContext.params)
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
            buildReply(requestContext, true, ResultCode.OK, okMessage)

        } catch (e: Exception) {
            OALog.d(TAG, "start activity error", e)
            // IllegalArgumentException maps to INVALID_ARGUMENT, ActivityNotFoundException to
            // ACTIVITY_NOT_FOUND, SecurityException to PERMISSION_DENIED and anything else to
            // ERROR.
            val resultCode = when (e) {
                is IllegalArgumentException -> {
                    ResultCode.INVALID_ARGUMENT
                }
                is ActivityNotFoundException -> {
                    ResultCode.ACTIVITY_NOT_FOUND
                }
                is SecurityException -> {
                    ResultCode.PERMISSION_DENIED
                }
                else -> {
                    ResultCode.ERROR
                }
            }
            buildReply(requestContext, false, resultCode, e.message ?: "")
        }

    }


    override fun handle(adapterContext: AdapterContext) {
        val requestContext = adapterContext as BaseContext
        startActivity(requestContext)
    }

    companion object {
        private const val TAG = "USIP:StartActivityAdapter"
    }
}
