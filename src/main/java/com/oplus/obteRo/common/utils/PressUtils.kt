/*
 * Attaches a touch listener that drives a PressFeedbackHelper's pressed state from the raw touch
 * stream. When it consumes the touches, it also raises the click itself on a release inside the
 * view. Down turns the feedback on; up and cancel turn it off.
 */
package com.oplus.obteRo.common.utils

import android.view.MotionEvent
import android.view.View
import feedback.PressFeedbackHelper

object PressUtils {
    private const val TAG = "PressUtils"


    /**
     * 创建按压反馈效果。feedbackView 为空时在 clickView 上展示反馈；consumeTouchEvent 为 true 时消费触摸事件，并在抬起点位于 clickView 内时触发点击。
     */
    @JvmStatic
    fun initPressFeedback(clickView: View?, feedbackView: View? = null, consumeTouchEvent: Boolean = true, type: Int = 0) {
        val feedbackUtils = PressFeedbackHelper(feedbackView ?: clickView, type)
        if (clickView != null) {
            clickView.setOnTouchListener { _, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        feedbackUtils.setPressedState(true)
                    }

                    MotionEvent.ACTION_UP -> {
                        feedbackUtils.setPressedState(false)
                        val width = clickView.width.toFloat()
                        val height = clickView.height.toFloat()
                        val x = event.x
                        val y = event.y
                        // 仅当抬起点仍在控件范围内时才触发点击
                        if (consumeTouchEvent && x > 0f && x < width && y > 0f && y < height) {
                            clickView.performClick()
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        feedbackUtils.setPressedState(false)
                    }
                }
                consumeTouchEvent
            }
        }
    }


}
