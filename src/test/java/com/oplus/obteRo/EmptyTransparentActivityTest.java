/*
 * Starts the invisible EmptyTransparentActivity with a REQUEST_TYPE extra, or with an action, and
 * checks that each request does its work and then finishes. The requests cover main-switch
 * changes, a toast, the notification's exit, pinning a desk card through the launcher's provider,
 * the weather permission dialog and the free-charge action. The app's own providers answer as if
 * called by the app's package. A recording launcher provider counts the pin requests so the test
 * can tell a second request from a toast.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.valmera.ObteRoManager2;
import model.CardType;
import tracker.EventTracker;

import com.android.launcher.OplusFavoritesProvider;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The invisible activity and the request types it handles. */
@RunWith(RobolectricTestRunner.class)
public class EmptyTransparentActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        // Sets the app's package as the calling package on every provider of the app, as a device
        // would for the app's own calls.
        Host.callProvidersAs(app.getPackageName());
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /** The launcher stand-in, recording the pin requests it gets. */
    public static class RecordingLauncher extends OplusFavoritesProvider {
        /**
         * A concurrent list, because the test thread reads it in waitFor while the add runs on
         * whichever thread calls the provider.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only pin requests are recorded; every call, recorded or not, still goes on to the
            // launcher provider's own handling.
            if ("requestAddWidget".equals(method)) requests.add(arg);
            return super.call(method, arg, extras);
        }
    }

    /**
     * Every request carries the same toast text, which only TYPE_SHOW_TOAST reads. The 550 ms idle
     * lets delayed work and the finish happen before the caller checks.
     */
    private EmptyTransparentActivity open(String type) {
        Intent intent = new Intent(app, EmptyTransparentActivity.class).putExtra("REQUEST_TYPE", type)
                .putExtra("arg_toast_msg", "hello");
        EmptyTransparentActivity activity = Robolectric.buildActivity(EmptyTransparentActivity.class, intent).setup().get();
        idle(550);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * 250 ms of main-looper time after the tap lets the button's handler and anything it posts
     * run.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(250);
    }

    /**
     * At most 100 rounds of 20 ms, about 2 s, idling the main looper each round; it does not fail
     * on timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void switchRequestsAndNotificationExit() {
        ObteRoManager2 manager = ObteRoManager2.getInstance(app);
        // switchMode turns the main switch on (1) and switchOff turns it off (0); both pages
        // finish.
        assertTrue(open("switchMode").isFinishing());
        assertEquals(1, manager.getMainSwitch());
        assertTrue(open("switchOff").isFinishing());
        assertEquals(0, manager.getMainSwitch());

        // The notification's exit button reaches ObteRoReceiver, which turns the switch off.
        manager.turnOnMainSwitch(CardType.SETTING_PAGE, null);
        assertEquals(1, manager.getMainSwitch());
        assertTrue(open("NOTIFICATION_EXIT").isFinishing());
        assertEquals(0, manager.getMainSwitch());

        // The toast text comes from arg_toast_msg, which open sets to "hello".
        assertTrue(open("TYPE_SHOW_TOAST").isFinishing());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(open("CARD_RECOMMEND_DIALOG").isFinishing());
    }

    @Test
    public void pinDialogAsksTheLauncherOnceThenSaysTheCardIsThere() throws Exception {
        // Registering under the launcher's authority routes the app's launcher calls to this
        // recording instance.
        RecordingLauncher launcher = Robolectric.setupContentProvider(RecordingLauncher.class, "com.android.launcher.OplusFavoritesProvider");
        // The pin request names the card by its flattened component string, which is what arrives
        // as arg.
        ComponentName card = new ComponentName(app, DeskCardWidget2By2Provider.class);

        EmptyTransparentActivity activity = open("REQUEST_APP_WIDGET");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        // The launcher call comes after the dialog closes and is not done within the click's idle,
        // so it is polled.
        waitFor(() -> !launcher.requests.isEmpty());
        assertEquals(Collections.singletonList(card.flattenToString()), launcher.requests);
        assertTrue(activity.isFinishing());
        // After asking for the pin, the app sends the user to the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The card is on the home screen now: a toast instead of a second request.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, card);
        // A bound id for the same component makes the card count as already on the home screen.
        open("REQUEST_APP_WIDGET");
        click(DialogInterface.BUTTON_POSITIVE);
        // The toast is awaited by polling; the request list must still hold its single entry
        // afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(StringIds.pinSuccessToast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, launcher.requests.size());

        // The negative button just closes.
        activity = open("REQUEST_APP_WIDGET");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weatherDialogAgreeAsksForLocationRefuseRecordsRefusal() {
        EventTracker tracker = EventTracker.getInstance(app);
        EmptyTransparentActivity activity = open("SHOW_WEATHER_AUTH_DIALOG");
        // The shown flag is written as soon as the dialog appears, before any tap.
        assertTrue(tracker.getBoolean("weather_auth_dialog_showed", false));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tracker.getBoolean("weather_auth_dialog_agreed", false));
        assertEquals("android.permission.ACCESS_COARSE_LOCATION",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity = open("SHOW_WEATHER_AUTH_DIALOG");
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel records its own flag instead of the agreed flag, and the page finishes.
        assertTrue(tracker.getBoolean("CLICK_WEATHER_AUTH_DIALOG_CANCEL", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeChargeActionAsksToPinTheLargeCard() {
        // The launcher pins what it is asked to: Robolectric binds a new card id for the request.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The flag makes the shadow manager report pinning as supported.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        ComponentName largeCard = new ComponentName(app, DeskCardWidget4By2Provider.class);
        // This request comes as an action on an intent scoped to the app's package, with no
        // REQUEST_TYPE extra.
        Intent intent = new Intent("com.oplus.obteRo.jump_free_charge").setPackage(app.getPackageName());
        EmptyTransparentActivity activity = Robolectric.buildActivity(EmptyTransparentActivity.class, intent).setup().get();
        // Right after setup the activity has not finished. The pin and the finish run in delayed
        // work that the 550 ms idle lets happen, leaving exactly one bound id for the 4-by-2 card.
        assertFalse(activity.isFinishing());
        idle(550);
        assertEquals(1, widgets.getAppWidgetIds(largeCard).length);
        assertTrue(activity.isFinishing());
    }
}
