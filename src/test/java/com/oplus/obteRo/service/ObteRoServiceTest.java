/*
 * Runs ObteRoService under Robolectric's ServiceController and checks four things: its foreground
 * notification, what happens when it starts without notification access, the watchers it keeps
 * while running, and the floating ball it shows on a local broadcast. Most tests first turn the
 * main switch on through ObteRoManager2 and then start the service. settle waits for background
 * work by alternating main-looper idles with short sleeps. Destroying the controller is checked
 * too: foreground stops and the ringer receiver is unregistered. setUp makes provider calls come
 * from the app's package, and FreshProcess brackets each test.
 */
package com.oplus.obteRo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.obteRo.receiver.ObteRoReceiver;
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.valmera.ObteRoManager2;
import database.SwitchDao;
import model.CardType;

@RunWith(RobolectricTestRunner.class)
public class ObteRoServiceTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.callProvidersAs(app.getPackageName());
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void startCommandGoesForegroundWithTheRiderNotification() {
        // create and then startCommand, with flags 0 and start id 1, in the order the system calls
        // them.
        ServiceController<ObteRoService> controller = Robolectric.buildService(ObteRoService.class).create().startCommand(0, 1);
        ObteRoService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Id 10001 on the channel that the assertion below finds registered with
        // NotificationManager.
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("rider_mode_channel_new", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("rider_mode_channel_new"));
        // FLAG_NO_CLEAR keeps a clear-all from removing the notification.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(RiderSettingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first action is a broadcast PendingIntent whose saved intent targets ObteRoReceiver
        // with the exit action.
        Intent exit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertTrue(shadowOf(notification.actions[0].actionIntent).isBroadcast());
        assertEquals(ObteRoReceiver.ACTION_EXIT_RIDER_MODE, exit.getAction());
        assertEquals(ObteRoReceiver.class.getName(), exit.getComponent().getClassName());

        // Destroying the service must also take it out of the foreground.
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void withoutNotificationAccessTheStartTurnsTheSwitchOff() throws Exception {
        // The switch is on before notification access is withdrawn, so the start itself is what
        // turns it off.
        ObteRoManager2.getInstance(app).turnOnMainSwitch(CardType.SETTING_PAGE, null);
        settle();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        int postNotification = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);

        ObteRoService service = Robolectric.buildService(ObteRoService.class).create().startCommand(0, 1).get();
        settle();
        // No foreground notification was posted, and the switch ends at 0.
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
    }

    @Test
    public void itsWatchersTurnOffWhatTheSystemNowForbids() throws Exception {
        ObteRoManager2.getInstance(app).turnOnMainSwitch(CardType.SETTING_PAGE, null);
        settle();
        ServiceController<ObteRoService> controller = Robolectric.buildService(ObteRoService.class).create().startCommand(0, 1);
        // Two seconds of looper time let delayed work from the start run before the switch table
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SwitchDao switches = new SwitchDao(app);
        // Reloaded before each read below, once the change before it has settled.
        switches.loadSwitches();
        assertEquals(1, switches.getEnhanceReminderSwitch());

        // Ringer turned to silent: the enhanced reminder goes off (past the 300 ms in which a change
        // counts as the echo of the turn-on's own write).
        Thread.sleep(301);
        // The broadcast carries silent as the new ringer mode.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        settle();
        switches.loadSwitches();
        assertEquals(0, switches.getEnhanceReminderSwitch());
        // The reminder also reads 0 in the system setting, while the main switch stays 1.
        assertEquals(0, Settings.System.getInt(resolver, "rider_mode_enhance_reminder"));
        assertEquals(1, switches.getMainSwitch());

        // Low-power mode turned on: the main switch goes off.
        Settings.Global.putInt(resolver, com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 1);
        // Observers of the setting's URI are notified explicitly after the write, so a content
        // observer on it sees the change.
        resolver.notifyChange(Settings.Global.getUriFor(com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE), null);
        settle();
        switches.loadSwitches();
        assertEquals(0, switches.getMainSwitch());

        controller.destroy();
        // After destroy, no registered receiver still filters for ringer-mode changes.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(
                r -> r.getIntentFilter().hasAction(AudioManager.RINGER_MODE_CHANGED_ACTION)));
    }

    @Test
    public void floatBallShowsDragsToASideTapsToTheChooserAndHides() throws Exception {
        ServiceController<ObteRoService> controller = Robolectric.buildService(ObteRoService.class).create().startCommand(0, 1);
        ObteRoService service = controller.get();
        // Show and hide go through the service's LocalBroadcastManager, not system broadcasts.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(service);
        broadcasts.sendBroadcast(new Intent("com.oplus.obteRo.energy.action.float.show"));
        // One second of looper time for the delayed work of showing the ball.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager windows = (WindowManager) service.getSystemService(WindowManager.class);
        // The shadow window manager lists the views added to it, and the ball must be the only
        // one.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, views.size());
        View ball = views.get(0);
        assertEquals(View.VISIBLE, ball.getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = windows.getCurrentWindowMetrics().getBounds().width();
        // The ball starts on the right half of the screen.
        assertTrue(params.x > screenWidth / 2);

        // Dragged past the middle, it snaps to the left edge and the side is kept.
        touch(ball, MotionEvent.ACTION_DOWN, params.x, params.y + 10);
        // The move goes to x 100, left of the middle, and the up ends there. params.x is read
        // again afterwards from the same LayoutParams object.
        touch(ball, MotionEvent.ACTION_MOVE, 100, params.y + 60);
        touch(ball, MotionEvent.ACTION_UP, 100, params.y + 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(params.x < screenWidth / 2);
        assertTrue(WorkbenchPrefsUtils.isBallOnLeft(app));

        // A tap with no apps chosen yet opens the app chooser.
        touch(ball, MotionEvent.ACTION_DOWN, params.x, params.y);
        // Down and up at the same point with no move in between count as a tap.
        touch(ball, MotionEvent.ACTION_UP, params.x, params.y);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The chooser activity is matched by its class name string.
        assertEquals("com.oplus.obteRo.workbench.appchoose.activity.AppChooseSettingActivity", next.getComponent().getClassName());

        broadcasts.sendBroadcast(new Intent("com.oplus.obteRo.energy.action.float.hide"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ball.getVisibility());

        // Rotated while hidden, the ball stays hidden.
        ShadowDisplayManager.changeDisplay(0, "+land");
        // Switches display 0 to landscape qualifiers, then gives the service a second of looper
        // time to react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checks every view the window manager lists, not just the old reference, so a re-added
        // ball would also have to be hidden.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .noneMatch(v -> v.getVisibility() == View.VISIBLE));
        controller.destroy();
    }

    /**
     * Builds a single-pointer event with the same down and event time and no meta state,
     * dispatches it to the view and recycles it. x and y are passed as given.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Five rounds of idling plus a 20 ms sleep, about 100 ms in all, give work on other threads
     * time to post back to the main looper. The last idle runs whatever they posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
