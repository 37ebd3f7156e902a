/*
 * Maps animation progress through a cubic Bezier with control points (0.3, 0) and (0.1, 1). Both
 * ends stay fixed, 0 to 0 and 1 to 1.
 */
package anim;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Curve of the float ball's scale in and out: quick start, soft landing.
 */
public class ScaleInterpolator implements Interpolator {
    private final PathInterpolator curve = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
