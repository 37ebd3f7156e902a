/*
 * Base activity for data-bound screens backed by a BaseAVM view model, with optional theme
 * recovery and system-bar styling. Its onCreate runs initVm and, when isDealUnknownTheme returns
 * true, the theme setup, and only then calls up to BaseVBActivity, which binds the layout and runs
 * initView and initData. The view model comes from ViewModelProvider, is added as a lifecycle
 * observer, and its errLiveData is routed to onVmError. Theme setup tries COUIThemeOverlay and
 * falls back to fixed light or dark themes. Insets handling pads the decor view for the bottom
 * system bar.
 */
package com.oplus.obteRo.common.mvvm.base

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import colors.ColorRes
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.obteRo.common.mvvm.vm.BaseAVM
import com.oplus.obteRo.common.utils.ORiderLog
import display.DisplayUtils2 as DisplayUtils
import theme.ThemeRes

abstract class BaseAVMActivity<VB : ViewDataBinding, VM : BaseAVM> : BaseVBActivity<VB>(),
    View.OnApplyWindowInsetsListener {

    /**
     * Left unset if initVm fails, and any later read then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: VM

    companion object {
        private const val TAG = "BaseVMActivity"
    }

    protected abstract fun viewModelClass(): Class<VM>

    /**
     * 当前页面是否处理未知主题，默认不处理
     */
    protected open fun isDealUnknownTheme(): Boolean = false

    /**
     * Apply fallback theme when COUIThemeOverlay fails
     */
    protected fun applyFallbackTheme() {
        // Chooses the weight theme that matches the current dark-mode state; if that style is
        // missing, the system Material light theme without an action bar is used.
        try {
            if (DisplayUtils.isDarkModeEnabled(this)) {
                setTheme(ThemeRes.WeightTheme_Dark)
            } else {
                setTheme(ThemeRes.WeightTheme_Light)
            }
            ORiderLog.d(TAG, "Applied fallback theme successfully")
        } catch (e: Resources.NotFoundException) {
            ORiderLog.e(TAG, "Fallback theme failed, using default: ${e.message}")
            // Last resort: use Android system theme
            setTheme(android.R.style.Theme_Material_Light_NoActionBar)
        }
    }

    /**
     * Runs before super.onCreate, so BaseCompatActivity may apply the overlay a second time
     * afterwards, that time outside any catch, while shouldApplyThemeOverlays stays true.
     */
    private fun dealUnknownTheme() {
        setStatusBarTransparentAndBlackFont()
        try {
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        } catch (e: Exception) {
            ORiderLog.e(TAG, "COUIThemeOverlay failed: ${e.message}")
            // Fallback: apply a fixed theme
            applyFallbackTheme()
        }
    }

    private fun initVm() {
        runCatching {
            // ViewModelProvider returns the instance kept across configuration changes or creates
            // one from viewModelClass; any failure here is only logged below.
            viewModel = ViewModelProvider(this).get(viewModelClass())
            lifecycle.addObserver(viewModel)
            viewModel.errLiveData.observe(this) {
                onVmError(it)
            }
        }.exceptionOrNull()?.let {
            ORiderLog.d(TAG, "${this.javaClass.simpleName} initVm e:$it")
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
        // initVm must come first because super.onCreate reaches BaseVBActivity, which calls
        // initView and so bindViewModel; the theme is also set before any layout is inflated.
        initVm()
        if (isDealUnknownTheme()) {
            dealUnknownTheme()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches any insets listener from the decor view so it cannot call back into the
        // destroyed activity.
        if (window?.decorView != null) {
            window.decorView.setOnApplyWindowInsetsListener(null)
        }
    }

    open fun onVmError(e: Exception) {
        ORiderLog.d(TAG, "${this.javaClass.simpleName} onVmError e:$e")
    }

    /**
     * 设置状态栏为透明以及状态栏字体颜色为黑色
     */
    protected fun setStatusBarTransparentAndBlackFont() {
        if (window == null) {
            ORiderLog.e(TAG, "setStatusBarTransparentAndBlackFont, window is null.")
            return
        }
        val decor = window.decorView
        // Lay the content out behind the status bar
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 设置状态栏透明（0x00000000 表示透明，0xff000000 表示黑色为背景）;
        window.statusBarColor = Color.TRANSPARENT
        try {
            window.navigationBarColor =
                resources.getColor(ColorRes.navigationBarColor)
        } catch (e: Resources.NotFoundException) {
            // Fallback to transparent color to avoid crash
            ORiderLog.e(TAG, "setStatusBarTransparentAndBlackFont, navigationBarColor get failed.")
            window.navigationBarColor = resources.getColor(android.R.color.transparent)
        }

        // Reads back the flags just set, so in light mode the result is LAYOUT_FULLSCREEN plus
        // LIGHT_STATUS_BAR, while in dark mode both light-bar flags are cleared for light icons.
        var flag = decor.systemUiVisibility
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        flag = if (DisplayUtils.isDarkModeEnabled(this)) {
            flag and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        } else {
            flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        decor.systemUiVisibility = flag
    }

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
        val systemBars = windowInsets.getInsets(WindowInsets.Type.systemBars())
        // Only the bottom inset is used, e.g. a 48 px bottom bar gives the decor padding (0, 0, 0,
        // 48); the insets are returned unconsumed so children still see them.
        val bottomInset = systemBars.bottom
        if (window?.decorView !== null) {
            window.decorView.setPadding(0, 0, 0, bottomInset)
        }
        return windowInsets
    }

    protected open fun isBottomMargin() : Boolean = false
}
