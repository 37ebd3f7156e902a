/*
 * Simpler view-model activity base: onCreate fetches the BaseVM from ViewModelProvider before
 * BaseVBActivity builds the binding, so bindViewModel in initView can use viewModel. Unlike
 * BaseAVMActivity, failures here are not caught and the view model is not added as a lifecycle
 * observer.
 */
package com.oplus.obteRo.common.mvvm.base

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.oplus.obteRo.common.mvvm.vm.BaseVM
import com.oplus.obteRo.common.utils.ORiderLog

abstract class BaseVMActivity<VB : ViewDataBinding, VM : BaseVM> : BaseVBActivity<VB>() {

    protected lateinit var viewModel: VM

    companion object {
        private const val TAG = "BaseVMActivity"
    }

    protected abstract fun viewModelClass(): Class<VM>

    private fun initVm() {
        viewModel = ViewModelProvider(this).get(viewModelClass())
        viewModel.errLiveData.observe(this) {
            onVmError(it)
        }
    }

    protected open fun bindViewModel() {
    }

    override fun initView() {
        bindViewModel()
        // Even if no viewModel defined, it may still set a lifecycleOwner for binding.
        viewBinding.lifecycleOwner = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate, since that call runs initView and so bindViewModel.
        initVm()
        super.onCreate(savedInstanceState)
    }

    open fun onVmError(e: Exception) {
        ORiderLog.d(TAG, "${this.javaClass.simpleName} onVmError e:$e")
    }
}
