/*
 * Opens CardDialogActivity with the extra key_dialog_type and drives the alert it shows. Type 1
 * offers to open the app-recovery package, type 2 asks for weather authorization, and an unknown
 * type closes at once. Each test runs between FreshProcess.start and end so singletons such as
 * EventTracker belong to this test's Application.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import tracker.EventTracker;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The card dialogs: restore the member app (type 1) and the weather permission (type 2). */
@RunWith(RobolectricTestRunner.class)
public class CardDialogActivityTest {
    private Application app;

    @Before
    public void setUp() {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /**
     * Builds and fully sets up the activity, then lets 250 ms of main-looper time pass so a dialog
     * shown after a delay is up before getLatestDialog reads it.
     */
    private CardDialogActivity open(int type) {
        Intent intent = new Intent(app, CardDialogActivity.class).putExtra("key_dialog_type", type);
        CardDialogActivity activity = Robolectric.buildActivity(CardDialogActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Taps a button of the latest AlertDialog; the cast fails if the activity showed a different
     * kind of dialog.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void restoreDialogOpensAppRecoverOrCloses() {
        // The recovery package must be installed and enabled on the package manager for the
        // positive button to start its display-list action.
        PackageInfo recover = new PackageInfo();
        recover.packageName = "com.oplus.apprecover";
        recover.applicationInfo = new ApplicationInfo();
        recover.applicationInfo.packageName = recover.packageName;
        recover.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(recover);

        CardDialogActivity activity = open(1);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST", next.getAction());
        // fromPkg carries the caller's own package name.
        assertEquals(app.getPackageName(), next.getStringExtra("fromPkg"));
        assertTrue(activity.isFinishing());

        activity = open(1);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Cancel starts nothing, and the earlier intent was already taken off the queue, so the
        // queue reads empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Type 7 matches no dialog, so the page finishes during setup.
        assertTrue(open(7).isFinishing());
    }

    @Test
    public void weatherDialogAgreeAuthorizesAndAsksForLocationRefuseDoesNot() {
        EventTracker tracker = EventTracker.getInstance(app);
        CardDialogActivity activity = open(2);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Refusing leaves the agreed flag at its false default.
        assertFalse(tracker.getBoolean("weather_auth_dialog_agreed", false));

        activity = open(2);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tracker.getBoolean("weather_auth_dialog_agreed", false));
        // Agreeing stores the flag and then requests coarse location as the first permission.
        assertEquals("android.permission.ACCESS_COARSE_LOCATION",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
