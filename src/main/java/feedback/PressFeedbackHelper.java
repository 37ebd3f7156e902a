/*
 * Animates a view's press state. setPressedState(true) moves it to scale 0.92 or alpha 0.6 over
 * 200 ms, and false moves it back to 1 over 340 ms. Both directions use the same ease curve.
 */
package feedback;

import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Press feedback on a view: pressed, the view shrinks a little (type 0) or dims (type 1); released,
 * it springs back.
 */
public class PressFeedbackHelper {
    /**
     * Any type other than 1 gets the scale effect, so 0 and unknown values behave alike.
     */
    public static final int TYPE_ALPHA = 1;
    private static final float PRESSED_SCALE = 0.92f;
    private static final float PRESSED_ALPHA = 0.6f;

    private final View view;
    private final int type;
    /**
     * A cubic Bezier ease with control points (0.4, 0) and (0.2, 1), shared by press and release.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    public PressFeedbackHelper(View view, int type) {
        this.view = view;
        this.type = type;
    }

    public void setPressedState(boolean pressed) {
        // With a null view, every call does nothing.
        if (view == null) {
            return;
        }
        // Cancelling first stops an unfinished animation. A release that arrives mid-shrink then
        // animates from the current scale instead of racing the press animation.
        view.animate().cancel();
        if (type == TYPE_ALPHA) {
            view.animate().alpha(pressed ? PRESSED_ALPHA : 1f)
                    .setDuration(pressed ? 200 : 340).setInterpolator(interpolator).start();
        } else {
            float scale = pressed ? PRESSED_SCALE : 1f;
            view.animate().scaleX(scale).scaleY(scale)
                    .setDuration(pressed ? 200 : 340).setInterpolator(interpolator).start();
        }
    }
}
