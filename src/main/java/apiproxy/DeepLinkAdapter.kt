/*
 * Opens a deep link by appending the request params to the given Uri as query parameters and
 * firing an ACTION_VIEW intent in a new task. A missing or blank Uri is rejected with
 * INVALID_ARGUMENT, and any failure to start the activity becomes ERROR with the exception's
 * message.
 */
package apiproxy

import android.content.Context
import android.content.Intent
import android.net.Uri
import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode
import app.drasaria.params.ParamConverter
import com.oplus.pantanal.drasaria.base.logger.OALog

class DeepLinkAdapter(context: Context?) : BaseApiAdapter(context!!) {
    private fun openDeepLink(requestContext: BaseContext) {
        val uri = requestContext.bundle?.getString("DeeplinkUri")
        val sendData = ParamConverter.INSTANCE.toBundle(requestContext.params)
        OALog.d(TAG_ANDROID_DEEPLINK, "uri = $uri sendData = $sendData ")
        if (uri.isNullOrBlank()) {
            buildReply(requestContext, false, ResultCode.INVALID_ARGUMENT, "uri is null or blank")
            return
        }
        val builder = StringBuilder(uri)
        builder.append(if (uri.contains("?")) "&" else "?")
        for (key in sendData.keySet()) {
            builder.append(key)
                .append("=")
                .append(Uri.encode(sendData[key].toString()))
                .append("&")
        }
        builder.deleteCharAt(builder.length - 1)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(builder.toString())
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK clears
        // any existing task the activity would land in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        try {
            context.startActivity(intent)
            buildReply(requestContext, true, ResultCode.OK, okMessage)

        } catch (e: Exception) {
            OALog.d(TAG_ANDROID_DEEPLINK, "deepLink error ", e)
            buildReply(requestContext, false, ResultCode.ERROR, e.message ?: "")

        }
    }

    override fun handle(adapterContext: AdapterContext) {
        val requestContext = adapterContext as BaseContext
        openDeepLink(requestContext)
    }

    companion object {
        private const val TAG_ANDROID_DEEPLINK = "ANDROID_DEEPLINK"
    }
}
