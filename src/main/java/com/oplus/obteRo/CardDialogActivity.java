/*
 * Host activity that shows one of two dialogs, chosen by the key_dialog_type intent extra, and
 * finishes once the user answers. Type 1 shows the permission dialog at once; type 2 posts message
 * 200 so the weather dialog appears after 200 ms; any other type finishes straight away. Agreeing
 * to the weather dialog runs WeatherAuthCancelRunnable, which may request the location permission
 * with request code 100 or open permission settings. The answer then arrives in
 * onRequestPermissionsResult, or in onResume after the user returns from settings. Each finish
 * call goes through the override, which suppresses the window animation.
 */
package com.oplus.obteRo;

import app.obtero.DeviceUtils;
import app.obtero.IntentUtils;
import app.obtero.ObteRoAppUtils;
import app.obtero.helper.WeatherHelper;
import obtero.ObteRoTracker;
import theme.DialogThemeRes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

public class CardDialogActivity extends BaseActivity {
  /**
   * Lets onResume skip the resume that follows creation, so only a later return to this activity
   * triggers the refresh-and-finish path.
   */
  private boolean firstResume = true;
  
  /**
   * Positive button of the permission dialog: hands off to ObteRoAppUtils.openAppRecover, then
   * closes this activity.
   */
  private void openSettingsAndFinish(DialogInterface dialogInterface, int i) {
    ObteRoAppUtils.openAppRecover(this);
    finish();
  }
  
  private void onWeatherPermissionAgree(DialogInterface dialogInterface, int i) {
    (new Handler(getMainLooper())).postDelayed(new WeatherAuthCancelRunnable(this), 200L);
    ObteRoTracker.getInstance().reportCardClick("click_weather_permission_agree");
  }
  
  private void onWeatherPermissionRefuse(DialogInterface dialogInterface, int i) {
    // The refusal is reported first, then FinishRunnable closes the activity 200 ms later.
    ObteRoTracker.getInstance().reportCardClick("click_weather_permission_refuse");
    (new Handler(getMainLooper())).postDelayed(new FinishRunnable(this), 200L);
  }
  
  private void showPermissionDialog() {
    COUIAlertDialogBuilder dialog = new COUIAlertDialogBuilder(this, DialogThemeRes.dialogTheme);
    String message, title;
    // Second-vendor devices get an alternate title and message; the buttons are the same for both.
    if (DeviceUtils.isSecondVendorBrand()) {
      title = getString(ResIds.permissionTitleAlt);
      message = getString(ResIds.permissionMessageAlt);
    } else {
      title = getString(ResIds.permissionTitle);
      message = getString(ResIds.permissionMessage);
    } 
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setPositiveButton(getString(ResIds.openSettings), (dialog2, i) -> openSettingsAndFinish(dialog2, i), false);
    dialog.setNegativeButton(getString(ResIds.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            CardDialogActivity.this.finish();
          }
        });
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    // The builder is fully prepared, but nothing is shown if the activity is already going away,
    // so no dialog is attached to a dying window.
    if (isDestroyed() || isFinishing()) {
      Log.d("CardDialogActivity", "destroyed or isFinishing");
      return;
    } 
    dialog.show();
  }
  
  private void showWeatherPermissionDialog() {
    COUIAlertDialogBuilder dialog = new COUIAlertDialogBuilder(this, DialogThemeRes.dialogTheme);
    dialog.setTitle(getString(ResIds.weatherPermissionTitle));
    dialog.setMessage(getString(ResIds.weatherPermissionMessage));
    dialog.setPositiveButton(getString(ResIds.weatherPermissionAgree), (dialog1, i) -> onWeatherPermissionAgree(dialog1, i), false);
    dialog.setNegativeButton(getString(ResIds.weatherPermissionRefuse), (dialog2, i) -> onWeatherPermissionRefuse(dialog2, i));
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    if (isDestroyed() || isFinishing()) {
      Log.d("CardDialogActivity", "destroyed or isFinishing");
      return;
    } 
    dialog.show();
  }
  
  /**
   * Every finish call, including those from the runnables and the handler, passes 0,0 so the
   * activity closes without a transition animation.
   */
  public void finish() {
    overridePendingTransition(0, 0);
    super.finish();
  }
  
  private Handler messageHandler;
  
  protected void onCreate(Bundle savedInstanceState) {
    overridePendingTransition(0, 0);
    super.onCreate(savedInstanceState);
    // Message 100 finishes the activity. Message 200 shows the weather dialog only if the activity
    // is still alive when the delayed message arrives.
    this.messageHandler = new Handler(getMainLooper()) {
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (msg.what == 100) {
            CardDialogActivity.this.finish();
          } else if (msg.what == 200 && !CardDialogActivity.this.isDestroyed() && !CardDialogActivity.this.isFinishing()) {
            CardDialogActivity.this.showWeatherPermissionDialog();
          } 
        }
      };
    // A missing extra defaults to 1, the permission dialog. For example, dialogType 2 leads to
    // message 200 after 200 ms and then showWeatherPermissionDialog; dialogType 3 finishes with no
    // dialog.
    int dialogType = IntentUtils.getIntExtraSafe(getIntent(), "key_dialog_type", 1);
    if (dialogType == 1) {
      showPermissionDialog();
    } else if (dialogType == 2) {
      this.messageHandler.sendEmptyMessageDelayed(200, 200L);
    } else {
      finish();
    } 
  }
  
  /**
   * Receives the answer to the location request made with code 100 by WeatherAuthCancelRunnable.
   * WeatherHelper gets the code and the results, then the activity closes whatever the outcome.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId);
    WeatherHelper.onPermissionResult(getBaseContext(), requestCode, grantResults);
    finish();
  }
  
  protected void onResume() {
    super.onResume();
    // On the first onResume after onCreate, firstResume is still true, so nothing happens. On a
    // later resume, such as a return from permission settings, the jump flag is cleared, the
    // weather warning follows the current authorization, the 4x2 widget is refreshed and the
    // activity finishes.
    if (WeatherHelper.isFirstShowPermissionDialog(getBaseContext()) && 
      !this.firstResume) {
      WeatherHelper.updateJumpPermission(getBaseContext(), Boolean.valueOf(false));
      WeatherHelper.toggleWeatherWarn(this, 
          WeatherHelper.isWeatherAuthorized(getBaseContext()));
      DeskCardWidget4By2Provider.refreshWidget(
          getApplicationContext(), Boolean.valueOf(false));
      finish();
    } 
    this.firstResume = false;
  }
}
