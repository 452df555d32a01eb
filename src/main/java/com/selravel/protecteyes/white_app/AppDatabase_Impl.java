/*
 * Room database implementation for a single table, WhiteApp, at schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates that table. On open it
 * stores the database handle, starts invalidation tracking, and forwards each lifecycle event to
 * every registered callback in list order. createInvalidationTracker watches only WhiteApp, which
 * lets live queries from the DAO refresh after writes. The DAO is built once on first request and
 * shared by all later callers.
 */
package com.selravel.protecteyes.white_app;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile makes the fully built DAO visible to other threads in the double-checked lazy init
     * below.
     */
    private volatile WhiteAppDao whiteAppDao;

    @Override
    public WhiteAppDao whiteAppDao() {
        if (this.whiteAppDao != null) {
            return this.whiteAppDao;
        } else {
            // The second null check inside the lock stops two threads that both saw null from
            // building two DAOs.
            synchronized(this) {
                if(this.whiteAppDao == null) {
                    this.whiteAppDao = new WhiteAppDaoImpl(this);
                }

                return this.whiteAppDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block on disk I/O, so calling this on the main thread throws.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WhiteApp`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction so the checkpoint sees the committed delete.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
            // transaction is still open, for example when this call is nested in one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // No shadow tables or views, so only direct writes to WhiteApp notify observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"WhiteApp"});
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to Delegate is the schema version; changing the schema needs a higher value
        // and a migration.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WhiteApp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pkg` TEXT NOT NULL, `mainActivity` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same string passed as the identity hash at the end of this
                // constructor, so Room can detect on open that the stored schema and this code
                // disagree.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02f213b874948c8e984755c3dfa012cd')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `WhiteApp`");
                // dropAllTables runs during destructive migration. Callbacks hear of it only after
                // the table is gone.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Must precede internalInitInvalidationTracker, which uses the open database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before migration steps run. This schema declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsWhiteApp = new HashMap<>(3);
                // Arguments are name, type, not-null flag and primary key position; id is key
                // column 1, while 0 marks the other columns as not part of the key.
                _columnsWhiteApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWhiteApp.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWhiteApp.put("mainActivity", new TableInfo.Column("mainActivity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> _foreignKeysWhiteApp = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWhiteApp = new HashSet<>(0);
                TableInfo _infoWhiteApp = new TableInfo("WhiteApp", _columnsWhiteApp, _foreignKeysWhiteApp, _indicesWhiteApp);
                TableInfo _existingWhiteApp = TableInfo.read(_db, "WhiteApp");
                // The check fails if the table on disk differs in columns, types, nullability,
                // keys, foreign keys or indices. The message shows both descriptions for
                // diagnosis.
                if (!_infoWhiteApp.equals(_existingWhiteApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "WhiteApp(com.selravel.protecteyes.white_app.WhiteApp).\n Expected:\n" + _infoWhiteApp + "\n" + " Found:\n" + _existingWhiteApp);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "02f213b874948c8e984755c3dfa012cd", "fbb76084444300c442c40a15aae623eb");
        // The database file name comes from config.name, and the factory supplied in config builds
        // the actual helper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO's required converters are registered under WhiteAppDao.
        _typeConvertersMap.put(WhiteAppDao.class, WhiteAppDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

}
