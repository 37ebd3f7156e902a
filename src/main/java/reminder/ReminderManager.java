/*
 * Central store of the recommend state. A SharedPreferences flag, once set, is never cleared by
 * this class; one RecommendInfo row with id and riderId 1 is read and written back through the
 * Room DAO from AppDatabase. The date and phase helpers are stateless tests on millisecond
 * timestamps, so callers read the row once and combine the tests on its fields. The singleton
 * keeps the application context and the preferences for the process lifetime.
 */
package reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import app.obtero.CalendarUtils;
import app.recommend.dao.RecommendDao;

import com.oplus.obteRo.provider.dao.AppDatabase;

import java.util.Calendar;

import model.RecommendInfo;

/**
 * Keeps the recommendation state: the RecommendInfo row in db_rider_mode and the
 * do-not-recommend flag, and the day and phase rules that ExRecommendProvider applies.
 */
public class ReminderManager {
    private static final String TAG = "obteRo_ReminderManager";
    private static final String PREFS_NAME = "rider_mode_reminder";
    private static final String KEY_DO_NOT_RECOMMEND = "KEY_DO_NOT_RECOMMEND";
    private static final int RIDER_ID = 1;
    private static volatile ReminderManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private ReminderManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity or
        // service that first asked for it.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on a volatile field: later calls skip the lock, and only the first
     * caller's context is ever used.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReminderManager.class) {
                if (instance == null) {
                    instance = new ReminderManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached; the database instance itself comes from
     * AppDatabase.getInstance.
     */
    private RecommendDao getDao() {
        return AppDatabase.getInstance(context).getRecommendInfoDao();
    }

    public boolean isDoNotRecommend() {
        return preferences.getBoolean(KEY_DO_NOT_RECOMMEND, false);
    }

    /**
     * Ends the recommendation for good: the provider answers CALL_OPEN=false from now on.
     */
    public void stopRecommending() {
        Log.d(TAG, "reset, do not recommend any more");
        // apply() writes to disk asynchronously, but isDoNotRecommend sees true at once in this
        // process.
        preferences.edit().putBoolean(KEY_DO_NOT_RECOMMEND, true).apply();
    }

    public RecommendInfo getRecommendInfo() {
        // Null until a row has been inserted.
        return getDao().findByRiderId(RIDER_ID);
    }

    /**
     * The row for the first entry into a supported app: counted once, phases start at the app's
     * install time (or now when the package manager does not know it).
     */
    public RecommendInfo createRecommendInfo(long curTime) {
        RecommendInfo info = new RecommendInfo();
        info.id = RIDER_ID;
        info.riderId = RIDER_ID;
        info.startAppsTime = curTime;
        info.startAppsCount = 1;
        info.appInstallTime = getInstallTime(curTime);
        return info;
    }

    private long getInstallTime(long curTime) {
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return installTime > 0 ? installTime : curTime;
        } catch (PackageManager.NameNotFoundException e) {
            return curTime;
        }
    }

    /**
     * Used by bookkeeping that is not an app entry: a new row is inserted before it is returned,
     * so the caller's following update finds it.
     */
    private RecommendInfo getOrCreateRecommendInfo(long curTime) {
        RecommendInfo info = getRecommendInfo();
        if (info == null) {
            info = createRecommendInfo(curTime);
            // Overrides the 1 from createRecommendInfo, since opening the switch or the screen is
            // not an entry into a supported app.
            info.startAppsCount = 0;
            getDao().insert(info);
        }
        return info;
    }

    /**
     * The main switch was turned on: the user knows rider mode, so it is not recommended again.
     */
    public void markOpened() {
        RecommendInfo info = getOrCreateRecommendInfo(System.currentTimeMillis());
        // Writes only on the first opening; later calls just log.
        if (!info.isOpenedObteRo) {
            info.isOpenedObteRo = true;
            getDao().update(info);
        }
        Log.d(TAG, "start " + info);
    }

    /**
     * The rider mode screen was opened once more.
     */
    public void countScreenOpened() {
        RecommendInfo info = getOrCreateRecommendInfo(System.currentTimeMillis());
        // Read, add one, write back: e.g. 4 becomes 5, which makes isOpenedMoreThanFive true.
        info.openRmAppCount = info.openRmAppCount + 1;
        getDao().update(info);
        Log.d(TAG, "refresh " + info);
    }

    public boolean isOpened(RecommendInfo recommendInfo) {
        return recommendInfo.isOpenedObteRo;
    }

    public boolean isOpenedMoreThanFive(RecommendInfo recommendInfo) {
        // Already true at exactly 5.
        return recommendInfo.openRmAppCount >= 5;
    }

    public boolean isSameDay(long time1, long time2) {
        return CalendarUtils.isSameDay(time1, time2);
    }

    /**
     * Adds six calendar months in the default time zone; Calendar clamps the day, so a start on
     * day 31 ends on the last day of a shorter month. The end instant itself counts as outside.
     */
    private boolean isWithin6Months(long startTime, long curTime) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startTime);
        end.add(Calendar.MONTH, 6);
        return curTime < end.getTimeInMillis();
    }

    public boolean isRecommendOut6Month(RecommendInfo recommendInfo, long curTime) {
        // Measured from appInstallTime, the same start the phases use.
        return !isWithin6Months(recommendInfo.appInstallTime, curTime);
    }

    public boolean isRecommendToday(RecommendInfo recommendInfo, long curTime) {
        // Zero means never recommended and must not match today, since 0 is also a valid instant.
        return recommendInfo.lastRecommendTime != 0 && isSameDay(recommendInfo.lastRecommendTime, curTime);
    }

    public boolean isAfterNoon(long curTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        // Uses the default time zone; 12:00 counts as afternoon, 11:59 does not.
        return calendar.get(Calendar.HOUR_OF_DAY) >= 12;
    }

    public boolean isWithin30Days(long startTime, long curTime) {
        // Day count comes from CalendarUtils.daysBetween; 29 is within, 30 is not.
        return CalendarUtils.daysBetween(startTime, curTime) < 30;
    }

    public boolean isWithin60Days(long startTime, long curTime) {
        return CalendarUtils.daysBetween(startTime, curTime) < 60;
    }

    public boolean isOut60Days(long startTime, long curTime) {
        return !isWithin60Days(startTime, curTime);
    }

    /**
     * Monday, Thursday and Sunday: the 1st, 4th and 7th day of the week.
     */
    public boolean isWeek147(long curTime) {
        return CalendarUtils.isSpecialWeekday(curTime);
    }

    public boolean isFirstOfMonth(long curTime) {
        return CalendarUtils.isFirstDayOfMonth(curTime);
    }

    /** First phase: the first 30 days, recommended every day. */
    public boolean isFirstMonth(long startTime, long curTime) {
        return isWithin30Days(startTime, curTime);
    }

    /** Second phase: days 30 to 60, recommended on Monday, Thursday and Sunday. */
    public boolean isSecondPhase(long startTime, long curTime) {
        // E.g. 45 days after startTime: not within 30 but within 60, so second phase; at day 60
        // the third phase takes over.
        return !isWithin30Days(startTime, curTime) && isWithin60Days(startTime, curTime);
    }

    /** Third phase: from day 60 up to six months, recommended on the first of the month. */
    public boolean isThirdPhase(long startTime, long curTime) {
        // Mixes two measures: the 60 days come from daysBetween, the end from six calendar months;
        // e.g. day 100 is third phase, and six months after startTime none of the phases match.
        return isOut60Days(startTime, curTime) && isWithin6Months(startTime, curTime);
    }
}
