/*
 * A LinearSmoothScroller whose scroll time comes from the given duration rather than from the
 * scroll distance.
 */
package com.oplus.obteRo.energy

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 *  描述 : 定制化的页面滚动器，用于控制ViewPager 的切页动画
 */
class PagerSmoothScroller(
    private val duration: Long,
    context: Context
) : LinearSmoothScroller(context) {

    override fun calculateTimeForScrolling(dx: Int): Int {
        // Ignores dx and never goes below 250 ms, so a duration of 100 still takes 250 ms.
        return duration.coerceAtLeast(250L).toInt()
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return (duration.toFloat() / displayMetrics.widthPixels.toFloat())
    }
}
