/*
 * Sends unlock broadcasts at chosen local hours, with the launcher set as the top running task,
 * and then checks what the recommend-access table holds. zoneAtHour moves the JVM's default time
 * zone so the current wall-clock time falls in the wanted hour. The test restores the previous
 * zone in a finally block.
 */
package com.oplus.obteRo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.oplus.obteRo.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.TimeZone;

import database.RecommendAccessDao;

@RunWith(RobolectricTestRunner.class)
public class LauncherVisibleReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /** The time zone in which the local time now is {@code hour} o'clock and some minutes. */
    private static TimeZone zoneAtHour(int hour) {
        // The offset that makes the local hour equal hour, wrapped into the range -12 to +14 that
        // GMT offsets take. For hour 16 at 01:xx UTC, the raw offset is 15, which is above 14, so
        // it becomes -9 and local time is 16:xx on the previous day. For hour 10 at 23:xx UTC, -13
        // becomes +11.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        if (offset < -12) {
            offset += 24;
        } else if (offset > 14) {
            offset -= 24;
        }
        // Formats the offset with an explicit sign, such as GMT+11 or GMT-9.
        return TimeZone.getTimeZone(String.format("GMT%+d", offset));
    }

    private void unlockAt(int hour) {
        TimeZone.setDefault(zoneAtHour(hour));
        // Idling the main looper lets the receiver finish before the table is read.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockOnTheHomeScreenInTheAfternoonAllowsTheRecommendation() {
        FreshProcess.start();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // Puts the launcher component on top of the task list that ActivityManager reports.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
        TimeZone saved = TimeZone.getDefault();
        try {
            unlockAt(10);
            try (Cursor cursor = new RecommendAccessDao(app).queryAll()) {
                // The morning unlock writes no row.
                assertFalse(cursor.moveToFirst());
            }
            unlockAt(16);
            unlockAt(17);
            try (Cursor cursor = new RecommendAccessDao(app).queryAll()) {
                // Two afternoon unlocks leave one row, not two, and it holds 1.
                assertEquals(1, cursor.getCount());
                assertTrue(cursor.moveToFirst());
                assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("recommend_access")));
            }
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }
}
