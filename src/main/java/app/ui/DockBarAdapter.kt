/*
 * Binds DockBarItemVM rows to a RecyclerView and keeps one row marked by a visible selection line.
 * updateItems rebuilds the rows from AppInfo objects, diffs them against the previous list by
 * package name and dispatches the changes. bindItem then shows or hides each row's line, wires the
 * row's action callback and sizes the icon and the row. selectedView and selectedInfo are shared
 * by binding, click handling, selectAt and the detach and recycle hooks, which drop selectedView
 * when its row goes away. updateItems, bindItem and selectAt all leave the last index out of
 * selection, and action 1004 from a row opens a popup menu whose entries go to the
 * AppChooseListener.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.oplus.obteRo.common.utils.AppFeatureUtils
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.common.utils.PressUtils
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.databinding.ItemDockBarBinding
import com.oplus.obteRo.workbench.dockbar.DockBarItemVM
import com.oplus.obteRo.workbench.utils.AppOpenModeUtils
import res.DimenRes
import res.IconRes
import res.StringRes
import res.ViewIds
import viewholder.BindingViewHolder

/**
 * DockBarAdapter - Adapter for the dock bar list
 */
class DockBarAdapter(
    private val context: Context,
    private val listener: AppChooseListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows currently shown; updateItems refills this same list, so getItemCount, bindItem and
     * getAppInfo all read one source.
     */
    private var items = mutableListOf<DockBarItemVM>()
    /**
     * Affects only the first popup entry: it sets that entry's enabled flag and makes clicks on it
     * ignored while false.
     */
    private var moreEnabled = true
    /**
     * Fixed row width in pixels applied in bindItem; 0, the initial value, leaves the row's width
     * as it is.
     */
    private var itemWidth = 0

    /** Currently selected View */
    private var selectedView: View? = null
    
    /** Currently selected AppInfo */
    private var selectedInfo: AppInfo? = null

    /**
     * Update dock bar data with DiffUtil for efficient updates
     */
    fun updateItems(appInfos: List<AppInfo>, selectedInfo: AppInfo?) {
        // Snapshot taken before items is cleared, so the diff compares against the old rows.
        val oldItems = items.toList()
        
        val newItems = mutableListOf<DockBarItemVM>()
        appInfos.forEachIndexed { index, appInfo ->
            val item = DockBarItemVM()
            item.appInfo = appInfo
            // Example: with four apps and the third selected, indices 0 to 2 qualify, so the third
            // is marked; index 3 (size - 1) is never marked even if it matches. One app gives a
            // bound of 0 and marks nothing.
            item.isSelected = index < (appInfos.size - 1).coerceAtLeast(0) && selectedInfo?.isSame(appInfo) == true
            newItems.add(item)
        }
        
        // The callback holds oldItems and newItems itself, so the diff does not read items and can
        // be computed before the swap.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
            DiffCallback(oldItems, newItems)
        )
        
        // Swap the data before dispatching so that rebinds triggered by the diff read the new
        // list. The previous selectedView is dropped only when the selected app changes, because
        // bindItem then sets it again; an unchanged selected row is not rebound and keeps it.
        items.clear()
        items.addAll(newItems)
        // AppInfo equality decides this; two lists with no marked row compare null to null and
        // keep selectedView.
        if (oldItems.firstOrNull { it.isSelected }?.appInfo != newItems.firstOrNull { it.isSelected }?.appInfo) {
            selectedView = null
        }
        // Stored even when it matched no row or only the last row, so the popup's first entry
        // follows this argument, not the marked row.
        this.selectedInfo = selectedInfo
        
        diffResult.dispatchUpdatesTo(this)
    }
    
    /**
     * DiffUtil Callback for comparing dock bar items
     */
    private class DiffCallback(
        private val oldList: List<DockBarItemVM>,
        private val newList: List<DockBarItemVM>
    ) : DiffUtil.Callback() {
        
        override fun getOldListSize(): Int = oldList.size
        
        override fun getNewListSize(): Int = newList.size
        
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Rows match by package name alone; two rows with a null appInfo or null package count
            // as the same item.
            return oldItem.appInfo?.packageName == newItem.appInfo?.packageName
        }
        
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // A row is rebound when its AppInfo differs by equals or its selection flag flips,
            // which is how a change of selection redraws the lines.
            return oldItem.appInfo == newItem.appInfo && oldItem.isSelected == newItem.isSelected
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder {
        // viewType is ignored: every row gets the same holder type, and press feedback is attached
        // once per created holder, not on each bind.
        val viewHolder = DockBarViewHolder(parent.context, parent)
        PressUtils.initPressFeedback(viewHolder.binding<ItemDockBarBinding>().root, null, false)
        return BindingViewHolder(viewHolder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns BindingViewHolder.
        bindItem(holder as BindingViewHolder, position)
    }

    fun bindItem(holder: BindingViewHolder, position: Int) {
        // position must be inside items; items[position] throws otherwise.
        val item = items[position]
        // Binding a selected row also records it as selectedView and selectedInfo, so the next
        // click animates away from this row.
        if (item.isSelected && position < getLastIndex()) {
            findIndicator(holder.itemView)?.visibility = View.VISIBLE
            selectedView = holder.itemView
            selectedInfo = item.appInfo
        } else {
            findIndicator(holder.itemView)?.visibility = View.GONE
        }
        // The callback is replaced on every bind; bindingAdapterPosition is read at click time, so
        // it reflects moves made after this bind.
        item.listener = { appInfo, action, itemView ->
            // 1001: the app was clicked, 1004: the more entry was clicked
            when (action) {
                1001 -> {
                    listener?.onAppSelected(appInfo, holder.bindingAdapterPosition)
                    // When isLightLow is true, the line is switched by visibility alone; otherwise
                    // the switch goes through LineAnimator.
                    if (AppFeatureUtils.isLightLow(context)) {
                        showSelectedAnim(holder.itemView, appInfo)
                    } else {
                        startSelectedAnim(holder.itemView, appInfo)
                    }
                    // The same isFullScreenOnly check makes both animation methods return early, so the
                    // tracked selection and the drawn line stay in step.
                    if (!AppOpenModeUtils.isFullScreenOnly(context, appInfo?.packageName)) {
                        selectedInfo = appInfo
                    }
                }

                1004 -> {
                    showMoreMenu(itemView)
                }
            }
        }
        // item.listener is assigned before holder.bind(item) takes the item.
        holder.bind(item)
        val appInfo = item.appInfo
        val emptyPackage = appInfo?.packageName.isNullOrEmpty()
        val rtl = holder.itemView.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Rows without a package are mirrored in right-to-left layouts; all other rows reset
        // scaleX to 1 because views are reused.
        holder.itemView.scaleX = if (emptyPackage && rtl) -1F else 1F

        val appIconImageView = holder.itemView.findViewById<ImageView>(ViewIds.appIcon)
        appIconImageView?.let {
            val marginLayoutParams = it.layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.let { layoutParams ->
                val topMargin =
                    context.resources.getDimensionPixelSize(DimenRes.iconTopMargin)
                val dashIconMarin = context.resources.getDimensionPixelSize(DimenRes.dashIconMargin)
                // Example: with iconTopMargin 8px and dashIconMargin 4px, a row without a package
                // gets a 12px top margin and the dash icon size; other rows get 8px and the app
                // icon size.
                if (emptyPackage) {
                    val iconSize =
                        context.resources.getDimensionPixelSize(DimenRes.dashIconSize)
                    layoutParams.height = iconSize
                    layoutParams.width = iconSize
                    layoutParams.topMargin = topMargin + dashIconMarin
                } else {
                    val iconSize =
                        context.resources.getDimensionPixelSize(DimenRes.appIconSize)
                    layoutParams.height = iconSize
                    layoutParams.width = iconSize
                    layoutParams.topMargin = topMargin
                }
                // Assigning layoutParams again requests a new layout; changing the fields alone
                // would not.
                it.layoutParams = layoutParams
            }
        }
        // Only a positive width is applied; at 0 the row's width is left untouched.
        if (itemWidth > 0) {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = itemWidth
            holder.itemView.layoutParams = layoutParams
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears this row's line and selectedView reference before the base adapter method runs.
        handleDetached(holder as BindingViewHolder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        handleRecycled(holder as BindingViewHolder)
    }

    override fun getItemCount(): Int = items.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Drops the row reference and calls LineAnimator.cancelAll, since no row of this adapter
        // stays attached.
        selectedView = null
        LineAnimator.cancelAll()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun handleDetached(holder: BindingViewHolder) {
        clearSelection(holder.itemView)
        super.onViewDetachedFromWindow(holder)
    }

    fun handleRecycled(holder: BindingViewHolder) {
        clearSelection(holder.itemView)
        super.onViewRecycled(holder)
    }

    /**
     * Select item
     */
    fun selectAt(recyclerView: RecyclerView, position: Int): AppInfo? {
        // Negative positions and those at or past the last index return null and leave the
        // selection unchanged.
        if (!isValidPosition(position)) return null
        val appInfo = getAppInfo(position)
        // A row without a holder still returns its AppInfo, but neither the line nor selectedInfo
        // changes.
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
        if (viewHolder != null) {
            val view = viewHolder.itemView
            if (AppFeatureUtils.isLightLow(context)) {
                showSelectedAnim(view, appInfo)
            } else {
                startSelectedAnim(view, appInfo)
            }
            // For full-screen-only apps, both animation methods return early and selectedInfo is
            // kept.
            if (!AppOpenModeUtils.isFullScreenOnly(context, appInfo?.packageName)) {
                selectedInfo = appInfo
            }
        }
        return appInfo
    }

    /**
     * Get AppInfo at position
     */
    fun getAppInfo(position: Int): AppInfo? {
        return items.getOrNull(position)?.appInfo
    }


    fun getLastIndex(): Int {
        // Example: 5 rows give 4, while 1 row and 0 rows both give 0, so isValidPosition rejects
        // every position in those two cases.
        return (items.size - 1).coerceAtLeast(0)
    }

    fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < getLastIndex()
    }

    /**
     * Set item width
     */
    fun setItemWidth(width: Int) {
        // notifyDataSetChanged rebinds every row so bindItem applies the new width; an unchanged
        // width skips the rebind.
        if (itemWidth != width) {
            itemWidth = width
            notifyDataSetChanged()
        }
    }

    /**
     * Set More option enabled state
     */
    fun setMoreEnabled(enabled: Boolean) {
        // Nothing is rebound; the value is read the next time showMoreMenu builds its popup.
        moreEnabled = enabled
    }

    // ==================== Private Methods ====================

    /**
     * 从布局中的view找到line的view
     *
     * @param view 整个item的view
     * @return line的view
     */
    private fun findIndicator(view: View?): View? {
        // Accepts null so callers can pass selectedView directly; it returns null then, or when
        // the row has no such view.
        return view?.findViewById(ViewIds.dock_bar_item_selection_line)
    }

    /**
     * Show More menu
     */
    private fun showMoreMenu(view: View) {
        val context = view.context
        val listPopupWindow = COUIPopupListWindow(context)
        val list = ArrayList<PopupListItem>()
        // The first entry exists only while selectedInfo is set, which gives four entries instead
        // of three.
        if (selectedInfo != null) {
            context.getString(StringRes.selectedAppTitle)
            selectedInfo!!.name
            list.add(
                PopupListItem.Builder()
                    .setIconId(IconRes.fullscreen)
                    .setTitle(context.getString(StringRes.fullscreen))
                    .setEnabled(moreEnabled)
                    .build()
            )
        }
        list.add(
            PopupListItem.Builder()
                .setIconId(IconRes.chooseApps)
                .setTitle(context.getString(StringRes.chooseApps))
                .build()
        )
        list.add(
            PopupListItem.Builder()
                .setIconId(IconRes.settings)
                .setTitle(context.getString(StringRes.settings))
                .build()
        )
        list.add(
            PopupListItem.Builder()
                .setIconId(IconRes.exit)
                .setTitle(context.getString(StringRes.exit))
                .build()
        )
        listPopupWindow.setItemList(list)
        listPopupWindow.setDismissOnTouchOutside(true)
        // The position is the index in the list built above; without the first entry the others
        // move up one, so entry = position + 1. Entry 0 is ignored while moreEnabled is false.
        val firstEntry = if (list.size == 4) 0 else 1
        listPopupWindow.setOnItemClickListener { parent, itemView, position, id ->
            if (position + firstEntry == 0 && !moreEnabled) {
                ORiderLog.d(TAG, "onMoreClick ignore disabled item:$position")
                return@setOnItemClickListener
            }
            // Clicks reach the listener only while the window is showing and the entry is not
            // disabled; the window is dismissed before dispatch.
            if (listPopupWindow.isShowing && !(listPopupWindow.itemList[position].isDisabled)) {
                listPopupWindow.dismiss()
                ORiderLog.d(TAG, "onMoreClick:$position")
                // Example: with selectedInfo null there are three entries and firstEntry is 1, so
                // tapping position 0 maps to 1, onAppChooseClick.
                when (position + firstEntry) {
                    0 -> listener?.onFullscreenClick()
                    1 -> listener?.onAppChooseClick()
                    2 -> listener?.onSettingClick()
                    3 -> listener?.onExitClick()
                }
            }
        }
        listPopupWindow.show(view, true)
    }

    private fun clearSelection(view: View) {
        // selectedView is cleared only if this is the tracked row, but the line's animation is
        // cancelled for any row.
        if (selectedView == view) {
            selectedView = null
        }
        val vLine: View? = findIndicator(view)
        vLine?.let { LineAnimator.cancelLine(it) }
    }

    private fun showSelectedAnim(view: View, appInfo: AppInfo?) {
        if (selectedView == view || AppOpenModeUtils.isFullScreenOnly(context, appInfo?.packageName)) {
            ORiderLog.w(TAG, "startSelectedAnim same item return")
            return
        }
        // The previous row's line turns INVISIBLE, unlike the GONE used in bindItem; with
        // selectedView null there is nothing to hide.
        findIndicator(selectedView)?.visibility = View.INVISIBLE
        val vLine: View? = findIndicator(view)
        vLine?.visibility = View.VISIBLE
        selectedView = view
    }

    /**
     * 启动动画切换
     *
     * @param view 被点击的view
     */
    private fun startSelectedAnim(view: View, appInfo: AppInfo?) {
        if (selectedView == view || AppOpenModeUtils.isFullScreenOnly(context, appInfo?.packageName)) {
            ORiderLog.w(TAG, "startSelectedAnim same item return")
            return
        }
        val vLine: View? = findIndicator(view)
        // The new line is shown before the old one is hidden, and selectedView moves only after
        // both calls.
        vLine?.let { LineAnimator.showLine(it) }
        val vLineEnd: View? = findIndicator(selectedView)
        vLineEnd?.let { LineAnimator.hideLine(it, null) }
        selectedView = view
    }

    companion object {
        private const val TAG = "DockBarAdapter"
    }
}
