/*
 * Runs after the weather dialog's refuse button: it stores the cancel flag that WeatherAgreeTask
 * later removes, then finishes the activity.
 */
package com.oplus.obteRo;

import tracker.EventTracker;

class WeatherRefuseTask implements Runnable {
    private final EmptyTransparentActivity activity;

    WeatherRefuseTask(EmptyTransparentActivity emptyTransparentActivity) {
        this.activity = emptyTransparentActivity;
    }

    @Override
    public void run() {
        EventTracker.getInstance(this.activity.context).putBoolean("CLICK_WEATHER_AUTH_DIALOG_CANCEL", true);
        this.activity.finish();
    }
}
