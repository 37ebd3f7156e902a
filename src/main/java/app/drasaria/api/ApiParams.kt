/*
 * Builder.build checks the request bundle and copies it into an immutable holder. Empty bundles
 * become null, so callers test only for null.
 */
package app.drasaria.api

import android.os.Bundle

/**
 * The content-provider request that ApiProxy.buildBundle packs for ANDROID_CONTENT_PROVIDER:
 * authority and optional path ("id"), the operation ("type"), query members, the values to write
 * ("contentValues"), the where clause ("where"), extras ("queryArgs" and "extras") and the call
 * method and arg.
 */
class ApiParams private constructor(
    val authority: String,
    val path: String?,
    val operation: Operation,
    val projection: Array<String>?,
    val selection: String?,
    val selectionArgs: Array<String>?,
    val sortOrder: String?,
    val extras: Bundle?,
    val values: Bundle?,
    val whereClause: String?,
    val writeExtras: Bundle?,
    val method: String?,
    val arg: String?
) {
    enum class Operation {
        QUERY, INSERT, DELETE, UPDATE, CALL
    }

    class Builder {
        /**
         * Throws IllegalArgumentException when the bundle is null, the authority is missing or
         * the operation is not one of Operation.
         */
        fun build(bundle: Bundle?): ApiParams {
            requireNotNull(bundle) { "request bundle is null" }
            val authority = bundle.getString("authority")
            require(!authority.isNullOrBlank()) { "authority is empty" }
            val type = bundle.getString("type")
            require(!type.isNullOrBlank()) { "operation type is empty" }
            // The type matches in any case, so "query" becomes QUERY. Any name that is not an
            // Operation makes valueOf throw IllegalArgumentException.
            val operation = Operation.valueOf(type.uppercase())
            // queryArgs is copied first and extras second, so a key present in both keeps the
            // extras value. The merged bundle becomes null when both are absent or empty.
            val extras = Bundle()
            bundle.getBundle("queryArgs")?.let { extras.putAll(it) }
            bundle.getBundle("extras")?.let { extras.putAll(it) }
            // contentValues that is present but empty becomes null, the same as when it is absent.
            // writeExtras holds the extras bundle alone, without queryArgs, unlike extras.
            return ApiParams(
                authority = authority,
                path = bundle.getString("id"),
                operation = operation,
                projection = bundle.getStringArray("projection"),
                selection = bundle.getString("selection"),
                selectionArgs = bundle.getStringArray("selectionArgs"),
                sortOrder = bundle.getString("sortOrder"),
                extras = extras.takeIf { !it.isEmpty },
                values = bundle.getBundle("contentValues")?.takeIf { !it.isEmpty },
                whereClause = bundle.getString("where"),
                writeExtras = bundle.getBundle("extras")?.takeIf { !it.isEmpty },
                method = bundle.getString("method"),
                arg = bundle.getString("arg")
            )
        }
    }
}
