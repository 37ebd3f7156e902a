/*
 * Debounces clicks with two independent static timestamps. A short click within 500 ms of the last
 * accepted one is fast, and so is a long click within 1000 ms. Only accepted clicks move the
 * timestamp.
 */
package app.obtero;

public abstract class ClickThrottle {
   private static long lastLongClickTime;
   private static long lastShortClickTime;

   public static boolean isFastClickShort() {
      long currentTime = System.currentTimeMillis();
      long delta = currentTime - lastShortClickTime;
      // A gap of exactly 500 counts as fast. With abs, a clock that jumps back 2000 ms also
      // accepts the click.
      if (Math.abs(delta) > 500L) {
         lastShortClickTime = currentTime;
         return false;
      } else {
         return true;
      }
   }

   public static boolean isFastClickLong() {
      long currentTime = System.currentTimeMillis();
      long delta = currentTime - lastLongClickTime;
      if (Math.abs(delta) > 1000L) {
         lastLongClickTime = currentTime;
         return false;
      } else {
         return true;
      }
   }
}
