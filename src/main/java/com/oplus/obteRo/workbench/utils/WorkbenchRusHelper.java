/*
 * Reads one configuration row from the RomUpdate content provider by filter name and turns its raw
 * payload into a JSON string. queryConfigAndVersion takes an unstable provider client, reads the
 * first matching row's xml and version cells, and returns them as a pair, with readVersion turning
 * the version cell into a long. normalizeToJsonString then accepts either a JSON object string or
 * an XML document, and sends XML to extractJsonField to pull out the text of the string element
 * named json_field. The class keeps no state besides INSTANCE, which lets the static methods reach
 * the private helpers.
 */
package com.oplus.obteRo.workbench.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.obteRo.common.utils.ORiderLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RUS XML helper for workbench.
 *
 * <p>Queries configuration XML and version from the RomUpdate content provider. Provides utilities to
 * extract version from cursor, to normalize raw format to JSON string, and to extract json_field from
 * Android string-resource XML when RUS returns that format.
 */
public final class WorkbenchRusHelper {

    /**
     * Single instance through which the static entry points call the private helpers readVersion
     * and extractJsonField.
     */
    public static final WorkbenchRusHelper INSTANCE = new WorkbenchRusHelper();

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private WorkbenchRusHelper() {}

    /**
     * Query RUS config XML and version for the given filterName.
     *
     * @param context app context
     * @param filterName filtername for RUS xml id
     * @return pair of (rawXml, version) or null if query fails, cursor empty, column missing or xml empty
     */
    public static kotlin.Pair<String, Long> queryConfigAndVersion(Context context, String filterName) {
        // filterName must be non-null, because length() is called before the try block. An empty
        // name returns null without touching the provider.
        if (filterName.length() == 0) {
            return null;
        }
        String[] projection = new String[] {"version", "xml"};
        Uri uri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
        String selection = "filtername=?";
        String[] selectionArgs = new String[] {filterName};
        try {
            // An unstable client means the provider process dying surfaces as DeadObjectException
            // rather than taking this process down. The call gives null when no provider answers
            // this authority.
            android.content.ContentProviderClient client =
                    context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                return null;
            }
            // try-with-resources on an existing variable closes the client on every return path,
            // including the null returns below.
            try (client) {
                Cursor cursor = client.query(uri, projection, selection, selectionArgs, null);
                if (cursor == null) {
                    return null;
                }
                try (cursor) {
                    if (cursor.getCount() <= 0) {
                        ORiderLog.w("WorkbenchRusHelper", "RUS cursor empty for " + filterName);
                        return null;
                    }
                    // Only the xml column is required. A missing version column gives index -1,
                    // which readVersion maps to -1.
                    int versionColumnIndex = cursor.getColumnIndex("version");
                    int xmlColumnIndex = cursor.getColumnIndex("xml");
                    if (xmlColumnIndex < 0) {
                        ORiderLog.w("WorkbenchRusHelper", "RUS " + filterName + " missing xml column");
                        return null;
                    }
                    // Only the first matching row is read; any further rows with the same
                    // filtername are ignored.
                    if (!cursor.moveToNext()) {
                        ORiderLog.w("WorkbenchRusHelper", "RUS " + filterName + " moveToNext false");
                        return null;
                    }
                    String rawXml = cursor.getString(xmlColumnIndex);
                    if (rawXml == null || rawXml.length() == 0) {
                        ORiderLog.w("WorkbenchRusHelper", "RUS " + filterName + " has empty xml value");
                        return null;
                    }
                    long version = INSTANCE.readVersion(cursor, versionColumnIndex);
                    ORiderLog.d("WorkbenchRusHelper", "getConfigAndVersionFromRus " + filterName + " version=" + version);
                    return new kotlin.Pair<>(rawXml, version);
                }
            }
        } catch (android.os.DeadObjectException e) {
            // RomUpdate 进程已死亡
            ORiderLog.w("WorkbenchRusHelper", "RUS DeadObject for " + filterName + ": " + e.getMessage());
            return null;
        } catch (android.os.RemoteException e) {
            ORiderLog.w("WorkbenchRusHelper", "RUS RemoteException for " + filterName + ": " + e.getMessage());
            return null;
        } catch (Throwable e) {
            // 其他未知异常：记录错误并返回 null
            ORiderLog.e("WorkbenchRusHelper", "RUS query failed for " + filterName, e);
            return null;
        }
    }

    /**
     * Coerces the version cell to a long, with -1 for a missing column, a SQL NULL or text that is
     * not an integer. For example, " 42 " trims to "42" and gives 42, while "v42" gives -1.
     */
    private long readVersion(Cursor cursor, int versionColumnIndex) {
        if (versionColumnIndex < 0) {
            return -1;
        }
        // Float cells fall into the default branch and only yield a number if their text form
        // parses as a whole integer.
        switch (cursor.getType(versionColumnIndex)) {
            case Cursor.FIELD_TYPE_STRING:
                String versionString = cursor.getString(versionColumnIndex);
                if (versionString != null) {
                    Long parsed = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.trim(versionString).toString());
                    return parsed != null ? parsed : -1L;
                }
                return -1L;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(versionColumnIndex);
            case Cursor.FIELD_TYPE_BLOB:
            default:
                String blobString = cursor.getString(versionColumnIndex);
                if (blobString != null) {
                    Long parsed = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.trim(blobString).toString());
                    return parsed != null ? parsed : -1L;
                }
                return -1L;
            // The NULL case still matches by its label even though it is written after default.
            case Cursor.FIELD_TYPE_NULL:
                return -1L;
        }
    }

    /**
     * Normalize RUS/bundle raw format to JSON string. 1) xml root &lt;string name="json_field"&gt;,
     * extract to JSON string. 2) JSON string directly, if it parses. 3) else return null.
     */
    public static String normalizeToJsonString(String raw) {
        // Null, empty or whitespace-only input returns null before any parsing.
        if (raw == null || kotlin.text.StringsKt.isBlank(raw)) {
            return null;
        }
        String trimmed = kotlin.text.StringsKt.trim(raw).toString();
        // Only a JSON object is accepted here. A top-level array such as "[1]" falls through to
        // the unknown-format branch.
        if (trimmed.startsWith("{")) {
            Object parsed;
            try {
                // The parse only validates the text; the method returns the trimmed original
                // string, not a re-serialized copy.
                parsed = new org.json.JSONObject(trimmed);
            } catch (Throwable e) {
                parsed = e;
            }
            Throwable error = parsed instanceof Throwable ? (Throwable) parsed : null;
            if (error != null) {
                ORiderLog.e("WorkbenchRusHelper", "normalizeToJsonString: JSON parse failed", error);
                return null;
            }
            return trimmed;
        }
        if (trimmed.startsWith("<")) {
            return INSTANCE.extractJsonField(trimmed);
        }
        ORiderLog.w("WorkbenchRusHelper", "normalizeToJsonString: format unknown");
        return null;
    }

    /**
     * Walks pull-parser events until the first start tag string whose name attribute is
     * json_field, and returns that element's trimmed text. It returns null when no such element
     * exists, when its text is blank, or when parsing throws.
     */
    private String extractJsonField(String xml) {
        Object result;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new java.io.StringReader(xml));
            String jsonField = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (kotlin.jvm.internal.Intrinsics.areEqual(name, "string")
                            && kotlin.jvm.internal.Intrinsics.areEqual(parser.getAttributeValue(null, "name"), "json_field")) {
                        // Text is taken only if the very next event is TEXT. An empty element
                        // gives END_TAG, and a nested child element gives START_TAG, so jsonField
                        // stays null. The break then stops at the first match, so later json_field
                        // elements are ignored.
                        int next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            // For example, <string name="json_field"> {"a":1} </string> yields
                            // {"a":1}.
                            jsonField = (text != null ? kotlin.text.StringsKt.trim(text).toString() : null);
                        }
                        break;
                    }
                }
                event = parser.next();
            }
            result = jsonField == null || jsonField.length() <= 0 ? null : jsonField;
        } catch (Throwable e) {
            result = e;
        }
        Throwable error = result instanceof Throwable ? (Throwable) result : null;
        if (error != null) {
            ORiderLog.e("WorkbenchRusHelper", "Extract json_field from RUS XML failed", error);
        }
        // The cast is safe because result is a String or null whenever no error was stored.
        return (String) (error == null ? result : null);
    }
}
