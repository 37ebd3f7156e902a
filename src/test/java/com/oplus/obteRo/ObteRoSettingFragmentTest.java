/*
 * Drives the riding-mode settings fragment under Robolectric through its host activity and checks
 * what each row does. Feature switches write both a system setting and the switch table, the
 * desk-card row reflects whether a widget is bound, and search keys and actions request a
 * highlight. Some rows also depend on installed app versions and device features. Every test opens
 * the screen with open, which builds the activity, idles the main looper and finds the fragment by
 * its container id; flipAndReadBack and waitFor hold the shared checking steps. tearDown calls
 * FreshProcess.end after each test.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.obtero.helper.SettingsHelper;
import app.valmera.ObteRoManager2;
import constant.SettingKey;
import database.SwitchDao;
import model.CardType;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.HomeScreen;

import java.time.Duration;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: feature switches, desk-card row and highlight by search key. */
@RunWith(RobolectricTestRunner.class)
public class ObteRoSettingFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        HomeScreen.setUp();
        app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
        // Brightness mode and screen-off timeout get known values before any screen is created, so
        // the brightness and lock-screen switches start from the same system state in every test.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 30000);
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /**
     * Each call builds a new activity, and the intent is retargeted to
     * RiderSettingFragmentActivity, so callers pass only the action and extras. The 300 ms idle
     * lets delayed posts run before the fragment is looked up.
     */
    private ObteRoSettingFragment open(Intent intent) {
        RiderSettingFragmentActivity activity = Robolectric.buildActivity(RiderSettingFragmentActivity.class,
                intent.setClass(app, RiderSettingFragmentActivity.class)).setup().get();
        idle(300);
        return (ObteRoSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_view_dd);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and draining the main looper each time, so work
     * finishing on another thread has about two seconds to post back. It returns quietly on
     * timeout, and the assertion that follows reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Flips the switch twice; after each flip the system setting and switch_table hold its state. */
    private void flipAndReadBack(ObteRoSettingFragment fragment, String key, SettingKey setting, SwitchDao table, IntSupplier column) {
        TwoStatePreference pref = fragment.findPreference(key);
        // Two flips bring the switch back to its starting state, so later checks on the same
        // fragment see the state it opened with.
        for (int i = 0; i < 2; i++) {
            boolean before = pref.isChecked();
            pref.performClick();
            idle(10);
            assertNotEquals(key, before, pref.isChecked());
            int expected = pref.isChecked() ? 1 : 0;
            assertEquals(key, expected, SettingsHelper.getSystemSetting(app, setting));
            // The table is reloaded before each read so the column getter reports what the click
            // stored, not a value loaded before it.
            table.loadSwitches();
            assertEquals(key, expected, column.getAsInt());
        }
    }

    @Test
    public void featureSwitchesPersistAndReminderIsRefusedInSilentMode() {
        // The main switch is turned on before the screen opens, so the feature switches are
        // checked with riding mode active.
        ObteRoManager2.getInstance(app).turnOnMainSwitch(CardType.SETTING_PAGE, null);
        ObteRoSettingFragment fragment = open(new Intent());
        SwitchDao table = new SwitchDao(app);
        flipAndReadBack(fragment, "auto_enhance_screen_brightness", SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, table, table::getAutoEnhanceScreenBrightnessSwitch);
        flipAndReadBack(fragment, "auto_lock_screen_longest", SettingKey.AUTO_LOCK_SCREEN_LONGEST, table, table::getAutoLockScreenLongestSwitch);
        flipAndReadBack(fragment, "enhance_reminder", SettingKey.ENHANCE_REMINDER, table, table::getEnhanceReminderSwitch);
        flipAndReadBack(fragment, "auto_hands_free_calling", SettingKey.AUTO_HANDS_FREE_CALLING, table, table::getAutoHandsFreeCallingSwitch);

        // In silent mode a click on the reminder switch must leave it unchanged and show the
        // silent-ringer tip as a toast.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        TwoStatePreference reminder = fragment.findPreference("enhance_reminder");
        boolean before = reminder.isChecked();
        reminder.performClick();
        assertEquals(before, reminder.isChecked());
        assertEquals(app.getString(StringIds.RINGER_SILENT_TIP), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deskCardRowFollowsTheHomeScreen() throws Exception {
        ObteRoSettingFragment fragment = open(new Intent());
        Preference row = fragment.findPreference("rider_mode_desktop_card");
        // The title is filled in asynchronously; with no widget bound it must end up as the
        // no-card text.
        waitFor(() -> app.getString(StringIds.DESK_CARD_NONE).contentEquals(row.getTitle()));
        assertEquals(app.getString(StringIds.DESK_CARD_NONE), row.getTitle().toString());
        // Clicking with no card asks for one: the started intent must target
        // EmptyTransparentActivity with REQUEST_TYPE set to REQUEST_APP_WIDGET.
        row.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyTransparentActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("REQUEST_APP_WIDGET", pin.getStringExtra("REQUEST_TYPE"));

        // Binding widget id 1 to the 2x2 provider puts a card on the home screen. A fresh fragment
        // must then show the added title and answer a click with the already-exists toast instead
        // of a pin request.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, DeskCardWidget2By2Provider.class));
        fragment = open(new Intent());
        Preference added = fragment.findPreference("rider_mode_desktop_card");
        waitFor(() -> app.getString(StringIds.DESK_CARD_ADDED).contentEquals(added.getTitle()));
        assertEquals(app.getString(StringIds.DESK_CARD_ADDED), added.getTitle().toString());
        added.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(StringIds.DESK_CARD_EXISTS_TIP), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowNamedBySearchKeyOrActionIsHighlighted() {
        ObteRoSettingFragment plain = open(new Intent());
        assertFalse(plain.highlightHelper.isHighlightRequested());
        // The settings search extra naming a row key and the dedicated action must each request a
        // highlight, while a plain intent must not.
        ObteRoSettingFragment byKey = open(new Intent().putExtra(":settings:fragment_args_key", "auto_hands_free_calling"));
        assertTrue(byKey.highlightHelper.isHighlightRequested());
        ObteRoSettingFragment byAction = open(new Intent("com.oplus.obteRo.energy.workbench.slip"));
        assertTrue(byAction.highlightHelper.isHighlightRequested());
    }

    /**
     * Registers a package with the given long version code in the shadow package manager, so the
     * fragment's version checks see it as installed.
     */
    private static void installVersion(Application app, String pkg, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void assistantRowNeedsBothHostAppsAndEnergyCategoryHidesOnFoldables() {
        ObteRoSettingFragment fragment = open(new Intent());
        assertTrue(fragment.findPreference("energy_mode_content").isVisible());
        assertTrue(fragment.findPreference("energy_mode_head").isVisible());
        assertFalse(fragment.findPreference("open_xiaobu_instuction").isVisible());

        // With shortcuts at 15000069 and ums at 15000041 the assistant row stays hidden. Raising
        // ums by one to 15000042 and storing a shortcut id list makes it visible with the
        // open-shortcut title.
        installVersion(app, "com.coloros.shortcuts", 15000069L);
        installVersion(app, "com.oplus.pantanal.ums", 15000041L);
        assertFalse(open(new Intent()).findPreference("open_xiaobu_instuction").isVisible());
        installVersion(app, "com.oplus.pantanal.ums", 15000042L);
        Settings.Global.putString(app.getContentResolver(), SettingKey.JUMP_AUTO_SHORTCUT_ID.getSettingName(), "[12, 34]");
        Preference assistant = open(new Intent()).findPreference("open_xiaobu_instuction");
        assertTrue(assistant.isVisible());
        assertEquals(app.getString(StringIds.OPEN_AUTO_SHORTCUT), assistant.getTitle().toString());

        // The fold feature is reset in finally, so later tests do not run as a foldable even when
        // the assertion fails.
        OplusFeatureConfigManager.getInstance().setFeature("oplus.hardware.type.fold", true);
        try {
            assertFalse(open(new Intent()).findPreference("energy_mode_content").isVisible());
        } finally {
            OplusFeatureConfigManager.getInstance().setFeature("oplus.hardware.type.fold", false);
        }
    }
}
