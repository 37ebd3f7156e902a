/*
 * Shows a weather authorization dialog over an otherwise empty screen as soon as the activity is
 * created, and closes the screen once the dialog goes away. Agreeing turns weather on through
 * WeatherHelper, redraws the desktop card and reports the click; refusing only reports the click.
 * Any dismissal posts message 100 to the main-thread handler, which refreshes all desk cards and
 * finishes. Message 200 reopens the dialog while the activity is still alive. Window focus is
 * tracked only for logging.
 */
package com.oplus.obteRo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.obtero.helper.WeatherHelper;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import display.DisplayUtils2;
import obtero.ObteRoTracker;
import tracker.EventTracker;
import V2.CardHelper;

public class CardDialogTransparentActivity extends BaseActivity {
    private Handler handler;
    /**
     * Updated from onWindowFocusChanged and read only by the log line in showWeatherAuthDialog.
     */
    private boolean hasWindowFocus = false;


    @Override
    protected void onDestroy() {
        Log.d("obteRo_CardDialogTransparentActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Positive-button callback. The weather setting is stored first and the desktop card is
     * redrawn after it, then the click is reported.
     */
    private void onWeatherAuthAgree(DialogInterface dialog, int which) {
        WeatherHelper.setWeatherEnabled(this,true);
        DeskCardWidgetProvider.updateDeskCard(this);
        handler.sendEmptyMessageDelayed(300, 250);
        ObteRoTracker.getInstance().reportCardClick("click_weather_permission_agree");
    }

    private void showWeatherAuthDialog() {
        // The dialog theme follows system dark mode, and R.style.ThemeDialog is passed alongside
        // the light or dark style.
        Context dialogContext = COUIAlertDialogBuilder.createThemedContext(this,
                DisplayUtils2.isDarkModeEnabled(this) ? R.style.ThemeDialogDark : R.style.ThemeDialogLight,
                R.style.ThemeDialog);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(dialogContext);
        builder.setTitle(getString(R.string.weather_auth_title));
        builder.setMessage(getString(R.string.weather_auth_message));
        builder.setPositiveButton(getString(R.string.weather_auth_agree), this::onWeatherAuthAgree,false);
        builder.setNegativeButton(getString(R.string.weather_auth_refuse), this::onWeatherAuthRefuse);
        // Every dismissal, whatever caused it, schedules message 100 after 250 ms, which refreshes
        // the cards and finishes this activity.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.sendEmptyMessageDelayed(100, 250);
            }
        });
        // Back presses and outside taps cannot close the dialog, so the user has to answer with a
        // button.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        // Showing a dialog on a destroyed or finishing activity fails with a bad window token, so
        // the dialog is skipped in that case.
        if (isDestroyed() || isFinishing()){
            Log.d("obteRo_CardDialogTransparentActivity","destroyed or isFinishing");
            return;
        }
        Log.d("obteRo_CardDialogTransparentActivity","isVisible :" + hasWindowFocus);
        builder.show();
    }

    private void onWeatherAuthRefuse(DialogInterface dialog, int which) {
        handler.sendEmptyMessageDelayed(300, 250);
        ObteRoTracker.getInstance().reportCardClick("click_weather_permission_refuse");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("obteRo_CardDialogTransparentActivity","onCreate");
        // A zero transition here and in finish removes the open and close animations, so only the
        // dialog appears to change.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        // Records in EventTracker that the weather dialog has been shown.
        EventTracker.getInstance(this).putBoolean("show_weather_dialog", true);
        // The handler is built after this call. This works because the dialog callbacks that use
        // it run later on the main thread, after onCreate has returned.
        showWeatherAuthDialog();
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        CardHelper.updateDeskCards(CardDialogTransparentActivity.this);
                        finish();
                        break;
                    case 200:
                        // Reopens the dialog only while the activity is still usable.
                        if (!isDestroyed() && !isFinishing()) {
                            Log.d("obteRo_CardDialogTransparentActivity", "createWeatherAuthDialog");
                            showWeatherAuthDialog();
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        Log.d("obteRo_CardDialogTransparentActivity","onResume");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("obteRo_CardDialogTransparentActivity","onWindowFocusChanged , hasFocus :"+hasFocus);
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
    }


    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }
}
