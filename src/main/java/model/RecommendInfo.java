/*
 * Plain mutable record with public fields and no logic. ReminderManager reads it from the DAO,
 * changes fields in place and writes the whole row back, so every column is rewritten on each
 * update. Zero and false are the starting values of a newly created row. toString exists for the
 * manager's log lines.
 */
package model;

/**
 * The single row of the Room table RecommendInfo (db_rider_mode); the columns and their order are
 * the ones AppDatabase_Impl creates and RecommendDaoImpl binds.
 */
public class RecommendInfo {
    /**
     * Always set equal to riderId by ReminderManager, so the table holds one row with both values
     * 1.
     */
    public int id;
    public int riderId;
    /** Set once the supported apps were entered 10 times in one day. */
    public boolean isRider;
    /** Day of the current entry count. */
    public long startAppsTime;
    /** Entries into supported apps on the day of startAppsTime. */
    public long startAppsCount;
    /**
     * Zero until a recommendation is recorded.
     */
    public long firstRecommendTime;
    /**
     * Zero means never recommended; ReminderManager.isRecommendToday checks for zero before
     * comparing days, because zero is itself a real instant.
     */
    public long lastRecommendTime;
    /** Start of the recommend phases (30 days, 60 days, six months). */
    public long appInstallTime;
    /** The main switch was turned on at least once. */
    public boolean isOpenedObteRo;
    /** How often the rider mode screen was opened. */
    public int openRmAppCount;

    @Override
    public String toString() {
        return "RecommendInfo{id=" + id + ", riderId=" + riderId + ", isRider=" + isRider
                + ", startAppsTime=" + startAppsTime + ", startAppsCount=" + startAppsCount
                + ", firstRecommendTime=" + firstRecommendTime + ", lastRecommendTime=" + lastRecommendTime
                + ", appInstallTime=" + appInstallTime + ", isOpenedObteRo=" + isOpenedObteRo
                + ", openRmAppCount=" + openRmAppCount + "}";
    }
}
