package com.selravel.protecteyes.data.database;

import unnamed.BaseRoomDatabase;
import unnamed.DbMigration;
import unnamed.RestEventDao;
import unnamed.ServiceHeartbeatDao;
import unnamed.StabilityConfirmationDao;
import unnamed.WhiteAppDao;

/**
 * 应用唯一的 Room 数据库。
 *
 * <p>所有 DAO 都聚合到这里。
 */
public abstract class EyesDatabase extends BaseRoomDatabase {

    /** 提供 休息事件 表访问入口。 */
    public abstract RestEventDao restEventDao();

    /** 提供 稳定性确认事件 表访问入口。 */
    public abstract StabilityConfirmationDao stabilityConfirmationDao();

    /** 提供 后台服务心跳 表访问入口。 */
    public abstract ServiceHeartbeatDao serviceHeartbeatDao();

    /** 提供 白名单 表访问入口。 */
    public abstract WhiteAppDao whiteAppDao();

    // ---- Migration 常量 ----

    /** v1 → v2。 */
    public static final DbMigration MIGRATION_1_2 = new DbMigration(1, 2, (byte) 0);

    /** v2 → v3。 */
    public static final DbMigration MIGRATION_2_3 = new DbMigration(2, 3, (byte) 1);

    /** v3 → v4。 */
    public static final DbMigration MIGRATION_3_4 = new DbMigration(3, 4, (byte) 2);

    /** v4 → v5。 */
    public static final DbMigration MIGRATION_4_5 = new DbMigration(4, 5, (byte) 3);

    /** v5 → v6。 */
    public static final DbMigration MIGRATION_5_6 = new DbMigration(5, 6, (byte) 4);
}
