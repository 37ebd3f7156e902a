/*
 * Converts dp to pixels by multiplying by the display density and truncating toward zero; a null
 * context returns 0.
 */
package app.obtero;

import android.content.Context;

public abstract class DensityUtils {
    public static int dpToPx(Context ctx, int dp) {
        if (ctx == null) {
            return 0;
        }
        return (int) (dp * ctx.getApplicationContext().getResources().getDisplayMetrics().density);
    }
}
