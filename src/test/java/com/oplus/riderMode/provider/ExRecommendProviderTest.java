/*
 * Drives the recommendation logic through the provider's call() method while moving the clock
 * across simulated days. enter() sets the time, clears all notifications and sends appEnter for
 * the delivery app a given number of times; it reports whether anything was posted. row() reads
 * the stored RecommendInfo back. The tests walk the rules in order: the daily count that makes a
 * rider, at most one recommendation a day and none before noon, fewer recommendation days after 30
 * and 60 days, and the permanent end after six months or after five rider-mode screen opens.
 */
package com.oplus.riderMode.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.provider.dao.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import model.RecommendInfo;
import reminder.ReminderManager;

/**
 * The recommendation job through the manifest's provider authority. The provider reads the time
 * with System.currentTimeMillis(); its package is instrumented so that Robolectric's clock
 * (SystemClock.setCurrentTimeMillis) gives the simulated days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.oplus.riderMode.provider"})
public class ExRecommendProviderTest {
    // Content URI with the provider's authority; ContentResolver.call routes to the provider
    // registered under it.
    private static final Uri AUTHORITY = Uri.parse("content://com.oplus.obteRo.recommend");
    private static final String DELIVERY_APP = "com.ubercab.driver";

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        // POST_NOTIFICATIONS is a runtime permission from API 33 on; without it the expected
        // notifications could not be posted there.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notificationManager = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        AppDatabase.getInstance(app).close();
        FreshProcess.end();
    }

    // Gives local time in the current default zone, which the second test changes. clear() zeroes
    // minutes, seconds and milliseconds, so equal arguments give equal millis, which the exact
    // time assertions rely on. month is zero-based, like the Calendar constants passed to it.
    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    // Sends one app-switch event and returns the provider's reply Bundle; the tests read APP_LIVE
    // and CALL_OPEN from it.
    private Bundle appSwitch(String event, String target) {
        Bundle extras = new Bundle();
        extras.putString("providerName", "app_switch");
        extras.putString("eventName", event);
        extras.putString("targetName", target);
        return app.getContentResolver().call(AUTHORITY, "notify_app_switch_update", null, extras);
    }

    /** Enters the delivery app {@code times} times at {@code time}; true if a recommendation was posted. */
    private boolean enter(long time, int times) {
        SystemClock.setCurrentTimeMillis(time);
        // Cancelling first means the result reflects only this batch of entries, not an earlier
        // post.
        notificationManager.cancelAll();
        for (int i = 0; i < times; i++) {
            Bundle result = appSwitch("appEnter", DELIVERY_APP);
            // Every entry must answer APP_LIVE true, so enter() fits only while recommendations
            // are still open; the first test shows that once they end, the reply to the next call
            // has no APP_LIVE key.
            assertTrue(result.getBoolean("APP_LIVE"));
        }
        return !shadowOf(notificationManager).getAllNotifications().isEmpty();
    }

    private RecommendInfo row() {
        // Reads the row that the first entry creates, under rider id 1.
        return AppDatabase.getInstance(app).getRecommendInfoDao().findByRiderId(1);
    }

    @Test
    public void appSwitchesOverDaysRecommendOnlyWhenTheRulesAllow() {
        // 2026-03-02 is a Monday: the first entry creates the row and counts 1.
        long day1 = at(2026, Calendar.MARCH, 2, 15);
        assertFalse(enter(day1, 1));
        assertEquals(1, row().startAppsCount);
        // Another app and another event neither count nor recommend.
        assertTrue(appSwitch("appEnter", "com.example.other").getBoolean("APP_LIVE"));
        assertTrue(appSwitch("appExit", DELIVERY_APP).getBoolean("APP_LIVE"));
        // Eight more entries make 9: the other app's entry and the appExit added nothing to the
        // count of 1.
        assertFalse(enter(day1, 8));
        assertEquals(9, row().startAppsCount);
        assertFalse(row().isRider);
        // The tenth entry of the day makes a rider, in the first 30 days after noon: recommended.
        assertTrue(enter(day1, 1));
        // After cancelAll, the only notification is the recommendation; its content intent must
        // carry the rider-mode recommend action.
        Notification posted = shadowOf(notificationManager).getAllNotifications().get(0);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.oplus.obteRo.action.CALL_FROM_RIDER_MODE_RECOMMEND", open.getAction());
        // Both times equal the exact clock value that enter set, so the provider stores the
        // current time unchanged when it posts.
        assertEquals(day1, row().firstRecommendTime);
        assertEquals(day1, row().lastRecommendTime);
        // Not twice on one day.
        assertFalse(enter(day1 + 3600_000L, 1));

        // Next day: the count restarts; ten entries before noon are not enough, the next one after noon is.
        assertFalse(enter(at(2026, Calendar.MARCH, 3, 9), 10));
        // The count reads 10, not 21 (11 yesterday plus 10): the new day reset it. Reaching ten
        // before noon still posted nothing.
        assertEquals(10, row().startAppsCount);
        // The eleventh entry of the day, after noon, posts.
        assertTrue(enter(at(2026, Calendar.MARCH, 3, 13), 1));

        // Days 30 to 60: only on Monday, Thursday and Sunday.
        assertFalse(enter(at(2026, Calendar.APRIL, 7, 14), 10)); // Tuesday
        // These two days are 36 and 38 days after the first day, inside the 30-to-60 window, where
        // only the weekday decides.
        assertTrue(enter(at(2026, Calendar.APRIL, 9, 14), 10)); // Thursday
        // After 60 days: only on the first of the month.
        assertFalse(enter(at(2026, Calendar.MAY, 4, 14), 10)); // Monday, not the 1st
        // 91 days after the first day, on the first of the month, posts; the Monday before, 63
        // days in, did not.
        assertTrue(enter(at(2026, Calendar.JUNE, 1, 14), 10));
        // firstRecommendTime stays at the first post, while lastRecommendTime follows each new
        // one.
        assertEquals(day1, row().firstRecommendTime);
        assertEquals(at(2026, Calendar.JUNE, 1, 14), row().lastRecommendTime);

        // Six months after the start without ever opening rider mode: recommendations end for good.
        assertFalse(enter(at(2026, Calendar.SEPTEMBER, 3, 14), 1));
        // The reply after the closing entry holds CALL_OPEN false; the default of true makes a
        // missing key fail the assertion. It has no APP_LIVE key at all.
        Bundle closed = appSwitch("appEnter", DELIVERY_APP);
        assertFalse(closed.getBoolean("CALL_OPEN", true));
        assertFalse(closed.containsKey("APP_LIVE"));
    }

    @Test
    public void theSecondPhaseStartsOnItsCalendarDayAcrossTheSpringClockChange() {
        // The default zone is process-wide and at() builds times in it, so it is saved here and
        // restored in finally to keep later tests' times unshifted.
        TimeZone zone = TimeZone.getDefault();
        // A zone whose spring clock change falls inside the first 30 days after the start.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Clocks go forward on 2026-03-29, so 1 April is 30 calendar days after 2 March but an
            // hour short of 30 whole days.
            assertFalse(enter(at(2026, Calendar.MARCH, 2, 15), 1));
            // In the first phase, ten entries after noon would post. False here shows the second
            // phase already holds on the 30th calendar day, even though fewer than 30 × 24 hours
            // have passed.
            assertFalse(enter(at(2026, Calendar.APRIL, 1, 14), 10)); // Wednesday
            assertTrue(enter(at(2026, Calendar.APRIL, 2, 14), 10)); // Thursday
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openingRiderModeFiveTimesEndsRecommendations() {
        long day = at(2026, Calendar.MARCH, 2, 15);
        // Creates the row before any screen opens are counted.
        assertFalse(enter(day, 1));
        for (int i = 0; i < 5; i++) {
            // What the rider mode screen does on each resume.
            ReminderManager.getInstance(app).countScreenOpened();
        }
        // A single entry would not post anyway; the proof that recommendations ended is the two
        // checks that follow.
        assertFalse(enter(day, 1));
        assertTrue(ReminderManager.getInstance(app).isDoNotRecommend());
        assertFalse(appSwitch("appEnter", DELIVERY_APP).getBoolean("CALL_OPEN", true));
    }
}
