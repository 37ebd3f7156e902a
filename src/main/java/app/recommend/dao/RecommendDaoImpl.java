package app.recommend.dao;

import android.database.Cursor;

import b0.h_2;
import b0.i_2;
import b0.q_2;
import b0.t_2;
import d0.a_2;
import d0.b_2;
import f0.k_2;
import model.RecommendInfo;

import java.util.Collections;
import java.util.List;

/**
 * Rows are written and read by column name; the bind order in each adapter must match the column
 * order in its SQL, where placeholder n takes statement.K(n, ...).
 */
public final class RecommendDaoImpl implements RecommendDao {
    private final q_2 database;

    private final i_2 insertionAdapter;

    private final h_2 deletionAdapter;

    private final h_2 updateAdapter;

    public RecommendDaoImpl(q_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new i_2(database) {
            @Override
            protected String e() {
                // OR ABORT means a row that breaks a table constraint, such as a duplicate key,
                // raises an error instead of replacing the existing row.
                return "INSERT OR ABORT INTO `RecommendInfo` (`id`,`riderId`,`isRider`,`startAppsTime`,`startAppsCount`,`firstRecommendTime`,`lastRecommendTime`,`appInstallTime`,`isOpenedObteRo`,`openRmAppCount`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(k_2 statement, Object entity) {
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(k_2 statement, RecommendInfo recommendInfo) {
                statement.K(1, recommendInfo.id);
                statement.K(2, recommendInfo.riderId);
                // Booleans are stored as 1 or 0; findByRiderId reads any nonzero value back as
                // true.
                statement.K(3, (long) (recommendInfo.isRider ? 1 : 0));
                statement.K(4, recommendInfo.startAppsTime);
                statement.K(5, recommendInfo.startAppsCount);
                statement.K(6, recommendInfo.firstRecommendTime);
                statement.K(7, recommendInfo.lastRecommendTime);
                statement.K(8, recommendInfo.appInstallTime);
                statement.K(9, (long) (recommendInfo.isOpenedObteRo ? 1 : 0));
                statement.K(10, recommendInfo.openRmAppCount);
            }
        }
        ;
        this.deletionAdapter = new h_2(database) {
            @Override
            protected String e() {
                // Only the id is bound, so every other field of the passed entity is ignored.
                return "DELETE FROM `RecommendInfo` WHERE `id` = ?";
            }

            @Override
            protected void i(k_2 statement, Object entity) {
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(k_2 statement, RecommendInfo recommendInfo) {
                statement.K(1, recommendInfo.id);
            }
        }
        ;
        this.updateAdapter = new h_2(database) {
            @Override
            protected String e() {
                // An id that matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `RecommendInfo` SET `id` = ?,`riderId` = ?,`isRider` = ?,`startAppsTime` = ?,`startAppsCount` = ?,`firstRecommendTime` = ?,`lastRecommendTime` = ?,`appInstallTime` = ?,`isOpenedObteRo` = ?,`openRmAppCount` = ? WHERE `id` = ?";
            }

            @Override
            protected void i(k_2 statement, Object entity) {
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(k_2 statement, RecommendInfo recommendInfo) {
                statement.K(1, recommendInfo.id);
                statement.K(2, recommendInfo.riderId);
                statement.K(3, (long) (recommendInfo.isRider ? 1 : 0));
                statement.K(4, recommendInfo.startAppsTime);
                statement.K(5, recommendInfo.startAppsCount);
                statement.K(6, recommendInfo.firstRecommendTime);
                statement.K(7, recommendInfo.lastRecommendTime);
                statement.K(8, recommendInfo.appInstallTime);
                statement.K(9, (long) (recommendInfo.isOpenedObteRo ? 1 : 0));
                statement.K(10, recommendInfo.openRmAppCount);
                // The WHERE key must be the same id as position 1; binding a different value here
                // would move another row onto this id.
                statement.K(11, recommendInfo.id);
            }
        }
        ;
    }

    /**
     * This is the shared immutable empty list, so adding to it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public void update(RecommendInfo recommendInfo) {
        // i() runs on both the normal and the failing path, while z() runs only after the adapter
        // call returns normally; the Throwable is rethrown unchanged.
        this.database.d();
        this.database.e();
        try {
            this.updateAdapter.j(recommendInfo);
            this.database.z();
        } catch(Throwable throwable) {
            this.database.i();
            throw throwable;
        }
        this.database.i();
    }

    @Override
    public void insert(RecommendInfo recommendInfo) {
        // This follows the same call order as update(), so keep the two in step.
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.j(recommendInfo);
            this.database.z();
        } catch(Throwable throwable) {
            this.database.i();
            throw throwable;
        }
        this.database.i();
    }

    @Override
    public RecommendInfo findByRiderId(int riderId) {
        RecommendInfo recommendInfo;
        t_2 query = t_2.d("SELECT * FROM RecommendInfo WHERE riderId = ?", 1);
        query.K(1, ((long) riderId));
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        try {
            // Indices are looked up by column name, so these reads do not depend on the table's
            // column order.
            int idIndex = a_2.d(cursor, "id");
            int riderIdIndex = a_2.d(cursor, "riderId");
            int isRiderIndex = a_2.d(cursor, "isRider");
            int startAppsTimeIndex = a_2.d(cursor, "startAppsTime");
            int startAppsCountIndex = a_2.d(cursor, "startAppsCount");
            int firstRecommendTimeIndex = a_2.d(cursor, "firstRecommendTime");
            int lastRecommendTimeIndex = a_2.d(cursor, "lastRecommendTime");
            int appInstallTimeIndex = a_2.d(cursor, "appInstallTime");
            int isOpenedObteRoIndex = a_2.d(cursor, "isOpenedObteRo");
            int openRmAppCountIndex = a_2.d(cursor, "openRmAppCount");
            // Only the first matching row is read; with no match the result is null, and callers
            // must check for it.
            if(cursor.moveToFirst()) {
                recommendInfo = new RecommendInfo();
                recommendInfo.id = cursor.getInt(idIndex);
                recommendInfo.riderId = cursor.getInt(riderIdIndex);
                // This starts false and becomes true only for a nonzero stored value, which is the
                // same rule used for isRider.
                boolean isOpenedObteRo = false;
                boolean isRider = cursor.getInt(isRiderIndex) != 0 ? true : false;
                recommendInfo.isRider = isRider;
                recommendInfo.startAppsTime = cursor.getLong(startAppsTimeIndex);
                recommendInfo.startAppsCount = cursor.getLong(startAppsCountIndex);
                recommendInfo.firstRecommendTime = cursor.getLong(firstRecommendTimeIndex);
                recommendInfo.lastRecommendTime = cursor.getLong(lastRecommendTimeIndex);
                recommendInfo.appInstallTime = cursor.getLong(appInstallTimeIndex);
                if(cursor.getInt(isOpenedObteRoIndex) != 0) {
                    isOpenedObteRo = true;
                }

                recommendInfo.isOpenedObteRo = isOpenedObteRo;
                recommendInfo.openRmAppCount = cursor.getInt(openRmAppCountIndex);
            }
            else {
                recommendInfo = null;
            }

            return recommendInfo;
        }
        finally {
            // The cursor and query are released on every exit, including a null result or an
            // exception while reading.
            cursor.close();
            query.j();
        }
    }
}
