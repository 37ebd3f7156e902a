/*
 * After BaseCompatActivity.onCreate has themed the activity, sets the data-binding layout from
 * layoutId as the content view and then calls initView and initData, in that order.
 */
package com.oplus.obteRo.common.mvvm.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseVBActivity<T : ViewDataBinding> : BaseCompatActivity() {

    /**
     * Set only inside onCreate, so subclasses may use it from initView and initData onward.
     */
    protected lateinit var viewBinding: T

    private fun initVb() {

        viewBinding = DataBindingUtil.setContentView(this, layoutId())
    }

    @LayoutRes
    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVb()
        initView()
        initData()
    }
}
