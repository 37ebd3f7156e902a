/*
 * A WorkManager job that, when it runs, refreshes the desk card widget and then stores an empty
 * weather warning in AppListStore.
 */
package com.oplus.obteRo.worker;

import store.AppListStore;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

public class WeatherWarnDismissWork extends Worker {
    public WeatherWarnDismissWork(Context context, WorkerParameters workerParams) {
        super(context,workerParams);
    }

    @Override
    public Result doWork(){
        Log.i("obteRo_WeatherWarnDismissWork","weather warn dismiss work is time to run, update widget" );
        // 天气预警消失即时更新小部件
        DeskCardWidget4By2Provider.refreshWidget(getApplicationContext(), false);
        AppListStore.saveWeatherWarning("");
        // Success is returned unconditionally, so WorkManager never retries this work.
        return Result.success();
    }
}
