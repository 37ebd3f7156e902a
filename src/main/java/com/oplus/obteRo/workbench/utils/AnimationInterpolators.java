/*
 * Shares one decelerating path interpolator among all callers through a singleton.
 */
package com.oplus.obteRo.workbench.utils;

public final class AnimationInterpolators {

    public static final AnimationInterpolators INSTANCE = new AnimationInterpolators();

    /**
     * Control points (0,0) and (0.2,1) make motion start fast and ease out toward the end.
     */
    private static final android.view.animation.PathInterpolator decelerateInterpolator = new android.view.animation.PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);

    private AnimationInterpolators() {
    }

    public final android.view.animation.PathInterpolator getDecelerateInterpolator() {
        return decelerateInterpolator;
    }
}
