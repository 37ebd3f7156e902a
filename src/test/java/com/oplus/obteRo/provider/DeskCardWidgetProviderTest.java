package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.oplus.obteRo.DeskCardWidgetProvider;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void switchTapsTurnRidingModeOnAndOffAndTheCardFollows() throws Exception {
        int id = HomeScreen.addCard(DeskCardWidgetProvider.class, 61);
        View card = HomeScreen.view(id);
        assertEquals(app.getString(R.string.card_title_off), text(card, R.id.card_switch));
        assertEquals(app.getString(R.string.switch_off_text), text(card, R.id.switch_text));

        Thread.sleep(510); // the cards' tap throttle
        card.findViewById(R.id.card_switch).performClick();
        HomeScreen.settle();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "rider_mode_main_switch", 0));
        card = HomeScreen.view(id);
        assertEquals(app.getString(R.string.card_title_on), text(card, R.id.card_switch));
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
}
