package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObteRoDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
        dao.update(off);
        dao.loadSwitches();
        assertFalse(dao.isEmpty());
        assertEquals(0, dao.getMainSwitch());
        assertEquals(0, dao.getEnhanceReminderSwitch());
    }

    @Test
    public void switchTimeCountsOnlyAnOnStateAndResetsIt() {
        SwitchTimeDao dao = new SwitchTimeDao(context);
        dao.saveSwitchState(SwitchTimeDao.MAIN_SWITCH_KEY, 0);
        assertEquals(0, dao.getSwitchElapsedSeconds(SwitchTimeDao.MAIN_SWITCH_KEY));
        dao.saveSwitchState(SwitchTimeDao.MAIN_SWITCH_KEY, 1);
        assertTrue(dao.getSwitchTime(SwitchTimeDao.MAIN_SWITCH_KEY) > 0);
        assertEquals(0, dao.getSwitchElapsedSeconds(SwitchTimeDao.MAIN_SWITCH_KEY));
        assertEquals(0, dao.getSwitchTime("no_such_switch"));
    }

    @Test
    public void userSwitchReplacesTheValueByName() {
        UserSwitchDao dao = new UserSwitchDao(context);
        dao.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, 30000);
        dao.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, 60000);
        assertEquals(60000, dao.getSwitchValue(UserSwitchDao.LOCK_TIME_KEY));
        assertEquals(UserSwitchDao.RING_VOLUME_KEY, dao.getVolumeKey(2));
        assertEquals(null, dao.getVolumeKey(3));
    }
}
