/*
 * Records that the device was unlocked on the launcher in the afternoon. On an ACTION_USER_PRESENT
 * broadcast it checks that the local time is past 14:00 and that the topmost task's activity
 * belongs to "com.android.launcher". It then sets recommend_access to 1 through
 * RecommendAccessDao, calling update when a query returns a row and insert otherwise.
 */
package com.oplus.obteRo.receiver;

import database.RecommendAccessDao;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

@Deprecated
public class LauncherVisibleReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("rider_mode", "action : " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            //解锁设备的逻辑
            Log.d("rider_mode", "Unlock device");
            //需要在下午两点以后并且当前为launcher主页
            //其中获取当前时间
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // With the check below, 14:00 is rejected (minute 0), while 14:01 and any time from
            // 15:00 pass; seconds are ignored.
            int minute = calendar.get(Calendar.MINUTE);
            //时间判断大于两点
            if (hour > 14 || (hour == 14 && minute > 0)) {
                //判断当前屏幕是否是launcher主页
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single topmost task is requested; the isEmpty check below guards the
                // get(0) call when none comes back.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                if (!runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity.getPackageName().equals("com.android.launcher")) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("recommend_access", 1);
                    RecommendAccessDao recommendAccessHelper = new RecommendAccessDao(context);
                    Cursor cursor = recommendAccessHelper.queryAll();
                    // A null cursor or an empty result (moveToFirst returns false) both lead to
                    // the insert branch.
                    if (cursor != null && cursor.moveToFirst()) {
                        //数据库之前有数据进行更新
                        recommendAccessHelper.update(contentValues);
                    } else {
                        //没有数据则插入首条数据
                        recommendAccessHelper.insert(contentValues);
                    }
                    // The cursor is closed after either branch, once the write is done.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
