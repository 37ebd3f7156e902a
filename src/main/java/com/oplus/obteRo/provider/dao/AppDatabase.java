/*
 * Keeps one process-wide Room database named db_rider_mode and exposes its RecommendDao. The
 * database is created lazily, using double-checked locking on a volatile field.
 */
package com.oplus.obteRo.provider.dao;

import android.content.Context;

import app.recommend.dao.RecommendDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Only the Context from the first call is used. allowMainThreadQueries lets
                    // DAO calls run on the UI thread without Room's main-thread check.
                    INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "db_rider_mode").allowMainThreadQueries().build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract RecommendDao getRecommendInfoDao();
}
