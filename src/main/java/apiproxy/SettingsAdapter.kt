/*
 * Serves read, write, increase and decrease requests against Android's Global, System and Secure
 * settings tables. A request enters through handle, which calls dispatch. dispatch stores the
 * request, parses SettingsParams from its bundle, checks the scope and routes by method to
 * getValues, putValues, increase or decrease. Every reply path reads the stored request field, so
 * dispatch must store it before any helper runs. Each processed setting sends its own reply
 * through buildReply or sendResult, so a request with several settings gets several replies, and
 * exceptions that escape are turned into an INVALID_ARGUMENT reply by handle.
 */
package apiproxy

import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import com.oplus.pantanal.drasaria.base.Param
import com.oplus.pantanal.drasaria.base.logger.OALog
import settings.SettingsParams

/**
 * All reads and writes go through context.contentResolver, where context comes from
 * BaseApiAdapter.
 */
class SettingsAdapter(context: Context) : BaseApiAdapter(context) {

    /**
     * Holds the request of the current dispatch; putGlobalValue, putSecureValue, putSystemValue,
     * sendResult and the empty-list checks all reply through it, and nothing replies while it is
     * null.
     */
    private var request: BaseContext? = null

    /**
     * Entry point: any exception thrown while dispatching, including ones from the Settings
     * getters or from number parsing inside the helpers, ends in a failed INVALID_ARGUMENT reply
     * carrying the exception message.
     */
    override fun handle(adapterContext: AdapterContext?) {
        try {
            // The context is cast unconditionally, so callers must pass a BaseContext.
            dispatch(adapterContext as BaseContext)
        } catch (e: Settings.SettingNotFoundException) {
            // Raised by the Settings getters that take no default, for example getInt inside
            // increase or decrease when the key has never been written.
            OALog.e(TAG, "settings not found :${e.message}", e)
            buildReply(
                adapterContext as BaseContext,
                false,
                ResultCode.INVALID_ARGUMENT,
                "settings not found :${e.message}"
            )
        } catch (e: Exception) {
            // Catches the rest, for example a NumberFormatException when "abc" is written with
            // type "float" or used as a step.
            OALog.e(TAG, "settings error :${e.message}", e)
            buildReply(
                adapterContext as BaseContext,
                false,
                ResultCode.INVALID_ARGUMENT,
                "settings error :${e.message}"
            )
        }
    }

    /**
     * Stores the request first, then validates scope before method, so a request with both a bad
     * scope and a bad method only reports the scope.
     */
    fun dispatch(request: BaseContext?) {
        this.request = request

        //传进来的参数的输入参数取出来
        val params = SettingsParams.Builder().parse(request?.bundle)
        // Scope must equal one of the upper-case constants exactly; "global" in lower case falls
        // to the else branch and is rejected.
        when (params.scope()) {
            SCOPE_GLOBAL, SCOPE_SYSTEM, SCOPE_SECURE -> {
                //do nothing
            }
            else -> {
                this.request?.let {
                    buildReply(
                        it,
                        false,
                        ResultCode.INVALID_ARGUMENT,
                        "unsupported settings type: ${params.scope()}"
                    )
                }
                // Returning here keeps the method switch from running, so a bad scope produces
                // exactly one reply.
                return
            }
        }
        // Method names are compared with the values from SettingsParams.methods; the Param list
        // from the request is handed on unchanged to the chosen helper.
        when (params.method()) {
            SettingsParams.methods.get() -> {
                // Reading needs only the scope; user handle, bounds and default value are not
                // passed to getValues.
                getValues(params.scope(), request?.params)
            }
            SettingsParams.methods.put() -> {
                //传进来的数据的数据取出来
                putValues(params, request?.params)

            }
            // increase and decrease each read the current value, apply the step, clamp it and
            // write the result back through the put helpers.
            SettingsParams.methods.increase() -> {
                increase(params, request?.params)
            }
            SettingsParams.methods.decrease() -> {
                decrease(params, request?.params)
            }
            else -> {
                // An unknown method produces one failed reply and no settings access.
                this.request?.let {
                    buildReply(
                        it,
                        false,
                        ResultCode.INVALID_ARGUMENT,
                        "unsupported settings method: ${params.method()}"
                    )
                }
            }
        }

    }

    /**
     * Writes one Global setting and always sends one reply for it, OK or ERROR, with the outcome
     * taken from the Settings put call.
     */
    private fun putGlobalValue(
        type: String?,
        value: String?,
        key: String?,
        userHandle: Int?
    ) {
        var result = false
        OALog.d(TAG, "putGlobalValues: type=$type value$value  key$key userHandle$userHandle")
        // The type is lowercased, so "INT", "Int" and "int" all select the same branch.
        when (type?.lowercase()) {
            "string" -> {
                result = if (value != null) {
                    // Only strings can be written per user in the Global table; the numeric
                    // branches below need userHandle to be null.
                    if (userHandle != null) {
                        Settings.Global.putStringForUser(
                            context.contentResolver,
                            key,
                            value,
                            userHandle
                        )
                    } else {
                        Settings.Global.putString(context.contentResolver, key, value)
                    }
                } else {
                    false
                }
            }
            "float32", "float" -> {
                // For example a "float" write with userHandle 10 makes no call, leaves result
                // false and sends an ERROR reply.
                result = if (value != null && userHandle == null) {
                    // toFloat throws on non-numeric text; the exception leaves this method before
                    // any reply and reaches handle.
                    Settings.Global.putFloat(context.contentResolver, key, value.toFloat())
                } else {
                    false
                }
            }
            "int32", "int" -> {
                result = if (value != null && userHandle == null) {
                    Settings.Global.putInt(context.contentResolver, key, value.toInt())
                } else {
                    false
                }
            }
            "long", "int64" -> {
                result = if (value != null && userHandle == null) {
                    Settings.Global.putLong(context.contentResolver, key, value.toLong())
                } else {
                    false
                }
            }
            else -> {
                // An unsupported type leaves result false, so the reply below still reports ERROR.
                OALog.e(TAG, "not supported type: $key($value)")
            }
        }
        OALog.d(TAG, "putGlobalValues: $result")
        // Replies per call, and putValues calls this once per setting.
        request?.let {
            buildReply(
                it,
                result,
                if (result) ResultCode.OK else ResultCode.ERROR,
                if (result) getOkMessage() else getFailMessage()
            )
        }
    }

    /**
     * Writes one Secure setting; unlike Global, every type here can be written per user when
     * userHandle is given, and one reply is sent per call.
     */
    private fun putSecureValue(type: String?, value: String?, key: String?, userHandle: Int?) {
        // The when is an expression, so every branch, including the unsupported type, must yield a
        // Boolean.
        val result = when (type?.lowercase()) {
            "string" -> {
                if (value != null) {
                    if (userHandle != null) {
                        Settings.Secure.putStringForUser(context.contentResolver, key, value, userHandle)
                    } else {
                        Settings.Secure.putString(context.contentResolver, key, value)
                    }
                } else {
                    false
                }
            }
            "float32", "float" -> {
                if (value != null) {
                    if (userHandle != null) {
                        Settings.Secure.putFloatForUser(
                            context.contentResolver,
                            key,
                            value.toFloat(),
                            userHandle
                        )
                    } else {
                        Settings.Secure.putFloat(context.contentResolver, key, value.toFloat())
                    }
                } else {
                    false
                }
            }
            "int32", "int" -> {
                if (value != null) {
                    if (userHandle != null) {
                        Settings.Secure.putIntForUser(
                            context.contentResolver,
                            key,
                            value.toInt(),
                            userHandle
                        )
                    } else {
                        Settings.Secure.putInt(context.contentResolver, key, value.toInt())
                    }
                } else {
                    false
                }
            }
            "long", "int64" -> {
                if (value != null) {
                    if (userHandle != null) {
                        Settings.Secure.putLongForUser(
                            context.contentResolver,
                            key,
                            value.toLong(),
                            userHandle
                        )
                    } else {
                        Settings.Secure.putLong(context.contentResolver, key, value.toLong())
                    }
                } else {
                    false
                }
            }
            else -> {
                OALog.e(TAG, "not supported type: $key($value)")
                // Unsupported types count as a failed write and produce an ERROR reply.
                false
            }
        }
        // The reply is built before the log line, so the log shows the result after the caller has
        // been answered.
        request?.let {
            buildReply(
                it,
                result,
                if (result) ResultCode.OK else ResultCode.ERROR,
                if (result) getOkMessage() else getFailMessage()
            )
        }

        OALog.d(TAG, "putSecureValues: $result")
    }

    /**
     * Writes one System setting, per user when userHandle is given, and sends one reply with OK or
     * ERROR.
     */
    private fun putSystemValue(
        type: String?,
        value: String?,
        key: String?,
        userHandle: Int?
    ) {
        var result = false
        when (type?.lowercase()) {
            "string" -> {
                result = if (value != null) {
                    if (userHandle != null) {
                        Settings.System.putStringForUser(
                            context.contentResolver,
                            key,
                            value,
                            userHandle
                        )
                    } else {
                        Settings.System.putString(context.contentResolver, key, value)
                    }
                } else {
                    false
                }
            }
            "float32", "float" -> {
                result = if (value != null) {
                    if (userHandle != null) {
                        Settings.System.putFloatForUser(
                            context.contentResolver,
                            key,
                            value.toFloat(),
                            userHandle
                        )
                    } else {
                        Settings.System.putFloat(context.contentResolver, key, value.toFloat())
                    }
                } else {
                    false
                }
            }

            "int32", "int" -> {
                // Int values are parsed with toIntOrNull, so "12a" gives a failed write and an
                // ERROR reply, while bad float or long text throws and ends in handle.
                val intValue = value?.toIntOrNull()
                result = if (intValue != null) {
                    if (userHandle != null) {
                        Settings.System.putIntForUser(context.contentResolver, key, intValue, userHandle)
                    } else {
                        Settings.System.putInt(context.contentResolver, key, intValue)
                    }
                } else {
                    false
                }
            }

            "long", "int64" -> {
                result = if (value != null) {
                    if (userHandle != null) {
                        Settings.System.putLongForUser(
                            context.contentResolver,
                            key,
                            value.toLong(),
                            userHandle
                        )
                    } else {
                        Settings.System.putLong(context.contentResolver, key, value.toLong())
                    }
                } else {
                    false
                }
            }

            else -> {
                // An unsupported type leaves result at false, so the caller still gets an ERROR
                // reply.
                OALog.e(TAG, "not supported type: $key($value)")
            }
        }
        request?.let {
            buildReply(
                it,
                result,
                if (result) ResultCode.OK else ResultCode.ERROR,
                if (result) getOkMessage() else getFailMessage()
            )
        }

        OALog.d(TAG, "putSystemValues: $result ")
    }

    /**
     * Reads a float for increase and decrease; the Global table is read for the default user
     * whatever userHandle says.
     */
    private fun getFloatValue(key: String?, scope: String?, userHandle: Int?): Float {
        val value: Float? = if (scope == SCOPE_GLOBAL) {
            // The getters without a default throw SettingNotFoundException when the key is absent,
            // so a missing setting aborts the request instead of counting as zero.
            Settings.Global.getFloat(context.contentResolver, key)
        } else {
            if (scope == SCOPE_SYSTEM) {
                if (userHandle != null) {
                    Settings.System.getFloatForUser(context.contentResolver, key, userHandle)
                } else {
                    Settings.System.getFloat(context.contentResolver, key)
                }
            } else if (scope == SCOPE_SECURE) {
                if (userHandle != null) {
                    Settings.Secure.getFloatForUser(context.contentResolver, key, userHandle)
                } else {
                    Settings.Secure.getFloat(context.contentResolver, key)
                }
            } else {
                null
            }
        }
        // The 0f fallback applies only when scope matches none of the three constants.
        return value ?: 0f
    }

    /**
     * Same scope routing as getFloatValue, for int values; a missing key throws rather than
     * returning 0.
     */
    private fun getIntValue(key: String?, scope: String?, userHandle: Int?): Int {
        val value = if (scope == SCOPE_GLOBAL) {
            Settings.Global.getInt(context.contentResolver, key)
        } else if (scope == SCOPE_SYSTEM) {
            if (userHandle != null) {
                Settings.System.getIntForUser(context.contentResolver, key, userHandle)
            } else {
                Settings.System.getInt(context.contentResolver, key)
            }
        } else if (scope == SCOPE_SECURE) {
            if (userHandle != null) {
                Settings.Secure.getIntForUser(context.contentResolver, key, userHandle)
            } else {
                Settings.Secure.getInt(context.contentResolver, key)
            }
        } else {
            null
        }
        return value ?: 0
    }

    /**
     * Same scope routing again, for long values.
     */
    private fun getLongValue(key: String?, scope: String?, userHandle: Int?): Long {
        val value = if (scope == SCOPE_GLOBAL) {
            Settings.Global.getLong(context.contentResolver, key)
        } else if (scope == SCOPE_SYSTEM) {
            if (userHandle != null) {
                Settings.System.getLongForUser(context.contentResolver, key, userHandle)
            } else {
                Settings.System.getLong(context.contentResolver, key)
            }
        } else if (scope == SCOPE_SECURE) {
            if (userHandle != null) {
                Settings.Secure.getLongForUser(context.contentResolver, key, userHandle)
            } else {
                Settings.Secure.getLong(context.contentResolver, key)
            }
        } else {
            null
        }
        // The literal 0 is taken as a Long here because value has type Long?.
        return value ?: 0
    }

    /**
     * Writes every Param in the list into the request's scope, one reply per Param.
     */
    private fun putValues(params: SettingsParams, list: List<Param>?) {
        // A null or empty list sends a single INVALID_ARGUMENT reply and writes nothing.
        val paramList = list?.takeIf { it.isNotEmpty() } ?: kotlin.run {
            OALog.d(TAG, "doPut: sendData is null ")
            request?.let {
                buildReply(
                    it,
                    false,
                    ResultCode.INVALID_ARGUMENT,
                    "doPut: sendData is null"
                )
            }
            return
        }
        // A user handle that does not parse as an Int, such as "me", becomes null, and the
        // default-user calls are used.
        val userHandle = params.userHandle()?.toIntOrNull()
        for (setting in paramList) {
            val type = setting?.parameterType
            val value = setting?.paramValue
            val key = setting?.parameterName
            // No else branch is needed because dispatch has already rejected any other scope.
            when (params.scope()) {
                SCOPE_GLOBAL -> {
                    putGlobalValue(type, value, key, userHandle)
                }
                SCOPE_SYSTEM -> {
                    putSystemValue(type, value, key, userHandle)
                }
                SCOPE_SECURE -> {
                    putSecureValue(type, value, key, userHandle)
                }
            }
        }
    }

    /**
     * Reads every Param in the list from the table named by scope and answers each one separately
     * through sendResult.
     */
    private fun getValues(scope: String?, list: List<Param>?) {
        val paramList = list?.takeIf { it.isNotEmpty() } ?: kotlin.run {
            OALog.d(TAG, "doGet: sendData is null ")
            request?.let {
                buildReply(
                    it,
                    false,
                    ResultCode.INVALID_ARGUMENT,
                    "doGet: inputParams is null"
                )
            }
            return
        }
        // Each scope has its own loop over the list; the branches differ only in which Settings
        // table they read.
        if (scope == SCOPE_GLOBAL) {
            for (x in paramList) {
                // Types are lowercased here, matching the put methods.
                when (x.parameterType?.lowercase()) {
                    "string" -> runSafely({
                        val value = Settings.Global.getString(context.contentResolver, x.parameterName)
                        // A null string means the key is absent; the reply is ERROR and carries no
                        // name or value, because sendResult only adds them for non-null data.
                        if (null == value) {
                            sendResult(ResultCode.ERROR, getFailMessage(), x.parameterName, value)
                        } else {
                            sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                        }
                    }, {
                        // Errors from the read are turned into an ERROR reply for this item only,
                        // so the loop goes on with the next Param.
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "float32", "float" -> runSafely({
                        // getFloat throws when the key is missing or the stored text is not a
                        // number; runSafely turns that into an ERROR reply.
                        val value = Settings.Global.getFloat(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "int", "int32" -> runSafely({
                        val value = Settings.Global.getInt(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "long", "int64" -> runSafely({
                        val value = Settings.Global.getLong(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    else -> {
                        // An unsupported type is only logged; that item gets no reply at all.
                        OALog.e(TAG, "not supported type: ${x.parameterName}(${x.parameterType})")
                    }
                }
            }
        } else if (scope == SCOPE_SYSTEM) {
            for (x in paramList) {
                when (x.parameterType?.lowercase()) {
                    "string" -> runSafely({
                        val value = Settings.System.getString(context.contentResolver, x.parameterName)
                        if (null == value) {
                            sendResult(ResultCode.ERROR, getFailMessage(), x.parameterName, value)
                        } else {
                            sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                        }
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "float32", "float" -> runSafely({
                        val value = Settings.System.getFloat(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "int", "int32" -> runSafely({
                        val value = Settings.System.getInt(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })

                    "long", "int64" -> runSafely({
                        val value = Settings.System.getLong(context.contentResolver, x.parameterName)
                        sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                    }, {
                        sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                    })
                    else -> {
                        // As in the Global loop, this item is skipped without a reply.
                        OALog.e(TAG, "not supported type: ${x.parameterName}(${x.parameterType})")
                    }
                }
            }
        } else {
            if (scope == SCOPE_SECURE) {
                for (x in paramList) {
                    when (x.parameterType?.lowercase()) {
                        "string" -> runSafely({
                            val value = Settings.Secure.getString(context.contentResolver, x.parameterName)
                            if (null == value) {
                                sendResult(ResultCode.ERROR, getFailMessage(), x.parameterName, value)
                            } else {
                                sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                            }
                        }, {
                            sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                        })

                        "float32", "float" -> runSafely({
                            val value = Settings.Secure.getFloat(context.contentResolver, x.parameterName)
                            sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                        }, {
                            sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                        })

                        "int", "int32" -> runSafely({
                            val value = Settings.Secure.getInt(context.contentResolver, x.parameterName)
                            sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                        }, {
                            sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                        })

                        "long", "int64" -> runSafely({
                            val value = Settings.Secure.getLong(context.contentResolver, x.parameterName)
                            sendResult(ResultCode.OK, getOkMessage(), x.parameterName, value)
                        }, {
                            sendResult(ResultCode.ERROR, it.message.orEmpty(), x.parameterName, null)
                        })
                        else -> {
                            // As in the other loops, only a log line is written for this item.
                            OALog.e(TAG, "not supported type: ${x.parameterName}(${x.parameterType})")
                        }
                    }
                }
            }
            // Any other scope reads nothing here; dispatch has already rejected such scopes before
            // this point.
            return
        }
    }

    /**
     * Locks the adapter instance, so two calls on the same adapter cannot interleave their
     * read-add-write sequences.
     */
    @Synchronized
    private fun increase(params: SettingsParams, list: List<Param>?) {
        // A null or empty list sends one INVALID_ARGUMENT reply and changes nothing.
        val paramList = list?.takeIf { it.isNotEmpty() } ?: kotlin.run {
            OALog.d(TAG, "doIncrese: sendData is null ")
            request?.let {
                buildReply(
                    it,
                    false,
                    ResultCode.INVALID_ARGUMENT,
                    "doGet: inputParams is null"
                )
            }
            return
        }
        // maxValue and defaultValue come from the request and apply to every Param in the list.
        val maxValue = params.maxValue()
        val defValue = params.defaultValue()
        for (x in paramList) {
            val type = x?.parameterType
            // The step is the Param's own value, or the request's default value when the Param has
            // none.
            val value = x?.paramValue ?: defValue
            val key = x?.parameterName
            val userHandle = params.userHandle()?.toIntOrNull()
            // Only numeric types get a new value; any other type is written as null
            var newValue: String? = null
            // Unlike the put helpers, the type is matched as given, so "INT" is not treated as
            // numeric here and leads to a null write.
            when (type) {
                "int32", "int" -> {
                    if (null != value) {
                        // For example, with current value 8, step "5" and maxValue "10", 8 + 5 =
                        // 13 is clamped to 10 and "10" is written.
                        var actualValue = getIntValue(key, params.scope(), userHandle) + value.toInt()
                        // The bound is parsed with the same type as the value; a non-numeric bound
                        // throws and ends in handle.
                        if (maxValue != null && actualValue > maxValue.toInt()) {
                            actualValue = maxValue.toInt()
                        }
                        newValue = actualValue.toString()
                    }
                }

                "long", "int64" -> {
                    if (null != value) {
                        // Long arithmetic wraps silently on overflow before the clamp is applied.
                        var actualValue =
                            getLongValue(key, params.scope(), userHandle) + value.toLong()
                        if (maxValue != null && actualValue > maxValue.toLong()) {
                            actualValue = maxValue.toLong()
                        }
                        newValue = actualValue.toString()
                    }
                }

                "float32", "float" -> {
                    if (null != value) {
                        var actualValue =
                            getFloatValue(key, params.scope(), userHandle) + value.toFloat()
                        if (maxValue != null && actualValue > maxValue.toFloat()) {
                            actualValue = maxValue.toFloat()
                        }
                        newValue = actualValue.toString()
                    }
                }
            }
            // The new value goes through the normal put helper, so the caller gets that helper's
            // OK or ERROR reply; a null newValue always gives ERROR.
            when (params.scope()) {
                SCOPE_GLOBAL -> {
                    putGlobalValue(type, newValue, key, userHandle)
                }
                SCOPE_SYSTEM -> {
                    putSystemValue(type, newValue, key, userHandle)
                }
                SCOPE_SECURE -> {
                    putSecureValue(type, newValue, key, userHandle)
                }
            }
        }
    }

    /**
     * Mirror of increase: it subtracts the step and clamps from below with minValue, under the
     * same instance lock.
     */
    @Synchronized
    private fun decrease(params: SettingsParams, list: List<Param>?) {
        val paramList = list?.takeIf { it.isNotEmpty() } ?: kotlin.run {
            OALog.d(TAG, "doDecrese: sendData is null ")
            request?.let {
                // Builds the error reply by hand instead of through buildReply; the !! reads the
                // code and message set on the two lines above.
                it.setResultCode(ResultCode.INVALID_ARGUMENT)
                it.setMessage("doDecrese: sendData is null")
                it.setBundleOut(createErrorBundle(it.resultCode!!.code, it.message!!))
                it.paramHandler?.handle(it)
            }
            return
        }


        val minValue = params.minValue()
        val defValue = params.defaultValue()
        for (x in paramList) {
            val type = x?.parameterType
            // The step falls back to the request's default value, as in increase.
            val value = x?.paramValue ?: defValue
            val key = x?.parameterName
            val userHandle = params.userHandle()?.toIntOrNull()
            // Only numeric types get a new value; any other type is written as null
            var newValue: String? = null
            when (type) {
                "int32", "int" -> {
                    if (null != value) {
                        // For example, with current value 3, step "5" and minValue "0", 3 − 5 = −2
                        // is raised to 0 and "0" is written.
                        var actualValue = getIntValue(key, params.scope(), userHandle) - value.toInt()
                        if (minValue != null && actualValue < minValue.toInt()) {
                            actualValue = minValue.toInt()
                        }
                        newValue = actualValue.toString()
                    }
                }

                "long", "int64" -> {
                    if (null != value) {
                        var actualValue =
                            getLongValue(key, params.scope(), userHandle) - value.toLong()
                        if (minValue != null && actualValue < minValue.toLong()) {
                            actualValue = minValue.toLong()
                        }
                        newValue = actualValue.toString()
                    }
                }

                "float32", "float" -> {
                    if (null != value) {
                        var actualValue =
                            getFloatValue(key, params.scope(), userHandle) - value.toFloat()
                        if (minValue != null && actualValue < minValue.toFloat()) {
                            actualValue = minValue.toFloat()
                        }
                        newValue = actualValue.toString()
                    }

                }
            }
            // The clamped result is written back as a string and parsed again by the put helper
            // for its type.
            when (params.scope()) {
                SCOPE_GLOBAL -> {
                    putGlobalValue(type, newValue, key, userHandle)
                }
                SCOPE_SYSTEM -> {
                    putSystemValue(type, newValue, key, userHandle)
                }
                SCOPE_SECURE -> {
                    putSecureValue(type, newValue, key, userHandle)
                }
            }
        }
    }

    /**
     * Answers one read: it sets code and message on the stored request, builds the output bundle,
     * adds name and value, and hands the request to its paramHandler.
     */
    private fun sendResult(
        code: ResultCode,
        msg: String,
        itemName: String?,
        data: Any?
    ) {
        request?.let {
            it.setResultCode(code)
            it.setMessage(msg)

            //格式化输出参数
            var resultBundle: Bundle? = formatOutParams(
                it,
                code == ResultCode.OK,
                code.code,
                msg,
                null
            )
            // formatOutParams may return null; a fresh Bundle keeps the name and value below from
            // being lost.
            if (null == resultBundle) {
                resultBundle = Bundle()
            }
            // Only String, Int, Long and Float data are added; null data leaves the bundle with
            // just the formatted status fields.
            when (data) {
                is String -> {
                    resultBundle.putString("name", itemName)
                    resultBundle.putString("value", data)
                }
                is Int -> {
                    resultBundle.putString("name", itemName)
                    resultBundle.putInt("value", data)
                }
                is Long -> {
                    resultBundle.putString("name", itemName)
                    resultBundle.putLong("value", data)
                }
                is Float -> {
                    resultBundle.putString("name", itemName)
                    resultBundle.putFloat("value", data)
                }
            }

            // Each call replaces the request's output bundle before handing it on, so replies for
            // several items go out one after another.
            it.setBundleOut(resultBundle)
            it.paramHandler?.handle(it)
        }
    }

    /**
     * Runs block and passes any Exception to onError instead of letting it escape, so one failing
     * item does not stop the loop in getValues.
     */
    private fun runSafely(block: () -> Unit, onError: (Exception) -> Unit) {
        try {
            block.invoke()
        } catch (e: Exception) {
            // Logged at debug level under a tag of its own, not under TAG.
            OALog.d("ANDROID_SETTINGS", "execute error", e)
            onError(e)
        }
    }

    /**
     * The scope constants are compared by exact string equality against SettingsParams.scope().
     */
    companion object {
        private const val TAG = "USIP:SettingsAdapter"
        private const val SCOPE_GLOBAL = "GLOBAL"
        private const val SCOPE_SYSTEM = "SYSTEM"
        private const val SCOPE_SECURE = "SECURE"
    }
}
