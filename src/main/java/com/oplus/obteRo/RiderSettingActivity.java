/*
 * Entry activity that has no screen of its own. It refuses non-system users, reports which entry
 * started it and maps the intent action to a CardType. It then turns riding mode on if needed and
 * opens the workbench or the app chooser. The onCreate steps run in order and end in finish(), so
 * every launch leaves right after its work. onNewIntent only reports the entry again.
 */
package com.oplus.obteRo;

import app.obtero.ObteRoAppUtils;
import app.obtero.ServiceUtils;
import app.obtero.helper.WeatherHelper;

import app.valmera.ObteRoManager2;
import obtero.ObteRoTracker;

import tracker.EventTracker;
import reminder.ReminderManager;
import floatball.FloatBallManager;
import model.CardType;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.widget.Toast;

import com.oplus.obteRo.common.utils.ORiderLog;
import com.oplus.obteRo.service.ObteRoService;
import com.oplus.obteRo.service.ObteRoTileService;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchUtils;

import java.util.List;

/**
 * 骑行模式设置入口页面
 *
 * <p>上报入口来源，开启骑行模式后打开工作台或应用选择页面，随后结束自身。
 */
public class RiderSettingActivity extends BaseActivity {
    private final int requestCode = 10002;

    /**
     * 上报入口信息
     *
     * @param intent 用户从哪个入口进入
     */
    private void reportEntryFromIntent(Intent intent) {
        // Maps each known action to a tracker page update. Only the two 4-by-2 actions may also
        // launch the weather authorization dialog, and the RiderSettingActivity action reports a
        // recommend click instead of a page.
        String entryAction = intent.getAction();
        EventTracker.getInstance(getApplicationContext());
        if (entryAction != null) {
            if (entryAction.equals(Intent.ACTION_MAIN)) {
                ObteRoTracker.getInstance().updatePage(CardType.SETTING_PAGE, "rider_setting");
            } else if (entryAction.equals(TileService.ACTION_QS_TILE_PREFERENCES)) {
                ObteRoTracker.getInstance().updatePage(CardType.CONTROLLER_CENTER, "rider_setting");
            } else if (entryAction.equals("com.oplus.obteRo.CALL_FROM_WIDGET_2_BY_2")) {
                ObteRoTracker.getInstance().updatePage(CardType.DESKTOP_WIDGET_CARD_2_BY_2, "rider_setting");
            } else if (entryAction.equals("com.oplus.obteRo.CALL_FROM_WIDGET_4_BY_2")) {
                ObteRoTracker.getInstance().updatePage(CardType.DESKTOP_WIDGET_CARD_4_BY_2, "rider_setting");
                EventTracker eventTracker = EventTracker.getInstance(getApplicationContext());
                // The dialog is shown on a supported device when the shown flag is false or
                // weather is not authorized, and only while fewer than three attempts are
                // recorded. For example, a stored count of 2 shows the dialog and raises the count
                // to 3, which blocks later launches.
                if (ObteRoAppUtils.isSupportedDevice() && (!eventTracker.getBoolean("weather_auth_dialog_showed", false)
                        || !WeatherHelper.isWeatherAuthorized(getApplicationContext())) && eventTracker.getIntOrDefault("weather_auth_dialog_time", 0) < 3) {
                    showTransparentWeatherDialog(getApplicationContext());
                    eventTracker.putInt("weather_auth_dialog_time", eventTracker.getIntOrDefault("weather_auth_dialog_time", 0) + 1);
                }
            } else if (entryAction.equals("com.oplus.obteRo.action.CALL_FROM_RIDER_MODE_RECOMMEND")) {
                ObteRoTracker.getInstance().updatePage(CardType.RECOMMEND_CARD, "rider_setting");
            } else if (entryAction.equals("com.oplus.obteRo.CALL_FROM_QUICK_APP_2_BY_2")) {
                ObteRoTracker.getInstance().updatePage(CardType.DESKTOP_QUICK_APP_CARD_2_BY_2, "rider_setting");
            } else if (entryAction.equals("com.oplus.obteRo.CALL_FROM_QUICK_APP_4_BY_2")) {
                ObteRoTracker.getInstance().updatePage(CardType.DESKTOP_QUICK_APP_CARD_4_BY_2, "rider_setting");
                EventTracker eventTracker = EventTracker.getInstance(getApplicationContext());
                if (ObteRoAppUtils.isSupportedDevice() && (!eventTracker.getBoolean("weather_auth_dialog_showed", false)
                        || !WeatherHelper.isWeatherAuthorized(getApplicationContext())) && eventTracker.getIntOrDefault("weather_auth_dialog_time", 0) < 3) {
                    showTransparentWeatherDialog(getApplicationContext());
                    eventTracker.putInt("weather_auth_dialog_time", eventTracker.getIntOrDefault("weather_auth_dialog_time", 0) + 1);
                }
            } else if (entryAction.equals("com.oplus.obteRo.action.NOTIFICAITON")) {
                ObteRoTracker.getInstance().updatePage(CardType.NOTIFICATION_BAR, "rider_setting");
            } else if (entryAction.equals("com.oplus.obteRo.RiderSettingActivity")) {
                ObteRoTracker.getInstance().reportCardClick("click_recommend");
            }
        }

        // 来自设置
        try {
            // Checked apart from the action mapping. The default of 1 means an intent without this
            // extra reports nothing, while a value of 0 adds a settings-page update.
            int source = intent.getIntExtra(":settings:source_metrics", 1);
            if (source == 0) {
                ObteRoTracker.getInstance().updatePage(CardType.SETTING_PAGE, "rider_setting");
            }
        } catch (Exception ignored) {
            // 不做处理
        }
    }

    /**
     * 从Intent中提取入口来源
     *
     * @param intent 包含入口信息的Intent
     * @return 入口来源枚举
     */
    private CardType resolveEntrySource(Intent intent) {
        // A null intent or a null action gives SETTING_PAGE. ACTION_MAIN and any unlisted action
        // also fall to the default, so every path returns a non-null CardType.
        if (intent == null || intent.getAction() == null) {
            return CardType.SETTING_PAGE;
        }
        String action = intent.getAction();
        switch (action) {
            case TileService.ACTION_QS_TILE_PREFERENCES:
                return CardType.CONTROLLER_CENTER;
            case "com.oplus.obteRo.CALL_FROM_WIDGET_2_BY_2":
                return CardType.DESKTOP_WIDGET_CARD_2_BY_2;
            case "com.oplus.obteRo.CALL_FROM_WIDGET_4_BY_2":
                return CardType.DESKTOP_WIDGET_CARD_4_BY_2;
            case "com.oplus.obteRo.action.CALL_FROM_RIDER_MODE_RECOMMEND":
                return CardType.RECOMMEND_CARD;
            case "com.oplus.obteRo.CALL_FROM_QUICK_APP_2_BY_2":
                return CardType.DESKTOP_QUICK_APP_CARD_2_BY_2;
            case "com.oplus.obteRo.CALL_FROM_QUICK_APP_4_BY_2":
                return CardType.DESKTOP_QUICK_APP_CARD_4_BY_2;
            case "com.oplus.obteRo.action.NOTIFICAITON":
                return CardType.NOTIFICATION_BAR;
            default:
                return CardType.SETTING_PAGE;
        }

    }

    private void showTransparentWeatherDialog(Context context) {
        Log.i("RiderSettingActivity", "showTransparentWeatherDialog");
        Intent intent = new Intent(context, EmptyTransparentActivity.class);
        intent.putExtra("REQUEST_TYPE", "SHOW_WEATHER_AUTH_DIALOG");
        // The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because there is no calling activity task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 工作台启动引导
     */
    private void openWorkbenchGuide() {
        // Loads the selected app list synchronously on the calling thread, so onCreate waits for
        // it before it can finish.
        List<?> appList = AppInfoUtils.getSelectedValidAppListSync(getApplicationContext(), false);
        if (appList.isEmpty()) { // 没有选择应用
            ORiderLog.d("RiderSettingActivity", "startWorkBenchGuide open app choose");
            WorkbenchUtils.openAppChooseSettingActivity(this, false, null, false);
            ObteRoTracker.getInstance().reportWorkbenchClick("click_app_select_enter");
        } else {
            // 已经选择了 直接展示
            ORiderLog.d("RiderSettingActivity", "startWorkBenchGuide open workbench");
            WorkbenchUtils.openWorkbench(this, FloatBallManager.getSelectedAppInfo());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long startLoadTime = System.currentTimeMillis();
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        // Non-system users get a toast and the activity ends before any entry reporting or switch
        // change happens.
        if (!userManager.isSystemUser()) {
            Toast.makeText(this, getResources().getText(R.string.rider_mode_not_support), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        reportEntryFromIntent(getIntent());
        ObteRoManager2 obteRoManager2 = ObteRoManager2.getInstance(getApplicationContext());
        CardType resolvedEntrySource = resolveEntrySource(getIntent());

        String action = getIntent() != null ? getIntent().getAction() : null;
        // A stored value of 1 means on. If it says on but ObteRoService is not running, the switch
        // is turned off with APP_BACKGROUND_KILL and treated as 0, which makes the next line turn
        // it on again for this entry source.
        int finalState = obteRoManager2.getMainSwitch();
        if (finalState == 1 && !ServiceUtils.isServiceRunning(getApplicationContext(), ObteRoService.class)) {
            obteRoManager2.turnOffMainSwitch(CardType.APP_BACKGROUND_KILL);
            finalState = 0;
        }
        // turnOnMainSwitch runs only when the state is not already 1, and its boolean result
        // decides whether the workbench guide opens.
        boolean workBenchEnable = finalState == 1 || obteRoManager2.turnOnMainSwitch(resolvedEntrySource, null);

        // 已开启则进入工作台引导
        if (workBenchEnable) {
            openWorkbenchGuide();
        }

        // Asks the system to bind the quick settings tile, so it can pick up the current switch
        // state.
        TileService.requestListeningState(getApplicationContext(), new ComponentName(getApplicationContext(), ObteRoTileService.class));
        Log.d("rider_setting_activity", "load finished ,cost time : " + (System.currentTimeMillis() - startLoadTime) + "ms");
        // Called on every path past the user check, whether or not the workbench guide opened.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent only reports the entry; the switch reconciliation and the workbench guide
        // from onCreate do not run again.
        super.onNewIntent(intent);
        // reportEntryFromIntent already reports click_recommend for the recommend action.
        reportEntryFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReminderManager reminderManager = ReminderManager.getInstance(getApplicationContext());
        reminderManager.countScreenOpened();
    }
}
