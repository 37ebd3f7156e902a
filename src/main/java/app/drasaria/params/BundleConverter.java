/*
 * Turns an Android Bundle into either ContentValues or a String-keyed map, one entry per key.
 * toContentValues passes each value to putValue, which picks the typed ContentValues overload from
 * the value's runtime class. toMap copies values unchanged and recurses into nested Bundles, so
 * the result is a tree of maps. A null bundle yields an empty container from both methods, and the
 * converter keeps no state between calls.
 */
package app.drasaria.params;

import android.content.ContentValues;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BundleConverter {
    public static final BundleConverter INSTANCE = new BundleConverter();

    private BundleConverter() {
    }

    /**
     * The instanceof chain picks the matching ContentValues overload, and a null value becomes a
     * null entry. Any other class throws IllegalArgumentException, so an int[] or a nested Bundle
     * aborts the whole toContentValues call and no partial result is returned.
     */
    private final void putValue(ContentValues cv, String k, Object v) {
        if (v == null) {
            cv.putNull(k);
        } else if (v instanceof String) {
            cv.put(k, (String) v);
        } else if (v instanceof Byte) {
            cv.put(k, (Byte) v);
        } else if (v instanceof Short) {
            cv.put(k, (Short) v);
        } else if (v instanceof Integer) {
            cv.put(k, (Integer) v);
        } else if (v instanceof Long) {
            cv.put(k, (Long) v);
        } else if (v instanceof Float) {
            cv.put(k, (Float) v);
        } else if (v instanceof Double) {
            cv.put(k, (Double) v);
        } else if (v instanceof Boolean) {
            cv.put(k, (Boolean) v);
        } else if (v instanceof byte[]) {
            cv.put(k, (byte[]) v);
        } else {
            throw new IllegalArgumentException("Unsupported type " + v.getClass());
        }
    }

    public final ContentValues toContentValues(Bundle bundle) {
        ContentValues cv = new ContentValues();
        if (bundle == null) {
            return cv;
        }
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            Object v = bundle.get(k);
            Intrinsics.checkNotNullExpressionValue(k, "k");
            putValue(cv, k, v);
        }
        return cv;
    }

    public final Map<String, Object> toMap(Bundle bundle) {
        // ConcurrentHashMap accepts no null values, so a null Bundle value is rejected by the
        // checkNotNull below with a NullPointerException before any put.
        Map<String, Object> out = new ConcurrentHashMap<>();
        if (bundle == null) {
            return out;
        }
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            Object v = bundle.get(k);
            if (v instanceof Bundle) {
                Bundle bundle2 = (Bundle) v;
                Intrinsics.checkNotNullExpressionValue(k, "k");
                // A nested Bundle is replaced by its own converted map, so the nesting depth of
                // the result mirrors the input.
                out.put(k, toMap(bundle2));
            } else {
                Intrinsics.checkNotNullExpressionValue(k, "k");
                Intrinsics.checkNotNull(v);
                out.put(k, v);
            }
        }
        return out;
    }
}
