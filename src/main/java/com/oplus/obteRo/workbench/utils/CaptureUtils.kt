/*
 * Screenshots the task of a visible window belonging to a package, keeps non-blank results in a
 * process-wide cache keyed by uniqueId, and hands them to a callback. capture does the work inline
 * and captureAsync runs it through loadAsync. The getCapture, hasCapture, removeCapture,
 * retainCaptures and clearCache methods read and prune that cache. Bitmaps replaced or removed
 * here are recycled, so a caller still holding one must not draw it afterwards. isAppVisible
 * answers from the same visible-window list and also accepts alias packages.
 */
package com.oplus.obteRo.workbench.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Rect
import android.view.OplusWindowManager
import androidx.lifecycle.LifecycleOwner
import com.oplus.app.OplusScreenShotOptions
import com.oplus.obteRo.common.utils.AppFeatureUtils
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.common.utils.loadAsync
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

object CaptureUtils {
        private const val TAG = "CaptureUtils"
        /**
         * The window manager is created on first use and then shared by capture and isAppVisible.
         */
        private val windowManagerLazy = lazy {
                OplusWindowManager()
        }

        /**
         * Cached bitmaps are owned by this map: saveToCache, removeCapture, retainCaptures and
         * clearCache recycle what they displace. ConcurrentHashMap rejects null keys and values,
         * which is why every entry point filters out null or empty ids.
         */
        private val captureCache = ConcurrentHashMap<String, Bitmap>()

        // Packages whose visible windows also count as the key package being visible
        private val allowedPackageAliases = mapOf(
                "com.android.contacts" to listOf(
                        "com.oplus.trafficmonitor"
                )
        )
        private fun getWindowManager(): OplusWindowManager {
                return windowManagerLazy.value
        }

        @JvmStatic
        fun capture(packageName: String?, userId: Int, uniqueId: String?, captureWidth: Int, captureHeight: Int, callback: ((Bitmap?) -> Unit)?) {
                // A null or empty package returns without invoking the callback at all, unlike the
                // later failure paths, which call back with null.
                if (packageName.isNullOrEmpty()) {
                        return
                }
                runCatching {
                        val windowManager = getWindowManager()
                        ORiderLog.d(TAG, "capture:$packageName uniqueId=$uniqueId userId=$userId start")
                        // Only the package name is compared; userId is logged but not matched. If
                        // one package has windows for two users, the first window listed is used.
                        val windowInfo = windowManager.allVisibleWindowInfo?.find { windowInfo ->
                                ORiderLog.d(TAG, "capture:$packageName ${windowInfo.packageName} ${windowInfo.userId}")
                                windowInfo.packageName == packageName
                        }
                        if (windowInfo != null) {
                                val taskIds = intArrayOf(windowInfo.taskId)
                                // The crop starts at the origin, so captureWidth and captureHeight
                                // bound the region taken from the top-left of the task.
                                val rect = Rect(0, 0, captureWidth, captureHeight)
                                // Scale 1.0 and no full display, so only the listed task is shot,
                                // cropped to rect.
                                val option = OplusScreenShotOptions().apply {
                                        mScaleIndex = 1.0f
                                        mFullDisplay = false
                                        mTasks = taskIds
                                        mSourceCrop = rect
                                }
                                val bitmap = windowManager.getScreenshot(option)
                                if (bitmap != null) {
                                        val colorSpaceNamed = bitmap.mColorSpaceNamed
                                        val hardwareBuffer = bitmap.mHardwareBuffer
                                        // mColorSpaceNamed is used as an index into
                                        // ColorSpace.Named. Any out-of-range value, including a
                                        // negative one, gives a null color space instead of
                                        // throwing.
                                        val colorSpace = if (colorSpaceNamed >= 0 && colorSpaceNamed < ColorSpace.Named.entries.size) {
                                                ColorSpace.get(ColorSpace.Named.entries[colorSpaceNamed])
                                        } else {
                                                null
                                        }
                                        ORiderLog.d(TAG, "capture:$packageName success $hardwareBuffer")
                                        val captureBitmap = Bitmap.wrapHardwareBuffer(
                                                hardwareBuffer,
                                                colorSpace
                                        )
                                        hardwareBuffer.close()
                                        // A bitmap is kept only if it wrapped successfully, a
                                        // uniqueId was given and isBlankBitmap found a non-zero
                                        // pixel. A valid capture without a uniqueId is never
                                        // delivered; the callback gets null.
                                        if (captureBitmap != null && !uniqueId.isNullOrEmpty() && !isBlankBitmap(captureBitmap)) {
                                                saveToCache(uniqueId, captureBitmap)
                                                callback?.invoke(captureBitmap)
                                                // Returning here skips the trailing null callback,
                                                // so the callback runs once on every path except an
                                                // empty package.
                                                return
                                        }
                                        // A capture that is neither cached nor delivered frees
                                        // its buffer now.
                                        captureBitmap?.recycle()
                                }
                        }
                }.onFailure {
                        // Any exception in the lookup, screenshot or wrapping is logged and then
                        // falls through to the null callback below.
                        ORiderLog.e(TAG, "capture failed:$it")
                }
                // Reached when no window matched, no screenshot came back, or the capture was
                // rejected.
                callback?.invoke(null)
        }

        @JvmStatic
        fun captureAsync(
                lifecycleOwner: LifecycleOwner,
                packageName: String?,
                userId: Int,
                uniqueId: String?,
                captureWidth: Int,
                captureHeight: Int,
                callback: ((Bitmap?) -> Unit)?
        ) {
                // capture runs inside loadAsync for this owner, so the callback runs wherever that
                // block runs.
                lifecycleOwner.loadAsync {
                        capture(
                                packageName,
                                userId,
                                uniqueId,
                                captureWidth,
                                captureHeight,
                                callback
                        )
                }
        }

        @JvmStatic
        fun getCapture(uniqueId: String?): Bitmap? {
                ORiderLog.d(TAG, "getCapture:$uniqueId")
                if (uniqueId.isNullOrEmpty()) return null
                // A recycled entry is purged when it is read, so later calls also see a miss.
                val bitmap = captureCache[uniqueId] ?: return null
                if (bitmap.isRecycled) {
                        captureCache.remove(uniqueId)
                        return null
                }
                return bitmap
        }

        @JvmStatic
        fun hasCapture(uniqueId: String?): Boolean {
                // This checks only the key and ignores whether the bitmap was recycled, so it can
                // return true where getCapture returns null.
                return !uniqueId.isNullOrEmpty() && captureCache.containsKey(uniqueId)
        }

        @JvmStatic
        fun removeCapture(uniqueId: String?) {
                if (uniqueId.isNullOrEmpty() || !captureCache.containsKey(uniqueId)) {
                        return
                }
                // The removed bitmap is recycled unless it already was.
                captureCache.remove(uniqueId)?.takeIf { !it.isRecycled }?.recycle()
        }

        @JvmStatic
        fun retainCaptures(uniqueIds: Set<String>) {
                // Entries are removed through the iterator while iterating. An empty set recycles
                // and drops every entry.
                val iterator = captureCache.entries.iterator()
                while (iterator.hasNext()) {
                        val (key, value) = iterator.next()
                        if (key !in uniqueIds) {
                                if (!value.isRecycled) value.recycle()
                                iterator.remove()
                        }
                }
        }

        @JvmStatic
        fun clearCache() {
                captureCache.values.forEach { bitmap ->
                        if (!bitmap.isRecycled) {
                                bitmap.recycle()
                        }
                }
                captureCache.clear()
                ORiderLog.d(TAG, "clear: captureCache cleared")
        }

        @JvmStatic
        fun isAppVisible(packageName: String?): Boolean {
                ORiderLog.d(TAG, "visible app:$packageName")
                if (packageName.isNullOrEmpty()) return false
                // For example, "com.android.contacts" also counts as visible when a
                // "com.oplus.trafficmonitor" window is visible.
                val acceptedPackages = allowedPackageAliases[packageName]
                // A null window list yields false.
                return getWindowManager().allVisibleWindowInfo?.any { windowInfo ->
                        ORiderLog.d(TAG, "visible app:$packageName -> ${windowInfo.packageName}")
                        windowInfo.packageName == packageName ||
                                acceptedPackages?.contains(windowInfo.packageName) == true
                } == true
        }

        @JvmStatic
        fun getCaptureDelay(context: Context): Long {
                // Returns 600 when isLightLow reports true for this context and 400 otherwise.
                val baseDelay: Long = if (AppFeatureUtils.isLightLow(context)) {
                        600
                } else {
                        400
                }
                return baseDelay
        }

        @JvmStatic
        fun isBlankBitmap(bitmap: Bitmap): Boolean {
                if (bitmap.isRecycled) return true

                val width = bitmap.width
                val height = bitmap.height
                
                // A zero-sized bitmap has no pixels to sample and counts as blank.
                if (width == 0 || height == 0) return true

                // getPixels cannot read HARDWARE bitmaps, so those are checked through a software
                // copy.
                if (bitmap.config == Bitmap.Config.HARDWARE) {
                        return isBlankHardwareBitmap(bitmap, width, height)
                } else {
                        return isBlankBitmapPixels(bitmap, width, height)
                }
        }

        @JvmStatic
        private fun isBlankHardwareBitmap(bitmap: Bitmap, width: Int, height: Int): Boolean {
                var softwareBitmap: Bitmap? = null
                try {
                        // The finally block recycles this temporary copy whether the check returns
                        // or throws.
                        softwareBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                        return isBlankBitmapPixels(softwareBitmap, width, height)
                } finally {
                        if (softwareBitmap != null && !softwareBitmap.isRecycled) {
                                softwareBitmap.recycle()
                        }
                }
        }

        // Samples every step-th row; blank when every sampled pixel is 0
        @JvmStatic
        private fun isBlankBitmapPixels(bitmap: Bitmap, width: Int, height: Int): Boolean {
                // A step of one tenth of the longer side caps the number of sampled rows at about
                // ten, and each sampled row is read in full. For example, 1080x2400 gives a step
                // of 240, so rows 0, 240 and so on up to 2160 are read. A 5x5 bitmap gives 0,
                // raised to 1, so every row is read. Only the int 0 (fully transparent) counts as
                // blank; opaque black is not blank.
                val step = maxOf(max(width, height) / 10, 1)
                val pixels = IntArray(width)
                
                for (y in 0 until height step step) {
                        bitmap.getPixels(pixels, 0, width, 0, y, width, 1)
                        for (x in 0 until width) {
                                if (pixels[x] != 0) {
                                        return false
                                }
                        }
                }
                ORiderLog.i(TAG, "capture isBlankBitmap")
                return true
        }

        @JvmStatic
        private fun saveToCache(uniqueId: String, bitmap: Bitmap) {
                ORiderLog.i(TAG, "capture saveToCache: uniqueId=$uniqueId")
                // Replacing an entry recycles the old bitmap. The old bitmap is not recycled if it
                // is the same instance being stored.
                val removed = captureCache.put(uniqueId, bitmap)
                if (removed != null && removed != bitmap && !removed.isRecycled) {
                        removed.recycle()
                }
        }
}
