/*
 * Loads drawables by resource ID for one Context, returning a mutated copy and applying a
 * per-resource tint list and mode when one is found. getInstance keeps one manager per Context in
 * a static weak-keyed map, and each manager holds its Context only weakly, so loads and tint
 * lookups return null once that Context has been collected. loadDrawable consults getTintList,
 * getTintMode and shouldTintDrawable in turn to decide whether to wrap and tint, return the plain
 * drawable or return null.
 */
package app.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class DrawableManager {
    public static final boolean tintForceEnabled = false;

    private static final PorterDuff.Mode tintMode;
    private static final WeakHashMap instanceCache;
    private static final DrawableCache drawableCache;
    /**
     * Weak because a WeakHashMap holds its values strongly: a strong Context here would keep the
     * map's own key reachable, and the entry would never be dropped.
     */
    private final WeakReference contextRef;
    private SparseArray tintLists;

    static {
        tintMode = PorterDuff.Mode.SRC_IN;
        instanceCache = new WeakHashMap();
        drawableCache = new DrawableCache(6);
    }

    private DrawableManager(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Repeated calls with the same Context return the same manager for as long as that Context
     * stays reachable.
     */
    public static DrawableManager getInstance(Context context) {
        DrawableManager manager = (DrawableManager) DrawableManager.instanceCache.get(context);
        if (manager == null) {
            manager = new DrawableManager(context);
            DrawableManager.instanceCache.put(context, manager);
        }
        return manager;
    }

    public Drawable getDrawable(int resId) {
        return this.loadDrawable(resId, false);
    }

    public Drawable loadDrawable(int resId, boolean tint) {
        Context context = (Context) this.contextRef.get();
        Drawable drawable2 = null;
        if (context == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint set below does not spread to
            // other drawables loaded from the same resource.
            drawable = drawable.mutate();
            ColorStateList tintList = this.getTintList(resId);
            if (tintList != null) {
                drawable2 = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(drawable2, tintList);
                PorterDuff.Mode tintMode = this.getTintMode(resId);
                if (tintMode != null) {
                    DrawableCompat.setTintMode(drawable2, tintMode);
                }
            } else if (this.shouldTintDrawable(resId, drawable) || !tint) {
                return drawable;
            }
        }
        return drawable2;
    }

    public final ColorStateList getTintList(int resId) {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return null;
        }

        // Reads only what is already in tintLists; while the array is null, every lookup yields
        // null.
        ColorStateList tintList = this.tintLists == null ? null : (ColorStateList) this.tintLists.get(resId);
        if (tintList != null) {
            if (this.tintLists == null) {
                this.tintLists = new SparseArray();
            }
            this.tintLists.append(resId, tintList);
        }

        return tintList;
    }

    final PorterDuff.Mode getTintMode(int resId) {
        return null;
    }

    public final boolean shouldTintDrawable(int resId, Drawable drawable) {
        Context context = (Context) this.contextRef.get();
        return false;
    }

    /**
     * Counts each entry as one because sizeOf is not overridden, so the instance created above
     * holds at most six entries.
     */
    private static class DrawableCache extends LruCache {

        public DrawableCache(int size) {
            super(size);
        }

    }
}
