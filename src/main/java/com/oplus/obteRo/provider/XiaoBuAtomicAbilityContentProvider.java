/*
 * Lets one allowed caller, identified by its package name, switch a mode on or off through
 * ContentProvider.call and get back a bundle the caller shows as speech, text and a card. call()
 * first checks the calling package, then asks ObteRoManager2 to turn the main switch on or off,
 * waits 300 ms, and reads a status integer that EventTracker holds under a separate key for each
 * direction. That status selects one case in buildTurnOnBundle or buildTurnOffBundle. The query,
 * insert, update, delete and getType overrides do no work, so call() is the only path that acts.
 */
package com.oplus.obteRo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.obteRo.NotificationTransparentActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tracker.EventTracker;

import model.CardType;

import app.valmera.ObteRoManager2;

public class XiaoBuAtomicAbilityContentProvider extends ContentProvider {
    /**
     * Log tag shared by every log line in this provider.
     */
    private final String tag = "XiaoBuAtomicAbilityContentProvider";

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Cursor and row access are not offered: query and insert return null, getType returns an
     * empty string, and delete and update report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Exact, case-sensitive match; a null package gives false because equals is called on the
     * literal.
     */
    private static boolean isSpeechAssistantPackage(String packageName) {
        return "com.heytap.speechassist".equals(packageName);
    }

    /**
     * Fallback identity check that maps the Binder calling uid to its packages and takes only the
     * first entry. It returns null when no package is known for the uid, and that null then fails
     * the package check. requireNonNull throws NullPointerException if the context is null.
     */
    private static String resolveCallingPackage(Context context) {
        int uid = Binder.getCallingUid();
        Objects.requireNonNull(context);
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : null;
    }

    // True only for the speech assistant; call() answers any other caller with an empty bundle.
    public boolean checkCallingPackage(Context context) {
        // The framework-reported package is preferred; the uid lookup runs only when it is null.
        // Either way the result must equal the speech assistant package.
        String callingPackage = getCallingPackage();
        Log.d(this.tag, "calling package from getSentFromPackage:" + callingPackage);
        if (callingPackage == null) {
            callingPackage = resolveCallingPackage(context);
            Log.d(this.tag, "calling package from resolveCallingPackage:" + callingPackage);
        }
        if (!isSpeechAssistantPackage(callingPackage)) {
            Log.e(this.tag, "Access denied for package: " + callingPackage);
            return false;
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        // This empty bundle is the answer for a rejected caller, an unknown method, or extras
        // without the boolean key, so call() never returns null.
        Bundle resultBundle = new Bundle();
        if (!checkCallingPackage(context)) {
            return resultBundle;
        }
        Log.d(this.tag, "onCall");
        // Both the method name and the presence of the boolean key are required. A null method
        // would throw here, because equals is called on method.
        if (method.equals("com.oplus.METHOD_RIDER_MODE_ENABLE") && extras != null && extras.containsKey("rider_mode_enable")) {
            boolean enable = extras.getBoolean("rider_mode_enable");
            ObteRoManager2 manager = ObteRoManager2.getInstance(context);
            EventTracker eventTracker = EventTracker.getInstance(context);
            if (enable) {
                manager.turnOnMainSwitch(CardType.XIAO_BU_ASSISTANT, null);
                // Blocks the calling binder thread for 300 ms before the status is read back,
                // giving the switch-on work time to store its result; the read itself does not
                // wait.
                SystemClock.sleep(300L);
                // The stored status is read twice, once for the log and once for the builder; -1
                // means no value was stored and leads to the builder's default error case.
                Log.d(this.tag, "spUtils.getInt(TURN_ON_ABNORMAL_STATUS_SP_KEY, -1) " + eventTracker.getInt("turn_on_abnormal_status", -1));
                resultBundle = buildTurnOnBundle(eventTracker.getInt("turn_on_abnormal_status", -1));
            } else {
                manager.turnOffMainSwitch(CardType.XIAO_BU_ASSISTANT);
                // Same fixed 300 ms pause as the switch-on path, followed by a read of the
                // switch-off status key.
                SystemClock.sleep(300L);
                Log.d(this.tag, "spUtils.getInt(TURN_OFF_ABNORMAL_STATUS_SP_KEY, -1) " + eventTracker.getInt("turn_off_abnormal_status", -1));
                resultBundle = buildTurnOffBundle(eventTracker.getInt("turn_off_abnormal_status", -1));
            }
        }
        return resultBundle;
    }

    /**
     * Maps a switch-on status to result keys: apiproxy_biz_code is 0 for cases meant to be shown
     * as success and 500 for errors, and only the error cases add apiproxy_biz_message. For
     * example, status 2 gives code 500 with a message, and status 1000 gives code 0 with a switch
     * card.
     */
    private Bundle buildTurnOnBundle(int status) {
        Bundle resultBundle = new Bundle();
        Log.d(this.tag, "turnOnBundle status : " + status);
        switch (status) {
            case 1:
                // Notification permission missing: jump to the permission dialog
                resultBundle.putString("apiproxy_biz_tts", "请打开通知权限后再次开启。");
                resultBundle.putString("apiproxy_biz_text", "请打开通知权限后再次开启。");
                resultBundle.putInt("apiproxy_biz_code", 0);
                resultBundle.putString("apiproxy_biz_ui_card_type", "8");

                // The extra object carries the mode, the source card type and a counter one higher
                // than the value stored under Notification_dialog_time_key; a stored 2 gives
                // counter 3. The counter is only computed here and never written back.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mode", NotificationTransparentActivity.MODE_NOTIFICATION);
                    jsonObject.put("from", CardType.XIAO_BU_ASSISTANT);
                    jsonObject.put("counter", EventTracker.getInstance(getContext()).getInt("Notification_dialog_time_key") + 1);

                    // The jump payload is built by string concatenation around
                    // jsonObject.toString(), so the outer braces must be kept balanced by hand
                    // when the template changes.
                    resultBundle.putString("apiproxy_biz_jump_data",
                            "{\n" +
                                    "\"type\":3,\n" +
                                    "\"data\":{\"packageName\":\"com.oplus.obteRo\",\"actionName\":\"\",\"categoryList\":[\"\"],\"className\":\"com.oplus.obteRo.NotificationTransparentActivity\",\"extra\":" +
                                    jsonObject.toString() +
                                    "}\n}"
                    );
                } catch (JSONException e) {
                    // On JSONException the bundle keeps its text and code but carries no jump
                    // data.
                    Log.e(this.tag, " get bundle json err: " + e.getMessage());
                }
                break;
            case 2:
                resultBundle.putString("apiproxy_biz_tts", "省电模式下，高能户外模式不可用。");
                resultBundle.putString("apiproxy_biz_text", "省电模式下，高能户外模式不可用。");
                resultBundle.putInt("apiproxy_biz_code", 500);
                resultBundle.putString("apiproxy_biz_message", "省电模式下，高能户外模式不可用。");
                break;
            // Statuses 1000 and 1001 share one plain switch card. It reports status "1" and lists
            // both the open and close API names, so the card can toggle the mode back.
            case 1000:
            case 1001:
                resultBundle.putString("apiproxy_biz_tts", "好的，已为你打开高能户外模式。");
                resultBundle.putString("apiproxy_biz_text", "好的，已为你打开高能户外模式。");
                resultBundle.putInt("apiproxy_biz_code", 0);
                resultBundle.putString("apiproxy_biz_ui_card_type", "1");
                resultBundle.putString("apiproxy_biz_switch_status", "1");
                resultBundle.putString("apiproxy_biz_switch_name", "高能户外模式");
                resultBundle.putString("apiproxy_biz_switch_open_api", "open_rider_mode");
                resultBundle.putString("apiproxy_biz_switch_close_api", "close_rider_mode");
                break;
            case 1002:
                // Switch card that also opens the recommendation dialog
                resultBundle.putString("apiproxy_biz_tts", "好的，已为你打开高能户外模式。");
                resultBundle.putString("apiproxy_biz_text", "好的，已为你打开高能户外模式。");
                resultBundle.putInt("apiproxy_biz_code", 0);
                resultBundle.putString("apiproxy_biz_ui_card_type", "8");
                resultBundle.putString("apiproxy_biz_switch_status", "1");
                resultBundle.putString("apiproxy_biz_switch_name", "高能户外模式");
                resultBundle.putString("apiproxy_biz_switch_open_api", "open_rider_mode");
                resultBundle.putString("apiproxy_biz_switch_close_api", "close_rider_mode");

                // The recommendation dialog request carries switchMode 1 here; the switch-off
                // builder sends 0 for the same dialog.
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("REQUEST_TYPE", "CARD_RECOMMEND_DIALOG");
                    jsonObject2.put("switchMode", 1);
                    resultBundle.putString("apiproxy_biz_jump_data",
                            "{\n" +
                                    "\"type\":3,\n" +
                                    "\"data\":{\"packageName\":\"com.oplus.obteRo\",\"actionName\":\"\",\"categoryList\":[\"\"],\"className\":\"com.oplus.obteRo.EmptyTransparentActivity\",\"extra\":" +
                                    jsonObject2.toString() +
                                    "}\n}"
                    );
                } catch (JSONException e) {
                    Log.e(this.tag, " get bundle json err: " + e.getMessage());
                }
                break;
            // Covers -1, when no status was stored, and any value not listed above.
            default:
                resultBundle.putString("apiproxy_biz_tts", "抱歉，高能户外模式打开异常。");
                resultBundle.putString("apiproxy_biz_text", "抱歉，高能户外模式打开异常。");
                resultBundle.putInt("apiproxy_biz_code", 500);
                resultBundle.putString("apiproxy_biz_message", "抱歉，高能户外模式打开异常。");
                break;
        }
        return resultBundle;
    }

    /**
     * Handles fewer cases than the switch-on builder: only 1000 to 1002 give code 0. Any other
     * value, including 1 or 2, falls to the error bundle; for example, status 1 when switching off
     * gives code 500.
     */
    private Bundle buildTurnOffBundle(int status) {
        Log.d(this.tag, "turnOffBundle status : " + status);
        Bundle resultBundle = new Bundle();
        switch (status) {
            case 1000:
            case 1001:
                resultBundle.putString("apiproxy_biz_tts", "好的，已为你关闭高能户外模式。");
                resultBundle.putString("apiproxy_biz_text", "好的，已为你关闭高能户外模式。");
                resultBundle.putInt("apiproxy_biz_code", 0);
                resultBundle.putString("apiproxy_biz_ui_card_type", "1");
                // Switch status "0" reports the closed state while still listing both API names
                // for the card.
                resultBundle.putString("apiproxy_biz_switch_status", "0");
                resultBundle.putString("apiproxy_biz_switch_name", "高能户外模式");
                resultBundle.putString("apiproxy_biz_switch_open_api", "open_rider_mode");
                resultBundle.putString("apiproxy_biz_switch_close_api", "close_rider_mode");
                break;
            case 1002:
                // Switch card that also opens the recommendation dialog
                resultBundle.putString("apiproxy_biz_tts", "好的，已为你关闭高能户外模式。");
                resultBundle.putString("apiproxy_biz_text", "好的，已为你关闭高能户外模式。");
                resultBundle.putInt("apiproxy_biz_code", 0);
                resultBundle.putString("apiproxy_biz_ui_card_type", "8");
                resultBundle.putString("apiproxy_biz_switch_status", "0");
                resultBundle.putString("apiproxy_biz_switch_name", "高能户外模式");
                resultBundle.putString("apiproxy_biz_switch_open_api", "open_rider_mode");
                resultBundle.putString("apiproxy_biz_switch_close_api", "close_rider_mode");

                // Same dialog request as the switch-on case, but with switchMode 0 to match the
                // closed state.
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("REQUEST_TYPE", "CARD_RECOMMEND_DIALOG");
                    jsonObject2.put("switchMode", 0);
                    resultBundle.putString("apiproxy_biz_jump_data",
                            "{\n" +
                                    "\"type\":3,\n" +
                                    "\"data\":{\"packageName\":\"com.oplus.obteRo\",\"actionName\":\"\",\"categoryList\":[\"\"],\"className\":\"com.oplus.obteRo.EmptyTransparentActivity\",\"extra\":" +
                                    jsonObject2.toString() +
                                    "}\n}"
                    );
                } catch (JSONException e) {
                    // On failure the card fields set above remain, without the jump data.
                    Log.e(this.tag, " get bundle json err: " + e.getMessage());
                }
                break;
            // Any status other than 1000 to 1002, including a missing -1, gives this error result
            // with code 500.
            default:
                resultBundle.putString("apiproxy_biz_tts", "抱歉，高能户外模式关闭异常。");
                resultBundle.putString("apiproxy_biz_text", "抱歉，高能户外模式关闭异常。");
                resultBundle.putInt("apiproxy_biz_code", 500);
                resultBundle.putString("apiproxy_biz_message", "抱歉，高能户外模式关闭异常。");
                break;
        }
        return resultBundle;
    }
}
