/*
 * Covers DeskCardWidget4By2Provider in three paths: its first drawing and its redraw after riding
 * mode turns on with two running apps; a weather warning that shows for its window and is later
 * cleared by a unique WorkManager job; and the broadcasts for the button, charge and weather
 * entries. setUp moves Robolectric's clock to real time and forces the domestic area property.
 * tearDown turns the warning off and clears published alerts and WeatherHelper's cached message,
 * because these statics outlive a test.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.oplus.obteRo.IdRes;
import com.oplus.obteRo.R;
import com.oplus.obteRo.StringIds;
import com.oplus.weatherservicesdk.api.WeatherServiceApi;
import com.oplus.weatherservicesdk.data.Weather;

import org.brivirel.features.channel.FeatureChannel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.obtero.DeviceUtils;
import app.obtero.helper.WeatherHelper;
import store.AppListStore;
import tracker.EventTracker;

/**
 * The 4x2 card on a supported (domestic) device. WeatherHelper reads the time with
 * System.currentTimeMillis(); its package is instrumented so that Robolectric's clock runs the
 * warning window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.ShadowWidgetService.class, instrumentedPackages = {"app.obtero.helper"})
public class DeskCardWidget4By2ProviderTest {
    private final Application app = HomeScreen.app();

    @Before
    public void setUp() throws Exception {
        HomeScreen.setUp();
        // Robolectric's clock starts near 0; a device's wall clock is now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowSystemProperties.override("ro.oplus.image.system_ext.area", "domestic");
        // The cached domestic check is cleared after the override, so the check reads the new
        // property.
        HomeScreen.clear(DeviceUtils.class, "domesticCache");
    }

    @After
    public void tearDown() throws Exception {
        WeatherHelper.toggleWeatherWarn(app, false);
        WeatherServiceApi.publishAlerts(null, null);
        HomeScreen.clear(WeatherHelper.class, "weatherWarnMsg");
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private int visibility(View card, int id) {
        return card.findViewById(id).getVisibility();
    }

    // Sets both conditions this test uses for authorized weather: the coarse location permission
    // and the stored agreement flag of the weather dialog.
    private void authorizeWeather() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        EventTracker.getInstance(app).putBoolean("weather_auth_dialog_agreed", true);
    }

    @Test
    public void updateShowsButtonEntriesAndTheRecentCardsOfRidingMode() {
        int id = HomeScreen.addCard(DeskCardWidget4By2Provider.class, 41);
        View card = HomeScreen.view(id);
        // Off and without running apps, the card shows all its entries, hides the warning line and
        // shows the empty status with no icons.
        assertEquals(app.getString(StringIds.switchButtonText), text(card, IdRes.actionButton));
        assertEquals(View.VISIBLE, visibility(card, IdRes.firstEntry));
        assertEquals(View.VISIBLE, visibility(card, IdRes.thirdEntry));
        assertEquals(View.VISIBLE, visibility(card, IdRes.chargeEntry));
        assertEquals(View.GONE, visibility(card, IdRes.weatherWarnText));
        assertEquals(app.getString(StringIds.emptyCardsText), text(card, IdRes.statusText));
        assertEquals(View.GONE, visibility(card, IdRes.cardIconFirst));

        Settings.System.putInt(app.getContentResolver(), "rider_mode_main_switch", 1);
        Bundle extras = new Bundle();
        extras.putStringArrayList("apps", new ArrayList<>(Arrays.asList("me.ele", "com.autonavi.minimap")));
        FeatureChannel.getInstance().call("update_running_apps", null, extras);
        HomeScreen.settle();

        card = HomeScreen.view(id);
        // After the redraw the status shows the recent cards text; icons follow the reported
        // order, and with two apps the third stays hidden.
        assertEquals(app.getString(StringIds.recentCardsText), text(card, IdRes.statusText));
        ImageView first = card.findViewById(IdRes.cardIconFirst);
        assertEquals(R.drawable.ic_support_app_delivery, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(card, IdRes.cardIconSecond));
        assertEquals(View.GONE, visibility(card, IdRes.cardIconThird));
    }

    @Test
    public void weatherAlertShowsForItsWindowAndTheDismissWorkClearsIt() throws Exception {
        // A synchronous executor runs WorkManager jobs on the calling thread, so job states can be
        // read right after settle.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        authorizeWeather();
        int id = HomeScreen.addCard(DeskCardWidget4By2Provider.class, 42);
        // Before any alert is published, the warning line is hidden even though weather is
        // authorized.
        assertEquals(View.GONE, visibility(HomeScreen.view(id), IdRes.weatherWarnText));

        // The weather service publishes an alert for the user's city.
        WeatherServiceApi.publishAlerts(new Weather.City("Hangzhou"),
                Collections.singletonList(new Weather.Alert("Rainstorm blue warning", 2)));
        HomeScreen.settle();
        View card = HomeScreen.view(id);
        assertEquals(View.VISIBLE, visibility(card, IdRes.weatherWarnText));
        // The line joins the city name and the alert title with a full-width bar; while it shows,
        // the status line is hidden, and the title alone is stored under KEY_WEATHER_WARNING.
        assertEquals("Hangzhou｜Rainstorm blue warning", text(card, IdRes.weatherWarnText));
        assertEquals(View.GONE, visibility(card, IdRes.statusText));
        assertEquals("Rainstorm blue warning", AppListStore.snapshot(app).getString(AppListStore.KEY_WEATHER_WARNING));
        WorkManager workManager = WorkManager.getInstance(app);
        // get() blocks on the query; get(0) takes the one job under this unique name, which is
        // still ENQUEUED because its initial delay has not passed.
        WorkInfo work = workManager.getWorkInfosForUniqueWork("weatherWarnDismissWork").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        // Ten minutes later the next time tick takes the warning off the card.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        HomeScreen.settle();
        card = HomeScreen.view(id);
        assertEquals(View.GONE, visibility(card, IdRes.weatherWarnText));
        assertEquals(View.VISIBLE, visibility(card, IdRes.statusText));

        // After its hour the dismiss work clears the stored warning.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
        HomeScreen.settle();
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.getId()).get().getState());
        // Cleared here means an empty string under the key.
        assertEquals("", AppListStore.snapshot(app).getString(AppListStore.KEY_WEATHER_WARNING));

        // The warning turned off and on again shows the next alert.
        WeatherHelper.setWeatherEnabled(app, false);
        WeatherHelper.setWeatherEnabled(app, true);
        WeatherServiceApi.publishAlerts(new Weather.City("Hangzhou"),
                Collections.singletonList(new Weather.Alert("Gale yellow warning", 3)));
        HomeScreen.settle();
        assertEquals("Hangzhou｜Gale yellow warning", text(HomeScreen.view(id), IdRes.weatherWarnText));
    }

    @Test
    public void clicksOpenSettingsChargeAndWeatherPages() {
        int id = HomeScreen.addCard(DeskCardWidget4By2Provider.class, 43);
        // The action button opens RiderSettingActivity carrying the 4x2 widget action.
        HomeScreen.view(id).findViewById(IdRes.actionButton).performClick();
        HomeScreen.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.RiderSettingActivity", started.getComponent().getClassName());
        assertEquals("com.oplus.obteRo.CALL_FROM_WIDGET_4_BY_2", started.getAction());

        // Entry clicks arrive as broadcasts addressed to this provider's component.
        ComponentName provider = new ComponentName(app, DeskCardWidget4By2Provider.class);
        // No member app: the charge entry explains it in the card dialog (type 1).
        app.sendBroadcast(new Intent("com.oplus.riderMode.action.click_charge").setComponent(provider));
        HomeScreen.settle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.CardDialogActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("key_dialog_type", -1));
        // Weather not authorized: the card dialog asks for it (type 2).
        app.sendBroadcast(new Intent("com.oplus.riderMode.action.click_weather").setComponent(provider));
        HomeScreen.settle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.CardDialogActivity", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("key_dialog_type", -1));
        // Authorized: the weather app opens.
        authorizeWeather();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        app.sendBroadcast(new Intent("com.oplus.riderMode.action.click_weather").setComponent(provider));
        HomeScreen.settle();
        // The weather app is opened by intent action, not by component.
        assertEquals("com.oplus.action.oppoWeather", shadowOf(app).getNextStartedActivity().getAction());
    }
}
