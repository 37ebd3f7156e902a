package com.oplus.obteRo.provider.dao;

import app.recommend.dao.RecommendDao;
import app.recommend.dao.RecommendDaoImpl;
import b0.q_2;
import b0.s_2;

import f0.g_2;
import f0.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    private volatile RecommendDao recommendInfoDao;

    @Override
    public RecommendDao getRecommendInfoDao() {
        RecommendDao recommendDao;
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
    protected androidx.room.c_2 g() {
        return new androidx.room.c_2(this, new HashMap(0), new HashMap(0), "RecommendInfo");
    }

    @Override
    protected h_2 h(b0.f_2 config) {
        s_2 openHelper = new s_2(config, new s_2.b_2(1) {
            @Override
            public void a(g_2 db) {
                db.p("CREATE TABLE IF NOT EXISTS `RecommendInfo` (`id` INTEGER NOT NULL, `riderId` INTEGER NOT NULL, `isRider` INTEGER NOT NULL, `startAppsTime` INTEGER NOT NULL, `startAppsCount` INTEGER NOT NULL, `firstRecommendTime` INTEGER NOT NULL, `lastRecommendTime` INTEGER NOT NULL, `appInstallTime` INTEGER NOT NULL, `isOpenedObteRo` INTEGER NOT NULL, `openRmAppCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aefa8c2d7c66f222be0f0b270a3b4f03')");
            }

            @Override
            public void b(g_2 db) {
                db.p("DROP TABLE IF EXISTS `RecommendInfo`");
                if (AppDatabase_Impl.this.h != null) {
                    int size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((q_2.b_2) AppDatabase_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override
            public void c(g_2 db) {
                if (AppDatabase_Impl.this.h != null) {
                    int size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((q_2.b_2) AppDatabase_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(g_2 db) {
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.u(db);
                if (AppDatabase_Impl.this.h != null) {
                    int size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((q_2.b_2) AppDatabase_Impl.this.h.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(g_2 db) {
            }

            @Override
            public void f(g_2 db) {
                d0.b_2.a(db);
            }

            @Override
            public s_2.c_2 g(g_2 db) {
                HashMap columns = new HashMap(10);
                columns.put("id", new d0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
                columns.put("riderId", new d0.e_2.a_2("riderId", "INTEGER", true, 0, null, 1));
                columns.put("isRider", new d0.e_2.a_2("isRider", "INTEGER", true, 0, null, 1));
                columns.put("startAppsTime", new d0.e_2.a_2("startAppsTime", "INTEGER", true, 0, null, 1));
                columns.put("startAppsCount", new d0.e_2.a_2("startAppsCount", "INTEGER", true, 0, null, 1));
                columns.put("firstRecommendTime", new d0.e_2.a_2("firstRecommendTime", "INTEGER", true, 0, null, 1));
                columns.put("lastRecommendTime", new d0.e_2.a_2("lastRecommendTime", "INTEGER", true, 0, null, 1));
                columns.put("appInstallTime", new d0.e_2.a_2("appInstallTime", "INTEGER", true, 0, null, 1));
                columns.put("isOpenedObteRo", new d0.e_2.a_2("isOpenedObteRo", "INTEGER", true, 0, null, 1));
                columns.put("openRmAppCount", new d0.e_2.a_2("openRmAppCount", "INTEGER", true, 0, null, 1));
                d0.e_2 expected = new d0.e_2("RecommendInfo", columns, new HashSet(0), new HashSet(0));
                d0.e_2 found = d0.e_2.a(db, "RecommendInfo");
                if (!expected.equals(found)) {
                    return new s_2.c_2(false, "RecommendInfo(com.oplus.obteRo.provider.bean.RecommendInfo).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new s_2.c_2(true, null);
            }
        }, "aefa8c2d7c66f222be0f0b270a3b4f03", "0045ad6086fd66ec960fdb969ec6c5e2");
        return config.c.a(h_2.b_2.a(config.a).c(config.b).b(openHelper).a());
    }

    @Override
    public List j(Map map) {
        return new ArrayList();
    }

    @Override
    public Set o() {
        return new HashSet();
    }

    @Override
    protected Map p() {
        HashMap map = new HashMap();
        map.put(RecommendDao.class, RecommendDaoImpl.emptyList());
        return map;
    }
}
