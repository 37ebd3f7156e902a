/*
 * Formats milliseconds as yyyy-MM-dd HH:mm:ss in the default locale and time zone.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds for logs and the reminder test screen.
 */
public abstract class DateFormatter {
    public static String format(long timeMillis) {
        // A new SimpleDateFormat is made on every call because the class is not thread-safe; one
        // shared instance could garble output when called concurrently.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }
}
