/*
 * Shows a non-focusable PopupWindow anchored at the bottom start of the activity's decor view, and
 * on click copies that window into a bitmap. inflateWindow must run first, because updateLayout
 * does nothing until the popup exists. PixelCopy delivers its result on the main thread.
 * saveScreenshot then writes a PNG through MediaStore, and showResult shows a toast with the
 * outcome. Every failure path ends in the same failed toast.
 */
package ui

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import com.oplus.obteRo.R
import com.oplus.obteRo.common.utils.ORiderLog

/**
 * The workbench's screenshot bar: a small window above the dock bar whose button saves a
 * screenshot of the workbench window to the pictures collection.
 */
class ScreenShortWindow(private val activity: Activity) {
    private var contentView: View? = null
    private var popup: PopupWindow? = null
    private val handler = Handler(Looper.getMainLooper())

    /** Builds the bar's view once. */
    fun inflateWindow(inflater: LayoutInflater) {
        if (contentView != null) return
        val view = inflater.inflate(R.layout.window_screen_short, null, false)
        view.findViewById<View>(R.id.screen_short_button)?.setOnClickListener { takeScreenshot() }
        contentView = view
        popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
    }

    /**
     * Places the bar: [width] wide at [insetPadding] from the left, just above the dock bar
     * ([dockBarHeight] + [navHeight] from the bottom), [extraHeight] added below its content when
     * the device reports no bottom inset; [contentTop] is the height the workbench keeps free for
     * its header and dock.
     */
    fun updateLayout(
        width: Int, contentTop: Int, insetPadding: Int, extraHeight: Int,
        dockBarHeight: Int, navHeight: Int,
    ) {
        val window = popup ?: return
        val view = contentView ?: return
        // The bottom padding is replaced, not added to, so repeated calls with the same
        // extraHeight do not make the bar taller.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, extraHeight)
        window.width = width
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With BOTTOM gravity, y is measured up from the bottom and capped at contentTop. For
        // example, dock 120 plus nav 48 gives 168, so with contentTop 150 the bar sits at 150.
        val y = (dockBarHeight + navHeight).coerceAtMost(contentTop)
        val decor = activity.window?.decorView ?: return
        if (activity.isFinishing) return
        if (window.isShowing) {
            // A height of -1 tells update to keep the current height.
            window.update(insetPadding, y, width, -1)
        } else {
            // Showing needs the decor's window token, which may not exist yet, so the show is
            // posted and every condition is checked again when it runs.
            decor.post {
                if (!activity.isFinishing && decor.windowToken != null && !window.isShowing) {
                    window.showAtLocation(decor, Gravity.BOTTOM or Gravity.START, insetPadding, y)
                }
            }
        }
    }

    fun hide() {
        popup?.takeIf { it.isShowing }?.dismiss()
    }

    private fun takeScreenshot() {
        val window = activity.window ?: return
        val decor = window.decorView
        if (decor.width <= 0 || decor.height <= 0) return
        // The bitmap takes the decor view's size, which is why a view that is not yet laid out, at
        // zero size, returns early above.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        try {
            PixelCopy.request(window, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) saveScreenshot(bitmap) else showResult(false)
            }, handler)
        } catch (e: IllegalArgumentException) {
            ORiderLog.e(TAG, "takeScreenshot failed", e)
            showResult(false)
        }
    }

    private fun saveScreenshot(bitmap: Bitmap) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "Workbench_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots")
        }
        val saved = runCatching {
            val resolver = activity.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
            // A null insert or a null output stream gives false, and so does a failed compress;
            // use closes the stream either way.
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        }.getOrElse {
            ORiderLog.e(TAG, "saveScreenshot failed", it)
            false
        }
        showResult(saved)
    }

    private fun showResult(saved: Boolean) {
        Toast.makeText(
            activity,
            if (saved) R.string.screen_short_saved else R.string.screen_short_failed,
            Toast.LENGTH_SHORT,
        ).show()
    }

    companion object {
        private const val TAG = "ScreenShortWindow"
    }
}
