/*
 * Converts between Android Bundles and lists of Param records that carry a name, a type name and a
 * string value. fromBundle tags each Bundle value with a type name through toParam, which encodes
 * string arrays, maps and ArrayLists as JSON using one lazily built Moshi. toBundle reverses this
 * by lower-casing the type name and parsing the string back through the matching Bundle putter.
 * fromPTParams adapts PTParam lists and reuses toBundle, while mergeParams and mergeBundles
 * combine two sources. Every type name that toParam emits is accepted by toBundle, but maps and
 * lists come back as plain JSON strings, not structures.
 */
package app.drasaria.params;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.pantanal.drasaria.base.PTParam;
import com.oplus.pantanal.drasaria.base.Param;
import com.oplus.pantanal.drasaria.base.logger.OALog;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ParamConverter {
    public static final ParamConverter INSTANCE = new ParamConverter();
    /**
     * Moshi is built on the first getMoshi call, not at class load; the default mode of
     * LazyKt.lazy synchronizes, so concurrent callers share one instance.
     */
    private static final Lazy moshiLazy = LazyKt.lazy(MoshiInitializer.INSTANCE);

    private ParamConverter() {
    }

    /**
     * Scalars get a fixed type name and their toString text; for example, Long 5 under key "k"
     * becomes ("k", "int64", "5"). Null, Short, Byte, char and arrays other than String[] get no
     * type, so null is returned after an error log.
     */
    private final Param toParam(String key, Object rawValue) {
        JsonAdapter adapter;
        String type = null;

        if (rawValue instanceof String) {
            type = "string";
        } else if (rawValue instanceof Integer) {
            type = "int32";
        } else if (rawValue instanceof Long) {
            type = "int64";
        } else if (rawValue instanceof Boolean) {
            type = "bool";
        } else if (rawValue instanceof Float) {
            type = "float32";
        } else if (rawValue instanceof Double) {
            type = "float64";
        }

        // A String array becomes JSON array text typed "stringarray"; for example, {"a","b"}
        // becomes ["a","b"].
        if (type == null && rawValue instanceof Object[] && rawValue instanceof String[]) {
            ParameterizedType stringListType = Types.newParameterizedType(List.class, String.class);
            adapter = getMoshi().adapter(stringListType);
            return new Param(key, "stringarray", adapter.toJson(ArraysKt.asList((String[]) rawValue)));
        } else if (type == null && (rawValue instanceof Map<?, ?>)) {
            ParameterizedType mapType = Types.newParameterizedType(Map.class, Object.class, Object.class);
            adapter = getMoshi().adapter(mapType);
            Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(map)");
            return new Param(key, "string", adapter.toJson((Map) rawValue));
        } else if (type == null && (rawValue instanceof ArrayList<?>)) {
            ParameterizedType listType = Types.newParameterizedType(List.class, Object.class);
            adapter = getMoshi().adapter(listType);
            Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(list)");
            return new Param(key, "string", adapter.toJson((ArrayList) rawValue));
        }

        // TextUtils.isEmpty is true for null, which is the case for every value unmatched above.
        if (TextUtils.isEmpty(type)) {
            OALog.e("USIP:TypeUtils", "coverItem: can not found type");
            return null;
        }

        return new Param(key, type, rawValue != null ? rawValue.toString() : null);
    }

    private final Moshi getMoshi() {
        return (Moshi) moshiLazy.getValue();
    }

    /**
     * Entries follow the Bundle's keySet order, and any entry toParam rejects is skipped, so the
     * list can be shorter than the Bundle.
     */
    public final List<Param> fromBundle(Bundle bundle) {
        List<Param> result = new ArrayList<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                ParamConverter paramConverter = INSTANCE;
                Intrinsics.checkNotNullExpressionValue(key, "key");
                Param coverItem = paramConverter.toParam(key, bundle.get(key));
                if (coverItem != null) {
                    result.add(coverItem);
                }
            }
        }
        return result;
    }

    /**
     * Bundle puts replace earlier values, so a later Param with the same name wins, and each Param
     * with a null or unknown type is logged and skipped.
     */
    public final Bundle toBundle(List<Param> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }

        for (Param param : params) {
            String pType = param.getParameterType();
            if (pType != null) {
                // Locale.ROOT keeps the lowering independent of the device locale, so "INT32"
                // always matches "int32".
                pType = pType.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(pType, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            } else {
                OALog.e("USIP:TypeUtils", "unsupported param type: " + param.getParameterName() + "(" + param.getParameterType() + "). ignored.");
                continue;
            }

            switch (pType){
                case "boolean":
                case "bool":
                    String key = param.getParameterName();
                    String value = param.getParamValue();
                    // Unlike the numeric cases, a null value still stores a key here, as false.
                    // parseBoolean is true only for a case-insensitive "true", so "yes" or "1"
                    // also give false.
                    if (TextUtils.isEmpty(value)){
                        value = "false";
                    }
                    bundle.putBoolean(key, Boolean.parseBoolean(value));
                    break;
                case "int32":
                case "int":
                    String value1 = param.getParamValue();
                    // In the numeric cases a null value stores no key and an empty string becomes
                    // zero. Unparseable text, such as "1.5" for int32, throws
                    // NumberFormatException out of toBundle, which aborts the whole conversion.
                    if (value1 != null){
                        if (TextUtils.isEmpty(value1)){
                            value1 = "0";
                        }
                        bundle.putInt(param.getParameterName(), Integer.parseInt(value1));
                    }
                    break;
                case "int64":
                case "long":
                    String value2 = param.getParamValue();
                    if (value2 != null){
                        if (TextUtils.isEmpty(value2)){
                            value2 = "0";
                        }
                        bundle.putLong(param.getParameterName(), Long.parseLong(value2));
                    }
                    break;
                case "float32":
                case "float":
                    String value3 = param.getParamValue();
                    if (value3 != null){
                        if (TextUtils.isEmpty(value3)){
                            value3 = "0.0";
                        }
                        bundle.putFloat(param.getParameterName(), Float.parseFloat(value3));
                    }
                    break;
                case "float64":
                case "double":
                    String value4 = param.getParamValue();
                    if (value4 != null){
                        if (TextUtils.isEmpty(value4)){
                            value4 = "0.0";
                        }
                        bundle.putDouble(param.getParameterName(), Double.parseDouble(value4));
                    }
                    break;
                case "string":
                    // The value is stored as is, including null; the JSON text made from maps and
                    // lists lands here.
                    bundle.putString(param.getParameterName(), param.getParamValue());
                    break;
                case "stringarray":
                    String p = param.getParamValue();
                    // A null value stores no key, and an empty string is treated as an empty JSON
                    // array.
                    if (p != null){
                        if (TextUtils.isEmpty(p)){
                            p = "[]";
                        }
                        JsonAdapter adapter = INSTANCE.getMoshi().adapter(Types.newParameterizedType(List.class, String.class));
                        String[] array = null;
                        try {
                            // When parsing throws, the exception is logged and array stays null,
                            // which sends the value to the split fallback.
                            List<String> src = (List) adapter.fromJson(p);
                            if (src != null) {
                                array = (String[]) src.toArray(new String[0]);
                            }
                        } catch (Exception e) {
                            OALog.w("USIP:TypeUtils", "fromJson failed. " + p + " " + e.getMessage());
                            OALog.v("USIP:TypeUtils", "", e);
                        }
                        // Not valid JSON: fall back to a comma-separated list
                        String[] array2 = array;
                        if (array2 == null) {
                            // The split keeps empty pieces, so "a,b" gives ["a","b"] and "a,,b"
                            // gives three elements with an empty middle one.
                            array2 = (String[]) StringsKt.split(p, new String[]{","}, false, 0).toArray(new String[0]);
                        }
                        bundle.putStringArray(param.getParameterName(), array2);
                    }
                    break;
                default:
                    OALog.e("USIP:TypeUtils", "unsupported param type: " + param.getParameterName() + "(" + param.getParameterType() + "). ignored.");
                    continue;
            }
        }

        return bundle;
    }

    public final Bundle fromPTParams(List<? extends PTParam> ptParams) {
        List<Param> list = null;
        if (ptParams != null) {
            // The list is presized to the input length; a null input stays null, and toBundle then
            // returns an empty Bundle.
            list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ptParams, 10));
            for (PTParam it : ptParams) {
                list.add(new Param(it.getKey(), it.getType(), it.getValue()));
            }
        }
        return toBundle(list);
    }

    public final Bundle mergeBundles(Bundle first, Bundle second) {
        // Both Bundles must be non-null. The first is changed in place and returned, and keys from
        // the second overwrite matching keys in the first.
        Intrinsics.checkNotNullParameter(first, "a");
        Intrinsics.checkNotNullParameter(second, "b");
        first.putAll(second);
        return first;
    }

    // Entries of params replace those of paramsTmp with the same key.
    public final List<Param> mergeParams(List<? extends PTParam> params, List<? extends PTParam> paramsTmp) {
        // paramsTmp may be null, but params may not.
        Intrinsics.checkNotNullParameter(params, "params");
        // Insertion order is kept, so a key found in both lists stays at its paramsTmp position
        // but holds the Param built from params.
        Map<String, Param> map = new LinkedHashMap<>();
        if (paramsTmp != null) {
            for (PTParam it : paramsTmp) {
                String key = it.getKey();
                // Null keys, types and values become "", so two PTParams with null keys collapse
                // into one entry; a "" type is later skipped by toBundle as unsupported.
                if (key == null) {
                    key = "";
                }
                String name = it.getKey();
                String type = it.getType();
                String value = it.getValue();
                map.put(key, new Param(name == null ? "" : name, type == null ? "" : type, value == null ? "" : value));
            }
        }
        for (PTParam it2 : params) {
            String key = it2.getKey();
            if (key == null) {
                key = "";
            }
            String name = it2.getKey();
            String type = it2.getType();
            String value = it2.getValue();
            map.put(key, new Param(name == null ? "" : name, type == null ? "" : type, value == null ? "" : value));
        }
        return CollectionsKt.toList(map.values());
    }
}
