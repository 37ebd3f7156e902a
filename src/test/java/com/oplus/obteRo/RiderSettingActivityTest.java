/*
 * Checks how RiderSettingActivity, opened from the launcher or a large widget, switches riding
 * mode on and opens the app chooser. It also checks that non-system users and low power mode are
 * refused and that the weather-permission prompt is limited. launch builds the activity with a
 * launcher intent and drains the main looper; started then searches the started-activity queue.
 * Each test runs between FreshProcess.start and end, so switch state and counters begin fresh.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;

import app.obtero.DeviceUtils;
import app.valmera.ObteRoManager2;

import com.oplus.obteRo.workbench.appchoose.activity.AppChooseSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher entry: turns riding mode on and opens the app chooser, or refuses. */
@RunWith(RobolectricTestRunner.class)
public class RiderSettingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    private RiderSettingActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        RiderSettingActivity activity = Robolectric.buildActivity(RiderSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Finds the next started activity of the given class among all that were started. */
    private Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void launcherTurnsOnAndOpensChooserWhenNoAppsChosen() {
        RiderSettingActivity activity = launch();
        // A main switch of 1 means riding mode was turned on; with no apps chosen yet, the chooser
        // must be among the started activities.
        assertEquals(1, ObteRoManager2.getInstance(app).getMainSwitch());
        assertNotNull(started(AppChooseSettingActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusals() {
        // Non-system user: a toast, the page closes, nothing is switched on.
        shadowOf(app.getSystemService(UserManager.class)).setIsSystemUser(false);
        assertTrue(launch().isFinishing());
        assertEquals(app.getString(R.string.rider_mode_not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
        // Restoring the system user keeps the low-power check below from being refused for the
        // wrong reason.
        shadowOf(app.getSystemService(UserManager.class)).setIsSystemUser(true);

        // Low power mode on: refused, the chooser does not open.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.LOW_POWER_MODE, 1);
        launch();
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
        assertEquals(null, started(AppChooseSettingActivity.class));
    }

    @Test
    public void largeCardEntryAsksForWeatherAtMostThreeTimes() {
        // The cached domesticCache value is forced to TRUE for the widget launches, and the
        // finally block sets it back to null so later tests compute it again.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", Boolean.TRUE);
        try {
            int prompts = 0;
            // Four widget launches each drain all started intents and count the weather-auth
            // requests. Only three may ask, so the fourth launch must start none.
            for (int i = 0; i < 4; i++) {
                Robolectric.buildActivity(RiderSettingActivity.class, new Intent("com.oplus.obteRo.CALL_FROM_WIDGET_4_BY_2")
                        .setPackage(app.getPackageName())).setup();
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    if ("SHOW_WEATHER_AUTH_DIALOG".equals(intent.getStringExtra("REQUEST_TYPE"))) prompts++;
                }
            }
            assertEquals(3, prompts);
        } finally {
            ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", null);
        }
    }
}
