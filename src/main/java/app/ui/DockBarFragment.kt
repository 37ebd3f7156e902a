/*
 * Shows the dock bar list in a view-binding fragment and keeps it in step with the app selection.
 * The initial apps and selection come from arguments read in onCreate. initView passes them to
 * DockBarHelper to build the DockBarAdapter, but only when the host activity implements
 * AppChooseListener. Later changes arrive as LiteEventBus events; each one replaces appInfos and
 * selectedInfo, updates the adapter and refreshes the bar width. enabled is stored so that an
 * adapter created later receives it too.
 */
package app.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import app.eventbus.LiteEventBus
import com.oplus.obteRo.common.mvvm.base.BaseVBFragment
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo
import com.oplus.obteRo.workbench.databinding.FragmentDockBarViewBinding
import com.oplus.obteRo.workbench.dockbar.DockBarHelper
import com.oplus.obteRo.workbench.main.WorkbenchVM
import res.LayoutRes

/**
 * DockBarFragment - Fragment for displaying the dock bar app list.
 */
class DockBarFragment : BaseVBFragment<FragmentDockBarViewBinding>() {

    /**
     * Null until initView builds it and again after onDestroyView; while it is null, event
     * handling skips the adapter calls.
     */
    private var dockBarAdapter: DockBarAdapter? = null
    private var appInfos: List<AppInfo>? = null
    private var selectedInfo: AppInfo? = null
    private val dockBarHelper = DockBarHelper()
    /**
     * Kept across view recreation and applied to each adapter that initView creates.
     */
    private var enabled = true

    companion object {
        private const val TAG = "DockBarFragment"
        private const val ARG_APP_INFOS = "arg_app_infos"
        private const val ARG_SELECTED_INFO = "arg_selected_info"

        /**
         * Create a new instance of DockBarFragment with initial data.
         */
        fun newInstance(
            appInfos: List<AppInfo>?,
            selectedInfo: AppInfo?
        ): DockBarFragment {
            return DockBarFragment().apply {
                arguments = Bundle().apply {
                    // A null list is stored as an empty ArrayList, so readArguments gets an empty
                    // list rather than null.
                    putParcelableArrayList(
                        ARG_APP_INFOS,
                        ArrayList(appInfos ?: emptyList())
                    )
                    putParcelable(ARG_SELECTED_INFO, selectedInfo)
                }
            }
        }

    }

    override fun layoutId(): Int = LayoutRes.fragment_dock_bar_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun initData() {
        val liveData = LiteEventBus.getInstance()
            .with<Any>("event_selected_app_changed", hashCode().toString())
        // The fragment itself is the lifecycle owner, not its view, so events can arrive while
        // dockBarAdapter is null; the adapter calls are skipped then.
        liveData.observe(this,
            Observer<Any> { event ->
                val changedEvent = event as? WorkbenchVM.SelectedAppChangedEvent
                    ?: return@Observer
                ORiderLog.d(
                    TAG, "dock bar fragment app changed:" + changedEvent.appInfos
                )
                val newAppInfos = changedEvent.appInfos
                // Example: if the event's selection matches the third app by isSame, that app is
                // chosen; with no match or a null selection the first app is used, and an empty
                // list gives null.
                val newSelectedInfo = newAppInfos.firstOrNull {
                    changedEvent.selectedInfo?.isSame(it) == true
                } ?: newAppInfos.firstOrNull()
                appInfos = newAppInfos
                selectedInfo = newSelectedInfo
                ORiderLog.d(TAG, "EVENT_SELECTED_APP_CHANGED " + appInfos?.size + " " + selectedInfo)
                dockBarAdapter?.updateItems(newAppInfos, newSelectedInfo)
                dockBarAdapter?.let { adapter ->
                    context?.let {
                        dockBarHelper.refreshDockBarWidth(
                            viewBinding, it, newAppInfos.size, adapter
                        )
                    }
                }
            })
    }

    override fun initView() {
        ORiderLog.d(TAG, "initView " + appInfos?.size)
        val listener = activity as? AppChooseListener
        // Without an AppChooseListener activity or initial apps, no adapter is built, and later
        // events only update the stored fields.
        if (listener != null && appInfos != null) {
            dockBarAdapter =
                dockBarHelper.setupDockBarView(
                    viewBinding,
                    context,
                    appInfos!!,
                    selectedInfo,
                    listener
                )
            dockBarAdapter?.setMoreEnabled(enabled)
        }
    }

    override fun onDestroyView() {
        // Clearing the adapter makes RecyclerView call its onDetachedFromRecyclerView, which drops
        // its selected row reference.
        viewBinding.dockBarView.adapter = null
        dockBarAdapter = null
        // cancel in-flight dock bar indicator animations before view teardown.
        LineAnimator.cancelAll()
        super.onDestroyView()
    }

    fun setEnabledState(enabled: Boolean) {
        this.enabled = enabled
        dockBarAdapter?.setMoreEnabled(enabled)
    }

    private fun readArguments() {
        // Both reads give null when arguments is null or the key is absent.
        appInfos = arguments?.getParcelableArrayList(ARG_APP_INFOS, AppInfo::class.java)
        selectedInfo = arguments?.getParcelable(ARG_SELECTED_INFO, AppInfo::class.java)
    }

}
