/*
 * Runs after the weather dialog's agree button: it clears the stored cancel flag, records the
 * agreement in EventTracker, then asks the activity to request location permission.
 */
package com.oplus.obteRo;

import tracker.EventTracker;

class WeatherAgreeTask implements Runnable {
    private final EmptyTransparentActivity activity;

    WeatherAgreeTask(EmptyTransparentActivity emptyTransparentActivity) {
        this.activity = emptyTransparentActivity;
    }

    @Override
    public void run() {
        EventTracker.getInstance(this.activity.context).remove("CLICK_WEATHER_AUTH_DIALOG_CANCEL");
        EventTracker.getInstance(this.activity.context).putBoolean("weather_auth_dialog_agreed", true);
        this.activity.requestLocationPermission();
    }
}
