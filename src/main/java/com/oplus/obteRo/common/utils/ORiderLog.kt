/*
 * Sends messages to android.util.Log behind a minimum level: each method writes only when sLevel
 * is at or below its own level. sLevel is private and starts at VERBOSE, and nothing here changes
 * it, so every call is currently logged.
 */
package com.oplus.obteRo.common.utils

import android.util.Log

/**
 * 专用Log类
 */
object ORiderLog {
    private const val TAG = "ObteRo_Common"
    private const val APP_TAG = "ObteRo_"
    /**
     * 日志级别
     */
    private var sLevel = Log.VERBOSE

    /**
     * The overloads without a tag all log under "ObteRo_Common".
     */
    @JvmStatic
    fun v(msg: String) {
        if (sLevel <= Log.VERBOSE) Log.v(TAG, msg)
    }

    @JvmStatic
    fun d(msg: String) {
        if (sLevel <= Log.DEBUG) Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (sLevel <= Log.INFO) Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        if (sLevel <= Log.WARN) Log.w(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        if (sLevel <= Log.ERROR) Log.e(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String, ex: Throwable) {
        if (sLevel <= Log.ERROR) Log.e(TAG, msg, ex)
    }

    /**
     * The overloads with a tag prefix it, so "DisplayUtils" logs as "ObteRo_DisplayUtils".
     */
    @JvmStatic
    fun v(tag: String, msg: String) {
        if (sLevel <= Log.VERBOSE) Log.v(APP_TAG + tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (sLevel <= Log.DEBUG) Log.d(APP_TAG + tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String, ex: Throwable) {
        // Only the tagged form of d accepts a Throwable.
        if (sLevel <= Log.DEBUG) Log.d(APP_TAG + tag, msg, ex)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (sLevel <= Log.INFO) Log.i(APP_TAG + tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (sLevel <= Log.WARN) Log.w(APP_TAG + tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (sLevel <= Log.ERROR) Log.e(APP_TAG + tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, ex: Throwable) {
        if (sLevel <= Log.ERROR) Log.e(APP_TAG + tag, msg, ex)
    }
}
