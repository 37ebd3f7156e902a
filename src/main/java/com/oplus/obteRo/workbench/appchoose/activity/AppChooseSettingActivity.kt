/*
 * Hosts AppChooseSettingFragment full-screen in android.R.id.content and passes it the
 * extra_has_set_app flag. onCreate sets the window background twice. Before super.onCreate it uses
 * the windowBackground color resource. After super.onCreate it uses the theme's windowBackground
 * attribute, which takes over when it resolves to a resource or a color. A failure in either step
 * is logged and the activity carries on. finish removes the whole task, and the lifecycle
 * overrides only log with hashCode to tell instances apart.
 */
package com.oplus.obteRo.workbench.appchoose.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.appchoose.fragment.AppChooseSettingFragment
import themeres.AttrRes
import themeres.ColorRes

/**
 * 应用选择设置 Activity
 * 用于选择工作台展示的应用
 */
class AppChooseSettingActivity : BaseActivity() {
    companion object {
        private const val TAG = "AppChooseSettingActivity"
    }

    /**
     * Each finish call also removes the task from recents.
     */
    override fun finish() {
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ORiderLog.d(TAG, "onCreate() - Activity created, hashCode=${hashCode()}")

        // 在 super.onCreate 之前先用颜色资源设置窗口背景
        try {
            val backgroundColor =
                resources.getColor(
                    ColorRes.windowBackground,
                    theme,
                )
            // If the color lookup throws, the window keeps its default background until the theme
            // step below.
            window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        } catch (e: Exception) {
            ORiderLog.e(TAG, "Failed to set window background: ${e.message}", e)
        }

        super.onCreate(savedInstanceState)

        // 从主题属性中获取窗口背景
        try {
            val typedValue =
                android.util.TypedValue()
            // resolveRefs is true, so references are followed. A nonzero resourceId is set as a
            // drawable resource, and a color literal is wrapped in a ColorDrawable. Any other
            // value type leaves the earlier background in place.
            if (theme.resolveAttribute(
                    AttrRes.windowBackground,
                    typedValue,
                    true,
                )
            ) {
                if (typedValue.resourceId != 0) {
                    window.setBackgroundDrawableResource(
                        typedValue.resourceId,
                    )
                } else if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                    typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
                ) {
                    window.setBackgroundDrawable(
                        ColorDrawable(typedValue.data),
                    )
                }
            }
        } catch (e: Exception) {
            ORiderLog.e(
                TAG,
                "Failed to set window background with theme: ${e.message}",
                e,
            )
        }

        // 从 Intent 中获取 extra_has_set_app 参数
        val hasSetApp = intent.getBooleanExtra("extra_has_set_app", false)

        // The fragment fills the whole content view. No layout is set for this activity. A recreated
        // activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(
                android.R.id.content,
                AppChooseSettingFragment.create(hasSetApp = hasSetApp),
            ).commit()
        ORiderLog.d(
            TAG,
            "onCreate() - Activity created completed, hasSetApp=$hasSetApp",
        )
    }

    override fun onDestroy() {
        // Logged both before and after super.onDestroy, so the log shows whether teardown
        // completed.
        ORiderLog.d(TAG, "onDestroy() - Activity destroying, hashCode=${hashCode()}")
        super.onDestroy()
        ORiderLog.d(TAG, "onDestroy() - Activity destroyed, hashCode=${hashCode()}")
    }

    override fun onPause() {
        super.onPause()
        ORiderLog.d(TAG, "onPause() - Activity paused, hashCode=${hashCode()}")
    }

    override fun onResume() {
        super.onResume()
        ORiderLog.d(TAG, "onResume() - Activity resumed, hashCode=${hashCode()}")
    }

    override fun onStart() {
        super.onStart()
        ORiderLog.d(TAG, "onStart() - Activity started, hashCode=${hashCode()}")
    }

    override fun onStop() {
        super.onStop()
        ORiderLog.d(TAG, "onStop() - Activity stopped, hashCode=${hashCode()}")
    }
}
