/*
 * Fragment base for a BaseVM view model: onCreateView fetches it before BaseVBFragment inflates
 * the binding and calls initView, so bindViewModel can use it. Any failure is logged and leaves
 * viewModel null, so subclasses must handle a missing view model.
 */
package com.oplus.obteRo.common.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.oplus.obteRo.common.mvvm.vm.BaseVM
import com.oplus.obteRo.common.utils.ORiderLog

abstract class BaseVMFragment<VB : ViewDataBinding, VM : BaseVM> : BaseVBFragment<VB>() {
    companion object {
        private const val TAG = "BaseVMFragment"
    }

    protected var viewModel: VM? = null

    protected abstract fun viewModelClass(): Class<VM>

    private fun initVm() {
        try {
            viewModel = ViewModelProvider(this).get(viewModelClass())
            // Observes with the view lifecycle, so onVmError fires only while the view is active,
            // and each recreated view adds a fresh observer.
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
