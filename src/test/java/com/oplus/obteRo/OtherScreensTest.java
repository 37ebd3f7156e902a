/*
 * Opens the app's smaller screens under Robolectric and checks that their buttons start or close
 * what they should, and that the base activity clears the status bar colour. open builds, sets up
 * and idles an activity. click presses a button on the latest dialog and idles again, so it works
 * only after a screen has shown an AlertDialog. FreshProcess.start and end wrap every test.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import tracker.EventTracker;

import com.oplus.obteRo.energy.EnergyWorkBenchGuideActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity, DialogActivity, CardDialogTransparentActivity, EnergyWorkBenchGuideActivity. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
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
     * The intent is retargeted to the given class, and the 300 ms idle lets screens that post
     * their dialog or finish later reach that state before the test looks.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * The cast needs the latest dialog to be an AlertDialog; the idle afterwards lets the button's
     * effect, such as starting home or finishing, take place.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void screensOpenAndDoWhatTheirButtonsSay() {
        assertNotNull(open(MainActivity.class, new Intent()).findViewById(ViewIds.main));

        // DialogActivity: confirm goes home, cancel just closes.
        Activity dialog = open(DialogActivity.class, new Intent());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(dialog.isFinishing());
        dialog = open(DialogActivity.class, new Intent());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isFinishing());

        // CardDialogTransparentActivity: either button closes it.
        Activity weather = open(CardDialogTransparentActivity.class, new Intent());
        // Opening the weather dialog must record show_weather_dialog in the event tracker before
        // any button is pressed.
        assertTrue(EventTracker.getInstance(app).getBoolean("show_weather_dialog", false));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(weather.isFinishing());
        weather = open(CardDialogTransparentActivity.class, new Intent());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(weather.isFinishing());

        // The workbench cards' guide hands on to the settings entry; other intents stay.
        Activity guide = open(EnergyWorkBenchGuideActivity.class, new Intent("com.oplus.obteRo.widget_workbench_card_4_BY_2"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RiderSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        guide = open(EnergyWorkBenchGuideActivity.class, new Intent());
        assertTrue(!guide.isFinishing());
    }

    @Test
    public void baseActivityClearsTheStatusBar() {
        Activity activity = open(SupportAppActivity.class, new Intent());
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }
}
