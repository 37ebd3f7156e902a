/*
 * Checks the supported-apps list inside SupportAppActivity. A package installed through Host gets
 * an icon and an open button, and tapping it launches that app. A missing package gets an install
 * button, and tapping it opens its store page. A resume makes the list look at installed packages
 * again. The fragment is found under android.R.id.content after the activity setup and one
 * main-looper idle.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The supported-apps list: a row per app with an open or install button. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutListFragmentTest {
    private static final String MAPS = "com.autonavi.minimap";
    private static final String DELIVERY = "me.ele";

    /**
     * Polls for up to 100 rounds of 20 ms, about 2 s of real time, and idles the main looper each
     * round so results posted from other threads land. It returns quietly on timeout, so the
     * assertion after it reports any failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rowsOpenInstalledAppsAndStorePagesOfMissingOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only MAPS is installed before the activity starts, so the two rows begin in different
        // states.
        Host.installLauncherApp(MAPS);
        ActivityController<SupportAppActivity> controller = Robolectric.buildActivity(SupportAppActivity.class,
                new Intent(app, SupportAppActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppShortcutListFragment fragment = (AppShortcutListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        MyCOUIButtonPreference maps = fragment.findPreference(MAPS);
        MyCOUIButtonPreference delivery = fragment.findPreference(DELIVERY);
        assertNotNull(maps.getIcon());
        assertEquals(app.getString(StringIds.openText), maps.getText().toString());
        assertEquals(app.getString(StringIds.installText), delivery.getText().toString());

        maps.performClick();
        // Launches go through the application's started-activity queue, and each
        // getNextStartedActivity takes one entry off it.
        assertEquals(MAPS, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        delivery.performClick();
        assertEquals("market://details?id=" + DELIVERY, shadowOf(app).getNextStartedActivity().getDataString());
        // No store app on the device: the tap opens nothing and the list stays.
        shadowOf(app).checkActivities(true);
        // Robolectric now resolves every started intent, and the market link has no handler, so
        // this tap is not recorded and no exception escapes performClick.
        delivery.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Installed while the list was in the background: the button turns to "open" on resume.
        Host.installLauncherApp(DELIVERY);
        // Pausing and resuming makes the list look at installed packages again; the button text
        // changes asynchronously, hence the wait.
        controller.pause().resume();
        waitFor(() -> app.getString(StringIds.openText).contentEquals(delivery.getText()));
        assertEquals(app.getString(StringIds.openText), delivery.getText().toString());
    }
}
