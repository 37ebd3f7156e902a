/*
 * Handles the result of a runtime permission request. When request 10002 is denied, it shows a
 * confirm dialog whose positive button opens this app's system details settings page.
 * jumpToAppSettings builds that intent with an extra listing READ_PHONE_STATE plus a flag, and
 * logs instead of throwing if the launch fails. showDialog separately builds and shows a
 * GuideDialog.
 */
package com.oplus.obteRo.workbench.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.obteRo.common.utils.ORiderLog;

import java.util.ArrayList;

public final class ObteRoSettingProxy {

    public static final ObteRoSettingProxy INSTANCE = new ObteRoSettingProxy();
    private static final String TAG = "ObteRoSettingProxy";

    private ObteRoSettingProxy() {
    }

    /**
     * Any throwable is caught and logged, such as when no activity can handle the settings intent,
     * so the caller is never interrupted.
     */
    private final void jumpToAppSettings(Context context) {
        Object result;
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package URI carrying this app's package name selects which app's details page
            // opens.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            Bundle bundle = new Bundle();
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("android.permission.READ_PHONE_STATE");
            bundle.putStringArrayList("permissionList", arrayList);
            intent.putExtras(bundle);
            intent.putExtra("isGetPermission", true);
            context.startActivity(intent);
            result = null;
        } catch (Throwable th) {
            result = th;
        }
        Throwable failure = (Throwable) result;
        if (failure != null) {
            ORiderLog.e(TAG, "jumpSettings failed:" + failure);
        }
    }

    private static final void onPermissionDialogConfirm(Activity activity, DialogInterface dialogInterface, int which) {
        INSTANCE.jumpToAppSettings(activity);
    }

    public static final void showDialog(Context context) {
        new g3.GuideDialog.GuideDialogBuilder(context).setText("").setType(2).build().show();
    }

    public static final void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only a denied or cancelled (empty result) request shows the dialog.
        if (requestCode != 10002 || (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Reached for a denied result or an empty grantResults array; for example,
        // [PERMISSION_GRANTED] has already returned above.
        com.garberex.appcompat.dialog.COUIAlertDialogBuilder alertDialogBuilder = new com.garberex.appcompat.dialog.COUIAlertDialogBuilder(activity);
        alertDialogBuilder.setTitle("权限申请").setMessage("XXXXXXXX").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ObteRoSettingProxy.onPermissionDialogConfirm(activity, dialogInterface, which);
            }
        }, false).setNegativeButton("取消", null);
        // The dialog is built in every case but shown only while the activity is alive, because
        // showing a dialog on a finishing or destroyed activity can fail for lack of a valid
        // window.
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.d(TAG, "destroyed or isFinishing");
        } else {
            alertDialogBuilder.show();
        }
    }
}
