package com.oplus.obteRo;

import tracker.EventTracker;

import androidx.core.app.ActivityCompat;

import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

import app.obtero.helper.WeatherHelper;

/**
 * Runs on the main looper 200 ms after the weather dialog's agree button is pressed.
 */
class WeatherAuthCancelRunnable implements Runnable {
  final CardDialogActivity activity;
  
  WeatherAuthCancelRunnable(CardDialogActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    // Agreeing clears an earlier refusal and records the agreement, as WeatherAgreeTask does.
    EventTracker.getInstance(this.activity.getApplicationContext()).remove("CLICK_WEATHER_AUTH_DIALOG_CANCEL");
    EventTracker.getInstance(this.activity.getApplicationContext()).putBoolean("weather_auth_dialog_agreed", true);
    if (WeatherHelper.isWeatherAuthorized(this.activity.getBaseContext())) {
      this.activity.finish();
      return;
    }
    // Ask directly unless a rationale would be shown; then send the user to the permission settings
    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
      // Request code 100 arrives in CardDialogActivity.onRequestPermissionsResult, which finishes
      // whatever the code.
      ActivityCompat.requestPermissions(activity, new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 100);
    } else {
      WeatherHelper.jumpToPermissionSettings(this.activity.getBaseContext());
    } 
    // Unless weather was already authorized, the widget is refreshed.
    DeskCardWidget4By2Provider.refreshWidget(this.activity.getApplicationContext(), Boolean.valueOf(false));
  }
}
