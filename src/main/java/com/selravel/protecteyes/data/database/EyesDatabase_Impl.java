/*
 * Concrete Room database behind EyesDatabase. It supplies the open delegate and an invalidation
 * tracker over the four tables. It returns no auto-migrations, no required auto-migration spec
 * classes and an empty converter list for each DAO class. Each DAO getter casts whatever its
 * LazyValue holder returns, and each holder wraps a DaoFactory built with this database and its
 * own selector byte.
 */
package com.selravel.protecteyes.data.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ClassRef;
import unnamed.DaoFactory;
import unnamed.DbOpenDelegate;
import unnamed.EmptyListObject;
import unnamed.EyesDatabaseOpenDelegate;
import unnamed.LazyValue;
import unnamed.ReflectionHelper;
import unnamed.RestEventDao;
import unnamed.ServiceHeartbeatDao;
import unnamed.StabilityConfirmationDao;
import unnamed.TableInvalidationTracker;
import unnamed.WhiteAppDao;

/**
 * {@link EyesDatabase} 的 Room 自动生成实现。
 */
public final class EyesDatabase_Impl extends EyesDatabase {

    /**
     * The four holders use selector bytes 0 to 3, one per DAO, and each getter below casts to the
     * DAO type that matches its holder's byte. For example, restEventDao() reads this holder,
     * whose factory has byte 0.
     */
    public final LazyValue restEventDaoHolder = new LazyValue(new DaoFactory(this, (byte) 0));

    public final LazyValue serviceHeartbeatDaoHolder = new LazyValue(new DaoFactory(this, (byte) 1));

    public final LazyValue stabilityConfirmationDaoHolder = new LazyValue(new DaoFactory(this, (byte) 2));

    public final LazyValue whiteAppDaoHolder = new LazyValue(new DaoFactory(this, (byte) 3));

    @Override
    public final DbOpenDelegate createOpenDelegate() {
        // A new delegate is built on each call and bound to this database instance.
        EyesDatabaseOpenDelegate openDelegate = new EyesDatabaseOpenDelegate(this);
        return openDelegate;
    }

    @Override
    public final TableInvalidationTracker createInvalidationTracker() {
        // Both maps are passed empty, so the tracker is configured only through the four table
        // names in the call below.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        // These four names are the tables the tracker watches; they match the four DAOs that
        // EyesDatabase exposes.
        TableInvalidationTracker tracker = new TableInvalidationTracker(this, linkedHashMap, linkedHashMap2, "rest_event", "white_app", "stability_confirmation", "service_heartbeat");
        return tracker;
    }

    @Override
    public final List createAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // An empty list is returned whatever autoMigrationSpecs holds, so no version step is
        // automated here.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecClasses() {
        // Empty set: no auto-migration spec class has to be supplied when the database is built.
        return new LinkedHashSet();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverterClasses() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        ClassRef rest_event_type = ReflectionHelper.kotlinClass(RestEventDao.class);
        // A single shared empty-list instance is mapped to every DAO class, meaning none of the
        // four declares a type converter.
        EmptyListObject emptyList = EmptyListObject.INSTANCE;
        linkedHashMap.put(rest_event_type, emptyList);
        linkedHashMap.put(ReflectionHelper.kotlinClass(ServiceHeartbeatDao.class), emptyList);
        linkedHashMap.put(ReflectionHelper.kotlinClass(StabilityConfirmationDao.class), emptyList);
        linkedHashMap.put(ReflectionHelper.kotlinClass(WhiteAppDao.class), emptyList);
        return linkedHashMap;
    }

    @Override
    public final RestEventDao restEventDao() {
        return (RestEventDao) this.restEventDaoHolder.getValue();
    }

    @Override
    public final ServiceHeartbeatDao serviceHeartbeatDao() {
        return (ServiceHeartbeatDao) this.serviceHeartbeatDaoHolder.getValue();
    }

    @Override
    public final StabilityConfirmationDao stabilityConfirmationDao() {
        return (StabilityConfirmationDao) this.stabilityConfirmationDaoHolder.getValue();
    }

    @Override
    public final WhiteAppDao whiteAppDao() {
        return (WhiteAppDao) this.whiteAppDaoHolder.getValue();
    }
}
