/*
 * A WorkManager job that brings ObteRoService back as a foreground service when the persisted main
 * switch is on.
 */
package com.oplus.obteRo.worker;

import database.SwitchDao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oplus.obteRo.service.ObteRoService;

/**
 * Reads the stored main switch and starts ObteRoService when it equals 1.
 */
@Deprecated
public class RestartTileServiceWorker extends Worker {

    public RestartTileServiceWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.d("RestartTileServiceWorker", "Periodic work is being executed");
        SwitchDao switchDao = new SwitchDao(getApplicationContext());
        Cursor cursor = switchDao.queryAll();
        // The value defaults to 0, which leaves the service alone when the cursor is null or empty
        // or lacks the column. Only the first row counts.
        int mainSwitchValue = 0;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("main_switch");
            if (columnIndex > -1) {
                mainSwitchValue = cursor.getInt(columnIndex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mainSwitchValue == 1) {
            Log.i("RestartTileServiceWorker", "worker start ForegroundService");
            Intent serviceIntent = new Intent(getApplicationContext(), ObteRoService.class);
            // ContextCompat calls startForegroundService on Android O and later, and startService
            // before that.
            ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
        }
        // The job reports success whether or not the service was started.
        return Result.success();
    }
}
