/*
 * Gates Android log output by level. A call logs when the fixed minimum level admits it, when
 * Android reports the caller's own tag as loggable, or when the "COUI" tag was loggable when the
 * class loaded. The enabled flags are computed once in static initializers, so a later change to
 * the "COUI" log level has no effect; only the per-call tag check sees runtime changes.
 */
package app.logging;

import android.util.Log;

public abstract class DebugLog {
   public static final boolean verboseEnabled = isLoggable("COUI", 2);
   public static final boolean debugEnabled = isLoggable("COUI", 3);
   public static final boolean infoEnabled = isLoggable("COUI", 4);
   public static final boolean warnEnabled = isLoggable("COUI", 5);
   public static final boolean errorEnabled = isLoggable("COUI", 6);
   public static final boolean assertEnabled = isLoggable("COUI", 7);
   /**
    * True only when the "COUI" tag is loggable at none of the levels 2 through 7.
    */
   public static final boolean silentLogging = !verboseEnabled && !debugEnabled && !infoEnabled && !warnEnabled && !errorEnabled && !assertEnabled;
   private static Boolean cachedOverride = null;
   // Messages at or above this level are always logged.
   private static int minLevel = 4;

   public static void debug(String tag, String msg) {
      // With minLevel at 4, debug and verbose pass only through the tag checks, while info, warn
      // and error pass on the first test.
      if (minLevel <= 3 || Log.isLoggable(tag, 3) || debugEnabled) {
         Log.d(tag, msg);
      }

   }

   /**
    * Skips every level check; the caller's condition alone decides.
    */
   public static void debugIf(boolean condition, String tag, String msg) {
      if (condition) {
         Log.d(tag, msg);
      }

   }

   public static void error(String tag, String msg) {
      if (minLevel <= 6 || Log.isLoggable(tag, 6) || errorEnabled) {
         Log.e(tag, msg);
      }

   }

   public static void info(String tag, String msg) {
      if (minLevel <= 4 || Log.isLoggable(tag, 4) || infoEnabled) {
         Log.i(tag, msg);
      }

   }

   public static boolean isLoggable(String tag, int level) {
      return Log.isLoggable(tag, level);
   }

   public static void verbose(String tag, String msg) {
      if (minLevel <= 2 || Log.isLoggable(tag, 2) || verboseEnabled) {
         Log.v(tag, msg);
      }

   }

   public static void warn(String tag, String msg) {
      if (minLevel <= 5 || Log.isLoggable(tag, 5) || warnEnabled) {
         Log.w(tag, msg);
      }

   }
}
