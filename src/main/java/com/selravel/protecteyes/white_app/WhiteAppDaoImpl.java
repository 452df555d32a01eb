/*
 * Implements WhiteAppDao on a Room database for the WhiteApp table, whose rows hold an id, a
 * package name and a main activity name. Writes run as suspend calls through
 * CoroutinesRoom.execute, each in its own transaction, using statement adapters built once in the
 * constructor and shared by every call. One-shot reads build their query per call, map each cursor
 * row to a new WhiteApp and release the query afterwards. The LiveData read instead keeps its
 * query and re-runs it whenever the table changes. Each transaction is ended in a finally block,
 * so an exception skips setTransactionSuccessful and nothing is committed.
 */
package com.selravel.protecteyes.white_app;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class WhiteAppDaoImpl implements WhiteAppDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<WhiteApp> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<WhiteApp> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<WhiteApp> updateAdapter;
    /**
     * Compiled once and reused; every acquire must be paired with a release, or later calls cannot
     * reuse the statement.
     */
    private final SharedSQLiteStatement clearAllStatement;

    /**
     * Each adapter pairs an SQL string with a bind method whose placeholder positions follow that
     * string's column order.
     */
    public WhiteAppDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WhiteApp>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WhiteApp value) {
                // nullif(?, 0) turns an id of 0 into NULL, so a new WhiteApp(0, pkg, activity)
                // leaves its key to the table instead of storing 0.
                stmt.bindLong(1, value.getId());
                // Null strings must go through bindNull, because bindString does not accept null.
                if (value.getPkg() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPkg());
                }
                if (value.getMainActivity() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMainActivity());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict throws, and the caller's transaction then
                // rolls back.
                return "INSERT OR ABORT INTO `WhiteApp` (`id`,`pkg`,`mainActivity`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<WhiteApp>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WhiteApp value) {
                // Only the id is matched, so a WhiteApp whose id has no row deletes nothing and
                // raises no error.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `WhiteApp` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WhiteApp>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WhiteApp value) {
                // The id is bound both as the new value and as the WHERE key, so the row with the
                // entity's own id is overwritten and its id stays the same.
                stmt.bindLong(1, value.getId());
                if (value.getPkg() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPkg());
                }
                if (value.getMainActivity() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMainActivity());
                }
                stmt.bindLong(4, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `WhiteApp` SET `id` = ?,`pkg` = ?,`mainActivity` = ? WHERE `id` = ?";
            }
        };
        this.clearAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from WhiteApp";
            }
        };
    }

    /**
     * The entity uses only types the database handles directly, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteWhiteApp(final WhiteApp whiteApp, final Continuation<? super Unit> continuation) {
        // Passing true runs the callable on Room's transaction dispatcher, keeping it apart from
        // other transactions.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    deleteAdapter.handle(whiteApp);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertWhiteApp(final WhiteApp whiteApp, final Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    // Returns the row id SQLite assigned, which differs from the entity's id when
                    // that id was 0.
                    long id = insertionAdapter.insertAndReturnId(whiteApp);
                    database.setTransactionSuccessful();
                    return id;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<WhiteApp>> getAllWhiteAppsLive() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * From WhiteApp", 0);
        // While observed, the LiveData re-runs this callable whenever the invalidation tracker
        // reports a write to WhiteApp; false means the query does not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"WhiteApp"}, false, new Callable<List<WhiteApp>>() {
            @Override
            public List<WhiteApp> call() throws Exception {
                Cursor cursor = DBUtil.query(database, query, false, null);
                List<WhiteApp> list;
                try {
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfPkg = CursorUtil.getColumnIndexOrThrow(cursor, "pkg");
                    int indexOfMainActivity = CursorUtil.getColumnIndexOrThrow(cursor, "mainActivity");
                    // The cursor count presizes the list; an empty table yields an empty list,
                    // never null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(indexOfId);
                        // Nullable columns are checked first because getString on a NULL column
                        // gives no clear value.
                        String pkg = cursor.isNull(indexOfPkg) ? null : cursor.getString(indexOfPkg);
                        String mainActivity = cursor.isNull(indexOfMainActivity) ? null : cursor.getString(indexOfMainActivity);
                        list.add(new WhiteApp(id, pkg, mainActivity));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            // The query is shared by every run of the LiveData, so it is released only with the callable
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object deleteAllWhiteApps(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction starts and released only after
                // endTransaction, so the finally returns it even when the delete fails.
                SupportSQLiteStatement statement = clearAllStatement.acquire();
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    clearAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertWhiteApps(final List<WhiteApp> whiteApps, final Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();
                List<Long> ids;
                try {
                    // All rows share one transaction: if any insert aborts, none of the list is
                    // kept. The returned ids follow the input order, and an empty input gives an
                    // empty list.
                    ids = insertionAdapter.insertAndReturnIdsList(whiteApps);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return ids;
            }
        }, continuation);
    }

    @Override
    public Object getAllWhiteApps(final Continuation<? super List<WhiteApp>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * From WhiteApp", 0);
        // The signal lets cancelling the calling coroutine stop the running query.
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new Callable<List<WhiteApp>>() {
            @Override
            public List<WhiteApp> call() throws Exception {
                Cursor cursor = DBUtil.query(database, query, false, null);
                List<WhiteApp> list;
                try {
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfPkg = CursorUtil.getColumnIndexOrThrow(cursor, "pkg");
                    int indexOfMainActivity = CursorUtil.getColumnIndexOrThrow(cursor, "mainActivity");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(indexOfId);
                        String pkg = cursor.isNull(indexOfPkg) ? null : cursor.getString(indexOfPkg);
                        String mainActivity = cursor.isNull(indexOfMainActivity) ? null : cursor.getString(indexOfMainActivity);
                        list.add(new WhiteApp(id, pkg, mainActivity));
                    }
                } finally {
                    cursor.close();
                    // Unlike the LiveData read, this query runs once, so it is released here along
                    // with the cursor.
                    query.release();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object updateWhiteApp(final WhiteApp whiteApp, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    updateAdapter.handle(whiteApp);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteWhiteApps(final List<WhiteApp> whiteApps, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Deletes each entity by id within a single transaction, so a failure part-way
                    // keeps every row.
                    deleteAdapter.handleMultiple(whiteApps);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object isWhiteAppExists(final String pkg, final String mainActivity, final Continuation<? super Boolean> continuation) {
        // SQL compares NULL to nothing as true, so a null pkg or mainActivity never matches and
        // the result is false.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(select 1 from WhiteApp Where pkg=? and mainActivity=? limit 1)", 2);
        if (pkg == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, pkg);
        }
        if (mainActivity == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, mainActivity);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Boolean result = null;
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // EXISTS yields a single 0 or 1 row, so true only when a matching row exists;
                    // result stays null only if no row or a NULL value comes back.
                    if (cursor.moveToFirst()) {
                        Integer value;
                        if (cursor.isNull(0)) {
                            value = null;
                        } else {
                            value = cursor.getInt(0);
                        }
                        if (value != null) {
                            result = value.intValue() != 0;
                        }
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return result;
            }
        }, continuation);
    }
}
