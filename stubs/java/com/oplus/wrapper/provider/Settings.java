// Stand-in for the vendor wrapper com.oplus.wrapper.provider.Settings (not served by any
// registry): hidden setting names and the per-user writes, done on android.provider.Settings.
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

public final class Settings {
    private Settings() {
    }

    public static final class Global {
        /** Global setting that is 1 while battery saver (low power mode) is on. */
        public static final String LOW_POWER_MODE = "low_power";

        private Global() {
        }
    }

    public static final class System {
        private System() {
        }

        public static boolean putIntForUser(ContentResolver cr, String name, int value, int userHandle) {
            return android.provider.Settings.System.putIntForUser(cr, name, value, userHandle);
        }
    }
}
