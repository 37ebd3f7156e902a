/*
 * Tests DeskCardWidgetProvider's switch and settings areas through HomeScreen, with provider calls
 * made as the app's own package from setUp. Switch taps write the main switch and redraw the title
 * and text. The settings area opens RiderSettingActivity. On a domestic device the card shows a
 * weather unlock prompt until weather is allowed in CardDialogTransparentActivity, and after
 * DISABLED a newly placed card shows the prompt again. tearDown resets weather state and the
 * domestic cache, which are statics.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.obteRo.CardDialogTransparentActivity;
import com.oplus.obteRo.DeskCardWidgetProvider;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.R;
import com.oplus.weatherservicesdk.api.WeatherServiceApi;
import com.oplus.weatherservicesdk.data.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

import app.obtero.DeviceUtils;
import app.obtero.helper.WeatherHelper;

/** The desk card: its switch is the main switch, its body opens the riding mode settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.ShadowWidgetService.class)
public class DeskCardWidgetProviderTest {
    private final Application app = HomeScreen.app();

    @Before
    public void setUp() throws Exception {
        HomeScreen.setUp();
        Host.callProvidersAs(app.getPackageName());
    }

    @After
    public void tearDown() throws Exception {
        WeatherHelper.toggleWeatherWarn(app, false);
        WeatherServiceApi.publishAlerts(null, null);
        HomeScreen.clear(WeatherHelper.class, "weatherWarnMsg");
        HomeScreen.clear(DeviceUtils.class, "domesticCache");
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void switchTapsTurnRidingModeOnAndOffAndTheCardFollows() throws Exception {
        int id = HomeScreen.addCard(DeskCardWidgetProvider.class, 61);
        View card = HomeScreen.view(id);
        // Before any tap, the switch shows the off title and the switch text shows the off text.
        assertEquals(app.getString(R.string.card_title_off), text(card, R.id.card_switch));
        assertEquals(app.getString(R.string.switch_off_text), text(card, R.id.switch_text));

        Thread.sleep(510); // the cards' tap throttle
        card.findViewById(R.id.card_switch).performClick();
        HomeScreen.settle();
        // Read with a default of 0, so a value that was never written fails the check.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "rider_mode_main_switch", 0));
        card = HomeScreen.view(id);
        assertEquals(app.getString(R.string.card_title_on), text(card, R.id.card_switch));
        // This test publishes no weather and grants no location, so once the switch is on the text
        // line shows weather_unavailable.
        assertEquals(app.getString(R.string.weather_unavailable), text(card, R.id.switch_text));

        Thread.sleep(510);
        card.findViewById(R.id.card_switch).performClick();
        HomeScreen.settle();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "rider_mode_main_switch", 1));
        assertEquals(app.getString(R.string.card_title_off), text(HomeScreen.view(id), R.id.card_switch));
    }

    @Test
    public void cardTapOpensRidingModeSettings() {
        int id = HomeScreen.addCard(DeskCardWidgetProvider.class, 62);
        HomeScreen.view(id).findViewById(R.id.card_settings).performClick();
        HomeScreen.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.RiderSettingActivity", started.getComponent().getClassName());
        assertEquals("com.oplus.obteRo.CALL_FROM_RIDER_MODE_CARD", started.getAction());
    }

    @Test
    public void weatherAllowLeavesTheUnlockPromptAndTheLastCardsRemovalBringsItBack() throws Exception {
        // Domestic is forced and its cache cleared before the card is placed, so the card's first
        // drawing already uses it.
        ShadowSystemProperties.override("ro.oplus.image.system_ext.area", "domestic");
        HomeScreen.clear(DeviceUtils.class, "domesticCache");
        // Location is granted and an alert is published, yet after switching on the card still
        // shows the unlock prompt until the dialog is answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WeatherServiceApi.publishAlerts(new Weather.City("Hangzhou"),
                Collections.singletonList(new Weather.Alert("Rainstorm blue warning", 2)));
        int id = HomeScreen.addCard(DeskCardWidgetProvider.class, 63);
        Thread.sleep(510);
        HomeScreen.view(id).findViewById(R.id.card_switch).performClick();
        HomeScreen.settle();
        String unlock = app.getString(R.string.weather_unlock);
        assertEquals(unlock, text(HomeScreen.view(id), R.id.weather_text));

        // setup shows the dialog; ShadowDialog returns the latest one shown, and its positive
        // button is the allow choice.
        Robolectric.buildActivity(CardDialogTransparentActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreen.settle();
        // Once weather is allowed, the published alert shows as the city and title joined by the
        // full-width bar.
        assertEquals("Hangzhou｜Rainstorm blue warning", text(HomeScreen.view(id), R.id.weather_text));

        // The last card goes (the system sends DISABLED); a card placed afterwards asks again.
        ComponentName card = new ComponentName(app, DeskCardWidgetProvider.class);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(card));
        HomeScreen.settle();
        // A new id 64 makes the fresh card a separate binding; its first drawing shows the unlock
        // prompt again, so DISABLED reset the allowance.
        id = HomeScreen.addCard(DeskCardWidgetProvider.class, 64);
        assertEquals(unlock, text(HomeScreen.view(id), R.id.weather_text));
    }
}
