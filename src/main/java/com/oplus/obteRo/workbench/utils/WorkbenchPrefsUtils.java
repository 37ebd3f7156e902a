/*
 * Reads and writes the workbench ball position, the guide-card flag and the screenshot setting in
 * one private SharedPreferences file, and lets a caller watch the screenshot setting.
 * registerSettingChangeListener attaches a listener that forwards only screenshot-key changes to a
 * callback. The caller later passes the returned listener to unregisterSettingChangeListener to
 * detach it. Every getter falls back to false or 0 when its key was never written.
 */
package com.oplus.obteRo.workbench.utils;

import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.obteRo.common.utils.ORiderLog;

public final class WorkbenchPrefsUtils {

    public static final WorkbenchPrefsUtils INSTANCE = new WorkbenchPrefsUtils();
    private static final String KEY_GUIDE_CARD_ADD = "key_guide_card_add";
    private static final String KEY_WORKBENCH_BALL_HEIGHT = "key_workbench_ball_height";
    private static final String KEY_WORKBENCH_BALL_LOCATION = "key_workbench_ball_location";
    private static final String KEY_WORKBENCH_SETTING_SCREENSHORT = "key_workbench_setting_screenshort";
    private static final String WORKBENCH_PREFS_NAME = "rider_mode_workbench_prefs";

    private WorkbenchPrefsUtils() {
    }

    /**
     * Every accessor below uses the same file.
     */
    private static final SharedPreferences getPrefs(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing was saved.
     */
    public static final int getBallHeight(Context context) {
        return getPrefs(WORKBENCH_PREFS_NAME, context).getInt(KEY_WORKBENCH_BALL_HEIGHT, 0);
    }

    /**
     * SharedPreferences holds its listeners only weakly, so the caller must keep the returned
     * object for as long as it wants updates.
     */
    public static final android.content.SharedPreferences.OnSharedPreferenceChangeListener registerSettingChangeListener(Context context, final kotlin.jvm.functions.Function1<? super Boolean, Unit> onScreenshotChanged) {
        final SharedPreferences prefs = getPrefs(WORKBENCH_PREFS_NAME, context);
        SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                WorkbenchPrefsUtils.onSettingChanged(prefs, onScreenshotChanged, sharedPreferences, key);
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        return onSharedPreferenceChangeListener;
    }

    public static final void unregisterSettingChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // A null listener is ignored rather than passed on.
        if (onSharedPreferenceChangeListener == null) {
            return;
        }
        getPrefs(WORKBENCH_PREFS_NAME, context).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Defaults to false when no position has been saved.
     */
    public static final boolean isBallOnLeft(Context context) {
        return getPrefs(WORKBENCH_PREFS_NAME, context).getBoolean(KEY_WORKBENCH_BALL_LOCATION, false);
    }

    public static final boolean isGuideCardAdded(Context context) {
        return getPrefs(WORKBENCH_PREFS_NAME, context).getBoolean(KEY_GUIDE_CARD_ADD, false);
    }

    public static final boolean isScreenshotEnabled(Context context) {
        return getPrefs(WORKBENCH_PREFS_NAME, context).getBoolean(KEY_WORKBENCH_SETTING_SCREENSHORT, false);
    }

    /**
     * Only ever sets true; nothing shown here clears the flag.
     */
    public static final void markGuideCardAdded(Context context) {
        getPrefs(WORKBENCH_PREFS_NAME, context).edit().putBoolean(KEY_GUIDE_CARD_ADD, true).apply();
    }

    public static final void saveBallPosition(Context context, boolean isOnLeft, int heightPercent) {
        // Height and side are committed together in one apply(), so readers never see a new height
        // paired with an old side.
        getPrefs(WORKBENCH_PREFS_NAME, context).edit().putInt(KEY_WORKBENCH_BALL_HEIGHT, heightPercent).putBoolean(KEY_WORKBENCH_BALL_LOCATION, isOnLeft).apply();
    }

    public static final void setScreenshotEnabled(Context context, boolean enabled) {
        getPrefs(WORKBENCH_PREFS_NAME, context).edit().putBoolean(KEY_WORKBENCH_SETTING_SCREENSHORT, enabled).apply();
    }

    /**
     * Every change to the file is logged, but the callback fires only for the screenshot key and
     * receives that key's current value from the captured prefs. Example:
     * setScreenshotEnabled(ctx, true) makes the callback receive true, while saveBallPosition
     * triggers no callback.
     */
    private static final void onSettingChanged(SharedPreferences sharedPreferences, kotlin.jvm.functions.Function1 onScreenshotChanged, SharedPreferences sharedPreferences2, String key) {
        ORiderLog.d("SharedPrefsUtils", "WORKBENCH_PREFS_NAME: " + key);
        if (kotlin.jvm.internal.Intrinsics.areEqual(KEY_WORKBENCH_SETTING_SCREENSHORT, key)) {
            onScreenshotChanged.invoke(Boolean.valueOf(sharedPreferences.getBoolean(KEY_WORKBENCH_SETTING_SCREENSHORT, false)));
        }
    }
}
