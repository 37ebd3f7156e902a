/*
 * Resolves a theme attribute to a colour int, falling back to the caller's default.
 */
package ui;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public abstract class ColorUtil {
    /**
     * The colour a theme attribute of the context resolves to (a colour value or a colour
     * resource); {@code defaultColor} when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // References are resolved, so an attribute pointing at a colour state list comes back as a
        // resource id rather than a colour type, and getColor then yields its default colour.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return defaultColor;
    }
}
