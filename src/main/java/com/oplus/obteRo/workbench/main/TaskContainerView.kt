/*
 * A FrameLayout that clips its content to its outline and holds FlexibleTaskView children,
 * remembering the last one added in currentTaskView. addFlexibleTaskView can first remove every
 * task view, then inserts the new one at index 0. clearTaskViews removes only FlexibleTaskView
 * children and clears the reference, while other children stay.
 */
package com.oplus.obteRo.workbench.main

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.children
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.obteRo.common.utils.ORiderLog

class TaskContainerView : FrameLayout {
    private var currentTaskView: FlexibleTaskView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        clipToOutline = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clipToOutline = true
    }

    fun addFlexibleTaskView(view: FlexibleTaskView, clearAllFirst: Boolean) {
        ORiderLog.d(
            TAG,
            "addFlexibleTaskView ${currentTaskView?.hashCode() ?: 0} -> ${view.hashCode()} clearAllFirst=$clearAllFirst"
        )
        if (clearAllFirst) {
            clearTaskViews()
        }
        // Index 0 is drawn first, so the task view sits behind any other children.
        addView(view, 0)
        currentTaskView = view
    }

    fun clearTaskViews() {
        // Copying the children to a list first lets views be removed without changing the
        // collection being iterated.
        children.toList().forEach { child ->
            when (child) {
                is FlexibleTaskView -> {
                    removeView(child)
                }
            }
        }
        currentTaskView = null
    }

    companion object {
        private const val TAG = "TaskContainerView"
    }
}
