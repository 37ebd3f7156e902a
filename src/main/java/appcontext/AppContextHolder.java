/*
 * Stores one context in a static field. getContext returns null until init has run.
 */
package appcontext;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand; set once by
 * ObteRoApplication.onCreate.
 */
public final class AppContextHolder {
    private static Context context;

    private AppContextHolder() {
    }

    public static void init(Context ctx) {
        // Prefers the application context so that an activity passed in is not kept, and falls
        // back to ctx itself when there is none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
