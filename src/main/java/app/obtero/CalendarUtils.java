/*
 * Date helpers on epoch-millisecond timestamps, each built on a fresh Calendar in the device's
 * default time zone and locale, so results depend on how the device is set.
 */
package app.obtero;

import java.util.Calendar;

public abstract class CalendarUtils {

    /**
     * 判断两个时间戳是否为同一天
     */
    public static boolean isSameDay(long t1, long t2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(t1);
        cal2.setTimeInMillis(t2);

        // Same calendar date means equal year, month and day of month; the time of day is ignored.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) &&
                (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 计算两个时间戳相差的天数（正数）
     */
    public static int daysBetween(long t1, long t2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(t1);
        cal2.setTimeInMillis(t2);

        // 重置时分秒
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        long diffMillis = Math.abs(cal2.getTimeInMillis() - cal1.getTimeInMillis());
        // Divides by 86,400,000 ms per day, e.g. midnights three days apart give 259,200,000 /
        // 86,400,000 = 3. Rounded, so a span with a 23- or 25-hour daylight-saving day still counts it.
        return (int) Math.round(diffMillis / (1000 * 60 * 60 * 24.0));
    }

    /**
     * 判断指定时间戳是否为当月的第一天
     */
    public static boolean isFirstDayOfMonth(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // 将日期设置为当月第一天
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // 判断比较
        return timestamp == cal.getTimeInMillis();
    }

    /**
     * 判断指定日期是否为周一(Calendar.MONDAY)、周四(Calendar.THURSDAY)、周日(Calendar.SUNDAY)
     */
    public static boolean isSpecialWeekday(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // DAY_OF_WEEK is read in the default time zone, so one timestamp can fall on different
        // weekdays on differently configured devices.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.MONDAY
                || dayOfWeek == Calendar.THURSDAY
                || dayOfWeek == Calendar.SUNDAY;
    }
}
