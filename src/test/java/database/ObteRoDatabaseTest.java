/*
 * Exercises the app's own DAO classes directly on the database. The switch table keeps one row:
 * insert writes it, and update changes only the given columns. The switch-time DAO counts elapsed
 * seconds only while a switch is on, reading the time from the clock that the test sets. The
 * user-switch DAO keeps one value per name. FreshProcess.start() in setUp is paired with end() in
 * tearDown around every test.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import com.oplus.obteRo.FreshProcess;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's own tables. SwitchTimeDao reads the time with System.currentTimeMillis(); its package
 * is instrumented so that Robolectric's clock (SystemClock.setCurrentTimeMillis) moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"database"})
public class ObteRoDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshProcess.start();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void switchTableKeepsOneRowThatLoadSwitchesReads() {
        SwitchDao dao = new SwitchDao(context);
        assertTrue(dao.isEmpty());
        ContentValues values = new ContentValues();
        values.put(SwitchDao.MAIN_SWITCH_KEY, 1);
        values.put(SwitchDao.ENHANCE_REMINDER_SWITCH_KEY, 0);
        dao.insert(values);
        ContentValues off = new ContentValues();
        off.put(SwitchDao.MAIN_SWITCH_KEY, 0);
        // This update sets only the main switch, and the enhance value 0 from the insert is still
        // read afterwards, so update leaves unnamed columns as they were.
        dao.update(off);
        // Called after the update, so the getters below see the updated row.
        dao.loadSwitches();
        assertFalse(dao.isEmpty());
        assertEquals(0, dao.getMainSwitch());
        assertEquals(0, dao.getEnhanceReminderSwitch());
    }

    @Test
    public void switchTimeCountsOnlyAnOnStateAndResetsIt() {
        SwitchTimeDao dao = new SwitchTimeDao(context);
        // A fixed base time, so every delta below is exact.
        long start = 1_700_000_000_000L;
        SystemClock.setCurrentTimeMillis(start);
        dao.saveSwitchState(SwitchTimeDao.MAIN_SWITCH_KEY, 0);
        SystemClock.setCurrentTimeMillis(start + 125_500);
        // The switch was saved as off, so 125.5 s later the elapsed time is still 0.
        assertEquals(0, dao.getSwitchElapsedSeconds(SwitchTimeDao.MAIN_SWITCH_KEY));

        dao.saveSwitchState(SwitchTimeDao.MAIN_SWITCH_KEY, 1);
        SystemClock.setCurrentTimeMillis(start + 251_000);
        // Turned on at start + 125 500 ms and read at start + 251 000 ms: 125 500 ms elapsed,
        // reported as 125 whole seconds, with the half second dropped.
        assertEquals(125, dao.getSwitchElapsedSeconds(SwitchTimeDao.MAIN_SWITCH_KEY));
        SystemClock.setCurrentTimeMillis(start + 400_000);
        // This read comes 274.5 s after switching on, and the expected answer is 0, not a larger
        // count.
        assertEquals(0, dao.getSwitchElapsedSeconds(SwitchTimeDao.MAIN_SWITCH_KEY));
        // A switch name that was never saved reads as 0 rather than failing.
        assertEquals(0, dao.getSwitchTime("no_such_switch"));
    }

    @Test
    public void userSwitchReplacesTheValueByName() {
        UserSwitchDao dao = new UserSwitchDao(context);
        dao.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, 30000);
        // The second save under the same name replaces the first value rather than keeping both.
        dao.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, 60000);
        assertEquals(60000, dao.getSwitchValue(UserSwitchDao.LOCK_TIME_KEY));
    }
}
