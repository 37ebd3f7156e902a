/*
 * Persists RecommendInfo objects in a Room table of the same name and reads them back by rider id.
 * The constructor builds one prepared-statement adapter per write kind on the shared database.
 * insert and update each run a single adapter call inside a transaction that commits only when
 * that call returns normally. findByRiderId runs a pooled one-argument SELECT and copies the first
 * matching row into a new object field by field. Each public operation calls assertNotMainThread
 * first, so callers must run it off the main thread.
 */
package app.recommend.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import model.RecommendInfo;

import java.util.Collections;
import java.util.List;

/**
 * Rows are written and read by column name; the bind order in each adapter must match the column
 * order in its SQL, where placeholder n takes statement.bindLong(n, ...).
 */
public final class RecommendDaoImpl implements RecommendDao {
    /**
     * Shared by all three adapters, which prepare their statements on it, and by the transactions
     * and queries below.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Backs update(); its statement finds the target row through the id bound at placeholder 11.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public RecommendDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // OR ABORT makes a constraint conflict fail just this statement with an exception,
                // which insert() catches and rethrows; id is bound from the entity like every
                // other column.
                return "INSERT OR ABORT INTO `RecommendInfo` (`id`,`riderId`,`isRider`,`startAppsTime`,`startAppsCount`,`firstRecommendTime`,`lastRecommendTime`,`appInstallTime`,`isOpenedObteRo`,`openRmAppCount`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // The adapter calls this Object overload, so the cast turns any argument that is
                // not a RecommendInfo into a ClassCastException before anything is bound.
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(SupportSQLiteStatement statement, RecommendInfo recommendInfo) {
                statement.bindLong(1, recommendInfo.id);
                statement.bindLong(2, recommendInfo.riderId);
                // Booleans are stored as 0 or 1, e.g. isRider true binds 1; findByRiderId reads
                // any non-zero value back as true.
                statement.bindLong(3, (long) (recommendInfo.isRider ? 1 : 0));
                statement.bindLong(4, recommendInfo.startAppsTime);
                statement.bindLong(5, recommendInfo.startAppsCount);
                statement.bindLong(6, recommendInfo.firstRecommendTime);
                statement.bindLong(7, recommendInfo.lastRecommendTime);
                statement.bindLong(8, recommendInfo.appInstallTime);
                statement.bindLong(9, (long) (recommendInfo.isOpenedObteRo ? 1 : 0));
                statement.bindLong(10, recommendInfo.openRmAppCount);
            }
        }
        ;
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `RecommendInfo` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(SupportSQLiteStatement statement, RecommendInfo recommendInfo) {
                statement.bindLong(1, recommendInfo.id);
            }
        }
        ;
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // Every column is rewritten, id included, but placeholders 1 and 11 bind the same
                // id, so a row's id never changes through this statement.
                return "UPDATE OR ABORT `RecommendInfo` SET `id` = ?,`riderId` = ?,`isRider` = ?,`startAppsTime` = ?,`startAppsCount` = ?,`firstRecommendTime` = ?,`lastRecommendTime` = ?,`appInstallTime` = ?,`isOpenedObteRo` = ?,`openRmAppCount` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bind(statement, (RecommendInfo) entity);
            }

            protected void bind(SupportSQLiteStatement statement, RecommendInfo recommendInfo) {
                statement.bindLong(1, recommendInfo.id);
                statement.bindLong(2, recommendInfo.riderId);
                statement.bindLong(3, (long) (recommendInfo.isRider ? 1 : 0));
                statement.bindLong(4, recommendInfo.startAppsTime);
                statement.bindLong(5, recommendInfo.startAppsCount);
                statement.bindLong(6, recommendInfo.firstRecommendTime);
                statement.bindLong(7, recommendInfo.lastRecommendTime);
                statement.bindLong(8, recommendInfo.appInstallTime);
                statement.bindLong(9, (long) (recommendInfo.isOpenedObteRo ? 1 : 0));
                statement.bindLong(10, recommendInfo.openRmAppCount);
                // Without this bind the WHERE parameter would stay unbound, which SQLite treats as
                // NULL, and no row would match.
                statement.bindLong(11, recommendInfo.id);
            }
        }
        ;
    }

    /**
     * Collections.emptyList returns a shared immutable list, so adding to the result throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    /**
     * Overwrites the row whose id equals recommendInfo.id with all of its fields; the affected-row
     * count that handle returns is dropped, so an id with no row changes nothing and raises no
     * error.
     */
    @Override
    public void update(RecommendInfo recommendInfo) {
        // endTransaction() runs on both the normal and the failing path, while setTransactionSuccessful() runs only after the adapter
        // call returns normally; the Throwable is rethrown unchanged.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(recommendInfo);
            this.database.setTransactionSuccessful();
        } catch(Throwable throwable) {
            this.database.endTransaction();
            throw throwable;
        }
        this.database.endTransaction();
    }

    @Override
    public void insert(RecommendInfo recommendInfo) {
        // Room throws IllegalStateException here on the main thread unless the database was built
        // to allow main-thread queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // A conflict under OR ABORT throws from this call, skipping setTransactionSuccessful,
            // so the endTransaction in the catch block rolls the insert back.
            this.insertionAdapter.insert(recommendInfo);
            this.database.setTransactionSuccessful();
        } catch(Throwable throwable) {
            this.database.endTransaction();
            throw throwable;
        }
        this.database.endTransaction();
    }

    @Override
    public RecommendInfo findByRiderId(int riderId) {
        RecommendInfo recommendInfo;
        // acquire hands out a pooled query sized for one argument; release in the finally block
        // returns it to the pool, so it must not be used afterwards.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RecommendInfo WHERE riderId = ?", 1);
        query.bindLong(1, ((long) riderId));
        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are found by name in the SELECT * result, so their order in the table does
            // not matter, but a missing column throws IllegalArgumentException before any row is
            // read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int riderIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "riderId");
            int isRiderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isRider");
            int startAppsTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startAppsTime");
            int startAppsCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startAppsCount");
            int firstRecommendTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firstRecommendTime");
            int lastRecommendTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastRecommendTime");
            int appInstallTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInstallTime");
            int isOpenedObteRoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOpenedObteRo");
            int openRmAppCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "openRmAppCount");
            // Only the first row is read: if several rows share this riderId the rest are ignored,
            // and with no ORDER BY the query does not fix which one comes first.
            if(cursor.moveToFirst()) {
                recommendInfo = new RecommendInfo();
                recommendInfo.id = cursor.getInt(idIndex);
                recommendInfo.riderId = cursor.getInt(riderIdIndex);
                boolean isOpenedObteRo = false;
                // Any non-zero value counts as true, so a stored 1 or 2 both give true and only 0
                // gives false; isOpenedObteRo below follows the same rule.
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
                // No matching row gives null, not an object with default fields, so callers have
                // to check the result.
                recommendInfo = null;
            }

            return recommendInfo;
        }
        finally {
            // The cursor closes before the query is released, on the normal and the exception path
            // alike.
            cursor.close();
            query.release();
        }
    }
}
