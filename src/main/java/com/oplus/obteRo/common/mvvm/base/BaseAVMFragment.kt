/*
 * Fragment counterpart of BaseAVMActivity: onCreateView fetches the BaseAVM view model before
 * BaseVBFragment inflates the binding and calls initView, so bindViewModel can already use it. A
 * failure leaves viewModel null and is only logged, and the view model is not added as a lifecycle
 * observer.
 */
package com.oplus.obteRo.common.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.oplus.obteRo.common.mvvm.vm.BaseAVM
import com.oplus.obteRo.common.utils.ORiderLog

abstract class BaseAVMFragment<VB : ViewDataBinding, VM : BaseAVM> : BaseVBFragment<VB>() {
    companion object {
        private const val TAG = "BaseVMFragment"
    }

    protected var viewModel: VM? = null

    protected abstract fun viewModelClass(): Class<VM>

    private fun initVm() {
        try {
            viewModel = ViewModelProvider(this).get(viewModelClass())
            // The view model lives as long as the fragment, but each new view adds its own
            // observer, which is removed when that view's lifecycle ends.
            viewModel?.errLiveData?.observe(viewLifecycleOwner) {
                onVmError(it)
            }
        } catch (e: Exception) {
            ORiderLog.d(TAG, "${this.javaClass.simpleName} initVm e:$e")
        }
    }

    protected open fun bindViewModel() {
    }

    override fun initView() {
        bindViewModel()
        // Even if no viewModel defined, it may still set a lifecycleOwner for binding.
        viewBinding.lifecycleOwner = viewLifecycleOwner
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initVm()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    open fun onVmError(e: Exception) {
        ORiderLog.d(TAG, "${this.javaClass.simpleName} onVmError e:$e")
    }
}
