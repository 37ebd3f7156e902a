/*
 * Runs one in-process countdown to a chosen wall-clock time. When it ends, it reports switch state
 * 0 to ObteRoTracker. If the stored main switch is 1, it then copies the main switch and each
 * enabled sub-switch into SwitchTimeDao and re-arms itself for the next midnight. Both public
 * methods are synchronized on the class and share activeTimer, so arming or cancelling acts on the
 * latest countdown.
 */
package app.obtero.helper;

import database.SwitchDao;
import database.SwitchTimeDao;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import obtero.ObteRoTracker;

import java.util.Calendar;

public abstract class AlarmHelper {
    // The countdown armed last (also the re-armed ones), so that cancelTimer reaches it.
    private static CountDownTimer activeTimer;

    public static synchronized void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }
    }

    /**
     * Takes today's date at 00:00:00 and adds one day; called at 23:30 it returns the midnight
     * thirty minutes later, and called at 00:10 it returns the midnight almost a full day ahead.
     */
    private static long nextMidnightMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    /**
     * Uses the span from now to newTime as both the total and the tick interval, so the empty
     * onTick carries no work and only onFinish matters.
     */
    public static synchronized void setAlarm(final Context context, long newTime, final CountDownTimer countDownTimer) {
        long nowTime = System.currentTimeMillis();
        long countDownTime = newTime - nowTime;
        Log.i("CountDownTimerAlarm", "set alarm: " + countDownTime);
        // The earlier countdown is cancelled before the field is replaced, so setAlarm does not
        // leave two of its countdowns running side by side.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        activeTimer = new CountDownTimer(countDownTime, countDownTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.i("CountDownTimerAlarm", "alarm receiver work success");
                ObteRoTracker.getInstance().reportSwitchState(context, 0);
                SwitchDao switchDao = new SwitchDao(context);
                switchDao.loadSwitches();
                if (switchDao.getMainSwitch() == 1) {
                    SwitchTimeDao switchTimeDao = new SwitchTimeDao(context);
                    switchTimeDao.saveSwitchState(SwitchTimeDao.MAIN_SWITCH_KEY, 1);

                    if (switchDao.getAutoEnhanceScreenBrightnessSwitch() == 1) {
                        switchTimeDao.saveSwitchState(SwitchTimeDao.AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY, 1);
                    }
                    if (switchDao.getAutoLockScreenLongestSwitch() == 1) {
                        switchTimeDao.saveSwitchState(SwitchTimeDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 1);
                    }
                    if (switchDao.getEnhanceReminderSwitch() == 1) {
                        switchTimeDao.saveSwitchState(SwitchTimeDao.ENHANCE_REMINDER_SWITCH_KEY, 1);
                    }
                    if (switchDao.getAutoHandsFreeCallingSwitch() == 1) {
                        switchTimeDao.saveSwitchState(SwitchTimeDao.AUTO_HANDS_FREE_CALLING_SWITCH_KEY, 1);
                    }
                    // Re-arming happens only while the stored main switch reads 1; once it reads
                    // otherwise, the chain stops after this finish.
                    long nextTime = nextMidnightMillis();
                    setAlarm(context, nextTime, countDownTimer);
                }
            }
        }.start();
    }
}
