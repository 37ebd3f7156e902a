/*
 * Room implementation of AppDatabase for a single RecommendInfo table at schema version 1.
 * createOpenHelper installs a RoomOpenHelper delegate that creates, drops, validates and opens the
 * table. The delegate also forwards these lifecycle events to any registered RoomDatabase
 * callbacks. After opening, the database is stored in mDatabase and the invalidation tracker
 * watches RecommendInfo, while getRecommendInfoDao lazily builds one RecommendDaoImpl bound to
 * this instance.
 */
package com.oplus.obteRo.provider.dao;

import app.recommend.dao.RecommendDao;
import app.recommend.dao.RecommendDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked first read in getRecommendInfoDao sees a fully built DAO
     * published by another thread.
     */
    private volatile RecommendDao recommendInfoDao;

    @Override
    public RecommendDao getRecommendInfoDao() {
        RecommendDao recommendDao;
        // Fast path without locking. The second null check inside the lock stops two threads from
        // each creating a DAO.
        if (this.recommendInfoDao != null) {
            return this.recommendInfoDao;
        }
        synchronized (this) {
            if (this.recommendInfoDao == null) {
                this.recommendInfoDao = new RecommendDaoImpl(this);
            }
            recommendDao = this.recommendInfoDao;
        }
        return recommendDao;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow tables or view dependencies, both maps are empty, and only RecommendInfo
        // is tracked for invalidation.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "RecommendInfo");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to Delegate is the schema version. The two hash strings after the delegate
        // let RoomOpenHelper detect a stored schema that differs from this one.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // All ten columns are NOT NULL INTEGERs, with id as the primary key. IF NOT EXISTS
                // keeps this harmless on an existing file.
                db.execSQL("CREATE TABLE IF NOT EXISTS `RecommendInfo` (`id` INTEGER NOT NULL, `riderId` INTEGER NOT NULL, `isRider` INTEGER NOT NULL, `startAppsTime` INTEGER NOT NULL, `startAppsCount` INTEGER NOT NULL, `firstRecommendTime` INTEGER NOT NULL, `lastRecommendTime` INTEGER NOT NULL, `appInstallTime` INTEGER NOT NULL, `isOpenedObteRo` INTEGER NOT NULL, `openRmAppCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // room_master_table keeps a single row with id 42 holding the identity hash, which
                // later opens compare against. INSERT OR REPLACE overwrites that row rather than
                // adding another.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aefa8c2d7c66f222be0f0b270a3b4f03')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `RecommendInfo`");
                // Callbacks are optional; when present, each one gets onDestructiveMigration after
                // the table has been dropped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before internalInitInvalidationTracker sets up tracking on
                // this db. User onOpen callbacks run last, so they see a ready database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after any migration to remove Room's FTS sync triggers; the table created
                // above is not an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected schema mirrors createAllTables: every column is INTEGER and not
                // null, and only id has primary-key position 1.
                HashMap columns = new HashMap(10);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("riderId", new TableInfo.Column("riderId", "INTEGER", true, 0, null, 1));
                columns.put("isRider", new TableInfo.Column("isRider", "INTEGER", true, 0, null, 1));
                columns.put("startAppsTime", new TableInfo.Column("startAppsTime", "INTEGER", true, 0, null, 1));
                columns.put("startAppsCount", new TableInfo.Column("startAppsCount", "INTEGER", true, 0, null, 1));
                columns.put("firstRecommendTime", new TableInfo.Column("firstRecommendTime", "INTEGER", true, 0, null, 1));
                columns.put("lastRecommendTime", new TableInfo.Column("lastRecommendTime", "INTEGER", true, 0, null, 1));
                columns.put("appInstallTime", new TableInfo.Column("appInstallTime", "INTEGER", true, 0, null, 1));
                columns.put("isOpenedObteRo", new TableInfo.Column("isOpenedObteRo", "INTEGER", true, 0, null, 1));
                columns.put("openRmAppCount", new TableInfo.Column("openRmAppCount", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so both sets are empty; a found table
                // that has any fails equals.
                TableInfo expected = new TableInfo("RecommendInfo", columns, new HashSet(0), new HashSet(0));
                TableInfo found = TableInfo.read(db, "RecommendInfo");
                // A mismatch returns false together with both table descriptions, so Room refuses
                // the open instead of using a differently shaped table.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "RecommendInfo(com.oplus.obteRo.provider.bean.RecommendInfo).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "aefa8c2d7c66f222be0f0b270a3b4f03", "0045ad6086fd66ec960fdb969ec6c5e2");
        // The configured factory builds the real SQLite helper, using the database name from
        // config and openHelper as its callback.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build());
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Deleting the rows runs in one transaction. If the DELETE throws, endTransaction runs
            // without setTransactionSuccessful and the transaction is rolled back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `RecommendInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public List getAutoMigrations(Map map) {
        // No auto-migrations are declared, so Room receives an empty list.
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap map = new HashMap();
        // Registers, for RecommendDao, the type-converter list returned by
        // RecommendDaoImpl.emptyList().
        map.put(RecommendDao.class, RecommendDaoImpl.emptyList());
        return map;
    }
}
