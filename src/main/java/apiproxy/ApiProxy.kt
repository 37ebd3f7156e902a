/*
 * Runs a named API call on a background coroutine and hands the caller a future that later holds
 * its Result. callApi gets a DrasaRiaInvokeInput from a filled-in template or from a content
 * provider's capability definition. It turns the protocol attributes into a Bundle keyed by
 * apiType, merges the parameters, and passes a BaseContext to an adapter made by AdapterFactory.
 * The adapter replies through a ParamHandler, which completes the ApiFuture, and the handled
 * failures complete it with a ResultCode result instead of throwing. init must run first, because
 * queryInput and adapter creation read the Application it stores.
 */
package apiproxy

import android.app.Application
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import app.drasaria.params.ApiLogger
import app.drasaria.params.ParamConverter
import app.drasaria.params.ParamHandler

import com.oplus.pantanal.drasaria.base.DrasaRiaInvokeInput
import com.oplus.pantanal.drasaria.base.DrasaRiaInvokeInputWrapped
import com.oplus.pantanal.drasaria.base.DrasaRiaInvokeTestInput
import com.oplus.pantanal.drasaria.base.DrasaRiaInvokeTestInputWrapped
import com.oplus.pantanal.drasaria.base.DrasaRiaOutput
import com.oplus.pantanal.drasaria.base.PTParam
import com.oplus.pantanal.drasaria.base.Protocol
import com.oplus.pantanal.drasaria.base.Result
import com.oplus.pantanal.drasaria.base.logger.OALog

import settings.SettingsParams

import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode

import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only init creates an instance, and it keeps one shared instance. A later init replaces the
 * stored Application but returns the instance it made first.
 */
class ApiProxy private constructor() {

    companion object ApiProxyCompanion {

        private const val TAG = "USIP:ApiProxy"

        /**
         * Stays null until init runs. It is shared with ApiFuture.queryInput for the provider call
         * and with AdapterFactory.createAdapter.
         */
        private var application: Application? = null
        private var instance: ApiProxy? = null

        // No logger is stored; logging goes through OALog
        fun getLogger(): ApiLogger? {
            return null
        }

        fun setLogger(logger: ApiLogger?) {
        }

        fun init(application: Application, logger: ApiLogger?): ApiProxy {
            this.application = application
            setLogger(logger)
            // The first call creates the instance and every later call returns that same object.
            return instance ?: ApiProxy().also { instance = it }
        }
    }

    /**
     * Every callApi launches on this IO scope. Template parsing, the provider query and
     * adapter.handle therefore run off the caller's thread.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.IO) }

    /**
     * KotlinJsonAdapterFactory lets Moshi build Kotlin classes by reflection. Each adapter below
     * is created on first use and then reused.
     */
    private val moshi: Moshi by lazy {
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    private val inputJsonAdapter: JsonAdapter<DrasaRiaInvokeInput> by lazy {
        moshi.adapter(DrasaRiaInvokeInput::class.java)
    }

    private val inputWrappedJsonAdapter: JsonAdapter<DrasaRiaInvokeInputWrapped> by lazy {
        moshi.adapter(DrasaRiaInvokeInputWrapped::class.java)
    }

    private val testInputJsonAdapter: JsonAdapter<DrasaRiaInvokeTestInput> by lazy {
        moshi.adapter(DrasaRiaInvokeTestInput::class.java)
    }

    private val testInputWrappedJsonAdapter: JsonAdapter<DrasaRiaInvokeTestInputWrapped> by lazy {
        moshi.adapter(DrasaRiaInvokeTestInputWrapped::class.java)
    }

    private val protocolJsonAdapter: JsonAdapter<Protocol> by lazy {
        moshi.adapter(Protocol::class.java)
    }

    private val outputJsonAdapter: JsonAdapter<DrasaRiaOutput> by lazy {
        moshi.adapter(DrasaRiaOutput::class.java)
    }

    /**
     * Copies only the attributes that the given apiType uses into a new Bundle. A null or unknown
     * apiType gives an empty Bundle.
     */
    private fun buildBundle(protocol: Protocol, apiType: String?): Bundle {
        val bundle = Bundle()
        when (apiType) {
            "ANDROID_BROADCAST" -> {
                bundle.putString("action", protocol.attributes.action)
                bundle.putString("packageName", protocol.attributes.packageName)
                bundle.putString("className", protocol.attributes.className)
            }
            "ANDROID_START_ACTIVITY" -> {
                bundle.putString("action", protocol.attributes.action)
                bundle.putString("packageName", protocol.attributes.packageName)
                bundle.putString("className", protocol.attributes.className)
            }
            "ANDROID_START_SERVICE" -> {
                bundle.putString("action", protocol.attributes.action)
                bundle.putString("packageName", protocol.attributes.packageName)
                bundle.putString("className", protocol.attributes.className)
                // A null runInForeground is stored as false, because only an explicit true passes.
                bundle.putBoolean("runInForeground", protocol.attributes.runInForeground == true)
            }
            "ANDROID_MESSENGER" -> {
                // A missing msgWhat becomes 0.
                bundle.putInt("msgWhat", protocol.attributes.msgWhat ?: 0)
                bundle.putString("packageName", protocol.attributes.packageName)
                bundle.putString("className", protocol.attributes.className)
            }
            "ANDROID_DEEPLINK" -> {
                // The key is spelled "DeeplinkUri", unlike the lower-camel keys used by the other
                // types.
                bundle.putString("DeeplinkUri", protocol.attributes.deepLinkUri)
            }
            "ANDROID_CONTENT_PROVIDER" -> {

                val converter = ParamConverter.INSTANCE
                bundle.putString("authority", protocol.attributes.authority)
                bundle.putString("type", protocol.attributes.type)
                bundle.putString("id", protocol.attributes.id)
                bundle.putString("method", protocol.attributes.method)
                // Each PTParam list is stored as a nested Bundle built by ParamConverter.
                bundle.putBundle("queryArgs", converter.fromPTParams(protocol.attributes.queryArgs))
                bundle.putBundle("extras", converter.fromPTParams(protocol.attributes.extras))
                bundle.putBundle(
                    "contentValues",
                    converter.fromPTParams(protocol.attributes.contentValues)
                )
                // Each element is cast to String, so a non-string element throws
                // ClassCastException. A null list stores a null array.
                bundle.putStringArray(
                    "projection",
                    protocol.attributes.projection?.map { it as String }?.toTypedArray()
                )
                bundle.putString("selection", protocol.attributes.selection)
                bundle.putStringArray(
                    "selectionArgs",
                    protocol.attributes.selectionArgs?.map { it as String }?.toTypedArray()
                )
                bundle.putString("sortOrder", protocol.attributes.sortOrder)
                bundle.putString("where", protocol.attributes.where)
                bundle.putString("arg", protocol.attributes.arg)
            }
            "ANDROID_SETTINGS" -> {
                // The keys come from SettingsParams, so the settings side reads the same names
                // that are written here.
                val keys = SettingsParams.Companion
                bundle.putString(keys.settingTypeKey(), protocol.attributes.settingType)
                bundle.putString(keys.methodKey(), protocol.attributes.method)
                bundle.putString(keys.maxValueKey(), protocol.attributes.maxValue)
                bundle.putString(keys.minValueKey(), protocol.attributes.minValue)
                bundle.putString(keys.defaultValueKey(), protocol.attributes.defaultValue)
                bundle.putString(keys.userHandleKey(), protocol.attributes.userHandle)
            }
            else -> {
                // unknown type, nothing to add
            }
        }

        return bundle
    }

    /**
     * Replaces every "${key}" placeholder in the template with param.value.toString(). Parameters
     * with an empty key, or with no matching placeholder, go into needRemove, which callApi later
     * merges as extra parameters. Matches are checked against the original invokeJson, not the
     * partly replaced text. Example: for key "APEXP_volume" with value 5, a template that holds
     * "${volume}" but not "${APEXP_volume}" has "${volume}" replaced with "5".
     */
    private fun fillParams(params: List<PTParam>, invokeJson: String, needRemove: MutableList<PTParam>): String {
        var invoke = invokeJson
        // With no parameters the template is returned unchanged and needRemove stays as it was.
        if (params.isEmpty()) {
            return invokeJson
        }

        // 如果设置的参数不在invoke中，就添加到needRemove中
        for (param in params) {
            if (TextUtils.isEmpty(param.key)) {
                needRemove.add(param)
                continue
            }
            // 模板中找不到带APEXP_前缀的key时，去掉前缀后再匹配
            if (invokeJson.contains("\${" + param.key + "}")) {
                invoke = invoke.replace("\${${param.key}}", param.value.toString())
            } else if (invokeJson.contains("\${" + param.key?.removePrefix("APEXP_") + "}")) {
                invoke = invoke.replace(
                    "\${" + param.key?.removePrefix("APEXP_") + "}", param.value.toString()
                )
            } else {
                // 如果设置的参数不在invoke中，就添加到needRemove中
                OALog.w(TAG, "template param \"${param.key + " = " + param.value + " (" + param.type + ")"}\" is never used")
                needRemove.add(param)
            }
        }
        // In callApi needRemove starts empty, so unequal sizes mean at least one placeholder was
        // filled.
        if (needRemove.size != params.size) {
            OALog.v(TAG, "params replaced invoke json:\n$invoke")
        }
        return invoke
    }

    /**
     * Returns null when the bundle is null or lacks "res". Parse exceptions from inputJsonAdapter
     * propagate to the caller.
     */
    private fun parseInvokeInput(bundle: Bundle?): DrasaRiaInvokeInput? {
        if (bundle == null || !bundle.containsKey("res")) {
            OALog.i(TAG, "bundle is null or do not contain key:res ")
            return null
        }
        val res = bundle.getString("res")
        OALog.i(TAG, "parseBundle:$res")
        // A null "res" value is parsed as an empty string, so the parse fails instead of yielding
        // an input.
        return inputJsonAdapter.fromJson(res ?: "")
    }

    /**
     * Returns at once. The coroutine below completes the future later. A null or blank
     * testTemplate means the definition is read from the provider.
     */
    fun callApi(apiName: String, packageName: String, setParams: List<PTParam>, testTemplate: String?): Future<Result> {

        // The same future is completed by the early failure paths and by the adapter reply, so
        // whichever result comes first is the one the caller gets.
        val future = ApiFuture(this)

        // run the invocation in the proxy's coroutine scope
        scope.launch call@{
            OALog.i(TAG, "callApiV2: $apiName $packageName")
            OALog.v(TAG, "callApiV2: $setParams\n$testTemplate")

            val unusedParams = ArrayList<PTParam>()
            val invokeObj = if (testTemplate.isNullOrBlank()) {
                // query the capability definition from the provider
                future.queryInput(packageName, apiName)
            } else {
                // fill the given template with the params
                val filledTemplate = fillParams(setParams, testTemplate, unusedParams)
                // A null parse result is turned into JsonDataException so that it also takes the wrapped-input
                // fallback.
                try {
                    // parse as a plain invoke input
                    inputJsonAdapter.fromJson(filledTemplate)
                        ?: throw JsonDataException()
                } catch (e: Exception) {
                    // fall back to the wrapped invoke input
                    OALog.w(TAG, "wrapped invokeObj error${e.message}")
                    OALog.v(TAG, "", e)
                    // If the wrapped parse also throws JsonEncodingException, JsonDataException or IOException, the provider
                    // definition is used instead. A wrapped parse that succeeds with a null invoke
                    // leaves invokeObj null.
                    try {
                        // The wrapped form holds the invoke input under its invoke field.
                        inputWrappedJsonAdapter.fromJson(filledTemplate)?.invoke
                    } catch (e: JsonEncodingException) {
                        OALog.e(TAG, "invokeObj error${e.message}")
                        OALog.v(TAG, "", e)
                        // queryInput has already completed the future with API_QUERY_ERROR if it
                        // failed, and then returns null.
                        future.queryInput(packageName, apiName)
                    } catch (e: JsonDataException) {
                        OALog.e(TAG, "invokeObj error${e.message}")
                        OALog.v(TAG, "", e)
                        future.queryInput(packageName, apiName)
                    } catch (e: IOException) {
                        OALog.e(TAG, "invokeObj error${e.message}")
                        OALog.v(TAG, "", e)
                        future.queryInput(packageName, apiName)
                    }
                }

            }
            // When an earlier queryInput failure already completed the future, this completion is
            // ignored and the API_QUERY_ERROR result stays.
            if (invokeObj == null) {
                OALog.e(TAG, "invokeObj is null.")
                future.completeWith(
                    Result(
                        ResultCode.CAPABILITY_DEFINITION_NOT_FOUND.code,
                        "capability definition not found",
                    )
                )
                return@call Unit
            }
            // A new Protocol is built from the type, apiType and attributes of the parsed input.
            val attributes = invokeObj.protocol.attributes

            val protocol =
                Protocol(invokeObj.protocol.type, invokeObj.protocol.apiType, attributes)

            val adapter = try {
                // An exception here, such as one for an unsupported apiType, becomes an
                // INVALID_API_TYPE result carrying its message.
                AdapterFactory.INSTANCE.createAdapter(application, protocol.apiType)
            } catch (e: Exception) {
                future.completeWith(
                    Result(
                        ResultCode.INVALID_API_TYPE.code,
                        e.message
                    )
                )
                return@call Unit
            }
            val contextBuilder = BaseContext.getBuilder()

            contextBuilder.setBundleIn(buildBundle(protocol, protocol.apiType))

            // Template parameters left unused are merged with the deeplink's params for
            // ANDROID_DEEPLINK and with extras for every other type.
            val params = ParamConverter.INSTANCE
                .mergeParams(
                    unusedParams,
                    if (TextUtils.equals(
                            "ANDROID_DEEPLINK",
                            protocol.apiType
                        )
                    ) {
                        protocol.attributes.params
                    } else {
                        protocol.attributes.extras
                    }
                );

            OALog.d(TAG, "callApiV2 protocol.response = ${protocol.attributes.response} protocol.failedResponse = ${protocol.attributes.failedResponse}")
            contextBuilder.setResponse(protocol.attributes.response)
            contextBuilder.setFailedResponse(protocol.attributes.failedResponse)
            contextBuilder.setParamsIn(params)
            // The adapter reports its outcome through this handler, which turns bundleOut into the
            // final Result.
            contextBuilder.setParamHandler(object : ParamHandler {
                override fun handle(adapterContext: AdapterContext?) {
                    val baseContext = adapterContext as BaseContext

                    // Only the first completion counts. A later or duplicate reply, including one
                    // after an error result, is logged and dropped.
                    if (future.isDone) {
                        OALog.w(TAG, "is already completed. discard reply ${baseContext.bundleOut}")
                        return
                    }
                    OALog.d(TAG, "builder reply run ${baseContext.bundleOut}")

                    try {
                        // If bundleOut cannot be converted, the result is INVALID_ARGUMENT
                        // instead.
                        val result = ParamConverter.INSTANCE.fromBundle(baseContext.bundleOut)

                        // The Result carries both the converted parameters and the raw bundleOut.
                        val resultObj = Result(baseContext.resultCode?.code, baseContext.message,result,baseContext.bundleOut)
                        OALog.v(TAG, resultObj.toString())

                        future.completeWith(resultObj)
                    } catch (e: Exception) {
                        OALog.e(TAG, "output params error.", e)
                        future.completeWith(
                            Result(
                                ResultCode.INVALID_ARGUMENT.code,
                                "output params error: ${e.message}"
                            )
                        )
                    }

                }
            })

            val context = contextBuilder.build()
            // An exception thrown from handle becomes an ERROR result. If the adapter replied
            // before it threw, that reply stays.
            try {
               adapter.handle(context)
            } catch (e: Exception) {
                OALog.e(TAG, "Unknown Invoke Error", e)
                future.completeWith(
                    Result(
                        ResultCode.ERROR.code,
                        "Unknown Invoke Error: ${e.message}"
                    )
                )
            }
            Unit
        }

        return future
    }

    /**
     * A CompletableFuture that records when it was last completed or offered a completion. It also
     * holds the proxy so that queryInput can reuse parseInvokeInput.
     */
    class ApiFuture(private val apiProxy: ApiProxy) : CompletableFuture<Result>() {
        private var createdAt = System.nanoTime()
        private var touchedAt = System.nanoTime()
        private fun markTouched() {
            touchedAt = System.nanoTime()
        }

        /**
         * The touch time is updated even when the future was already done and complete returns
         * false.
         */
        fun completeWith(info: Result): Boolean {
            markTouched()
            return super.complete(info)
        }

        /**
         * Sends plain complete calls through completeWith, so they also update the touch time.
         */
        override fun complete(info: Result): Boolean {
            return completeWith(info)
        }

        /**
         * Calls the provider method "queryWithPackageAndApiName" with capKey and packageName, then
         * parses the "res" string it returns. When the call or the parse throws, this future is
         * completed with API_QUERY_ERROR and null is returned. With no Application the call yields
         * null, which gives null without completing.
         */
        fun queryInput(packageName: String, apiName: String): DrasaRiaInvokeInput? {
            try {
                val uri: Uri = Uri.parse("content://com.oplus.pantanal.ums.APKServerProvider")
                val args = Bundle()
                args.putString("capKey", apiName)
                args.putString("packageName", packageName)
                val bundle = application?.contentResolver?.call(uri, "queryWithPackageAndApiName", null, args)
                return apiProxy.parseInvokeInput(bundle)
            } catch (e: JsonEncodingException) {
                completeWith(
                    Result(
                        ResultCode.API_QUERY_ERROR.code,
                        e.message
                    )
                )
            } catch (e: JsonDataException) {
                completeWith(
                    Result(
                        ResultCode.API_QUERY_ERROR.code,
                        e.message
                    )
                )
            } catch (e: CursorIndexOutOfBoundsException) {
                completeWith(
                    Result(
                        ResultCode.API_QUERY_ERROR.code,
                        e.message
                    )
                )
            } catch (e: IllegalArgumentException) {
                // ContentResolver.call throws IllegalArgumentException when no provider matches
                // the authority.
                OALog.e(TAG, "query failed. check ums version.${e.message}")
                OALog.v(TAG, "", e)
                completeWith(
                    Result(
                        ResultCode.API_QUERY_ERROR.code,
                        e.message
                    )
                )
            } catch (e: Exception) {
                OALog.e(TAG, "query failed. unknown error.${e.message}")
                OALog.v(TAG, "", e)
                completeWith(
                    Result(
                        ResultCode.API_QUERY_ERROR.code,
                        e.message
                    )
                )
            }
            return null
        }

    }

}
