/*
 * Root activity that applies COUIThemeOverlay right after AppCompatActivity.onCreate unless a
 * subclass returns false from shouldApplyThemeOverlays; onDestroy only calls up to super.
 */
package com.oplus.obteRo.common.mvvm.base

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.theme.COUIThemeOverlay

@SuppressLint("Registered")
abstract class BaseCompatActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseActivity"
    }

    /**
     * 是否应用主题配置，默认应用；不需要的页面由子类重写并返回 false
     * @return Boolean 是否应用主题配置
     */
    protected open fun shouldApplyThemeOverlays(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The overlay follows super.onCreate, so subclasses that set their content view after
        // calling super, as BaseVBActivity does, inflate with the overlaid theme.
        super.onCreate(savedInstanceState)
        if (shouldApplyThemeOverlays()) {
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
