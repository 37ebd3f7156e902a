/*
 * Binds a view click to a delayed run of a Kotlin lambda, posted on the clicked view; the lambda's
 * return value is ignored.
 */
package util;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click bindings for data-bound views.
 */
public final class ViewActionUtils {

    private ViewActionUtils() {
    }

    /**
     * A click runs the action after delayMillis, so the press feedback shows before it.
     */
    public static void bindAction(View view, long delayMillis, Function0<?> action) {
        view.setOnClickListener(v -> v.postDelayed(action::invoke, delayMillis));
    }
}
