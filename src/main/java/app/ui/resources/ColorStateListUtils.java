/*
 * Reads a colour state list from a styled attribute, inflating referenced resources through
 * AppCompatResources so their selectors are resolved.
 */
package app.ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class ColorStateListUtils {
    // Prefers the colour list inflated from the referenced resource, else the attribute's own value.
    public static ColorStateList resolveColorStateList(Context context, TypedArray attributes, int index) {
        int resourceId;
        ColorStateList inflatedCsl;
        // The checks short-circuit in order: an absent attribute, a zero resource id (an inline
        // colour literal) or a null inflation each fall back to the TypedArray lookup.
        if (!attributes.hasValue(index) || (resourceId = attributes.getResourceId(index, 0)) == 0 || (inflatedCsl = AppCompatResources.getColorStateList(context, resourceId)) == null) {
            return attributes.getColorStateList(index);
        }
        return inflatedCsl;
    }
}
