/*
 * Writes Android log lines under a fixed tag prefix, dropping calls whose level ranks below a
 * threshold. On first use, init runs two getprop commands through a shell and lowers the threshold
 * from INFO to DEBUG if either prints "true"; setLogLevel can change it later. Each level has one
 * overload without a Throwable and one with it. handleLongLog is separate: it splits long text
 * into newline-joined chunks with a cap on the chunk count.
 */
package com.oplus.pantanal.drasaria.base.logger

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * A call prints only when the rank of currentLevel is no higher than the rank of that call's level.
 */
internal object OALog {

    /**
     * At INFO, w (rank 4) prints and v (rank 2) does not; d needs the exact DEBUG threshold.
     */
    var currentLevel = Level.INFO

    /**
     * This runs after currentLevel is set to INFO, so the e calls inside getSystemProperty already
     * print.
     */
    init {
        val debugResult = getSystemProperty(PROPERTY_LOG_ENABLE)
        val panicResult = getSystemProperty(PROPERTY_LOG_PANIC)
        // Only the exact text "true" counts; any other output, including "" from a failed command,
        // keeps INFO.
        if ("true" == debugResult || "true" == panicResult) {
            currentLevel = Level.DEBUG
        }
    }

    @JvmStatic
    fun d(tag: String = "", message: String? = "") {
        if (currentLevel.level == Level.DEBUG.level) {
            // For a null message, toString gives the text "null".
            Log.d(packTag(tag), message.toString())
        }
    }

    @JvmStatic
    fun e(tag: String = "", message: String? = "") {
        if (currentLevel.level <= Level.ERROR.level) {
            Log.e(packTag(tag), message.toString())
        }
    }

    @JvmStatic
    fun i(tag: String = "", message: String? = "") {
        if (currentLevel.level <= Level.INFO.level) {
            Log.i(packTag(tag), message.toString())
        }
    }

    @JvmStatic
    fun v(tag: String = "", message: String? = "") {
        if (currentLevel.level <= Level.VERBOSE.level) {
            Log.v(packTag(tag), message.toString())
        }
    }

    @JvmStatic
    fun w(tag: String = "", message: String? = "") {
        if (currentLevel.level <= Level.WARN.level) {
            Log.w(packTag(tag), message.toString())
        }
    }

    /**
     * A two-argument call picks the overload above, because Kotlin prefers the candidate that
     * needs no default values; this one is picked when t is passed.
     */
    @JvmStatic
    fun d(tag: String = "", message: String? = "", t: Throwable? = null) {
        if (currentLevel.level == Level.DEBUG.level) {
            Log.d(packTag(tag), message, t)
        }
    }

    @JvmStatic
    fun e(tag: String = "", message: String? = "", t: Throwable? = null) {
        if (currentLevel.level <= Level.ERROR.level) {
            Log.e(packTag(tag), message, t)
        }
    }

    @JvmStatic
    fun i(tag: String = "", message: String? = "", t: Throwable? = null) {
        if (currentLevel.level <= Level.INFO.level) {
            Log.i(packTag(tag), message, t)
        }
    }

    @JvmStatic
    fun v(tag: String = "", message: String? = "", t: Throwable? = null) {
        if (currentLevel.level <= Level.VERBOSE.level) {
            Log.v(packTag(tag), message, t)
        }
    }

    @JvmStatic
    fun w(tag: String = "", message: String? = "", t: Throwable? = null) {
        if (currentLevel.level <= Level.WARN.level) {
            Log.w(packTag(tag), message, t)
        }
    }

    /**
     * Runs the command in a sh process and returns its first output line. Returns "" for an empty
     * command, a missing stream, no output line or a caught exception.
     */
    private fun getSystemProperty(strCommand: String): String {
        if (TextUtils.isEmpty(strCommand)) {
            return ""
        }
        var dos: DataOutputStream? = null
        var process: Process? = null
        try {
            // The shell starts with no arguments, and the command is fed to it through its stdin.
            process = Runtime.getRuntime().exec(COMMAND_SH)

            if (process.outputStream == null) {
                return ""
            }

            dos = DataOutputStream(process.outputStream)
            dos.write(strCommand.toByteArray())
            dos.writeBytes(COMMAND_LINE_END)
            dos.flush()
            // The trailing exit makes the shell end after the command, so waitFor below can
            // return.
            dos.writeBytes(COMMAND_EXIT)
            dos.flush()

            // waitFor blocks until the shell exits and logs its exit code; the output is read only
            // after that.
            e(DEFAULT_TAG, "getSystemProperty: result = ${process.waitFor()}")

            if(process.inputStream == null){
                return ""
            }
            // Only the first line is kept, and an empty first line gives "".
            val returnData = BufferedReader(InputStreamReader(process.inputStream)).readLine()
            return returnData ?: ""
        } catch (e: IOException){
            e(DEFAULT_TAG, "IOException:", e)
        } catch (e: InterruptedException){
            e(DEFAULT_TAG, "InterruptedException:", e)
        } catch (e: IllegalArgumentException){
            e(DEFAULT_TAG, "IllegalArgumentException:", e)
        } finally {
            try {
                dos?.close()
            } catch (e: IOException) {
                e(DEFAULT_TAG, "close IOException:", e)
            }
            process?.destroy()
        }
        // Reached only after one of the caught exceptions.
        return ""
    }

    /**
     * For example, the tag "Net" becomes "DrasaRia:Net".
     */
    private fun packTag(tag: String): String {
        return "$DEFAULT_TAG$tag"
    }

    @JvmStatic
    fun setLogLevel(level: Level = Level.DEBUG) {
        currentLevel = level
    }

    /**
     * Messages of 1500 characters or fewer come back unchanged. For 3200 characters, round is 2
     * plus 1 for the remainder of 200, giving chunks 0 to 1500, 1500 to 3000 and 3000 to 3200 with
     * two newlines between them. With the cap of 10 rounds, text past 15000 characters is dropped.
     */
    fun handleLongLog(msg: String): String {
        val length = msg.length
        if (length > LOG_MAX_LENGTH) {
            var round = length / LOG_MAX_LENGTH
            if (length % LOG_MAX_LENGTH > 0) {
                round++
            }
            round = round.coerceAtMost(MAX_ROUND)
            val builder = StringBuilder()
            for (index in 0 until round) {
                val start = index * LOG_MAX_LENGTH
                var end = (index + 1) * LOG_MAX_LENGTH
                if (end > length) {
                    end = length
                }
                val subString = msg.substring(start, end)
                builder.append(subString)
                if (index < round - 1) { // 不是最后一段时追加换行
                    builder.append("\n")
                }
            }
            return builder.toString()
        }
        return msg
    }

    /**
     * getSystemProperty also logs with this as its tag, and packTag prefixes it again, which gives
     * "DrasaRia:DrasaRia:".
     */
    private const val DEFAULT_TAG = "DrasaRia:"
}

/**
 * These commands are sent to sh by init; "true" output from either one lowers the threshold.
 */
private const val PROPERTY_LOG_ENABLE = "getprop persist.sys.assert.enable"

private const val PROPERTY_LOG_PANIC = "getprop persist.sys.assert.panic"

private const val COMMAND_SH = "sh"

private const val COMMAND_LINE_END = "\n"

private const val COMMAND_EXIT = "exit\n"

/**
 * These six values equal the ranks Level gives for DEBUG through NO.
 */
private const val DEBUG_LEVEL_VALUE = 1

private const val VERBOSE_LEVEL_VALUE = 2

private const val INFO_LEVEL_VALUE = 3

private const val WARN_LEVEL_VALUE = 4

private const val ERROR_LEVEL_VALUE = 5

private const val NO_LEVEL_VALUE = 6


/**
 * Caps handleLongLog at 10 chunks of LOG_MAX_LENGTH characters each, 15000 in total.
 */
private const val MAX_ROUND = 10

private const val LOG_MAX_LENGTH = 1500
