/*
 * Exposes seven monitor-data tables through one content authority, routing each request by the
 * path code URI_MATCHER returns (1 to 7) to the matching DAO. onCreate builds all seven DAOs, so
 * every other method depends on it having run first. Reads are open to any caller and return the
 * DAO's whole table. Insert and update first check the calling package against
 * ObteRoAppUtils.getModulePackageName(), and only then write. A write whose DAO result is above -1
 * triggers notifyChange, which tells observers registered on that URI to requery.
 */
package com.oplus.obteRo.provider;

import app.obtero.ObteRoAppUtils;
import database.AutoEnhanceBrightnessStateDao;
import database.BreathModeStatusDao;
import database.CallStateDao;
import database.LockScreenTimeDao;
import database.PhoneTemperatureDao;
import database.PowerSavingModeStatusDao;
import database.RecommendAccessDao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MonitorDataContentProvider extends ContentProvider {
    private static final String TAG = "obteRo_MonitorDataContentProvider";
    /**
     * One DAO per table, each created in onCreate and afterwards only read by the insert, query
     * and update helpers; all are null until onCreate runs.
     */
    private AutoEnhanceBrightnessStateDao autoEnhanceBrightnessDao;
    private BreathModeStatusDao breathModeDao;
    private CallStateDao callStateDao;
    private LockScreenTimeDao lockScreenTimeDao;
    private PhoneTemperatureDao phoneTemperatureDao;
    private PowerSavingModeStatusDao powerSavingDao;
    private RecommendAccessDao recommendAccessDao;
    /**
     * Maps paths under the MonitorData authority to codes 1–7, registered by the static block at
     * the end of the class. Any other URI yields NO_MATCH (-1), which every dispatcher below turns
     * into an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion is not supported: every call reports 0 rows and leaves the tables untouched.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == 1) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.call_state";
        }
        if (match == 2) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.phone_temperature_state";
        }
        if (match == 3) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.auto_enhance_screen_brightness_state";
        }
        if (match == 4) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.lock_screen_time";
        }
        if (match == 5) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.power_saving_mode_status";
        }
        if (match == 6) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.breath_mode_status";
        }
        if (match == 7) {
            return "vnd.android.cursor.item/vnd.com.oplus.obteRo.recommend_access";
        }
        throw new IllegalArgumentException("unknown URI: " + uri);
    }

    /**
     * Shared by insert and update. Passing a null observer notifies every observer registered on
     * this URI. getContext() must be non-null, so this works only once the provider is attached.
     */
    void notifyChange(Uri uri) {
        Log.d(TAG, "notify change uri :" + uri.toString());
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only callers from the allowed packages may write monitor data
        if (!ObteRoAppUtils.getModulePackageName().contains(getCallingPackage())) {
            // A rejected caller gets null back, and nothing is written or notified.
            Log.d(TAG, "insert isObteRo = false");
            return null;
        }
        // The URI is matched only after the package check, so an unknown URI from a rejected
        // caller returns null instead of throwing.
        int match = URI_MATCHER.match(uri);
        // contentValues must be non-null, because its toString() runs here before dispatch, even
        // for URIs that match nothing.
        Log.d(TAG, "insert uri :" + match + "contentValues : " + contentValues.toString());
        if (match == 1) {
            // A DAO result above -1 counts as success, e.g. a row id of 0 or 5 notifies while -1
            // does not. The same uri is returned either way, so the return value does not show
            // whether the row was stored.
            if (-1 < insertCallState(uri, contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 2) {
            if (-1 < insertPhoneTemperature(uri, contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 3) {
            if (-1 < insertAutoEnhanceBrightness(contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 4) {
            if (-1 < insertLockScreenTime(contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 5) {
            if (-1 < insertPowerSaving(uri, contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 6) {
            if (-1 < insertBreathMode(uri, contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        if (match == 7) {
            if (-1 < insertRecommendAccess(uri, contentValues)) {
                notifyChange(uri);
            }
            return uri;
        }
        // Reached only for NO_MATCH from an allowed caller; rejected callers already returned null
        // above.
        throw new IllegalArgumentException("unknown URI: " + uri);
    }

    @Override
    public boolean onCreate() {
        // All DAOs are built from the provider's Context. Returning true reports the provider as
        // loaded.
        this.autoEnhanceBrightnessDao = new AutoEnhanceBrightnessStateDao(getContext());
        this.breathModeDao = new BreathModeStatusDao(getContext());
        this.callStateDao = new CallStateDao(getContext());
        this.lockScreenTimeDao = new LockScreenTimeDao(getContext());
        this.phoneTemperatureDao = new PhoneTemperatureDao(getContext());
        this.powerSavingDao = new PowerSavingModeStatusDao(getContext());
        this.recommendAccessDao = new RecommendAccessDao(getContext());
        return true;
    }

    /**
     * Insert helpers forward the ContentValues to their DAO and return its result unchanged;
     * insert compares that result against -1.
     */
    private long insertAutoEnhanceBrightness(ContentValues contentValues) {
        return this.autoEnhanceBrightnessDao.insert(contentValues);
    }

    private long insertBreathMode(Uri uri, ContentValues contentValues) {
        return this.breathModeDao.insert(contentValues);
    }

    private long insertCallState(Uri uri, ContentValues contentValues) {
        return this.callStateDao.insert(contentValues);
    }

    private long insertLockScreenTime(ContentValues contentValues) {
        return this.lockScreenTimeDao.insert(contentValues);
    }

    private long insertPhoneTemperature(Uri uri, ContentValues contentValues) {
        return this.phoneTemperatureDao.insert(contentValues);
    }

    private long insertPowerSaving(Uri uri, ContentValues contentValues) {
        return this.powerSavingDao.insert(contentValues);
    }

    private long insertRecommendAccess(Uri uri, ContentValues contentValues) {
        return this.recommendAccessDao.insert(contentValues);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each matched code returns that DAO's queryAll() cursor, the full table. Unlike insert
        // and update, no calling-package check happens before reading.
        int match = URI_MATCHER.match(uri);
        if (match == 1) {
            return queryCallState();
        }
        if (match == 2) {
            return queryPhoneTemperature();
        }
        if (match == 3) {
            return queryAutoEnhanceBrightness();
        }
        if (match == 4) {
            return queryLockScreenTime();
        }
        if (match == 5) {
            return queryPowerSaving();
        }
        if (match == 6) {
            return queryBreathMode();
        }
        if (match == 7) {
            return queryRecommendAccess();
        }
        throw new IllegalArgumentException("unknown URI: " + uri);
    }

    /**
     * Query helpers hand the DAO's cursor to the client unchanged.
     */
    private Cursor queryAutoEnhanceBrightness() {
        return this.autoEnhanceBrightnessDao.queryAll();
    }

    private Cursor queryBreathMode() {
        return this.breathModeDao.queryAll();
    }

    private Cursor queryCallState() {
        return this.callStateDao.queryAll();
    }

    private Cursor queryLockScreenTime() {
        return this.lockScreenTimeDao.queryAll();
    }

    private Cursor queryPhoneTemperature() {
        return this.phoneTemperatureDao.queryAll();
    }

    private Cursor queryPowerSaving() {
        return this.powerSavingDao.queryAll();
    }

    private Cursor queryRecommendAccess() {
        return this.recommendAccessDao.queryAll();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Same package gate as insert, but a rejected update reports 0 rows instead of null.
        if (!ObteRoAppUtils.getModulePackageName().contains(getCallingPackage())) {
            Log.d(TAG, "update isObteRo = false");
            return 0;
        }
        int match = URI_MATCHER.match(uri);
        // As in insert, contentValues is logged before dispatch and so must be non-null.
        Log.d(TAG, "insert uri :" + match + "contentValues : " + contentValues.toString());
        if (match == 1) {
            // The DAO's count is returned as is. A count of 0 still passes the -1 test, so an
            // update that touches no row still calls notifyChange.
            int updated = updateCallState(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 2) {
            int updated = updatePhoneTemperature(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 3) {
            int updated = updateAutoEnhanceBrightness(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 4) {
            int updated = updateLockScreenTime(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 5) {
            int updated = updatePowerSaving(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 6) {
            int updated = updateBreathMode(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        if (match == 7) {
            int updated = updateRecommendAccess(contentValues);
            if (-1 < updated) {
                notifyChange(uri);
            }
            return updated;
        }
        throw new IllegalArgumentException("unknown URI: " + uri);
    }

    /**
     * Update helpers forward the values to the DAO's update(ContentValues) and return its count
     * unchanged.
     */
    private int updateAutoEnhanceBrightness(ContentValues contentValues) {
        return this.autoEnhanceBrightnessDao.update(contentValues);
    }

    private int updateBreathMode(ContentValues contentValues) {
        return this.breathModeDao.update(contentValues);
    }

    private int updateCallState(ContentValues contentValues) {
        return this.callStateDao.update(contentValues);
    }

    private int updateLockScreenTime(ContentValues contentValues) {
        return this.lockScreenTimeDao.update(contentValues);
    }

    private int updatePhoneTemperature(ContentValues contentValues) {
        return this.phoneTemperatureDao.update(contentValues);
    }

    private int updatePowerSaving(ContentValues contentValues) {
        return this.powerSavingDao.update(contentValues);
    }

    private int updateRecommendAccess(ContentValues contentValues) {
        return this.recommendAccessDao.update(contentValues);
    }

    static {
        // These codes fix the numbering used in getType, insert, query and update; changing one
        // here means changing it in all four. Paths match exactly, so a URI with an extra segment
        // such as call_state/1 matches nothing.
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "call_state", 1);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "phone_temperature_state", 2);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "auto_enhance_screen_brightness_state", 3);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "lock_screen_time", 4);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "power_saving_mode_status", 5);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "breath_mode_status", 6);
        URI_MATCHER.addURI("com.oplus.obteRo.MonitorData", "recommend_access", 7);
    }
}
