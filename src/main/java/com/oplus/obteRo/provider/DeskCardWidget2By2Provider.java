/*
 * Builds the 2x2 home-screen card's RemoteViews from the running-app list and answers the card's
 * own click broadcasts. onUpdate and updateWidget(context, true) call buildAndPushWidget directly,
 * while updateWidget(context, false) first runs an async query and builds only if its callback
 * reports a card. Taps on the card's content or background send the open-setting action back to
 * this provider, and onReceive turns that into a RiderSettingActivity launch unless low power mode
 * is on. Static state shared across instances is lastPreloadTime, guarded by preloadLock, which
 * throttles app-list preloading, and the addedByApp flag set by markAddedByApp and read in
 * onEnabled.
 */
package com.oplus.obteRo.provider;

import app.obtero.ClickThrottle;
import app.obtero.IntentUtils;
import app.obtero.ObteRoAppUtils;
import app.obtero.helper.WeatherHelper;
import app.valmera.ObteRoManager;
import app.valmera.ObteRoManager2;
import obtero.ObteRoTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import model.CardType;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.oplus.obteRo.ColorResIds;
import com.oplus.obteRo.DrawableRes;
import com.oplus.obteRo.IdRes;
import com.oplus.obteRo.LayoutRes;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.wrapper.provider.Settings;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeskCardWidget2By2Provider extends AppWidgetProvider {

    /**
     * Tag used for every log line in this provider.
     */
    private static final String TAG = "rider_mode_widget_2_BY_2";


    // 1s内复用同一次预加载
    private static final long PRELOAD_THROTTLE_MS = 1000L;

    /**
     * Guards the check-and-set of lastPreloadTime so two callers inside the same window cannot
     * both pass the throttle.
     */
    private static final Object preloadLock = new Object();

    /**
     * Zero means no preload has happened yet, so the throttle check lets the first call through
     * unconditionally.
     */
    private static long lastPreloadTime = 0L;

    /**
     * Resolves a drawable by name in this package at runtime; getIdentifier returns 0 when no
     * drawable has that name, and that 0 is then handed to setImageViewResource.
     */
    private static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * Raw list whose elements buildAndPushWidget uses as keys into the config map; it may be null,
     * which the caller checks.
     */
    private static List getCardApps(Context context) {
        return ObteRoManager.getInstance(context).getAppRunningList();
    }

    /**
     * Static, so it lasts only for the process lifetime; set by markAddedByApp and cleared in
     * onEnabled.
     */
    private static boolean addedByApp = false;

    /**
     * A missing LOW_POWER_MODE setting is logged and treated as 0, meaning off; any positive value
     * counts as on.
     */
    private static boolean isLowPowerModeOn(Context context) {
        int lowPowerMode = 0;
        try {
            lowPowerMode = android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.LOW_POWER_MODE);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Log.e(TAG, "get low power mode failed");
        }
        return lowPowerMode > 0;
    }

    /**
     * Target of the async widget query in updateWidget; a false result only logs and leaves the
     * widget unchanged.
     */
    private static void refreshIfCardsExist(Context context, boolean hasCard) {
        if (hasCard) {
            buildAndPushWidget(context);
        } else {
            Log.d(TAG, "none widget card ,return");
        }
    }

    /**
     * Example: a first call at 5000 ms stores 5000 and preloads, a call at 5600 ms (difference
     * 600, under 1000) is skipped, and a call at 6000 ms (difference 1000, not under 1000)
     * preloads and stores 6000. A null context returns without touching the timestamp.
     */
    private static void preloadAppListThrottled(Context context) {
        if (context == null) {
            return;
        }
        // The application context is what gets passed to the preload, not the caller's context.
        final Context appCtx = context.getApplicationContext();
        synchronized (preloadLock) {
            long now = System.currentTimeMillis();
            if (lastPreloadTime != 0 && (now - lastPreloadTime) < PRELOAD_THROTTLE_MS) {
                Log.d(TAG, "receiveAppWidgetOptionsChanged skip preloadAppList (throttled)");
                return;
            }
            // The timestamp is claimed inside the lock but the preload runs outside it, so callers
            // inside the window return at once instead of waiting on the preload.
            lastPreloadTime = now;
        }
        AppInfoUtils.preloadAppList(appCtx);
    }


    /**
     * Local broadcast, so only receivers registered in this process see it.
     */
    private void sendDesktopCardUpdate(Context context) {
        Intent intent = new Intent("rider_mode.update_desktop_card");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the flag that onEnabled reads and clears.
     */
    public static void markAddedByApp() {
        Log.i(TAG, "add widget by app ");
        addedByApp = true;
    }


    /**
     * fromThread is unboxed, so a null Boolean throws NullPointerException; true builds
     * synchronously, false defers to the async card query.
     */
    public static void updateWidget(Context context, Boolean fromThread) {
        if (fromThread) {
            buildAndPushWidget(context);
        } else {
            // 异步查询卡片状态，回调里若有卡片再更新 UI
            ObteRoAppUtils.asyncQueryWidget2By2(context, hasCard -> refreshIfCardsExist(context, hasCard));
        }
    }


    /**
     * Rebuilds the whole layout each time and pushes it by ComponentName, so every instance of
     * this provider gets the same views.
     */
    private static void buildAndPushWidget(Context context) {
        ComponentName componentName = new ComponentName(context, DeskCardWidget2By2Provider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.deskCardWidget2By2);

        // 点击总开关
        Intent switchIntent = new Intent(context, DeskCardWidget2By2Provider.class);
        switchIntent.setAction("com.oplus.obteRo.action.click_switch");
        Log.i(TAG, "onUpdate mainSwitch " + ObteRoManager2.getInstance(context).getMainSwitch());
        switchIntent.putExtra("switch_state", 0);

        int accentColor = ColorResIds.accentColorId;

        remoteViews.setCharSequence(IdRes.cardTitle, "setText", StringIds.cardTitle);
        remoteViews.setColor(IdRes.cardLabel, "setTextColor", ColorResIds.textColorId);
        remoteViews.setColor(IdRes.cardTitle, "setTextColor", ColorResIds.primaryColorId);
        remoteViews.setColor(IdRes.statusText, "setTextColor", accentColor);
        remoteViews.setInt(IdRes.cardBackground, "setBackgroundResource", DrawableRes.cardBackground);
        // 清除文本按钮图片
        remoteViews.setTextViewCompoundDrawables(IdRes.statusText, 0, 0, 0, 0);
        remoteViews.setViewVisibility(IdRes.cardContent, View.VISIBLE);

        // 获取卡片应用数据
        List cardApps = getCardApps(context);
        // A non-null, non-empty list shows icons and the with-apps status; otherwise the no-apps
        // status is shown and all four icon slots are hidden.
        if (!Objects.isNull(cardApps) && !cardApps.isEmpty()) {
            // 获取包名和图标名称的映射
            Map configMap = ObteRoAppUtils.getConfigMap(context);
            // 最多显示4个应用
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    // 第一个图标
                    if (i < cardApps.size() && configMap.get(cardApps.get(i)) != null) {
                        // Only the first slot uses the configured drawable name unchanged.
                        int resId = getDrawableId(context, (String) configMap.get(cardApps.get(i)));
                        remoteViews.setImageViewResource(IdRes.appIcon1, resId);
                        remoteViews.setInt(IdRes.appIcon1, "setVisibility", View.VISIBLE);
                    } else {
                        remoteViews.setInt(IdRes.appIcon1, "setVisibility", View.GONE);
                    }
                } else if (i == 1) {
                    // 第二个图标
                    if (i < cardApps.size() && configMap.get(cardApps.get(i)) != null) {
                        // Slots two to four append "_cutting" to the configured name, so a
                        // configured name "x" resolves the drawable "x_cutting".
                        int resId = getDrawableId(context, (String) configMap.get(cardApps.get(i)) + "_cutting");
                        remoteViews.setImageViewResource(IdRes.appIcon2, resId);
                        remoteViews.setInt(IdRes.appIcon2, "setVisibility", View.VISIBLE);
                    } else {
                        remoteViews.setInt(IdRes.appIcon2, "setVisibility", View.GONE);
                    }
                } else if (i == 2) {
                    // 第三个图标
                    if (i < cardApps.size() && configMap.get(cardApps.get(i)) != null) {
                        int resId = getDrawableId(context, (String) configMap.get(cardApps.get(i)) + "_cutting");
                        remoteViews.setImageViewResource(IdRes.appIcon3, resId);
                        remoteViews.setInt(IdRes.appIcon3, "setVisibility", View.VISIBLE);
                    } else {
                        remoteViews.setInt(IdRes.appIcon3, "setVisibility", View.GONE);
                    }
                } else {
                    // 第四个图标及后续（最多显示到第四个）
                    if (i < cardApps.size() && configMap.get(cardApps.get(i)) != null) {
                        int resId = getDrawableId(context, (String) configMap.get(cardApps.get(i)) + "_cutting");
                        remoteViews.setImageViewResource(IdRes.appIcon4, resId);
                        remoteViews.setInt(IdRes.appIcon4, "setVisibility", View.VISIBLE);
                    } else {
                        remoteViews.setInt(IdRes.appIcon4, "setVisibility", View.GONE);
                    }
                }
            }
            remoteViews.setCharSequence(IdRes.statusText, "setText", StringIds.statusWithApps);
            remoteViews.setInt(IdRes.hintView, "setVisibility", View.GONE);
        } else {
            if (ObteRoAppUtils.isRunningAppsSwitchEnabled()) {
                remoteViews.setCharSequence(IdRes.statusText, "setText", StringIds.statusNoApps);
                remoteViews.setInt(IdRes.hintView, "setVisibility", View.GONE);
            } else {
                remoteViews.setCharSequence(IdRes.statusText, "setText", StringIds.statusNoApps);
                remoteViews.setInt(IdRes.hintView, "setVisibility", View.GONE);
            }
            // 清空图标
            remoteViews.setInt(IdRes.appIcon1, "setVisibility", View.GONE);
            remoteViews.setInt(IdRes.appIcon2, "setVisibility", View.GONE);
            remoteViews.setInt(IdRes.appIcon3, "setVisibility", View.GONE);
            remoteViews.setInt(IdRes.appIcon4, "setVisibility", View.GONE);
        }
        // The status text is made visible on both branches.
        remoteViews.setInt(IdRes.statusText, "setVisibility", View.VISIBLE);

        Intent settingIntent = new Intent(context, DeskCardWidget2By2Provider.class);
        settingIntent.setAction("com.oplus.obteRo.action.open_setting_2_by_2");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds, and
        // FLAG_IMMUTABLE keeps the broadcast's intent from being changed by the sender.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, settingIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Content and background both route taps to the same open-setting action handled in
        // onReceive.
        remoteViews.setOnClickPendingIntent(IdRes.cardContent, pendingIntent);
        remoteViews.setOnClickPendingIntent(IdRes.cardBackground, pendingIntent);

        // 执行widget更新显示内容
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
        Log.d(TAG, "onUpdate deskCard success");
    }

    /**
     * Pushes a reduced layout with the no-apps status and colours only, with no icon visibility or
     * click intents; onReceive calls it before turning the main switch on.
     */
    private void showDisabledState(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.deskCardWidget2By2);
        // 设置点击后的文本和颜色
        remoteViews.setCharSequence(IdRes.statusText, "setText", StringIds.statusNoApps);
        int accentColor = ColorResIds.accentColorId;
        remoteViews.setCharSequence(IdRes.cardTitle, "setText", StringIds.cardTitle);
        remoteViews.setColor(IdRes.cardLabel, "setTextColor", ColorResIds.textColorId);
        remoteViews.setColor(IdRes.cardTitle, "setTextColor", ColorResIds.primaryColorId);
        remoteViews.setColor(IdRes.statusText, "setTextColor", accentColor);
        remoteViews.setInt(IdRes.cardBackground, "setBackgroundResource", DrawableRes.cardBackground);
        remoteViews.setTextViewCompoundDrawables(IdRes.statusText, 0, 0, 0, 0);
        ComponentName cn = new ComponentName(context, DeskCardWidget2By2Provider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, remoteViews);
    }

    /**
     * 当 widget 尺寸首次设置或 widget 缩放时被调用
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Log.d(TAG, "onAppWidgetOptionsChanged ");
        // Throttled preload runs before the base class handles the options change.
        preloadAppListThrottled(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted ");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "onDisabled ");
        // On removal of the last instance, the weather warning is switched off and in-process
        // listeners are notified.
        WeatherHelper.toggleWeatherWarn(context, false);
        sendDesktopCardUpdate(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled ");
        // Reports the add event and notifies in-process listeners whenever the first instance is
        // added, whether or not the flag is set.
        ObteRoTracker.getInstance().reportCardClick("add_card_2*2");
        sendDesktopCardUpdate(context);
        // With the flag false the method just returns; with it true the flag is reset so a later
        // add is judged afresh.
        if (!addedByApp) {
            Log.d(TAG, "add widget by app, onEnabled return");
            return;
        }
       addedByApp = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate and the other
        // callbacks; the custom actions are then matched below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive , action :" + action);
        if ("com.oplus.obteRo.action.click_switch".equals(action)) {
            // A missing extra yields -1, which matches neither the 1 nor the 0 branch, so nothing
            // happens after the throttle check.
            int state = IntentUtils.getIntExtraSafe(intent, "switch_state", -1);
            Log.i(TAG, "onReceive turn switch " + state);
            //防抖
            if (ClickThrottle.isFastClickShort()) return;
            // State 1 shows the reduced layout first, and if turnOnMainSwitch returns false the
            // full widget is rebuilt at once.
            if (state == 1) {
                showDisabledState(context);
                // open
                if (!ObteRoManager2.getInstance(context.getApplicationContext())
                        .turnOnMainSwitch(CardType.DESKTOP_WIDGET_CARD_2_BY_2, null)) {
                    updateWidget(context, true);
                }
            } else if (state == 0) {
                // close
                ObteRoManager2.getInstance(context.getApplicationContext()).
                        turnOffMainSwitch(CardType.DESKTOP_WIDGET_CARD_2_BY_2);
            }
        } else if ("com.oplus.obteRo.action.open_setting_2_by_2".equals(action)) {
            // 防抖
            if (ClickThrottle.isFastClickShort()) return;
            // Low power mode blocks opening settings and shows a short toast instead.
            if (isLowPowerModeOn(context)) {
                Log.e(TAG, "conflict with low power mode, skip open setting");
                Toast.makeText(context, StringIds.lowPowerConflict, Toast.LENGTH_SHORT).show();
                return;
            }
            // 卡片设置点击
            Intent i = new Intent(context, RiderSettingActivity.class);
            i.setAction("com.oplus.obteRo.CALL_FROM_WIDGET_2_BY_2");
            // NEW_TASK is required because the activity is started from a receiver context, not an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Log.d(TAG, "onDisabled ");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate ");
        // appWidgetIds is unused because buildAndPushWidget updates all instances by
        // ComponentName.
        updateWidget(context, true);
    }

}
