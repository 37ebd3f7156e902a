/*
 * Writes the user's app selection and a has-set flag to preferences obtained from
 * SelectedAppPrefsUtils2, storing the list as a JSON string through its shared Gson instance.
 */
package com.oplus.obteRo.workbench.utils;

import android.content.Context;

import com.oplus.obteRo.common.utils.ORiderLog;

import java.util.List;

public final class SelectedAppPrefsUtils {

    public static final SelectedAppPrefsUtils INSTANCE = new SelectedAppPrefsUtils();
    private static final String KEY_HAS_SET_APP = "has_set_app";
    private static final String KEY_SELECTED_APP_LIST = "selected_app_list";
    private static final String TAG = "SelectedAppPrefsUtils";

    private SelectedAppPrefsUtils() {
    }

    /**
     * Serialization and the edit both sit inside the catch, so any failure is logged and dropped.
     * apply() only queues the disk write, so the success log does not mean the file has been
     * written yet.
     */
    public static final void saveSelectedAppList(Context context, List list) {
        Object result;
        try {
            String json = SelectedAppPrefsUtils2.getGson().toJson(list);
            SelectedAppPrefsUtils2.getSelectedAppPrefs(context).edit().putString(KEY_SELECTED_APP_LIST, json).apply();
            ORiderLog.d(TAG, "Save selected app list success, count: " + list.size());
            result = null;
        } catch (Throwable th) {
            result = th;
        }
        Throwable failure = (Throwable) result;
        if (failure != null) {
            ORiderLog.e(TAG, "Failed to save selected app list: " + failure.getMessage(), failure);
        }
    }

    /**
     * Unlike saveSelectedAppList, nothing is caught here, so a failure reaches the caller.
     */
    public static final void saveHasSetApp(Context context, boolean hasSetApp) {
        SelectedAppPrefsUtils2.getSelectedAppPrefs(context).edit().putBoolean(KEY_HAS_SET_APP, hasSetApp).apply();
        ORiderLog.d(TAG, "Save hasSetApp state: " + hasSetApp);
    }
}
