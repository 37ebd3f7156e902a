/*
 * Inflates the fragment's data-binding layout in onCreateView, calls initView there and returns
 * the binding root; initData follows in onViewCreated once the binding exists. attachToParent
 * always returns false, so inflation does not add the view to the container and the fragment
 * manager attaches it later.
 */
package com.oplus.obteRo.common.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseVBFragment<T : ViewDataBinding> : Fragment() {

    protected lateinit var viewBinding: T

    protected fun isInitialized(): Boolean {
        return ::viewBinding.isInitialized
    }

    @LayoutRes
    abstract fun layoutId(): Int

    protected fun attachToParent(): Boolean {
        return false
    }

    private fun initVb(inflater: LayoutInflater, container: ViewGroup?) {
        viewBinding = DataBindingUtil.inflate(
            inflater,
            layoutId(),
            container,
            attachToParent()
        )
    }

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initVb(inflater, container)
        initView()
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guards initData against a subclass onCreateView that returned a view without running
        // initVb.
        if (isInitialized()) {
            initData()
        }
    }
}
