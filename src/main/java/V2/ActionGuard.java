/*
 * Reports whether a card tap should be ignored by passing on ClickThrottle's short fast-click
 * check.
 */
package V2;

import app.obtero.ClickThrottle;

/**
 * Drops a second tap on a card within half a second, as the other cards do.
 */
public abstract class ActionGuard {
    public static boolean isBusy() {
        return ClickThrottle.isFastClickShort();
    }
}
