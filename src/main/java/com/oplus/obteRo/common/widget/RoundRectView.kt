/*
 * Draws a rounded rectangle with an optional fill and an optional stroke, taken from XML
 * attributes or set through properties. Each property setter clamps its value where needed and
 * schedules a redraw. Stroke width also recomputes the drawing bounds, which are otherwise
 * recomputed on every size change. onDraw copies the current colors and width into the two paints
 * before drawing, so the paints do not have to be updated when a property is set.
 */
package com.oplus.obteRo.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import res.RoundRectStyleable

/**
 *  描述 :带圆角填充与描边的矩形视图
 */
class RoundRectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var cornerRadius: Float = 0f
        set(value) {
            // Negative radii are clamped to 0, which draws square corners.
            field = max(0f, value)
            invalidate()
        }

    var fillColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    var strokeColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    var strokeWidth: Float = 0f
        set(value) {
            field = max(0f, value)
            // The bounds depend on the stroke width, so changing it recalculates them and redraws.
            updateBounds()
        }

    private val bounds = RectF()
    private val fillPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    init {
        context.obtainStyledAttributes(attrs, RoundRectStyleable.styleable, defStyleAttr, 0).apply {
            cornerRadius = getDimension(RoundRectStyleable.cornerRadius, 0f)
            fillColor = getColor(RoundRectStyleable.fillColor, Color.TRANSPARENT)
            strokeColor = getColor(RoundRectStyleable.strokeColor, Color.TRANSPARENT)
            strokeWidth = getDimension(RoundRectStyleable.strokeWidth, 0f)
        }.recycle()

        fillPaint.color = fillColor
        strokePaint.color = strokeColor
        strokePaint.strokeWidth = strokeWidth
    }

    private fun updateBounds() {
        // The rectangle is inset by half the stroke because a stroke is centered on its edge; this
        // keeps the stroke inside the padding. For example, a 4 px stroke in a 100 px wide view
        // with no padding spans x 2 to 98.
        val half = strokeWidth / 2f
        bounds.set(
            paddingLeft + half,
            paddingTop + half,
            width - paddingRight - half,
            height - paddingBottom - half
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制圆角
        fillPaint.color = fillColor
        if (fillPaint.color != Color.TRANSPARENT) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        }

        // 绘制边框
        if (strokeWidth > 0f && strokeColor != Color.TRANSPARENT) {
            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeWidth
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }
}
