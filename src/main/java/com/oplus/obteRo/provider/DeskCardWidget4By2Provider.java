/*
 * Builds and pushes the RemoteViews for a 4x2 home-screen widget, and handles the broadcasts that
 * the widget's click targets send back. refreshWidget is the main path. It may subscribe to
 * weather alerts, then styles the layout and shows either a weather-warning row or up to four card
 * icons through bindCards. It then adjusts visibility for unsupported devices and the sub-brand,
 * wires the click PendingIntents, and updates every instance of this provider at once. Charge and
 * weather clicks come back to onReceive as explicit broadcasts, where they are throttled and
 * dispatched. A switch-on action first pushes showPendingState's layout and refreshes again only
 * if turning the switch on fails.
 */
package com.oplus.obteRo.provider;

import tracker.EventTracker;

import app.obtero.ClickThrottle;
import app.obtero.DeviceUtils;
import app.obtero.IntentUtils;
import app.obtero.ObteRoAppUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.ColorResIds;
import com.oplus.obteRo.CardDialogActivity;
import com.oplus.obteRo.DrawableRes;
import com.oplus.obteRo.IdRes;
import com.oplus.obteRo.LayoutRes;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.obteRo.StringIds;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.obtero.helper.WeatherHelper;

import app.valmera.ObteRoManager;
import app.valmera.ObteRoManager2;
import obtero.ObteRoTracker;

import model.CardType;

public class DeskCardWidget4By2Provider extends AppWidgetProvider {

    private static final String TAG = "rider_mode_widget_4_BY_2";
    /**
     * Set on the activity intent that the action button and root layout launch, so
     * RiderSettingActivity can tell the launch came from this widget.
     */
    private static final String WIDGET_ACTION_CALL_DETAIL = "com.oplus.obteRo.CALL_FROM_WIDGET_4_BY_2";
    /**
     * The charge and weather actions are put on explicit intents aimed at this provider, so they
     * arrive in onReceive rather than at some other receiver.
     */
    private static final String WIDGET_ACTION_CLICK_WEATHER = "com.oplus.riderMode.action.click_weather";
    private static final String WIDGET_ACTION_CLICK_CHARGE = "com.oplus.riderMode.action.click_charge";
    private static final String WIDGET_ACTION_CLICK_SWITCH = "com.oplus.riderMode.action.click_switch";
    /**
     * Only onEnabled reads and resets this flag. While it is false, onEnabled returns right after
     * broadcasting.
     */
    private static boolean addedByApp = false;


    /**
     * Fills the status text and the four icon slots. For a null or empty list, the status wording
     * and the empty-cards action depend on the running-apps switch, and every icon is hidden.
     * Otherwise slot i is shown only if i < size and the config map has a value for the i-th name.
     * For example, with list [a, b] and config a->x, b->y, slot one gets drawable "x", slot two
     * gets "y_cutting", and slots three and four are hidden. Entries past the fourth are ignored.
     */
    private static void bindCards(Context context, RemoteViews rv) {
        List<String> cardList = loadCardList(context);
        if (Objects.isNull(cardList) || cardList.isEmpty()) {
            if (ObteRoAppUtils.isRunningAppsSwitchEnabled()) {
                rv.setCharSequence(IdRes.statusText, "setText", StringIds.emptyCardsActionText);
                rv.setInt(IdRes.emptyCardsAction, "setVisibility", View.VISIBLE);
            } else {
                rv.setCharSequence(IdRes.statusText, "setText", StringIds.emptyCardsText);
                rv.setInt(IdRes.emptyCardsAction, "setVisibility", View.GONE);
            }
            rv.setInt(IdRes.cardIconFirst, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconSecond, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconThird, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconFourth, "setVisibility", View.GONE);
        } else {
            // 有最近使用的卡片, 展示最近使用的卡片
            Map<String, String> configMap = ObteRoAppUtils.getConfigMap(context);
            for (int id = 0; id < 4; id++) {
                if (id == 0) {
                    if (id < cardList.size() && null != configMap.get(cardList.get(id))) {
                        int drawableResourceId = getDrawableResId(context, configMap.get(cardList.get(id)));
                        rv.setImageViewResource(IdRes.cardIconFirst, drawableResourceId);
                        rv.setInt(IdRes.cardIconFirst, "setVisibility", View.VISIBLE);
                    } else {
                        rv.setInt(IdRes.cardIconFirst, "setVisibility", View.GONE);
                    }
                } else if (id == 1) {
                    if (id < cardList.size() && null != configMap.get(cardList.get(id))) {
                        // Only the first slot uses the configured name as is. Slots two to four
                        // look up the same name with a "_cutting" suffix.
                        int drawableResourceId = getDrawableResId(context, configMap.get(cardList.get(id)) + "_cutting");
                        rv.setImageViewResource(IdRes.cardIconSecond, drawableResourceId);
                        rv.setInt(IdRes.cardIconSecond, "setVisibility", View.VISIBLE);
                    } else {
                        rv.setInt(IdRes.cardIconSecond, "setVisibility", View.GONE);
                    }
                } else if (id == 2) {
                    if (id < cardList.size() && null != configMap.get(cardList.get(id))) {
                        int drawableResourceId = getDrawableResId(context, configMap.get(cardList.get(id)) + "_cutting");
                        rv.setImageViewResource(IdRes.cardIconThird, drawableResourceId);
                        rv.setInt(IdRes.cardIconThird, "setVisibility", View.VISIBLE);
                    } else {
                        rv.setInt(IdRes.cardIconThird, "setVisibility", View.GONE);
                    }
                } else {
                    if (id < cardList.size() && null != configMap.get(cardList.get(id))) {
                        int drawableResourceId = getDrawableResId(context, configMap.get(cardList.get(id)) + "_cutting");
                        rv.setImageViewResource(IdRes.cardIconFourth, drawableResourceId);
                        rv.setInt(IdRes.cardIconFourth, "setVisibility", View.VISIBLE);
                    } else {
                        rv.setInt(IdRes.cardIconFourth, "setVisibility", View.GONE);
                    }
                }
            }
            // Set whenever the list is non-empty, even if no name had a config entry and all four
            // icons ended up hidden.
            rv.setCharSequence(IdRes.statusText, "setText", StringIds.recentCardsText);
            rv.setInt(IdRes.emptyCardsAction, "setVisibility", View.GONE);
        }
    }

    /**
     * Resolves a drawable by name at run time in this package. getIdentifier returns 0 when no
     * drawable has that name.
     */
    private static int getDrawableResId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * The result may be null or empty, and bindCards handles both cases.
     */
    private static List<String> loadCardList(Context context) {
        return ObteRoManager.getInstance(context).getAppRunningList();
    }

    private void showCardDialog(Context context) {
        // The tracker page is set before the dialog starts, so events from the dialog are
        // attributed to this widget.
        ObteRoTracker.getInstance().setCurrentPage("desktop_car_widget_4*2");
        Intent intent = new Intent(context, CardDialogActivity.class);
        intent.putExtra("key_dialog_type", 2);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an Activity.
        // CLEAR_TASK also clears any existing task that the dialog would join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 刷新卡片
     */
    public static void refreshWidget(Context context, Boolean force) {
        // With force true the check for a placed widget is skipped. Every caller in this class
        // passes true.
        if (!force && !ObteRoAppUtils.hasWidget4By2(context)) {
            Log.d(TAG, "none widget card ,return");
            return;
        }

        // 订阅天气预警服务
        if (WeatherHelper.isWeatherAuthorized(context)) {
            Log.d(TAG, "initWeatherWarnClient");
            WeatherHelper.initWeatherWarnClient(context.getApplicationContext());
            WeatherHelper.requestWeatherAlert(context.getApplicationContext());
        }
        // An update keyed by ComponentName replaces the views of every instance of this provider,
        // not of a single widget id.
        ComponentName cn = new ComponentName(context, DeskCardWidget4By2Provider.class);
        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes.deskCardWidget4By2);

        /*适配标准桌面屏幕密度小数情况，放大卡片宽度*/
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        Log.d(TAG, "density  : " + density);
        // Any fractional density widens the button, for example 3.25 and 2.75 alike.
        if (density > (int) density) {
            Log.d(TAG, "density > (int) density");
            // The unit is TypedValue.COMPLEX_UNIT_PX, so the 74dp value is first converted to
            // pixels with the current context.
            rv.setViewLayoutWidth(IdRes.actionButton, ObteRoAppUtils.dpToPx(context, 74), TypedValue.COMPLEX_UNIT_PX);
        }

        // Logging only. The switch state does not change anything drawn here.
        Log.i(TAG, "onUpdate mainSwitch " + ObteRoManager2.getInstance(context).getMainSwitch());

        // 设置字体颜色
        int accentColor = ColorResIds.accentColorId;
        rv.setCharSequence(IdRes.actionButton, "setText", StringIds.switchButtonText);
        rv.setColor(IdRes.titleText, "setTextColor", ColorResIds.textColorId);
        rv.setColor(IdRes.actionButton, "setTextColor", ColorResIds.primaryColorId);
        rv.setColor(IdRes.statusText, "setTextColor", accentColor);
        rv.setColor(IdRes.firstEntry, "setTextColor", accentColor);
        rv.setColor(IdRes.secondEntry, "setTextColor", accentColor);
        rv.setColor(IdRes.thirdEntry, "setTextColor", accentColor);

        // 三个入口的icon
        rv.setTextViewCompoundDrawables(IdRes.firstEntry, 0, DrawableRes.firstEntryIcon, 0, 0);
        rv.setTextViewCompoundDrawables(IdRes.secondEntry, 0, DrawableRes.secondEntryIcon, 0, 0);
        rv.setTextViewCompoundDrawables(IdRes.thirdEntry, 0, DrawableRes.thirdEntryIcon, 0, 0);

        rv.setInt(IdRes.rootLayout, "setBackgroundResource", DrawableRes.cardBackground);
        rv.setInt(IdRes.actionButton, "setBackgroundResource", DrawableRes.actionButtonBackground);

        // 充电入口icon
        int tipsIcon = DrawableRes.chargeIcon;

        // Records which branch ran, so the supported-device branch can choose between the status
        // text and the warning row.
        boolean showWeatherWarn = false;
        // When a warning is due, the warning row replaces the card icons and bindCards is not
        // called, so the status text is not updated on this path.
        if (WeatherHelper.isWeatherAuthorized(context) && WeatherHelper.isWithinWarningWindow()) {
            rv.setTextViewText(IdRes.weatherWarnText, WeatherHelper.getWeatherWarnMsg());
            rv.setTextViewCompoundDrawablesRelative(IdRes.weatherWarnText, DrawableRes.weatherWarnIcon, 0, 0, 0);
            WeatherHelper.registerTimeChangeReceiver(context.getApplicationContext());
            // Every card-area view is hidden explicitly because this RemoteViews starts from the
            // layout's defaults, not from what was shown before.
            rv.setInt(IdRes.emptyCardsAction, "setVisibility", View.GONE);

            rv.setInt(IdRes.cardIconFirst, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconSecond, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconThird, "setVisibility", View.GONE);
            rv.setInt(IdRes.cardIconFourth, "setVisibility", View.GONE);

            Intent intent = new Intent(context, DeskCardWidget4By2Provider.class);
            intent.setAction(WIDGET_ACTION_CLICK_WEATHER);
            // The weather and charge broadcasts both use request code 0 but carry different
            // actions. Intent.filterEquals therefore treats them as separate PendingIntents, and
            // FLAG_UPDATE_CURRENT does not merge them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            rv.setOnClickPendingIntent(IdRes.weatherWarnText, pendingIntent);
            showWeatherWarn = true;
        } else {
            bindCards(context, rv);
        }

        // On unsupported devices the charge entry, warning row and three entries are hidden and
        // placeholders take their place. The status text is forced visible whichever branch ran
        // above.
        if (!ObteRoAppUtils.isSupportedDevice()) {
            rv.setInt(IdRes.chargeEntry, "setVisibility", View.GONE);
            rv.setInt(IdRes.statusText, "setVisibility", View.VISIBLE);
            rv.setInt(IdRes.weatherWarnText, "setVisibility", View.GONE);
            rv.setInt(IdRes.firstEntry, "setVisibility", View.GONE);
            rv.setInt(IdRes.secondEntry, "setVisibility", View.GONE);
            rv.setInt(IdRes.thirdEntry, "setVisibility", View.GONE);
            rv.setInt(IdRes.placeholderFirst, "setVisibility", View.VISIBLE);
            rv.setInt(IdRes.placeholderSecond, "setVisibility", View.VISIBLE);
            rv.setInt(IdRes.placeholderThird, "setVisibility", View.VISIBLE);
        } else {
            rv.setTextViewCompoundDrawablesRelative(IdRes.chargeEntry, 0, 0, tipsIcon, 0);
            rv.setColor(IdRes.chargeEntry, "setTextColor", accentColor);
            rv.setInt(IdRes.chargeEntry, "setVisibility", View.VISIBLE);

            Intent actionIntent = new Intent(context, DeskCardWidget4By2Provider.class);
            actionIntent.setAction(WIDGET_ACTION_CLICK_CHARGE);
            PendingIntent chargeActionPendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            rv.setOnClickPendingIntent(IdRes.chargeEntry, chargeActionPendingIntent);
            // Only supported devices use showWeatherWarn, to make the warning row and the status
            // text exclusive.
            if (showWeatherWarn) {
                rv.setInt(IdRes.statusText, "setVisibility", View.GONE);
                rv.setInt(IdRes.weatherWarnText, "setVisibility", View.VISIBLE);
            } else {
                rv.setInt(IdRes.statusText, "setVisibility", View.VISIBLE);
                rv.setInt(IdRes.weatherWarnText, "setVisibility", View.GONE);
            }
        }

        // 分品牌修改
        if (DeviceUtils.isSubBrand()) {
            // 隐藏充电入口
            rv.setInt(IdRes.chargeEntry, "setVisibility", View.GONE);
        }

        // 点击卡片打开详情页
        Intent intent = new Intent(context, RiderSettingActivity.class);
        intent.setAction(WIDGET_ACTION_CALL_DETAIL);
        // An activity PendingIntent, so it does not clash with the request-code-0 broadcasts
        // above. The action button and the whole card both open the detail screen.
        PendingIntent detailPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        rv.setOnClickPendingIntent(IdRes.actionButton, detailPendingIntent);
        rv.setOnClickPendingIntent(IdRes.rootLayout, detailPendingIntent);
        // Pushes the complete view set. Any view not set in rv falls back to its layout default.
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
        Log.d(TAG, "onUpdate deskCard success");
    }

    /**
     * Opens weather only when authorization holds and the stored cancel flag is false (absent
     * counts as false). Otherwise it shows the card dialog of type 2.
     */
    private void handleWeatherClick(Context context) {

        if (WeatherHelper.isWeatherAuthorized(context)
                && !EventTracker.getInstance(context).getBoolean("CLICK_WEATHER_AUTH_DIALOG_CANCEL", false)) {
            ObteRoAppUtils.openWeather(context);
            ObteRoTracker.getInstance().reportCardClick("click_card_weather");
        } else {
            showCardDialog(context);
        }
    }

    private void handleChargeClick(Context context) {
        // The page name passed here matches the one showCardDialog gives the tracker.
        ObteRoAppUtils.handleChargeClick(context, "desktop_car_widget_4*2");
    }

    /**
     * Pushes a styled layout with pending wording on the status text and the button. It sets no
     * card icons and no click PendingIntents, and refreshWidget is what restores the full state.
     */
    private void showPendingState(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes.deskCardWidget4By2);
        rv.setCharSequence(IdRes.statusText, "setText", StringIds.statusPendingText);
        int accentColor = ColorResIds.accentColorId;
        rv.setCharSequence(IdRes.actionButton, "setText", StringIds.switchButtonPendingText);
        rv.setColor(IdRes.titleText, "setTextColor", ColorResIds.textColorId);
        rv.setColor(IdRes.actionButton, "setTextColor", ColorResIds.primaryColorId);
        rv.setColor(IdRes.statusText, "setTextColor", accentColor);

        rv.setColor(IdRes.firstEntry, "setTextColor", accentColor);
        rv.setColor(IdRes.secondEntry, "setTextColor", accentColor);
        rv.setColor(IdRes.thirdEntry, "setTextColor", accentColor);
        rv.setTextViewCompoundDrawables(IdRes.firstEntry, 0, DrawableRes.firstEntryIcon, 0, 0);
        rv.setTextViewCompoundDrawables(IdRes.secondEntry, 0, DrawableRes.secondEntryIcon, 0, 0);
        rv.setTextViewCompoundDrawables(IdRes.thirdEntry, 0, DrawableRes.thirdEntryIcon, 0, 0);

        rv.setInt(IdRes.rootLayout, "setBackgroundResource", DrawableRes.cardBackground);
        rv.setInt(IdRes.actionButton, "setBackgroundResource", DrawableRes.actionButtonBackground);

        if (!ObteRoAppUtils.isSupportedDevice()) {
            rv.setInt(IdRes.chargeEntry, "setVisibility", View.GONE);
        } else {
            int tipsIcon = DrawableRes.chargeIcon;
            rv.setTextViewCompoundDrawablesRelative(IdRes.chargeEntry, 0, 0, tipsIcon, 0);
            rv.setColor(IdRes.chargeEntry, "setTextColor", accentColor);
        }
        ComponentName cn = new ComponentName(context, DeskCardWidget4By2Provider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
    }

    /**
     * 发送卡片更新广播
     *
     * @param context 上下文
     */
    private void sendUpdateBroadcast(Context context) {
        // A LocalBroadcastManager broadcast reaches only receivers registered with it inside this
        // process, not system-wide receivers.
        Intent intent = new Intent("rider_mode.update_desktop_card");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate ");
        refreshWidget(context, true);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled ");
        ObteRoTracker.getInstance().reportCardClick("add_card_4*2");
        sendUpdateBroadcast(context);
        if (!addedByApp) {
            Log.d(TAG, "add widget by app, onEnabled return");
            return;
        }
        addedByApp = false;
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
        WeatherHelper.toggleWeatherWarn(context, false);
        sendUpdateBroadcast(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Log.d(TAG, "onDisabled ");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d(TAG, "onAppWidgetOptionsChanged ");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call lets AppWidgetProvider dispatch the standard widget actions to
        // onUpdate, onEnabled and the rest. The custom actions are then matched with
        // constant.equals(action), which is safe when action is null.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive , action :" + action);
        if (WIDGET_ACTION_CLICK_SWITCH.equals(action)) {
            // A missing extra gives -1, which matches neither 1 nor 0, so such a broadcast changes
            // nothing.
            int switchState = IntentUtils.getIntExtraSafe(intent, "switch_state", -1);
            Log.i(TAG, "onReceive turn switch " + switchState);
            if (ClickThrottle.isFastClickShort()) {
                return;
            }
            if (switchState == 1) {
                // The pending layout goes out before the switch call. If turnOnMainSwitch returns
                // false, a forced refresh replaces it with the normal layout.
                showPendingState(context);
                boolean turnedOn = ObteRoManager2.getInstance(context.getApplicationContext())
                        .turnOnMainSwitch(CardType.DESKTOP_WIDGET_CARD_4_BY_2, null);
                if (!turnedOn) {
                    refreshWidget(context, true);
                }
            } else if (switchState == 0) {
                // Turning off pushes no pending layout and starts no refresh from here.
                ObteRoManager2.getInstance(context.getApplicationContext())
                        .turnOffMainSwitch(CardType.DESKTOP_WIDGET_CARD_4_BY_2);
            }
        } else if (WIDGET_ACTION_CLICK_CHARGE.equals(action)) {
            Log.i(TAG, "onReceive turn charge action ");
            // Each action has its own throttle key, so a charge tap does not block a weather tap
            // that follows it.
            if (ObteRoAppUtils.isThrottled("clickCharge")) {
                return;
            }
            handleChargeClick(context);
        } else if (WIDGET_ACTION_CLICK_WEATHER.equals(action)) {
            Log.i(TAG, "onReceive turn weather auth action ");
            if (ObteRoAppUtils.isThrottled("clickWeather")) {
                return;
            }
            // The refresh runs before the click is handled, so the warning row is redrawn against
            // the current warning window.
            refreshWidget(context, true);
            handleWeatherClick(context);
        }
    }
}
