/*
 * Runs ObteRoTileService directly, calling onStartListening and onClick. It checks that the tile
 * state tracks the main switch and where a click leads in each state: off, low-power mode, no
 * notification access, on, and not the system user. A TileService shadow sends the PendingIntent
 * handed to startActivityAndCollapse, so the started activity can be read back from the
 * application. click resets ClickThrottle before each click and returns the next started activity,
 * or null when only a toast appeared.
 */
package com.oplus.obteRo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.oplus.obteRo.EmptyTransparentActivity;
import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.NotificationTransparentActivity;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.obteRo.StringIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.obtero.ClickThrottle;
import app.valmera.ObteRoManager2;
import model.CardType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObteRoTileServiceTest.QuickSettingsPanel.class)
public class ObteRoTileServiceTest {
    /** The quick-settings panel that hosts the tile: it starts what the tile hands it and collapses. */
    @Implements(TileService.class)
    public static class QuickSettingsPanel extends ShadowTileService {
        /**
         * Applies only from API 34, where startActivityAndCollapse takes a PendingIntent. Sending
         * it records the target activity as started.
         */
        @Implementation(minSdk = 34)
        protected void startActivityAndCollapse(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
            pendingIntent.send();
        }
    }

    private Application app;
    private ObteRoTileService tile;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
        // The service is created but given no start command; onStartListening is called here,
        // before any test reads or clicks the tile.
        tile = Robolectric.buildService(ObteRoTileService.class).create().get();
        tile.onStartListening();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void tileStateFollowsTheMainSwitch() throws Exception {
        Tile qsTile = tile.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, qsTile.getState());
        // Turning on from CONTROLLER_CENTER and idling makes the tile ACTIVE; turning off brings
        // it back to INACTIVE.
        ObteRoManager2.getInstance(app).turnOnMainSwitch(CardType.CONTROLLER_CENTER, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, qsTile.getState());
        ObteRoManager2.getInstance(app).turnOffMainSwitch(CardType.CONTROLLER_CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, qsTile.getState());
    }

    @Test
    public void clickRoutesByState() throws Exception {
        // Off, nothing in the way: the settings screen.
        assertEquals(RiderSettingActivity.class.getName(), click().getComponent().getClassName());

        // Low-power mode: a toast through the transparent activity.
        Settings.Global.putInt(app.getContentResolver(), com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 1);
        // With low-power mode set, the click opens the transparent activity, which carries the
        // conflict tip as its toast message.
        Intent toast = click();
        assertEquals(EmptyTransparentActivity.class.getName(), toast.getComponent().getClassName());
        assertEquals(app.getString(StringIds.LOW_POWER_MODE_CONFLICT_TIP), toast.getStringExtra("arg_toast_msg"));
        // Reset so that the later steps are not also blocked by low-power mode.
        Settings.Global.putInt(app.getContentResolver(), com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 0);

        // No notification access: the access request, counted.
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        int postNotification = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Intent request = click();
        assertEquals(NotificationTransparentActivity.class.getName(), request.getComponent().getClassName());
        // mode and from identify the control-center entry; from holds the CardType name.
        assertEquals("controller", request.getStringExtra("mode"));
        assertEquals("CONTROLLER_CENTER", request.getStringExtra("from"));
        // counter is 1 on this first request.
        assertEquals(1, request.getIntExtra("counter", -1));
        // Access is allowed again before the turn-on below.
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // On: the settings screen.
        ObteRoManager2.getInstance(app).turnOnMainSwitch(CardType.CONTROLLER_CENTER, null);
        // Turning on offers the card from a worker thread: wait for that dialog, then drop it.
        Intent started = null;
        // Polls up to 100 times, 20 ms apart, about 2 s in all, until an EmptyTransparentActivity
        // start shows up. Each round idles the main looper so that work posted by the worker
        // thread runs.
        for (int i = 0; i < 100 && (started == null
                || !EmptyTransparentActivity.class.getName().equals(started.getComponent().getClassName())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        // Empties the queue of started activities, so the next read returns only what the click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the rest of what turning on started
        }
        assertEquals(RiderSettingActivity.class.getName(), click().getComponent().getClassName());

        // Not the system user: only a toast.
        shadowOf(app.getSystemService(UserManager.class)).setIsSystemUser(false);
        // With the user marked as not the system user, the click starts no activity.
        assertNull(click());
        assertEquals(app.getText(StringIds.NOT_SYSTEM_USER_TIP).toString(), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the next started activity after one click, or null when nothing was started.
     */
    private Intent click() {
        // Clicks closer than 500 ms apart (by the wall clock) are dropped: this one comes later.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastShortClickTime", 0L);
        // onClick is followed by an idle, so any start it posts runs before the queue is read.
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
