/*
 * Starts the workbench, app-choose-setting and settings screens with intent extras, and loads app
 * icons and drawables as bitmaps. The public openWorkbench overloads and
 * openWorkbenchFromFloatBall all go through the private four-argument openWorkbench. It adds
 * NEW_TASK, the selected AppInfo and an optional animation hint, and the receiving side can read
 * that hint back with isScaleOpenAnim. Each launcher and loader runs inside runCatching and logs
 * failures, so a failed start does nothing beyond a log line and a failed load returns null
 * instead of throwing.
 */
package com.oplus.obteRo.workbench.utils

import android.app.OplusActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.WorkbenchActivity
import com.oplus.obteRo.workbench.appchoose.activity.AppChooseSettingActivity
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo

object WorkbenchUtils  {

    private const val TAG = "Utils"
    /**
     * openSetting resolves this class inside the caller's own package through
     * setClassName(context.packageName, ...).
     */
    private const val SETTING_CLASS = "com.oplus.obteRo.RiderSettingFragmentActivity"

    /** Extra key for animation hint passed in the launch Intent. */
    private const val EXTRA_OPEN_ANIM = "extra_open_anim"

    /** Indicates the launch should use a scale animation. */
    private const val OPEN_ANIM_SCALE = "scale"

    /**
     * openWorkbench puts this extra even when selectedInfo is null, so the key can be present with
     * a null value.
     */
    const val KEY_SELECTED_INFO = "key_selected_info"
    /**
     * This extra is only added when pauseBall is exactly true; false or null leave it absent
     * rather than storing false.
     */
    private const val EXTRA_PAUSE_BALL = "extra_pause_ball"

    /**
     * Created on first access, not when the object is initialised.
     */
    private val oplusActivityManager: OplusActivityManager by lazy { OplusActivityManager() }

    /**
     * Open the workbench, passing [selectedInfo] as an extra in the Intent.
     *
     * @param selectedInfo app info for the selected card.
     */
    @JvmStatic
    fun openWorkbench(
        context: Context,
        selectedInfo: AppInfo? = null
    ) {
        openWorkbench(context, selectedInfo, null)
    }

    /**
     * Open the workbench in a new task, passing [selectedInfo] as an extra in the Intent
     * and [activityOptions] as the launch options.
     *
     * @param selectedInfo app info for the selected card.
     */
    @JvmStatic
    fun openWorkbench(
        context: Context,
        selectedInfo: AppInfo? = null,
        activityOptions: Bundle? = null
    ) {
        // Passing openAnim as null skips EXTRA_OPEN_ANIM, so isScaleOpenAnim returns false for
        // this launch.
        openWorkbench(context, selectedInfo, activityOptions, null)
    }

    @JvmStatic
    private fun openWorkbench(
        context: Context,
        selectedInfo: AppInfo? = null,
        activityOptions: Bundle? = null,
        openAnim: String? = null
    ) {
        runCatching {
            val intent = Intent(context, WorkbenchActivity::class.java).apply {
                // Starting an activity from a non-activity context, such as the application or a
                // service, without NEW_TASK throws; runCatching would only log it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(KEY_SELECTED_INFO, selectedInfo)
                if (openAnim != null) {
                    putExtra(EXTRA_OPEN_ANIM, openAnim)
                }
            }
            // A null activityOptions starts the activity with default launch options.
            ContextCompat.startActivity(context, intent, activityOptions)
        }.onFailure { e ->
            ORiderLog.e(TAG, "Failed to open Workbench: ${e.message}")
        }
    }

    @JvmStatic
    fun getAppIcon(context: Context, packageName: String): Bitmap? {
        return runCatching {
            // getApplicationIcon throws NameNotFoundException for a package that is not installed;
            // runCatching turns that into a logged null. toBitmap sizes the bitmap from the
            // drawable's intrinsic width and height.
            val drawable = context.packageManager.getApplicationIcon(packageName)
            drawable.toBitmap()
        }.onFailure { e ->
            ORiderLog.e(TAG, "Failed to get app icon for $packageName: ${e.message}")
        }.getOrNull()
    }

    @JvmStatic
    fun getCurrentUserId(): Int {
        // Returns the constant 0 without asking the system for the calling user.
        return 0
    }

    @JvmStatic
    fun getDrawableAsBitmap(context: Context, drawableResId: Int): Bitmap? {
        return runCatching {
            // An invalid resource ID either throws or gives a null drawable; both cases end in a
            // null result.
            val drawable = ContextCompat.getDrawable(context, drawableResId)
            drawable?.toBitmap()
        }.onFailure { e ->
            ORiderLog.e(TAG, "Failed to get drawable as bitmap resId=$drawableResId: ${e.message}")
        }.getOrNull()
    }

    @JvmStatic
    fun isScaleOpenAnim(intent: Intent?): Boolean {
        // A null intent or a missing extra compares null with "scale" and gives false; only the
        // exact string "scale" gives true.
        return intent?.getStringExtra(EXTRA_OPEN_ANIM) == OPEN_ANIM_SCALE
    }

    @JvmStatic
    fun openAppChooseSettingActivity(
        context: Context,
        hasSetApp: Boolean = false,
        flag: Int? = null,
        pauseBall: Boolean? = false
    ) {
        runCatching {
            val intent = Intent(context, AppChooseSettingActivity::class.java)
            intent.putExtra("extra_has_set_app", hasSetApp)
            // A null flag leaves the intent flags unchanged. Unlike openWorkbench, no NEW_TASK is
            // added here, so a caller with a non-activity context must pass it in.
            flag?.let(intent::addFlags)
            // takeIf lets only true through, so false and null both skip the extra.
            pauseBall?.takeIf { it }?.let { intent.putExtra(EXTRA_PAUSE_BALL, it) }
            context.startActivity(intent)
        }.onFailure { e ->
            ORiderLog.e(TAG, "Failed to open AppChooseSettingActivity: ${e.message}")
        }
    }

    @JvmStatic
    fun openSetting(
        context: Context,
        pauseBall: Boolean? = false
    ) {
        runCatching {
            val intent = Intent().apply {
                setClassName(context.packageName, SETTING_CLASS)
                // With CLEAR_TOP, if the settings activity is already in the task, the activities
                // above it are finished and it is brought forward instead of stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            pauseBall?.takeIf { it }?.let { intent.putExtra(EXTRA_PAUSE_BALL, it) }
            context.startActivity(intent)
        }.onFailure { e ->
            ORiderLog.e(TAG, "Failed to open openSetting: ${e.message}")
        }
    }

    /**
     * Open the workbench from the floating ball with a scale animation.
     * Uses [EXTRA_OPEN_ANIM] = [OPEN_ANIM_SCALE] so [isScaleOpenAnim] returns true for the launch Intent.
     */
    @JvmStatic
    fun openWorkbenchFromFloatBall(
        context: Context,
        selectedInfo: AppInfo? = null
    ) {
        // This is the only caller that passes OPEN_ANIM_SCALE, so it is the only way
        // isScaleOpenAnim can return true.
        openWorkbench(context, selectedInfo, null, OPEN_ANIM_SCALE)
    }
}
