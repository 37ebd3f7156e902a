/*
 * Loads the recommended-app categories once per process from a bundled XML asset and caches them
 * in a static field. loadAppCategory picks the domestic or export asset. parseXml pulls a JSON
 * payload out of one string element, and parseJson turns its profession, communication and
 * recreation arrays into lists. Any Exception along the way is logged and becomes an AppCategory
 * whose four lists are empty, so callers get empty lists rather than an exception.
 */
package com.oplus.obteRo.workbench.utils;

import app.category.AppCategory;

import android.content.Context;

import com.oplus.obteRo.common.utils.DeviceUtil;
import com.oplus.obteRo.common.utils.ORiderLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

public final class AppCategoryLoader {

    /**
     * Null until the first call that opens its asset; after that it is returned as is, including
     * an empty result from a file that failed to parse.
     */
    private static AppCategory cachedCategories;

    public static final AppCategoryLoader INSTANCE = new AppCategoryLoader();
    private static final String TAG = "AppCategoryUtils";

    private AppCategoryLoader() {
    }

    public final AppCategory loadAppCategory(Context context) {
        if (cachedCategories != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(cachedCategories);
            return cachedCategories;
        }
        // Start time for the cost figure, which both the success log and the failure log report.
        long currentTimeMillis = System.currentTimeMillis();
        // DeviceUtil.isDomestic decides which of the two asset variants is read.
        String assetName = DeviceUtil.isDomestic() ? "ridermodel_workbench_recommend_apps.xml" : "ridermodel_workbench_recommend_apps_export.xml";
        try {
            InputStream inputStreamOpen = context.getAssets().open(assetName);
            AppCategory appCategoryParseXml = parseXml(inputStreamOpen);
            // parseXml catches its own errors, so even an empty result is cached here. Only a
            // failure to open the asset leaves the cache null, and then the next call tries again.
            cachedCategories = appCategoryParseXml;
            ORiderLog.d(TAG, "loadAppCategory: cost=" + (System.currentTimeMillis() - currentTimeMillis) + "ms, p=" + appCategoryParseXml.getProfession().size() + ", c=" + appCategoryParseXml.getCommunication().size() + ", r=" + appCategoryParseXml.getRecreation().size() + ", o=" + appCategoryParseXml.getOther().size());
            return appCategoryParseXml;
        } catch (Exception e) {
            ORiderLog.e(TAG, "Failed to load app category from assets, cost: " + (System.currentTimeMillis() - currentTimeMillis) + "ms", e);
            // A fresh empty result that is not cached.
            return new AppCategory(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }
    }

    /**
     * Walks the pull events until END_DOCUMENT and keeps the trimmed text of the matching element,
     * then hands that text to parseJson. A missing or blank payload yields empty lists.
     */
    private final AppCategory parseXml(InputStream inputStream) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            String text = null;
            // The JSON payload is the text of the <string name="json_field"> element.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // If several json_field elements appear, the text of the last one wins.
                if (eventType == XmlPullParser.START_TAG && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "string")) {
                    // The inner next() consumes the element's text event. If the element is empty,
                    // the next event is END_TAG and text keeps its earlier value. Example: <string
                    // name="json_field"> {"profession":[]} </string> yields {"profession":[]}
                    // after trimming.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(parser.getAttributeValue(null, "name"), "json_field") && parser.next() == XmlPullParser.TEXT) {
                        text = StringsKt.trim(parser.getText()).toString();
                    }
                }
                eventType = parser.next();
            }
            inputStream.close();
            // The length is checked after trimming, so content made only of whitespace counts as
            // empty.
            if (text == null || text.length() == 0) {
                ORiderLog.e(TAG, "JSON string is null or empty");
                return new AppCategory(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
            }
            return parseJson(text);
        } catch (Exception e) {
            ORiderLog.e(TAG, "Failed to parse XML", e);
            return new AppCategory(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }
    }

    /**
     * Each key is optional, and each array is copied element by element into a new list. parseJson
     * never fills the fourth list.
     */
    private final AppCategory parseJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            List professionList = new ArrayList<>();
            List communicationList = new ArrayList<>();
            List recreationList = new ArrayList<>();
            // A missing key leaves its list empty. A key whose value is not an array makes
            // getJSONArray throw, and the catch below then discards all three lists.
            if (json.has("profession")) {
                JSONArray professionArray = json.getJSONArray("profession");
                int length = professionArray.length();
                for (int i = 0; i < length; i++) {
                    professionList.add(professionArray.getString(i));
                }
            }
            if (json.has("communication")) {
                JSONArray communicationArray = json.getJSONArray("communication");
                int length = communicationArray.length();
                for (int i = 0; i < length; i++) {
                    communicationList.add(communicationArray.getString(i));
                }
            }
            if (json.has("recreation")) {
                JSONArray recreationArray = json.getJSONArray("recreation");
                int length = recreationArray.length();
                for (int i = 0; i < length; i++) {
                    recreationList.add(recreationArray.getString(i));
                }
            }
            // Example: {"profession":["a"],"recreation":[]} yields profession [a], empty
            // communication and recreation lists, and an empty fourth list.
            return new AppCategory(professionList, communicationList, recreationList, CollectionsKt.emptyList());
        } catch (Exception e) {
            ORiderLog.e(TAG, "Failed to parse JSON", e);
            return new AppCategory(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }
    }
}
