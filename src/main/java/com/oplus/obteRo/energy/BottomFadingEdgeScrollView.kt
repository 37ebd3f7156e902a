/*
 * A ScrollView that never shows a top fading edge. When a positive max height attribute is set, it
 * caps its own height at that value and still scrolls content that overflows.
 */
package com.oplus.obteRo.energy

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.oplus.obteRo.AttrIds

/**
 *  描述 :去掉顶部渐隐边缘，并可通过属性限制最大高度
 */
class BottomFadingEdgeScrollView : ScrollView {
    private var fixedHeight = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val arr = context.obtainStyledAttributes(attrs, AttrIds.styleable)
        fixedHeight = arr.getLayoutDimension(AttrIds.maxHeight, fixedHeight)
        arr.recycle()
    }

    override fun getTopFadingEdgeStrength(): Float {
        return 0f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val targetHeightSpec = if (fixedHeight > 0) {
            // AT_MOST replaces the parent's spec. With a 600 px cap, 900 px of content measures
            // 600 px and scrolls, while 300 px of content measures 300 px.
            MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, targetHeightSpec)
    }
}
