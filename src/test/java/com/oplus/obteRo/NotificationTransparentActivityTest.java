/*
 * Drives NotificationTransparentActivity, which shows the notification-access dialog when the
 * app's post-notification app-op is not allowed. Each test blocks notifications in setUp, opens
 * the page with mode "notification", then taps a button. Pause and resume stand in for the user
 * returning from system settings, and the test checks whether the page finishes and what the main
 * switch reads. The last test shows that an intent delivered through onNewIntent replaces the one
 * the page started with.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.valmera.ObteRoManager2;
import tracker.EventTracker;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The notification-access dialog that the main switch opens when notifications are not allowed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTransparentActivityTest {
    private Application app;
    private AppOpsManager ops;
    private int op;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
        ops = app.getSystemService(AppOpsManager.class);
        // OP_POST_NOTIFICATION is a hidden AppOpsManager constant, so its value is read by
        // reflection.
        op = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        // Every test begins with notifications blocked, which is what makes the dialog appear.
        allowNotifications(false);
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /**
     * The mode is set for the app's own uid and package; MODE_IGNORED blocks and MODE_ALLOWED
     * allows.
     */
    private void allowNotifications(boolean allowed) {
        shadowOf(ops).setMode(op, app.getApplicationInfo().uid, app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private ActivityController<NotificationTransparentActivity> open() {
        Intent intent = new Intent(app, NotificationTransparentActivity.class)
                .putExtra("mode", "notification").putExtra("from", "SETTING_PAGE").putExtra("counter", 1);
        // The extras select the notification dialog, name the settings page as the origin and pass
        // a counter of 1. The 300 ms idle lets the dialog show.
        ActivityController<NotificationTransparentActivity> controller =
                Robolectric.buildActivity(NotificationTransparentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /**
     * At most 100 rounds of 20 ms, about 2 s, idling the main looper between rounds; it does not
     * fail on timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void linkToSettingsThenReturnWithAccessTurnsOn() throws Exception {
        ActivityController<NotificationTransparentActivity> controller = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The positive button leads to the system page for this app's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());

        allowNotifications(true);
        // Granting access and then pausing and resuming the page stands for the user coming back
        // from settings with notifications on.
        controller.pause().resume();
        NotificationTransparentActivity activity = controller.get();
        // Finishing follows work that does not complete within one idle, so it is polled.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // With access granted, the main switch reads on.
        assertEquals(1, ObteRoManager2.getInstance(app).getMainSwitch());
        // The chooser opens only if the app list arrives before the page finishes (no fixed order).
    }

    @Test
    public void refusedOrStillWithoutAccessClosesWithSwitchOff() {
        // The negative button closes the page.
        NotificationTransparentActivity activity = open().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());

        // Back from settings without access: closes, the switch stays off.
        EventTracker.getInstance(app).putIntCommit("Notification_dialog_time_key", 0, true);
        // The value under Notification_dialog_time_key was reset to 0 just before this second
        // open, which expects a new dialog to show.
        ActivityController<NotificationTransparentActivity> controller = open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive tap the page stays open, waiting for the user to return.
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        // Resuming with access still blocked finishes the page at once, and the switch stays at 0.
        assertTrue(controller.get().isFinishing());
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
    }

    @Test
    public void newIntentIsTheOneRead() {
        Intent other = new Intent(app, NotificationTransparentActivity.class)
                .putExtra("mode", "other").putExtra("from", "SETTING_PAGE").putExtra("counter", 1);
        ActivityController<NotificationTransparentActivity> controller =
                Robolectric.buildActivity(NotificationTransparentActivity.class, other).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With mode "other", no dialog is shown at all.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The new intent copies the old extras and overrides mode and from. The dialog showing
        // proves the page reads this intent rather than the one it started with.
        controller.newIntent(new Intent(other).putExtra("mode", "notification").putExtra("from", "NOTIFICATION_BAR"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
