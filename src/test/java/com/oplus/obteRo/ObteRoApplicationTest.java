/*
 * Runs ObteRoApplication.onCreate again on the current Application and checks its start-up work.
 * With weather authorized and location granted, it fetches the weather alert. It chains its
 * uncaught-exception handler to the one installed before it. Together with the process lifecycle,
 * it reports whether the app is in the foreground.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.oplus.weatherservicesdk.api.WeatherServiceApi;
import com.oplus.weatherservicesdk.data.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.obtero.helper.WeatherHelper;
import tracker.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class ObteRoApplicationTest {
    /**
     * Robolectric creates the Application before it constructs the test instance, so the field can
     * read it here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshProcess.start();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void aStartWithWeatherAuthorizedAsksForTheWeatherAlert() throws Exception {
        Host.callProvidersAs(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location permission and the agreed flag are both set, and the weather service
        // publishes one alert for one city.
        EventTracker.getInstance(app).putBoolean("weather_auth_dialog_agreed", true);
        WeatherServiceApi.publishAlerts(new Weather.City("Hangzhou"),
                Collections.singletonList(new Weather.Alert("Rainstorm blue warning", 2)));
        // A new process: no weather client yet.
        ReflectionHelpers.setStaticField(WeatherHelper.class, "weatherAlertClient", null);
        try {
            // Calling onCreate by hand repeats the app's start on the Application Robolectric
            // already created; the idle runs what the start posted.
            app.onCreate();
            shadowOf(Looper.getMainLooper()).idle();
            // The message joins the city and the alert title with a full-width bar; the alert's
            // level of 2 does not appear in it.
            assertEquals("Hangzhou｜Rainstorm blue warning", WeatherHelper.getWeatherWarnMsg());
        } finally {
            // The published alerts and the cached message are static, so they are cleared for the
            // tests that follow, whether this one passes or fails.
            WeatherServiceApi.publishAlerts(null, null);
            ReflectionHelpers.setStaticField(WeatherHelper.class, "weatherWarnMsg", null);
        }
    }

    @Test
    public void anUncaughtExceptionGoesOnToTheHandlerInstalledBefore() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // The recording handler is installed before onCreate, so it is the handler onCreate finds
        // and passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            app.onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // The crash goes to whatever handler is the default after onCreate, which must forward
            // it exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), passedOn);
        } finally {
            // Restored in finally so the JVM keeps its real handler after the test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void knowsWhetherItIsInTheForeground() throws Exception {
        // What the device does at process start: the manifest's providers, androidx.startup's
        // among them, are created; each test runs in a new Application, so the process owner is
        // attached to this one as well.
        Host.callProvidersAs(app.getPackageName());
        // The eager initialization shows that creating the app's providers also ran
        // androidx.startup.
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class));
        // The process owner is a static singleton; this internal Kotlin entry point, with its
        // mangled name, attaches it to this test's Application.
        ProcessLifecycleOwner.Companion.init$lifecycle_process_release(app);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ObteRoApplication.isInForeground());
        screen.pause().stop();
        // The process owner delays its stop event after the last activity stops, so a second of
        // main-looper time passes before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ObteRoApplication.isInForeground());
    }
}
