/*
 * Resolves a colour resource through ContextCompat, which applies the context's theme on every API
 * level.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Colours of the context's theme. */
public final class ContextColors {
    private ContextColors() {
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
