package com.oplus.obteRo.provider.dao;

import android.content.Context;

import app.recommend.dao.RecommendDao;
import b0.p_2;
import b0.q_2;

public abstract class AppDatabase extends q_2 {
    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = (AppDatabase) p_2.a(context, AppDatabase.class, "db_rider_mode").c().d();
                }
            }
        }
        return INSTANCE;
    }

    public abstract RecommendDao getRecommendInfoDao();
}
