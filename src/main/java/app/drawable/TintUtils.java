/*
 * Recolors bitmaps and drawables to one solid color.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class TintUtils {
    public static Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its color with tintColor, so the
        // shape is kept; the result goes to a new bitmap and the input is unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        bitmap2.setDensity(bitmap.getDensity());
        new Canvas(bitmap2).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return bitmap2;
    }

    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        drawable = DrawableCompat.wrap(drawable);
        // Mutating the wrapper keeps the tint off other drawables that share its state; callers
        // must use the returned wrapper, not the argument.
        DrawableCompat.setTint(drawable.mutate(), tintColor);
        return drawable;
    }
}
