/*
 * Exercises ObteRoManager2's main switch end to end. turnOnMainSwitch runs its checks in order
 * (system user, notification permission, low-power mode) and either refuses with a status code or
 * stores the switches, writes settings, broadcasts locally, starts ObteRoService and opens the
 * card dialog; turnOffMainSwitch reverses each step. Features that fail to turn on are reverted
 * and reported through the caller's Handler, and a daily alarm rewrites the switch time until
 * turn-off cancels it. Work hops to another thread and back to the main looper, so tests call
 * settle or poll instead of asserting at once.
 */
package app.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.EmptyTransparentActivity;
import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.NotificationTransparentActivity;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.service.ObteRoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.SupportAppDao;
import database.SwitchDao;
import database.SwitchTimeDao;
import model.CardType;
import store.AppListStore;
import tracker.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class ObteRoManager2Test {
    private Application app;
    private ContentResolver resolver;
    private ObteRoManager2 manager;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.callProvidersAs(app.getPackageName());
        manager = ObteRoManager2.getInstance(app);
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void turnOnRunsEveryStepAndTurnOffMirrorsIt() throws Exception {
        // Registered before turn-on so both broadcasts are caught, in the order sent.
        List<Intent> local = listen("rider_mode.main_switch_state", "rider_mode_UPDATE_UI");

        // true means every check passed; with a null Handler no one is told of reverted features.
        assertTrue(manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, null));
        settle();
        assertEquals(1, manager.getMainSwitch());
        assertEquals(1, Settings.System.getInt(resolver, "rider_mode_main_switch"));
        assertEquals(1, Settings.System.getInt(resolver, "rider_mode_enhance_reminder"));
        // The first turn-on asks for the features that it stores on.
        assertEquals(1, Settings.System.getInt(resolver, "speaker_enable_for_rider_mode"));
        // 1000 marks a completed turn-on; the refusals in the next test record 0, 1 and 2.
        assertEquals(1000, EventTracker.getInstance(app).getInt("turn_on_abnormal_status"));
        // The switch-state broadcast comes first, the UI refresh second.
        assertEquals("rider_mode.main_switch_state", local.get(0).getAction());
        assertTrue(local.get(0).getBooleanExtra("switch_state", false));
        assertEquals("rider_mode_UPDATE_UI", local.get(1).getAction());
        assertEquals(ObteRoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Turn-on fills the supported-app table with a non-empty names string containing a dot.
        try (Cursor cursor = new SupportAppDao(app).queryAll()) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(cursor.getColumnIndex("support_apps")).contains("."));
        }
        // The card check asks the launcher on another thread and answers on the main one.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // Up to 100 settles, each over 100 ms, before the dialog is asserted.
        for (int i = 0; i < 100 && dialog == null; i++) {
            settle();
            dialog = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(EmptyTransparentActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("CARD_RECOMMEND_DIALOG", dialog.getStringExtra("REQUEST_TYPE"));
        assertEquals(1, dialog.getIntExtra("switchMode", -1));
        // AppListStore holds the same on state as the switch table.
        assertEquals(1, AppListStore.snapshot(app).getInt(AppListStore.KEY_SWITCH_STATE));

        // Cleared so index 0 is the turn-off broadcast.
        local.clear();
        manager.turnOffMainSwitch(CardType.NOTIFICATION_BAR);
        settle();
        assertEquals(0, manager.getMainSwitch());
        assertEquals(0, Settings.System.getInt(resolver, "rider_mode_main_switch"));
        assertEquals(1000, EventTracker.getInstance(app).getInt("turn_off_abnormal_status"));
        assertFalse(local.get(0).getBooleanExtra("switch_state", true));
        // Turn-off stops the service that turn-on started.
        assertEquals(ObteRoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, AppListStore.snapshot(app).getInt(AppListStore.KEY_SWITCH_STATE));
    }

    @Test
    public void eachRefusalLeavesTheSwitchOffWithItsStatus() throws Exception {
        // The checks run in order and each condition is undone after its refusal, so the next call
        // reaches the following check.
        UserManager users = app.getSystemService(UserManager.class);
        // A non-system user is refused first, with status 0 and a toast.
        shadowOf(users).setIsSystemUser(false);
        assertFalse(manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, null));
        // The -1 default tells a missing status apart from status 0.
        assertEquals(0, EventTracker.getInstance(app).getInt("turn_on_abnormal_status", -1));
        assertEquals(app.getText(StringIds.notSystemUser).toString(), ShadowToast.getTextOfLatestToast());
        shadowOf(users).setIsSystemUser(true);

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // OP_POST_NOTIFICATION is a hidden field, read by reflection.
        int postNotification = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        // An ignored notification op is refused with status 1 and an activity that asks for it.
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, null));
        assertEquals(1, EventTracker.getInstance(app).getInt("turn_on_abnormal_status", -1));
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationTransparentActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("notification", request.getStringExtra("mode"));
        // from carries the card type's name, and counter is 1 on this first request.
        assertEquals("NOTIFICATION_BAR", request.getStringExtra("from"));
        assertEquals(1, request.getIntExtra("counter", -1));
        // NEW_TASK is needed because the activity is started from a non-activity context.
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // Low-power mode is refused with status 2 and a message activity instead of a toast.
        Settings.Global.putInt(resolver, com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 1);
        assertFalse(manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, null));
        assertEquals(2, EventTracker.getInstance(app).getInt("turn_on_abnormal_status", -1));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyTransparentActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(app.getString(StringIds.lowPowerModeConflict), message.getStringExtra("arg_toast_msg"));

        // None of the three refusals started the service, stored switches or set the main switch
        // setting; the default 0 covers it never having been written.
        settle();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(new SwitchDao(app).isEmpty());
        assertEquals(0, Settings.System.getInt(resolver, "rider_mode_main_switch", 0));
    }

    @Test
    public void aFeatureThatFailsToTurnOnIsRevertedInTableAndSettings() throws Exception {
        // The first turn-on stores every feature on; the next one asks for them all.
        manager.turnOnMainSwitch(CardType.SETTING_PAGE, null);
        settle();
        manager.turnOffMainSwitch(CardType.SETTING_PAGE);
        settle();
        // The enhanced reminder cannot raise the volumes while the ringer is silent.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        List<Object> reverted = new ArrayList<>();
        // Collects each message's obj: the list of switch keys that were reverted.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reverted.add(msg.obj);
            }
        };
        // Turn-on still returns true; the failing feature is reverted later, after the call
        // returns.
        assertTrue(manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, handler));
        // Polls up to 100 settles for the asynchronous revert message.
        for (int i = 0; i < 100 && reverted.isEmpty(); i++) {
            settle();
        }
        // One message, whose list names only the reminder's key.
        assertEquals(Collections.singletonList(Collections.singletonList("enhance_reminder_switch")), reverted);
        SwitchDao switches = new SwitchDao(app);
        switches.loadSwitches();
        // Only the failed feature is reverted: main and longest-lock stay on in the table and in
        // settings.
        assertEquals(1, switches.getMainSwitch());
        assertEquals(0, switches.getEnhanceReminderSwitch());
        assertEquals(1, switches.getAutoLockScreenLongestSwitch());
        assertEquals(0, Settings.System.getInt(resolver, "rider_mode_enhance_reminder"));
        assertEquals(1, Settings.System.getInt(resolver, "rider_mode_auto_lock_screen_longest"));
    }

    @Test
    public void midnightAlarmRecordsTheSwitchesAndTurnOffCancelsIt() throws Exception {
        manager.turnOnMainSwitch(CardType.SETTING_PAGE, null);
        settle();
        SwitchTimeDao times = new SwitchTimeDao(app);
        // Time written by the turn-on, which the alarm must change.
        long atTurnOn = times.getSwitchTime(SwitchTimeDao.MAIN_SWITCH_KEY);
        // 25 hours of shadow time passes midnight whatever the start time, firing the alarm that
        // rewrites the record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        long atMidnight = times.getSwitchTime(SwitchTimeDao.MAIN_SWITCH_KEY);
        assertNotEquals(atTurnOn, atMidnight);

        manager.turnOffMainSwitch(CardType.SETTING_PAGE);
        settle();
        // Record after turn-off, which must stay as it is.
        long atTurnOff = times.getSwitchTime(SwitchTimeDao.MAIN_SWITCH_KEY);
        // With the table still saying "on", only a cancelled timer leaves the record as it was.
        ContentValues on = new ContentValues();
        on.put("main_switch", 1);
        new SwitchDao(app).update(on);
        Thread.sleep(5); // the record keeps wall-clock milliseconds: a late write must differ
        // 49 hours passes two midnights; an alarm still scheduled would rewrite the record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(49));
        assertEquals(atTurnOff, times.getSwitchTime(SwitchTimeDao.MAIN_SWITCH_KEY));
    }

    /**
     * Returns a live list that fills as broadcasts arrive for any of the given actions.
     */
    private List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** Lets the work that hops through the switch thread and back to the main looper finish. */
    static void settle() throws InterruptedException {
        // Five rounds of draining and 20 ms sleeps give the other thread time to post back; the
        // last idle runs what it posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
