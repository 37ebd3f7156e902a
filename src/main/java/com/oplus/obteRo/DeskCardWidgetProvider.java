/*
 * Renders the rider-mode desktop card as an app widget and handles taps on it. updateDeskCard
 * builds one RemoteViews from the main switch state, device support and weather authorization. It
 * attaches broadcast PendingIntents that route switch, charge and weather taps back to this
 * provider, then pushes the result to every card instance. onReceive turns those broadcasts into
 * switch changes through ObteRoManager2, or into dialogs and pages through CardHelper, guarded by
 * ActionGuard and per-key throttling. Lifecycle callbacks send a local update broadcast, and
 * removing the last card turns the weather setting off.
 */
package com.oplus.obteRo;

import app.obtero.helper.WeatherHelper;
import app.valmera.ObteRoManager2;
import model.CardType;
import obtero.ObteRoTracker;
import tracker.EventTracker;
import V2.ActionGuard;
import V2.CardHelper;
import V2.IntentExtras;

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

public class DeskCardWidgetProvider extends AppWidgetProvider {
    /**
     * Set by markWidgetAdded and cleared by the next onEnabled. Because it is static, it is shared
     * by all provider instances in the process but is not kept across process restarts.
     */
    private static boolean widgetAdded;

    /**
     * Charge tap: when the member app is installed, its charge page opens directly; otherwise
     * CardDialogActivity opens with dialog type 1. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context here comes from a broadcast, not an activity, and CLEAR_TASK starts the dialog in a
     * fresh task.
     */
    private void handleRechargeClick(Context context) {
        ObteRoTracker.getInstance().reportCardClick("click_card_recharge");
        if (CardHelper.isMemberAppInstalled(context)) {
            CardHelper.openChargePage(context);
        } else {
            ObteRoTracker.getInstance().setCurrentPage("desktop_card");
            Intent dialogIntent = new Intent(context, CardDialogActivity.class);
            dialogIntent.putExtra("key_dialog_type", 1);
            dialogIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(dialogIntent);
        }
    }

    /**
     * Weather tap: the dialog of type 2 opens when weather is not authorized or when EventTracker
     * records that the auth dialog was cancelled. Only when neither holds does the weather page
     * open and the click get reported.
     */
    private void handleWeatherClick(Context context) {
        if (!WeatherHelper.isWeatherAuthorized(context)
                || EventTracker.getInstance(context).getBoolean("CLICK_WEATHER_AUTH_DIALOG_CANCEL", false)
        ) {
            ObteRoTracker.getInstance().setCurrentPage("desktop_card");
            Intent dialogIntent = new Intent(context, CardDialogActivity.class);
            dialogIntent.putExtra("key_dialog_type", 2);
            dialogIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(dialogIntent);
        } else {
            CardHelper.openWeather(context);
            ObteRoTracker.getInstance().reportCardClick("click_card_weather");
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     */
    private void sendCardUpdateBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("rider_mode.update_desktop_card"));
    }

    /**
     * Flags that the card was added from inside the app; the next onEnabled consumes the flag.
     */
    public static void markWidgetAdded(){
        Log.i("rider_mode_widget","add widget by app ");
        widgetAdded = true;
    }
    
    /**
     * Redraws every instance of the card from current state and does nothing when no card is
     * placed. It takes any Context, so activities can call it as well as this provider. When
     * weather is authorized, alerts are requested before drawing.
     */
    public static void updateDeskCard(Context context){
        boolean hasWidget = CardHelper.hasWidgetCard(context);
        if (!hasWidget) {
            Log.d("rider_mode_widget", "none widget card ,return");
            return;
        }
        if (WeatherHelper.isWeatherAuthorized(context)) {
            Log.d("rider_mode_widget","initWeatherWarnClient");
            WeatherHelper.initWeatherWarnClient(context.getApplicationContext());
            WeatherHelper.requestWeatherAlert(context.getApplicationContext());
        }
        ComponentName widget = new ComponentName(context, DeskCardWidgetProvider.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_desk_card);

        Intent switchIntent = new Intent(context, DeskCardWidgetProvider.class);
        // The switch tap comes back to onReceive with this action. Its switch_state extra is set
        // below to the opposite of the current state.
        switchIntent.setAction("com.oplus.obteRo.action.click_switch");

        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        Log.d("rider_mode_widget", "density  : "+density);

        // Fractional densities get a fixed switch width
        if(density > (int) density) {
            // Example: density 2.75 gives (int) 2, so the width is fixed; density 3.0 gives 3, and
            // the layout width is kept.
            Log.d("rider_mode_widget", "density > (int) density");
            // The unit is TypedValue.COMPLEX_UNIT_PX, which is why the 74 dp are
            // converted to pixels first.
            views.setViewLayoutWidth(R.id.card_switch, CardHelper.dpToPx(context, 74), TypedValue.COMPLEX_UNIT_PX);
        }
        // showWeather ends true only when the weather line is filled in below, and later decides
        // whether weather_text or switch_text is visible. statusIcon and textColor are assigned in
        // both branches of the switch check.
        boolean showWeather = false;
        int statusIcon;
        int textColor;
        Log.i("rider_mode_widget", "onUpdate mainSwitch " + ObteRoManager2.getInstance(context).getMainSwitch());
        // Main switch 1 means on, and the tap intent then carries 0 to turn it off. Any other
        // value draws the off card and carries 1.
        if (ObteRoManager2.getInstance(context).getMainSwitch() == 1) {
            switchIntent.putExtra("switch_state", 0);

            views.setCharSequence(R.id.card_switch, "setText", R.string.card_title_on);
            views.setColor(R.id.card_title, "setTextColor", R.color.card_title_on);
            views.setColor(R.id.card_switch, "setTextColor", R.color.card_accent_on);

            textColor = R.color.card_muted_on;
            views.setColor(R.id.switch_text, "setTextColor", textColor);
            views.setColor(R.id.icon_one, "setTextColor", textColor);
            views.setColor(R.id.icon_two, "setTextColor", textColor);
            views.setColor(R.id.icon_three, "setTextColor", textColor);

            views.setTextViewCompoundDrawables(R.id.icon_one, 0, R.drawable.icon_one_on, 0, 0);
            views.setTextViewCompoundDrawables(R.id.icon_two, 0, R.drawable.icon_two_on, 0, 0);
            views.setTextViewCompoundDrawables(R.id.icon_three, 0, R.drawable.icon_three_on, 0, 0);
            views.setInt(R.id.card_settings, "setBackgroundResource", R.mipmap.settings_bg_on);
            views.setInt(R.id.card_switch, "setBackgroundResource", R.drawable.switch_bg_on);

            statusIcon = R.drawable.status_icon_on;

            // Weather content is drawn only on supported devices; other devices get the
            // unavailable text in switch_text.
            if (CardHelper.isSupportedDevice()) {
                // There are three outcomes when the switch is on. Authorized and not cancelled but
                // outside the warning window shows the unavailable text and leaves showWeather
                // false. Inside the window, the warning message shows with a click intent. Not
                // authorized or cancelled shows the clickable unlock prompt, so a tap can start
                // the auth flow.
                if (WeatherHelper.isWeatherAuthorized(context)
                        && !EventTracker.getInstance(context).getBoolean("CLICK_WEATHER_AUTH_DIALOG_CANCEL", false)
                ) {
                    if (!WeatherHelper.isWithinWarningWindow()) {
                        views.setCharSequence(R.id.switch_text, "setText", R.string.weather_unavailable);
                        views.setTextViewCompoundDrawables(R.id.switch_text, 0, 0, 0, 0);
                    } else {
                        views.setTextViewText(R.id.weather_text, WeatherHelper.getWeatherWarnMsg());
                        views.setTextViewCompoundDrawablesRelative(R.id.weather_text, R.drawable.weather_icon, 0, 0, 0);
                        // When this is called from onReceive, the context passed in refuses
                        // receiver registration, so the application context is used.
                        WeatherHelper.registerTimeChangeReceiver(context.getApplicationContext());
                        Intent weatherIntent = new Intent(context, DeskCardWidgetProvider.class);
                        weatherIntent.setAction("com.oplus.obteRo.action.click_weather");
                        // Request code 0 is shared by all broadcast PendingIntents here. They stay
                        // distinct because their actions differ, and FLAG_UPDATE_CURRENT replaces
                        // the extras of an existing match. Android 12 and later require a
                        // mutability flag such as FLAG_IMMUTABLE.
                        PendingIntent weatherPendingIntent =
                                PendingIntent.getBroadcast(context, 0, weatherIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.weather_text, weatherPendingIntent);
                        showWeather = true;
                    }
                } else {
                    views.setCharSequence(R.id.weather_text, "setText", R.string.weather_unlock);
                    // The status icon is placed at the end of the unlock text.
                    views.setTextViewCompoundDrawablesRelative(R.id.weather_text, 0, 0, statusIcon, 0);
                    Intent weatherIntent = new Intent(context, DeskCardWidgetProvider.class);
                    weatherIntent.setAction("com.oplus.obteRo.action.click_weather");
                    PendingIntent weatherPendingIntent =
                            PendingIntent.getBroadcast(context, 0, weatherIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.weather_text, weatherPendingIntent);
                    showWeather = true;
                }
            } else {
                views.setCharSequence(R.id.switch_text, "setText", R.string.weather_unavailable);
                views.setTextViewCompoundDrawables(R.id.switch_text, 0, 0, 0, 0);
            }
        } else {
            // Off state: a tap asks to turn the switch on. No weather content is drawn, so
            // showWeather stays false.
            switchIntent.putExtra("switch_state", 1);

            views.setCharSequence(R.id.switch_text, "setText", R.string.switch_off_text);
            views.setTextViewCompoundDrawables(R.id.switch_text, 0, 0, 0, 0);

            views.setCharSequence(R.id.card_switch, "setText", R.string.card_title_off);
            views.setColor(R.id.card_title, "setTextColor", R.color.card_title_off);
            views.setColor(R.id.card_switch, "setTextColor", R.color.card_accent_off);

            textColor = R.color.card_muted_off;
            views.setColor(R.id.switch_text, "setTextColor", textColor);
            views.setColor(R.id.icon_one, "setTextColor", textColor);
            views.setColor(R.id.icon_two, "setTextColor", textColor);
            views.setColor(R.id.icon_three, "setTextColor", textColor);

            views.setTextViewCompoundDrawables(R.id.icon_one, 0, R.drawable.icon_one_off, 0, 0);
            views.setTextViewCompoundDrawables(R.id.icon_two, 0, R.drawable.icon_two_off, 0, 0);
            views.setTextViewCompoundDrawables(R.id.icon_three, 0, R.drawable.icon_three_off, 0, 0);
            views.setInt(R.id.card_settings, "setBackgroundResource", R.mipmap.settings_bg_off);
            views.setInt(R.id.card_switch, "setBackgroundResource", R.drawable.switch_bg_off);

            statusIcon = R.drawable.status_icon_off;
        }
        // Visibility is decided after both branches. Unsupported devices show only switch_text of
        // the three lines; supported devices always show the charge line plus either weather_text
        // or switch_text.
        if (!CardHelper.isSupportedDevice()) {
            views.setInt(R.id.charge_text, "setVisibility", View.GONE);
            views.setInt(R.id.switch_text, "setVisibility", View.VISIBLE);
            views.setInt(R.id.weather_text, "setVisibility", View.GONE);
        } else {
            views.setTextViewCompoundDrawablesRelative(R.id.charge_text, 0, 0, statusIcon, 0);
            views.setColor(R.id.charge_text, "setTextColor", textColor);
            views.setInt(R.id.charge_text, "setVisibility", View.VISIBLE);

            // The charge line gets a click intent only on supported devices.
            Intent chargeIntent = new Intent(context, DeskCardWidgetProvider.class);
            chargeIntent.setAction("com.oplus.obteRo.action.click_charge");
            PendingIntent chargePendingIntent =
                    PendingIntent.getBroadcast(context, 0, chargeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.charge_text, chargePendingIntent);

            if (showWeather) {
                views.setInt(R.id.switch_text, "setVisibility", View.GONE);
                views.setInt(R.id.weather_text, "setVisibility", View.VISIBLE);
            } else {
                views.setInt(R.id.switch_text, "setVisibility", View.VISIBLE);
                views.setInt(R.id.weather_text, "setVisibility", View.GONE);
            }
        }
        // Uses the same request code as the other broadcasts. The click_switch action keeps it
        // separate, and FLAG_UPDATE_CURRENT makes the latest switch_state extra the one that is
        // delivered.
        PendingIntent switchPendingIntent =
                PendingIntent.getBroadcast(context, 0, switchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.card_switch, switchPendingIntent);

        // Settings opens RiderSettingActivity directly, with an action that marks the call as
        // coming from the card.
        Intent settingsIntent = new Intent(context, RiderSettingActivity.class);
        settingsIntent.setAction("com.oplus.obteRo.CALL_FROM_RIDER_MODE_CARD");
        PendingIntent settingsPendingIntent =
                PendingIntent.getActivity(context, 0, settingsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.card_settings, settingsPendingIntent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies these views to every placed instance of this provider
        // rather than to specific ids.
        appWidgetManager.updateAppWidget(widget, views);

        Log.d("rider_mode_widget", "onUpdate deskCard success");
    }

    /**
     * Optimistic "on" rendering drawn before turnOnMainSwitch runs. If enabling fails, updateDeskCard
     * redraws the real state.
     */
    private void showLoadingState(Context context) {
        // Unlike updateDeskCard, this sets no click intents, no weather line and no switch_text
        // visibility. switch_text shows the on status text, and on unsupported devices only the
        // charge line is hidden.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_desk_card);
        views.setCharSequence(R.id.switch_text, "setText", R.string.card_status_on);
        views.setCharSequence(R.id.card_switch, "setText", R.string.card_title_on);
        views.setColor(R.id.card_title, "setTextColor", R.color.card_title_on);
        views.setColor(R.id.card_switch, "setTextColor", R.color.card_accent_on);

        int textColor = R.color.card_muted_on;
        views.setColor(R.id.switch_text, "setTextColor", textColor);
        views.setColor(R.id.icon_one, "setTextColor", textColor);
        views.setColor(R.id.icon_two, "setTextColor", textColor);
        views.setColor(R.id.icon_three, "setTextColor", textColor);

        views.setTextViewCompoundDrawables(R.id.icon_one, 0, R.drawable.icon_one_on, 0, 0);
        views.setTextViewCompoundDrawables(R.id.icon_two, 0, R.drawable.icon_two_on, 0, 0);
        views.setTextViewCompoundDrawables(R.id.icon_three, 0, R.drawable.icon_three_on, 0, 0);
        views.setInt(R.id.card_settings, "setBackgroundResource", R.mipmap.settings_bg_on);
        views.setInt(R.id.card_switch, "setBackgroundResource", R.drawable.switch_bg_on);

        if (!CardHelper.isSupportedDevice()) {
            views.setInt(R.id.charge_text, "setVisibility", View.GONE);
        } else {
            int statusIcon = R.drawable.status_icon_on;
            views.setTextViewCompoundDrawablesRelative(R.id.charge_text, 0, 0, statusIcon, 0);
            views.setColor(R.id.charge_text, "setTextColor", textColor);
        }
        ComponentName widget = new ComponentName(context, DeskCardWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget, views);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("rider_mode_widget", "onUpdate ");
        // appWidgetIds is not used, because updateDeskCard redraws all instances at once.
        updateDeskCard(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(
        Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {
        Log.d("rider_mode_widget", "onAppWidgetOptionsChanged ");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("rider_mode_widget", "onDeleted ");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("rider_mode_widget", "onEnabled ");
        // Sent when the first card instance is placed, whether or not the app added it.
        sendCardUpdateBroadcast(context);
        // widgetAdded is consumed here: if markWidgetAdded set it, it is reset so the next
        // placement starts unflagged. Both paths have already sent the broadcast above.
        if (!widgetAdded) {
            Log.d("rider_mode_widget", "add widget by app, onEnabled return");
            return;
        }
        widgetAdded = false;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("rider_mode_widget", "onDisabled ");
        // Runs when the last card is removed: weather is turned off and local listeners are told
        // to update.
        WeatherHelper.setWeatherEnabled(context,false);
        sendCardUpdateBroadcast(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Log.d("rider_mode_widget", "onDisabled ");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and the
        // other callbacks. The custom actions below pass through it unchanged.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("rider_mode_widget", "onReceive , action :" + action);
        if ("com.oplus.obteRo.action.click_switch".equals(action)) {
            // A missing extra yields -1, which matches neither branch, so nothing happens.
            int state = IntentExtras.getInt(intent, "switch_state", -1);
            Log.i("rider_mode_widget", "onReceive turn switch " + state);
            // Switch taps are ignored while ActionGuard reports busy.
            if (ActionGuard.isBusy()) {
                return;
            }
            if (state == 1) {
                // Example: with the switch off, the card sent 1, so this path runs. If
                // turnOnMainSwitch returns false, updateDeskCard redraws whatever state is
                // current.
                showLoadingState(context);
                boolean enabled = ObteRoManager2.getInstance(context.getApplicationContext()).turnOnMainSwitch(CardType.DESKTOP_CARD, null);
                if (!enabled) {
                    updateDeskCard(context);
                }
            } else if (state == 0) {
                // No redraw is done in this branch.
                ObteRoManager2.getInstance(context.getApplicationContext()).turnOffMainSwitch(
                        CardType.DESKTOP_CARD);
            }
        } else if ("com.oplus.obteRo.action.click_charge".equals(action)){
            Log.i("rider_mode_widget", "onReceive turn charge action ");
            // Taps are dropped while CardHelper.isThrottled reports the clickCharge key as
            // throttled.
            if (CardHelper.isThrottled("clickCharge")) {
                return;
            }
            handleRechargeClick(context);
        } else if ("com.oplus.obteRo.action.click_weather".equals(action)){
            Log.i("rider_mode_widget", "onReceive turn weather auth action ");
            if (CardHelper.isThrottled("clickWeather")) {
                return;
            }
            // The card is redrawn before the weather tap is handled. The redraw also refreshes
            // weather alerts when weather is authorized.
            updateDeskCard(context);
            handleWeatherClick(context);
        }
    }
}
