/*
 * Checks that XiaoBuAtomicAbilityActivity, opened with the boolean extra rider_mode_enable, turns
 * the main switch on or off and then closes itself. After each launch the main looper runs 300 ms
 * so work the activity posted runs before ObteRoManager2 reads the switch. The second launch
 * starts from the state the first left, so the off case also shows a switch that was on going back
 * to 0.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.valmera.ObteRoManager2;

@RunWith(RobolectricTestRunner.class)
public class XiaoBuAtomicAbilityActivityTest {

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void shortcutTurnsTheSwitchOnAndOffAndFinishes() throws Exception {
        FreshProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
        Intent on = new Intent(app, XiaoBuAtomicAbilityActivity.class).putExtra("rider_mode_enable", true);
        ActivityController<XiaoBuAtomicAbilityActivity> first = Robolectric.buildActivity(XiaoBuAtomicAbilityActivity.class, on).setup();
        // idleFor moves the main looper's clock on and runs whatever falls due in that time; the
        // switch is read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ObteRoManager2.getInstance(app).getMainSwitch());
        assertTrue(first.get().isFinishing());

        // A new activity with the extra set to false; the first one is not reused.
        Intent off = new Intent(app, XiaoBuAtomicAbilityActivity.class).putExtra("rider_mode_enable", false);
        Robolectric.buildActivity(XiaoBuAtomicAbilityActivity.class, off).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
    }
}
