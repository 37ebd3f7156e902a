/*
 * Builds and sizes a horizontal RecyclerView dock bar of app items. setupDockBarView installs a
 * layout manager that cannot scroll vertically, a DockBarAdapter, a slide-to-select touch listener
 * and side padding, then calls applyDockBarWidth, whose returned spacing sizes the separator
 * decoration. The width starts from defaultItemSize, and checkItemWidth swaps in the compact size
 * when the items would be wider than the screen minus its margins. The result goes into the view's
 * layoutParams and to the adapter. refreshDockBarWidth reruns only that width step, while the
 * touch listener keeps per-gesture state that is cleared on every down, up or cancel.
 */
package com.oplus.obteRo.workbench.dockbar

import android.content.Context
import android.content.res.Resources
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.R
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.databinding.FragmentDockBarViewBinding
import app.ui.AppChooseListener
import app.ui.DockBarAdapter
import app.ui.RoundedSeparatorDecoration
import kotlin.math.abs

class DockBarHelper {
    companion object {
        private const val TAG = "DockBarHelper"
    }

    /**
     * Returns [itemSize] (width, spacing) if the items fit on screen, otherwise the compact size.
     */
    fun checkItemWidth(resources: Resources, itemSize: Pair<Int, Int>, itemCount: Int) : Pair<Int, Int> {
        val screenMargin = resources.getDimensionPixelSize(R.dimen.dock_bar_screen_margin)
        // The usable width is the screen width minus the margin on both sides, for example 1080 -
        // 2 * 40 = 1000.
        val maxTotalWidth = resources.displayMetrics.widthPixels - screenMargin * 2
        // The spacing term is added once for the whole bar, not once per item, and only when there
        // is more than one item. For example, size (100, 10), 5 items and a gap of 8 give 500 + 20
        // + 8 = 528.
        val checkWidth =
            (itemSize.first * itemCount) + (if (itemCount > 1) (itemSize.second * 2) + resources.getDimensionPixelSize(R.dimen.dock_bar_item_gap) else 0)
        ORiderLog.d(TAG, "checkItemWidthPx $itemSize $itemCount check:$checkWidth max:$maxTotalWidth")
        // On overflow the compact size (no spacing) comes back; nothing is scaled down further to
        // fit maxTotalWidth.
        if (checkWidth > maxTotalWidth) {
            return defaultItemSize(resources, true)
        }
        return itemSize
    }

    /**
     * The width includes the spacing on both sides. For example, item 80 and spacing 6 give (92,
     * 6), and the compact call gives (80, 0).
     */
    fun defaultItemSize(resources: Resources, isSpacing: Boolean = false) : Pair<Int, Int> {
        val itemWidth = resources.getDimensionPixelSize(R.dimen.dock_bar_item_size)
        // The compact size (isSpacing) drops the spacing.
        val itemSpacing = if (isSpacing) 0 else resources.getDimensionPixelSize(R.dimen.dock_bar_item_spacing)
        val defaultItemWidth = itemWidth + itemSpacing * 2
        return Pair(defaultItemWidth, itemSpacing)
    }

    fun setupDockBarView(binding: FragmentDockBarViewBinding,
                         context: Context?,
                         appInfos: List<AppInfo>,
                         appInfo: AppInfo?, listener: AppChooseListener?): DockBarAdapter? {

        // With a null context the binding is left untouched and null is returned.
        context?.let { ctx ->
            val dockBarView = binding.dockBarView

            dockBarView.layoutManager = object : LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
            dockBarView.isNestedScrollingEnabled = false
            val adapter = DockBarAdapter(ctx, listener)
            dockBarView.adapter = adapter
            adapter.updateItems(appInfos, appInfo)

            // The lambda's appInfo shadows the parameter, so the listener receives the app the
            // finger slid onto, not the appInfo argument.
            setupTouchListener(dockBarView, adapter) { appInfo, position ->
                listener?.onAppSelected(appInfo, position)
            }

            val sidePadding = ctx.resources.getDimensionPixelSize(R.dimen.dock_bar_side_padding)
            dockBarView.setPadding(sidePadding, 0, sidePadding, 0)
            // The spacing returned here is 0 in compact mode, so the separator decoration gets the
            // same spacing the width was computed with.
            val itemSize = applyDockBarWidth(binding, ctx, appInfos.size, adapter)
            val decoration = RoundedSeparatorDecoration(ctx, itemSize.second)
            dockBarView.addItemDecoration(decoration)
            return adapter
        }
        return null
    }

    fun refreshDockBarWidth(
        binding: FragmentDockBarViewBinding,
        context: Context,
        itemCount: Int,
        adapter: DockBarAdapter,
    ) {
        // Only the layout width and the adapter's item width change here. The separator decoration
        // keeps the spacing chosen during setup.
        applyDockBarWidth(binding, context, itemCount, adapter)
    }
    private fun applyDockBarWidth(
        binding: FragmentDockBarViewBinding,
        context: Context,
        itemCount: Int,
        adapter: DockBarAdapter,
    ): Pair<Int, Int> {
        val dockBarView = binding.dockBarView
        val resources = context.resources
        // An empty list still gets the width of one item, for example 0 items give itemWidth + 2 *
        // padding.
        val safeItemCount = itemCount.coerceAtLeast(1)
        val barSidePadding = resources.getDimensionPixelSize(R.dimen.dock_bar_side_padding)

        var itemSize = defaultItemSize(resources)
        itemSize = checkItemWidth(resources, itemSize, safeItemCount)

        val itemWidth = itemSize.first
        val itemSpacing = itemSize.second
        // Because itemCount is tested here, zero or one item adds no spacing, which matches
        // checkItemWidth's test on the coerced count.
        val spacingWidth = if (itemCount > 1) (itemSpacing * 2) + resources.getDimensionPixelSize(R.dimen.dock_bar_item_gap) else 0

        val layoutParams = dockBarView.layoutParams
        // For example, 3 items of (92, 6) with a padding of 12 and a gap of 8 give 276 + 24 + 20 =
        // 320.
        layoutParams.width =
            (safeItemCount * itemWidth) + barSidePadding * 2 + spacingWidth

        ORiderLog.i(TAG, "applyDockBarWidth:${layoutParams.width} $safeItemCount $itemWidth")
        // Assigning layoutParams back makes the view request a layout with the new width.
        dockBarView.layoutParams = layoutParams
        adapter.setItemWidth(itemWidth)
        return itemSize
    }

    private fun setupTouchListener(
        view: RecyclerView,
        adapter: DockBarAdapter,
        onSelect: (AppInfo, Int) -> Unit,
    ) {
        val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop

        view.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var downX = 0f
            private var downY = 0f
            private var isSliding = false
            private var lastPosition = RecyclerView.NO_POSITION

            private fun selectItemAt(rv: RecyclerView, event: MotionEvent) {
                // A finger over padding, a gap or no child selects nothing.
                val child = rv.findChildViewUnder(event.x, event.y) ?: return
                val viewHolder = rv.findContainingViewHolder(child) ?: return
                val position = viewHolder.bindingAdapterPosition

                // Holding on the same item does not fire onSelect again during one gesture.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    if (!adapter.isValidPosition(position)) return

                    val appInfo = adapter.selectAt(rv, position)
                    if (appInfo != null) {
                        // lastPosition advances only when the adapter returns an app, so a failed
                        // select is retried on the next move.
                        lastPosition = position
                        ORiderLog.d(TAG, "Dock bar slide selected: ${appInfo.name}")
                        onSelect(appInfo, position)
                    }
                }
            }

            private fun reset() {
                isSliding = false
                lastPosition = RecyclerView.NO_POSITION
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.actionMasked) {
                    // Each new gesture starts with clean state, even if an earlier one ended
                    // without an up or a cancel.
                    MotionEvent.ACTION_DOWN -> {
                        downX = e.x
                        downY = e.y
                        isSliding = false
                        lastPosition = RecyclerView.NO_POSITION
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = e.x - downX
                        val dy = e.y - downY

                        // A slide starts once horizontal travel passes the touch slop and exceeds
                        // vertical travel, for example dx 30, dy 10 and slop 24. Returning true
                        // intercepts the gesture, so later events go to onTouchEvent instead of
                        // the children.
                        if (!isSliding && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                            isSliding = true
                            selectItemAt(rv, e)
                            return true
                        }
                    }
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        reset()
                    }
                }
                // Taps and vertical or short moves are not intercepted, so item children still
                // receive them.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                when (e.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        if (isSliding) {
                            // While sliding, every move selects whichever item is under the
                            // finger.
                            selectItemAt(rv, e)
                        }
                    }
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        reset()
                    }
                }
            }
        })
    }
}
