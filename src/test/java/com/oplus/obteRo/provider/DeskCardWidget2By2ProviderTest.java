/*
 * Exercises DeskCardWidget2By2Provider through HomeScreen. A card is placed and redrawn after
 * riding mode's main switch and the running-app list change. Taps open the riding mode settings
 * unless the global low_power setting is on. The click_switch broadcast writes the main switch.
 * ENABLED and DISABLED each send one local broadcast to the settings page. Steps sleep past the
 * card's tap throttle, which counts real time, so a tap from an earlier step or test does not
 * swallow the next one.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.Host;
import com.oplus.obteRo.IdRes;
import com.oplus.obteRo.R;
import com.oplus.obteRo.StringIds;

import org.brivirel.features.channel.FeatureChannel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.ShadowWidgetService.class)
public class DeskCardWidget2By2ProviderTest {
    private final Application app = HomeScreen.app();

    @Before
    public void setUp() throws Exception {
        HomeScreen.setUp();
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsTitleStatusAndTheRunningAppsOfRidingMode() {
        int id = HomeScreen.addCard(DeskCardWidget2By2Provider.class, 21);
        View card = HomeScreen.view(id);
        assertEquals(app.getString(StringIds.cardTitle), text(card, IdRes.cardTitle));
        // With the switch off and no reported apps, the status shows the no-apps text and the
        // first icon is hidden.
        assertEquals(app.getString(StringIds.statusNoApps), text(card, IdRes.statusText));
        assertEquals(View.GONE, card.findViewById(IdRes.appIcon1).getVisibility());

        // Riding mode on, and the quick-app card host reports two running apps over the channel.
        Settings.System.putInt(app.getContentResolver(), "rider_mode_main_switch", 1);
        Bundle extras = new Bundle();
        extras.putStringArrayList("apps", new ArrayList<>(Arrays.asList("me.ele", "com.autonavi.minimap")));
        // The list travels over FeatureChannel under the key apps; settle waits for the widget
        // executor and main looper so the provider has redrawn before the view is read.
        FeatureChannel.getInstance().call("update_running_apps", null, extras);
        HomeScreen.settle();

        // Read again after settle so the assertions see the latest drawing.
        card = HomeScreen.view(id);
        assertEquals(app.getString(StringIds.statusWithApps), text(card, IdRes.statusText));
        ImageView first = card.findViewById(IdRes.appIcon1);
        ImageView second = card.findViewById(IdRes.appIcon2);
        assertEquals(View.VISIBLE, first.getVisibility());
        // getCreatedFromResId tells which drawable resource built the icon; icons follow the
        // reported order, so the first app fills icon 1 and the second fills icon 2, and with two
        // apps icon 3 stays hidden.
        assertEquals(R.drawable.ic_support_app_delivery, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(R.drawable.ic_support_app_map_cutting, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, card.findViewById(IdRes.appIcon3).getVisibility());
    }

    @Test
    public void tapOpensRidingModeSettingsUnlessLowPowerModeIsOn() throws Exception {
        int id = HomeScreen.addCard(DeskCardWidget2By2Provider.class, 22);
        // The sleep makes the throttle treat this as a new tap.
        Thread.sleep(510); // the card's own tap throttle (a tap of an earlier test)
        HomeScreen.view(id).findViewById(IdRes.cardContent).performClick();
        HomeScreen.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.CALL_FROM_WIDGET_2_BY_2", started.getAction());
        assertEquals("com.oplus.obteRo.RiderSettingActivity", started.getComponent().getClassName());

        Thread.sleep(510); // the card's own tap throttle
        Settings.Global.putInt(app.getContentResolver(), "low_power", 1);
        // This time the background is tapped with low_power at 1; no activity starts and the
        // conflict toast is shown instead.
        HomeScreen.view(id).findViewById(IdRes.cardBackground).performClick();
        HomeScreen.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(StringIds.lowPowerConflict), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchActionTurnsRidingModeOnAndOff() throws Exception {
        Host.callProvidersAs(app.getPackageName());
        Thread.sleep(510);
        ComponentName card = new ComponentName(app, DeskCardWidget2By2Provider.class);
        // The explicit component sends the broadcast only to this provider; switch_state 1 asks
        // for on and 0 for off.
        app.sendBroadcast(new Intent("com.oplus.obteRo.action.click_switch").setComponent(card).putExtra("switch_state", 1));
        HomeScreen.settle();
        // Read back with a default opposite to the expected value, so a key that was never written
        // fails.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "rider_mode_main_switch", 0));
        Thread.sleep(510);
        app.sendBroadcast(new Intent("com.oplus.obteRo.action.click_switch").setComponent(card).putExtra("switch_state", 0));
        HomeScreen.settle();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "rider_mode_main_switch", 1));
    }

    @Test
    public void enablingAndDisablingTellTheSettingsPage() {
        // A one-element array lets the anonymous receiver count the local broadcasts with action
        // rider_mode.update_desktop_card.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("rider_mode.update_desktop_card"));
        ComponentName card = new ComponentName(app, DeskCardWidget2By2Provider.class);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(card));
        HomeScreen.settle();
        // ENABLED must produce exactly one update and DISABLED exactly one more, so the count goes
        // 1, then 2.
        assertEquals(1, updates[0]);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(card));
        HomeScreen.settle();
        assertEquals(2, updates[0]);
    }
}
