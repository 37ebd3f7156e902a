/*
 * Opens the rider settings page in RiderSettingFragmentActivity on a domestic device whose
 * settings-app service throws on every call, and checks how the page copes. SwitchDao rows are
 * written before the page opens, so its switches start in known states. Local broadcasts then make
 * the open page reload from the table and from the launcher. When a feature switch's call fails,
 * the page shows a toast and leaves both the table and the system setting off. Under
 * do-not-disturb, the reminder switch refuses to change.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.launcher.OplusFavoritesProvider;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;

import app.obtero.DeviceUtils;
import app.obtero.helper.SettingsHelper;
import constant.SettingKey;
import database.SwitchDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings page beside its plain flips: feature switches when the system refuses (the switch goes
 * off, a toast says so) and the local broadcasts that refresh the open page.
 */
@RunWith(RobolectricTestRunner.class)
public class ObteRoSettingFragmentErrorsTest {
    private Application app;

    /** The settings app's service provider (a host) that fails every request. */
    public static class FailingSettingsService extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call fails, whatever the method, so any feature change that goes through this
            // provider fails.
            throw new IllegalStateException("refused " + method);
        }

        /**
         * The remaining ContentProvider methods are required overrides that return empty results;
         * only call is reached.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        // The app's providers answer with the app's own package as the caller.
        Host.callProvidersAs(app.getPackageName());
        // A domestic device with the settings service that the switches go through.
        Host.installSettingsService(FailingSettingsService.class);
        // System brightness mode 0 is Android's manual mode.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
    }

    @After
    public void tearDown() {
        // installSettingsService changed the domestic cache, and FreshProcess.end does not clear
        // it, so it is cleared here for the next test.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", null);
        FreshProcess.end();
    }

    /**
     * Waits up to 500 rounds of 10 ms, about 5 s, for any toast, idling the main looper each
     * round. The extra idle afterwards runs anything posted alongside the toast.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity hosts the fragment in R.id.id_view_dd, and one idle lets the fragment's first
     * load run.
     */
    private ObteRoSettingFragment open() {
        RiderSettingFragmentActivity activity = Robolectric.buildActivity(RiderSettingFragmentActivity.class,
                new Intent(app, RiderSettingFragmentActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ObteRoSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_view_dd);
    }

    /**
     * The same 5 s polling, for any condition.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void localBroadcastsRefreshTheSwitchesAndTheDeskCardRow() throws Exception {
        // A launcher provider at its authority answers the page's desk-card queries.
        Robolectric.setupContentProvider(OplusFavoritesProvider.class, "com.android.launcher.OplusFavoritesProvider");
        SwitchDao table = new SwitchDao(app);
        // The row off turns the main switch on (1) and the longest-lock switch off (0).
        ContentValues off = new ContentValues();
        off.put(SwitchDao.MAIN_SWITCH_KEY, 1);
        off.put(SwitchDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 0);
        table.insert(off);
        ObteRoSettingFragment fragment = open();
        TwoStatePreference lock = fragment.findPreference("auto_lock_screen_longest");
        Preference card = fragment.findPreference("rider_mode_desktop_card");
        // The desk-card row's title is filled in asynchronously; with no card bound, it settles on
        // the none text.
        waitFor(() -> app.getString(StringIds.DESK_CARD_NONE).contentEquals(card.getTitle()));
        assertFalse(lock.isChecked());

        // Another part of the app changes the table and says so: the open page follows.
        ContentValues on = new ContentValues();
        on.put(SwitchDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 1);
        // The table changes without the page knowing, so the switch holds its old state until the
        // broadcast; one idle delivers the broadcast and the reload.
        table.update(on);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("rider_mode_UPDATE_UI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isChecked());

        // Binding an id to the 2-by-2 card component puts a card on the home screen, and the
        // second broadcast makes the row check again.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, DeskCardWidget2By2Provider.class));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("rider_mode.update_desktop_card"));
        waitFor(() -> app.getString(StringIds.DESK_CARD_ADDED).contentEquals(card.getTitle()));
        assertEquals(app.getString(StringIds.DESK_CARD_ADDED), card.getTitle().toString());
    }

    @Test
    public void failedSwitchGoesOffWithAToastAndReminderIsRefusedInDoNotDisturb() throws Exception {
        SwitchDao table = new SwitchDao(app);
        ContentValues on = new ContentValues();
        on.put(SwitchDao.MAIN_SWITCH_KEY, 1);
        on.put(SwitchDao.AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY, 1);
        table.insert(on);
        // Both the table row and the system setting read on, so the brightness switch opens
        // checked.
        Settings.System.putInt(app.getContentResolver(), SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS.getSettingName(), 1);
        ObteRoSettingFragment fragment = open();
        TwoStatePreference brightness = fragment.findPreference("auto_enhance_screen_brightness");
        assertTrue(brightness.isChecked());
        String feature = app.getString(StringIds.feature_enhance_screen_brightness);

        // Turning off fails: the switch shows off and both stores read off.
        ShadowToast.reset();
        // Toasts were cleared just before, so waitForToast waits for this tap's toast rather than
        // an older one.
        brightness.performClick();
        waitForToast();
        assertEquals(app.getString(StringIds.DISABLE_FAILED, feature), ShadowToast.getTextOfLatestToast());
        assertFalse(brightness.isChecked());
        // The failed turn-off still leaves the system setting at 0, and loadSwitches rereads the
        // table before its value is checked.
        assertEquals(0, SettingsHelper.getSystemSetting(app, SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS));
        table.loadSwitches();
        assertEquals(0, table.getAutoEnhanceScreenBrightnessSwitch());

        // Turning on fails: the switch stays off.
        ShadowToast.reset();
        brightness.performClick();
        waitForToast();
        // The failure message carries the feature's display name.
        assertEquals(app.getString(StringIds.ENABLE_FAILED, feature), ShadowToast.getTextOfLatestToast());
        assertFalse(brightness.isChecked());

        // Do-not-disturb refuses the reminder, whatever the ringer.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification policy access must be granted before setInterruptionFilter, which Android
        // otherwise rejects.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Priority-only interruptions count as do-not-disturb.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        TwoStatePreference reminder = fragment.findPreference("enhance_reminder");
        boolean before = reminder.isChecked();
        reminder.performClick();
        // The reminder refuses at once: no wait is needed before the unchanged state and the tip
        // toast can be checked.
        assertEquals(before, reminder.isChecked());
        assertEquals(app.getString(StringIds.DND_ON_TIP), ShadowToast.getTextOfLatestToast());
    }
}
