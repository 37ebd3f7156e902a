/*
 * Blends two packed ARGB colors by a ratio.
 */
package app.obtero;

import android.graphics.Color;

public abstract class ColorUtils {
   // Linear blend of the RGB channels; the alpha of the first color is kept.
   public static int blendColors(int color1, int color2, float ratio) {
      // Ratios outside 0..1 are clamped, so 1.5 acts as 1 and yields color2's RGB with color1's
      // alpha.
      float clampedRatio = Math.max(0.0F, Math.min(1.0F, ratio));
      int r1 = Color.red(color1);
      int g1 = Color.green(color1);
      int b1 = Color.blue(color1);
      int a1 = Color.alpha(color1);
      int r2 = Color.red(color2);
      int g2 = Color.green(color2);
      int b2 = Color.blue(color2);
      float inverseRatio = 1.0F - clampedRatio;
      // The cast truncates: red 0 and 255 at ratio 0.5 give 127, not 128.
      int r = (int)((float)r1 * inverseRatio + (float)r2 * clampedRatio);
      int g = (int)((float)g1 * inverseRatio + (float)g2 * clampedRatio);
      int b = (int)((float)b1 * inverseRatio + (float)b2 * clampedRatio);
      return Color.argb(a1, r, g, b);
   }
}
