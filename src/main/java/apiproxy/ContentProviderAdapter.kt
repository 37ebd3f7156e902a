package apiproxy

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.OperationCanceledException
import android.text.TextUtils
import adaptercontext.AdapterContext
import adaptercontext.BaseContext
import adaptercontext.ResultCode
import app.drasaria.api.ApiParams
import app.drasaria.params.BundleConverter
import app.drasaria.params.ParamConverter
import com.oplus.pantanal.drasaria.base.logger.OALog
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The adapter holds per-request state in requestContext, so one instance serves one request at a
 * time through handle.
 */
class ContentProviderAdapter(context: Context?) : BaseApiAdapter(context!!) {
    /**
     * Set by handle before execute runs; finish, finishWithBundle and the companion invoke
     * functions all read it, so touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var requestContext: BaseContext

    /**
     * One worker thread runs every provider call in submission order, so a later task starts only
     * after the earlier one has returned.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Parses the request bundle, builds the target Uri and dispatches on the operation, turning
     * exceptions that escape an operation into a result code.
     */
    private fun execute() {
        val paramsAttribute: ApiParams? = try {
            ApiParams.Builder().build(requestContext.bundle)
        } catch (e: IllegalArgumentException) {
            // A malformed request is answered with INVALID_ARGUMENT and the parser's message, and
            // no provider is contacted.
            buildReply(requestContext, false, ResultCode.INVALID_ARGUMENT, e.message.toString())
            return
        }

        val authority = paramsAttribute?.authority
        val path = paramsAttribute?.path
        val uri = Uri.parse(
            "${StringBuilder("content://").append(authority).append(if (TextUtils.isEmpty(path)) "" else "/$path")}"
        )
        try {
            // An operation outside the five known ones, or a null params object, is answered with
            // ERROR.
            when (paramsAttribute?.operation) {
                ApiParams.Operation.QUERY -> query(uri, paramsAttribute)
                ApiParams.Operation.INSERT -> insert(uri, paramsAttribute)
                ApiParams.Operation.DELETE -> delete(uri, paramsAttribute)
                ApiParams.Operation.UPDATE -> update(uri, paramsAttribute)
                ApiParams.Operation.CALL -> call(uri, paramsAttribute)
                else -> finish(ResultCode.ERROR)
            }
        } catch (e: OperationCanceledException) {
            // A cancellation thrown outside the worker is reported as CONTENT_RESOLVER_CANCELLED
            // rather than a generic ERROR.
            e.printStackTrace()
            finish(ResultCode.CONTENT_RESOLVER_CANCELLED)
        } catch (e: Exception) {
            e.printStackTrace()
            finish(ResultCode.ERROR)
        }
    }

    /**
     * Reads the whole cursor into a list of column-to-value maps and replies with it under
     * contentProviderResponse, plus any cursor extras under contentProviderExtraData.
     */
    private fun query(uri: Uri, paramsAttribute: ApiParams) {
        val bundle = Bundle()
        var resultData: ArrayList<HashMap<String, Any?>> = ArrayList()
        // An unstable client lets a crash in the provider's process surface as an exception here
        // instead of taking this process down with it.
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            finish(ResultCode.PROVIDER_CLIENT_NULL)
            return
        }
        // The lambda captures this adapter so invokeQuery can merge the request params into the
        // query extras.
        val task = FutureTask { invokeQuery(paramsAttribute, this, client, uri) }
        try {
            executor.execute(task)
            // get blocks for at most 10000 ms; a timeout is caught below and the task is cancelled
            // with interruption.
            task.get(TIME_OUT, TimeUnit.MILLISECONDS)?.use { it.run {
                if (moveToFirst()) {
                    do {
                        val hashMap = HashMap<String, Any?>()
                        val fieldCount = columnCount
                        for (i in 0 until fieldCount) {
                            // Each cell keeps its storage type: an INTEGER cell becomes a Long and
                            // a FLOAT cell a Double, so a row with id 3 and name a yields {id=3L,
                            // name="a"}.
                            when (getType(i)) {
                                Cursor.FIELD_TYPE_NULL -> {
                                    hashMap[getColumnName(i)] = null
                                }
                                Cursor.FIELD_TYPE_INTEGER -> {
                                    hashMap[getColumnName(i)] = getLong(i)
                                }
                                Cursor.FIELD_TYPE_FLOAT -> {
                                    hashMap[getColumnName(i)] = getDouble(i)
                                }
                                Cursor.FIELD_TYPE_STRING -> {
                                    hashMap[getColumnName(i)] = getString(i)
                                }
                                Cursor.FIELD_TYPE_BLOB -> {
                                    hashMap[getColumnName(i)] = getBlob(i)
                                }
                                else -> {
                                    // Cursor.getType only returns the five field types above, so
                                    // this branch just logs and leaves the column out of the row
                                    // map.
                                    OALog.e(TAG, "impossible types:${getType(i)}")
                                }
                            }
                        }
                        resultData.add(hashMap)
                    } while (moveToNext())
                }
                // Inside run this is the cursor's own extras, converted to a map so it can be
                // stored as a Serializable.
                if (extras != null) {
                    bundle.putSerializable(
                        CONTENT_PROVIDER_EXTRA_DATA,
                        BundleConverter.INSTANCE.toMap(extras) as Serializable
                    )
                }
                // The cursor is closed before the reply is built, so nothing holds it open while
                // the caller consumes the result.
                close()
                bundle.putSerializable(CONTENT_PROVIDER_RESPONSE, resultData)
                finishWithBundle(ResultCode.OK, bundle)
            } } ?: kotlin.run {
                // A null cursor still counts as OK, with an empty map stored as the response.
                bundle.putSerializable(CONTENT_PROVIDER_RESPONSE, HashMap<String, Any>())
                finishWithBundle(ResultCode.OK, bundle)
            }
        } catch (e: ExecutionException) {
            OALog.e(TAG, "query bad : ${e.message}", e)
            requestContext.log(e.message)
            finish(ResultCode.ERROR)
        } catch (e: TimeoutException) {
            // Cancelling with interruption signals the worker to stop so it can go on to the next
            // queued task.
            task.cancel(true)
            OALog.e(TAG, "query time out : ${e.message}", e)
            requestContext.log(e.message)
            finish(ResultCode.TIME_OUT)
        } catch (e: Exception) {
            OALog.e(TAG, "query bad : ${e.message}", e)
            requestContext.log(e.message)
            finish(ResultCode.ERROR)
        } finally {
            client.close()
        }
    }

    /**
     * Replies OK only when at least one row was deleted; a count of zero, including the case where
     * no selection and no extras are given, is answered with ERROR.
     */
    private fun delete(uri: Uri, paramsAttribute: ApiParams) {
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            finish(ResultCode.PROVIDER_CLIENT_NULL)
            return
        }
        val task = FutureTask { invokeDelete(paramsAttribute, client, uri, this) }
        try {
            executor.execute(task)
            val result = task.get(TIME_OUT, TimeUnit.MILLISECONDS)
            if (result > 0) {
                finish(ResultCode.OK)
            } else {
                finish(ResultCode.ERROR)
            }

        } catch (e: ExecutionException) {
            OALog.d(TAG, "delete bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: InterruptedException) {
            OALog.d(TAG, "delete bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: TimeoutException) {
            task.cancel(true)
            OALog.d(TAG, "delete time out : ")
            finish(ResultCode.TIME_OUT)
        } finally {
            client.close()
        }
    }

    /**
     * Sends a provider call and replies with the result code returned by invokeCall together with
     * the bundle it stored in requestContext.bundleOut.
     */
    private fun call(uri: Uri, paramsAttribute: ApiParams) {
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            finish(ResultCode.PROVIDER_CLIENT_NULL)
            return
        }
        val task = FutureTask { invokeCall(paramsAttribute, this, client, uri) }
        try {
            executor.execute(task)
            val result = task.get(TIME_OUT, TimeUnit.MILLISECONDS)
            requestContext.log(OK_FROM_CONTENT_PROVIDER_ADAPTER)
            // bundleOut is written on the worker thread; FutureTask.get returning establishes
            // happens-before, so the value read here is the one the worker set.
            finishWithBundle(result, requestContext.bundleOut)
        } catch (e: ExecutionException) {
            OALog.d(TAG, "_call: ${e.message}")
            requestContext.log(e.message)
            finish(ResultCode.ERROR)
        } catch (e: InterruptedException) {
            OALog.d(TAG, "_call: ${e.message}")
            requestContext.log(e.message)
            finish(ResultCode.ERROR)
        } catch (e: TimeoutException) {
            task.cancel(true)
            requestContext.log(e.message)
            finish(ResultCode.TIME_OUT)
        } finally {
            client.close()
        }

    }

    /**
     * Merges the request params into the supplied values, converts them to ContentValues and
     * replies OK when the provider returns a non-null row Uri.
     */
    private fun insert(uri: Uri, paramsAttribute: ApiParams) {
        var values = paramsAttribute.values
        if (values == null) {
            values = Bundle()
        }
        // The values bundle is replaced with an empty one when absent, so the merge always has a
        // base and the params alone can fill the row.
        val mergedValues = ParamConverter.INSTANCE.mergeBundles(values, ParamConverter.INSTANCE.toBundle(requestContext.params))
        val contentValues = BundleConverter.INSTANCE.toContentValues(mergedValues)
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            finish(ResultCode.PROVIDER_CLIENT_NULL)
            return
        }
        val task = FutureTask { invokeInsert(client, uri, contentValues, paramsAttribute) }
        try {
            executor.execute(task)
            val result = task.get(TIME_OUT, TimeUnit.MILLISECONDS)
            if (result != null) {
                finish(ResultCode.OK)
            } else {
                finish(ResultCode.ERROR)
            }
        } catch (e: ExecutionException) {
            OALog.d(TAG, "insert bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: InterruptedException) {
            OALog.d(TAG, "insert bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: TimeoutException) {
            task.cancel(true)
            OALog.d(TAG, "insert time out  : ${e.message}")
            finish(ResultCode.TIME_OUT)
        } finally {
            client.close()
        }

    }

    /**
     * Builds ContentValues the same way as insert and replies OK only when the provider reports at
     * least one updated row.
     */
    private fun update(uri: Uri, paramsAttribute: ApiParams) {
        var values = paramsAttribute.values
        if (values == null) {
            values = Bundle()
        }
        val mergedValues = ParamConverter.INSTANCE.mergeBundles(values, ParamConverter.INSTANCE.toBundle(requestContext.params))
        val contentValues = BundleConverter.INSTANCE.toContentValues(mergedValues)
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            finish(ResultCode.PROVIDER_CLIENT_NULL)
            return
        }
        val task = FutureTask { invokeUpdate(paramsAttribute, client, uri, contentValues) }
        try {
            executor.execute(task)
            val result = task.get(TIME_OUT, TimeUnit.MILLISECONDS)
            if (result > 0) {
                finish(ResultCode.OK)
            } else {
                finish(ResultCode.ERROR)
            }
        } catch (e: ExecutionException) {
            OALog.d(TAG, "update bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: InterruptedException) {
            OALog.d(TAG, "update bad : ${e.message}")
            finish(ResultCode.ERROR)
        } catch (e: TimeoutException) {
            task.cancel(true)
            OALog.d(TAG, "update time out : ")
            finish(ResultCode.TIME_OUT)
        } finally {
            client.close()
        }
    }

    /**
     * success is true only for OK; the reply message is requestContext.message when set, otherwise
     * the code's name, so a timeout without a message is reported as TIME_OUT.
     */
    private fun finish(code: ResultCode) {
        val success = code.code == ResultCode.OK.code
        buildReply(requestContext, success, code, requestContext.message ?: code.name)
    }

    /**
     * Same as finish but attaches a result bundle, used by query and call.
     */
    private fun finishWithBundle(code: ResultCode, bundle: Bundle?) {
        val success = code.code == ResultCode.OK.code
        buildReply(requestContext, success, code, requestContext.message ?: code.name, bundle)
    }

    /**
     * The context is stored before execute so every later step of this request reads the same
     * object.
     */
    override fun handle(adapterContext: AdapterContext) {
        requestContext = adapterContext as BaseContext
        execute()
    }

    companion object {
        private const val TAG = "USIP:ContentProviderAdapter"
        /**
         * Timeout in milliseconds for every provider call, that is 10 seconds.
         */
        private const val TIME_OUT = 10000L
        private const val CONTENT_PROVIDER_RESPONSE = "contentProviderResponse"
        private const val CONTENT_PROVIDER_EXTRA_DATA = "contentProviderExtraData"
        private const val OK_FROM_CONTENT_PROVIDER_ADAPTER = "ok from ApiProxy.ContentProviderAdapter"

        // The invoke* functions run on the executor thread.
        private fun invokeQuery(
            paramsAttribute: ApiParams,
            contentProviderAdapter: ContentProviderAdapter,
            contentProviderClient: ContentProviderClient?,
            uri: Uri?
        ): Cursor? {

            val projection = paramsAttribute.projection
            val selection = paramsAttribute.selection
            val selectionArgs = paramsAttribute.selectionArgs
            val sortOrder = paramsAttribute.sortOrder
            // Query extras start from the request's extras and then take the converted request
            // params, so a param overwrites an extra with the same key.
            val extras = Bundle()
            paramsAttribute.extras?.run { extras.putAll(this) }
            contentProviderAdapter.requestContext?.run {
                this.params?.run {
                    extras.putAll(ParamConverter.INSTANCE.toBundle(this))
                }
            }
            OALog.v(TAG, "query ${extras.isEmpty} ")
            // With no extras the classic five-argument query is used; otherwise the bundle-based
            // query is used and selection, arguments and sort order are moved into the standard
            // QUERY_ARG_SQL keys.
            return if (extras.isEmpty) {
                contentProviderClient!!.query(uri!!, projection, selection, selectionArgs, sortOrder)
            } else {
                selection?.let { extras.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, it) }
                selectionArgs?.let { extras.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, it) }
                sortOrder?.let { extras.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, it) }
                // The null cancellation signal means this call can only be stopped through the
                // task's interruption.
                contentProviderClient!!.query(uri!!, projection, extras, null)
            }
        }

        private fun invokeDelete(
            paramsAttribute: ApiParams,
            contentProviderClient: ContentProviderClient?,
            uri: Uri?,
            contentProviderAdapter: ContentProviderAdapter
        ): Int {
            // delete uses the where-clause form when a where clause or a non-empty argument array
            // is present, and the bundle form otherwise.
            val whereClause = paramsAttribute.whereClause
            val selectionArgs = paramsAttribute.selectionArgs
            if (!TextUtils.isEmpty(whereClause) || (selectionArgs != null && !selectionArgs.isEmpty())) {
                OALog.d(TAG, "delete $whereClause $selectionArgs")
                return contentProviderClient!!.delete(uri!!, whereClause, selectionArgs)
            } else {
                // The bundle form needs write extras or request params; with neither it returns 0
                // without calling the provider.
                if (paramsAttribute.writeExtras != null || contentProviderAdapter.requestContext.params != null) {
                    val extras = Bundle()
                    paramsAttribute.writeExtras?.run {
                        extras.putAll(this)
                    }
                    contentProviderAdapter.requestContext?.run {
                        this.params?.run {
                            extras.putAll(ParamConverter.INSTANCE.toBundle(this))
                        }
                    }
                    OALog.d(TAG, "delete extras")
                    return contentProviderClient!!.delete(uri!!, extras)
                } else {
                    OALog.d(TAG, "_delete: params null")
                    return 0
                }
            }
        }

        /**
         * Extras and request params are merged into one bundle, params last, and passed to the
         * provider's call method keyed by the Uri's authority.
         */
        private fun invokeCall(
            paramsAttribute: ApiParams,
            contentProviderAdapter: ContentProviderAdapter,
            contentProviderClient: ContentProviderClient?,
            uri: Uri?
        ): ResultCode {
            val method = paramsAttribute.method
            val arg = paramsAttribute.arg
            val bundle = Bundle()
            paramsAttribute.extras?.run { bundle.putAll(this) }
            contentProviderAdapter.requestContext?.run {
                this.params?.run {
                    bundle.putAll(ParamConverter.INSTANCE.toBundle(this))
                }
            }
            // A null method or a Uri without an authority throws here; the exception reaches the
            // caller as an ExecutionException and the reply is ERROR.
            contentProviderAdapter.requestContext.bundleOut =
                contentProviderClient!!.call(uri!!.authority!!, method!!, arg, bundle)
            return ResultCode.OK
        }

        private fun invokeInsert(
            contentProviderClient: ContentProviderClient?,
            uri: Uri?,
            contentValues: ContentValues?,
            paramsAttribute: ApiParams
        ): Uri? {
            OALog.d(TAG, "insert")
            // The write extras are passed straight to the bundle-based insert, so the request
            // params go into the row values only.
            return contentProviderClient!!.insert(uri!!, contentValues!!, paramsAttribute.writeExtras)
        }

        private fun invokeUpdate(
            paramsAttribute: ApiParams,
            contentProviderClient: ContentProviderClient?,
            uri: Uri?,
            contentValues: ContentValues?
        ): Int {
            val whereClause = paramsAttribute.whereClause
            val selectionArgs = paramsAttribute.selectionArgs
            OALog.d(TAG, "update $whereClause $selectionArgs")
            // As with delete, a where clause or argument array selects the where-clause form;
            // otherwise the write extras, without the request params, form the bundle.
            return if (!TextUtils.isEmpty(whereClause) || (selectionArgs != null && !selectionArgs.isEmpty())) {
                contentProviderClient!!.update(uri!!, contentValues, whereClause, selectionArgs)
            } else {
                contentProviderClient!!.update(uri!!, contentValues, paramsAttribute.writeExtras)
            }
        }
    }
}
