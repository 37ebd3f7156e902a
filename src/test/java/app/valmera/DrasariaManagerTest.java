/*
 * Drives the DrasariaManager singleton under Robolectric through four paths. The direct setters
 * change system settings and stream volumes, then put the saved values back when turned off.
 * handleSwitches runs the checked SwitchItems and reports the labels of those that failed. With a
 * settings provider installed, the same setters go through its call method, which SettingsService
 * records; ObteRoService watches the lock time and clears the longest-lock switch when the timeout
 * changes from outside. Callbacks are checked for arriving on the main looper, and state that
 * outlives a test (the manager's AudioManager, DeviceUtils' domesticCache) is reset by reflection.
 */
package app.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.service.ObteRoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.obtero.DeviceUtils;
import bean.SwitchItem;
import database.SwitchDao;
import database.SwitchTimeDao;
import model.CardType;
import model.FeatureType;

@RunWith(RobolectricTestRunner.class)
public class DrasariaManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * getInstance takes no context, so every test shares this one object and whatever it cached
     * during an earlier test.
     */
    private final DrasariaManager manager = DrasariaManager.getInstance();

    @Before
    public void setUp() {
        FreshProcess.start();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /** Records what an ActionCallback hears, and whether it heard it on the main thread. */
    private static class Heard implements DrasariaManager.ActionCallback {
        /**
         * Each entry is a thread tag followed by the feature, or by the error code and feature
         * label, so one list checks order, content and thread at once.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(FeatureType feature) {
            // myLooper is null on a thread with no looper, so such a thread records as other.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + feature);
        }

        @Override
        public void onError(int code, String featureName) {
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + code + " " + featureName);
        }
    }

    /**
     * Polls up to 500 times, draining the main looper each round so posted callbacks run, then
     * sleeping 10 ms; that bounds the wait near 5 s before the final assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getInt without a default throws SettingNotFoundException when the name was never written, so
     * an unset setting fails the test instead of reading as 0.
     */
    private int system(String name) throws Exception {
        return Settings.System.getInt(cr, name);
    }

    @Test
    public void settersChangeTheSystemSettingsAndTurningOffRestoresThem() throws Exception {
        // Starting values that the off calls must put back: manual brightness mode and a 30 s
        // timeout.
        Settings.System.putInt(cr, "screen_brightness_mode", 0);
        Settings.System.putInt(cr, "screen_off_timeout", 30000);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // init keeps the AudioManager of the process's first Application; tests get a new one each.
        Field held = DrasariaManager.class.getDeclaredField("audioManager");
        held.setAccessible(true);
        // Cleared so the volumes asserted below are those of this test's AudioManager.
        held.set(manager, null);
        // Two distinct levels below the maximum, so the restore is checked per stream and cannot
        // pass by coincidence.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        Heard heard = new Heard();

        // The setters are not awaited: the assertions right after them show that on this path they
        // apply the change and call back before returning.
        manager.setEnhanceScreenBrightness(true, heard);
        manager.setLockScreenLongest(true, heard);
        manager.setRingAndNotification(true, heard);
        manager.setHandsFreeCalling(true, heard);
        assertEquals(1, system("screen_brightness_mode"));
        // 300000 ms is five minutes, the value the lock-longest switch applies.
        assertEquals(300000, system("screen_off_timeout"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // HandsFreeCalling keeps its state as a plain system setting.
        assertEquals(1, system("speaker_enable_for_rider_mode"));

        // Turning each feature off restores what was there at turn-on: 0, 30000, 2 and 3.
        manager.setEnhanceScreenBrightness(false, heard);
        manager.setLockScreenLongest(false, heard);
        manager.setRingAndNotification(false, heard);
        manager.setHandsFreeCalling(false, heard);
        assertEquals(0, system("screen_brightness_mode"));
        assertEquals(30000, system("screen_off_timeout"));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(0, system("speaker_enable_for_rider_mode"));
        // setRingAndNotification reports itself as EnhanceReminder, and callbacks come in call
        // order.
        List<String> once = Arrays.asList("main EnhanceScreenBrightness", "main LockScreenLongest",
                "main EnhanceReminder", "main HandsFreeCalling");
        // The on pass and the off pass each add the same four events, eight in all.
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, heard.events);
    }

    @Test
    public void handleSwitchesRunsTheCheckedItemsAndReportsTheFailedNames() throws Exception {
        // A silent ringer makes the reminder's volume change fail, the one failure this test
        // expects.
        Settings.System.putInt(cr, "screen_off_timeout", 15000);
        Settings.System.putInt(cr, "screen_brightness_mode", 0);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // EnhanceScreenBrightness is unchecked, so it must not run and the brightness mode stays
        // at 0.
        ArrayList<SwitchItem> items = new ArrayList<>(Arrays.asList(
                new SwitchItem(FeatureType.LockScreenLongest, true),
                new SwitchItem(FeatureType.EnhanceReminder, true),
                new SwitchItem(FeatureType.HandsFreeCalling, true),
                new SwitchItem(FeatureType.EnhanceScreenBrightness, false)));
        // One-element arrays let the lambda, which runs later, hand values back to the test.
        String[] failed = new String[1];
        boolean[] onMain = new boolean[1];

        // The result arrives asynchronously, so the test waits for names to be set; each item gets
        // its success flag in place.
        manager.handleSwitches(true, CardType.SETTING_PAGE, items, (switches, names) -> {
            failed[0] = names;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        await(() -> failed[0] != null);

        // With one failure the names string is exactly that feature's label.
        assertEquals(app.getString(StringIds.feature_enhance_reminder), failed[0]);
        assertTrue(onMain[0]);
        assertTrue(items.get(0).isSuccess());
        assertFalse(items.get(1).isSuccess());
        assertTrue(items.get(2).isSuccess());
        // The two checked items that succeeded left their settings changed.
        assertEquals(300000, system("screen_off_timeout"));
        assertEquals(1, system("speaker_enable_for_rider_mode"));
        assertEquals(0, system("screen_brightness_mode"));
    }

    /**
     * The settings app's service provider (a host): answers the two auto-brightness methods and
     * the two volume methods (which it only records).
     */
    public static class SettingsService extends ContentProvider {
        /**
         * A thread-safe list because concurrent requests may reach call at once; static so the
         * tests can read and clear it.
         */
        static final List<String> CALLS = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Volume calls only record volume_value, read with get so any stored type prints, and
            // change no setting.
            if (method.endsWith("_volume")) {
                CALLS.add(method + " " + extras.get("volume_value"));
                return new Bundle();
            }
            // Every other call is recorded before its method is checked, so a rejected call still
            // appears in CALLS; a missing time_value leaves a trailing space, as in
            // "open_auto_light_adjust ".
            CALLS.add(method + " " + extras.getString("time_value", ""));
            // Only the open and close auto-light methods are answered; anything else, such as
            // set_auto_screen_off_time, throws.
            if (!method.endsWith("_auto_light_adjust")) {
                throw new IllegalArgumentException("unknown method " + method);
            }
            // Applies the effect itself: the open method sets the brightness mode to 1, the other
            // to 0.
            Settings.System.putInt(getContext().getContentResolver(), "screen_brightness_mode",
                    method.startsWith("open") ? 1 : 0);
            return new Bundle();
        }

        /**
         * Only call is used; the rest are inert stubs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void withTheSettingsServiceTheSettersGoThroughApiProxy() throws Exception {
        // With this provider installed the manager reports support and sends its requests through
        // call.
        Host.installSettingsService(SettingsService.class);
        SettingsService.CALLS.clear();
        Settings.System.putInt(cr, "screen_brightness_mode", 0);
        Settings.System.putInt(cr, "screen_off_timeout", 30000);
        try {
            assertTrue(manager.isDrasariaSupported());
            Heard heard = new Heard();
            manager.setEnhanceScreenBrightness(true, heard);
            manager.setLockScreenLongest(true, heard);
            // On this path the callbacks come later, unlike the direct setters, so the test waits
            // for two events.
            await(() -> heard.events.size() == 2);

            // The two requests run at once, so the service may hear them in either order.
            assertEquals(new HashSet<>(Arrays.asList("open_auto_light_adjust ", "set_auto_screen_off_time 5 分钟")),
                    new HashSet<>(SettingsService.CALLS));
            // SettingsService writes this 1 when it answers open_auto_light_adjust.
            assertEquals(1, system("screen_brightness_mode"));
            // The exception thrown for set_auto_screen_off_time reaches the callback as error code
            // -10000 with the feature's label, still on the main thread.
            assertEquals(Arrays.asList("main EnhanceScreenBrightness",
                    "main -10000 " + app.getString(StringIds.feature_lock_screen_longest)), heard.events);
        } finally {
            // Clears DeviceUtils' cached domesticCache so later tests do not inherit what this one
            // computed.
            ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", null);
        }
    }

    @Test
    public void withTheSettingsServiceTheEnhancedReminderSendsVolumesOutOf100() throws Exception {
        Host.installSettingsService(SettingsService.class);
        SettingsService.CALLS.clear();
        AudioManager audio = app.getSystemService(AudioManager.class);
        Field held = DrasariaManager.class.getDeclaredField("audioManager");
        held.setAccessible(true);
        // Same reset as in the first test, so the saved volumes are this test's 2 and 3.
        held.set(manager, null);
        // Both streams go up to 7 here.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        try {
            Heard heard = new Heard();
            manager.setRingAndNotification(true, heard);
            await(() -> heard.events.size() == 1);
            // Raising both streams to their maximum is sent as 100.
            assertEquals(new HashSet<>(Arrays.asList("set_ring_volume 100", "set_notification_volume 100")),
                    new HashSet<>(SettingsService.CALLS));

            SettingsService.CALLS.clear();
            manager.setRingAndNotification(false, heard);
            await(() -> heard.events.size() == 2);
            // 2 of 7 and 3 of 7 come back as 29 and 43 of 100.
            assertEquals(new HashSet<>(Arrays.asList("set_ring_volume 29", "set_notification_volume 43")),
                    new HashSet<>(SettingsService.CALLS));
            // Both the on and off calls report EnhanceReminder on the main thread.
            assertEquals(Arrays.asList("main EnhanceReminder", "main EnhanceReminder"), heard.events);
        } finally {
            ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", null);
        }
    }

    @Test
    public void aShorterLockTimeFromOutsideClearsTheSwitch() throws Exception {
        Host.callProvidersAs(app.getPackageName());
        // Seeds the switch table with the main and longest-lock switches on.
        SwitchDao switches = new SwitchDao(app);
        ContentValues on = new ContentValues();
        on.put(SwitchDao.MAIN_SWITCH_KEY, 1);
        on.put(SwitchDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 1);
        switches.insert(on);
        // The settings-side flag of the same switch, which must be cleared as well.
        Settings.System.putInt(cr, "rider_mode_auto_lock_screen_longest", 1);
        // Counts UI-refresh broadcasts; only the change outside the window should produce one.
        List<Intent> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("rider_mode_UPDATE_UI"));
        // Creating the service starts the watching that destroy stops at the end.
        ServiceController<ObteRoService> service = Robolectric.buildService(ObteRoService.class).create();

        // Within 300 ms of the app's own write the change is taken as that write's echo.
        new SwitchTimeDao(app).saveSwitchState(SwitchTimeDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 1);
        // 60000 is a change, yet within the window it leaves the switch on.
        Settings.System.putInt(cr, "screen_off_timeout", 60000);
        // Idling delivers the change notification on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        switches.loadSwitches();
        assertEquals(1, switches.getAutoLockScreenLongestSwitch());

        // 301 ms puts the next change just outside the 300 ms window.
        Thread.sleep(301);
        Settings.System.putInt(cr, "screen_off_timeout", 45000);
        shadowOf(Looper.getMainLooper()).idle();
        switches.loadSwitches();
        // The outside change clears the switch in the table and in settings, and sends exactly one
        // UI update.
        assertEquals(0, switches.getAutoLockScreenLongestSwitch());
        assertEquals(0, system("rider_mode_auto_lock_screen_longest"));
        assertEquals(1, updates.size());

        // The service's end stops the watching.
        service.destroy();
        // The watching is an observer on the MonitorData lock_screen_time URI, so none may remain
        // registered after destroy.
        assertTrue(shadowOf(cr).getContentObservers(Uri.parse("content://com.oplus.obteRo.MonitorData/lock_screen_time")).isEmpty());
    }
}
