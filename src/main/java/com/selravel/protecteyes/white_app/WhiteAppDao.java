/*
 * Declares Room operations on the WhiteApp table. The suspend methods write or read rows and
 * resume the Continuation with the result. A separate LiveData query re-emits the full table
 * whenever Room's invalidation tracking sees the table change.
 */
package com.selravel.protecteyes.white_app;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Suspend methods take a trailing Continuation and return Object, because they may return before
 * the result is ready. That Object carries no nullability annotation: Kotlin callers would read a
 * nullable one as a nullable result.
 */
@Dao
public interface WhiteAppDao {
    /**
     * Resumes with the new row id that AUTOINCREMENT assigned.
     */
    @Insert
    Object insertWhiteApp(@NotNull WhiteApp whiteApp,
                          @NotNull Continuation<? super Long> continuation);

    /**
     * Matches the row by its primary key id; if no row has that id, nothing changes.
     */
    @Update
    Object updateWhiteApp(@NotNull WhiteApp whiteApp,
                          @NotNull Continuation<? super Unit> continuation);

    @Delete
    Object deleteWhiteApp(@NotNull WhiteApp whiteApp,
                          @NotNull Continuation<? super Unit> continuation);

    /**
     * Clears every row. Under AUTOINCREMENT, new ids still continue after the highest id used
     * before.
     */
    @Query("delete from WhiteApp")
    Object deleteAllWhiteApps(
                              @NotNull Continuation<? super Unit> continuation);

    /**
     * Resumes with one row id per inserted element, in list order.
     */
    @Insert
    Object insertWhiteApps(@NotNull List<WhiteApp> whiteApps,
                           @NotNull Continuation<? super List<Long>> continuation);

    @Delete
    Object deleteWhiteApps(@NotNull List<WhiteApp> whiteApps,
                           @NotNull Continuation<? super Unit> continuation);

    @Query("select * From WhiteApp")
    Object getAllWhiteApps(
                           @NotNull Continuation<? super List<WhiteApp>> continuation);

    /**
     * Both pkg and mainActivity must match. With id as the only key, several rows may share a
     * pair; the query yields true if at least one does.
     */
    @Query("SELECT EXISTS(select 1 from WhiteApp Where pkg=:pkg and mainActivity=:mainActivity limit 1)")
    Object isWhiteAppExists(@NotNull String pkg,
                            @NotNull String mainActivity,
                            @NotNull Continuation<? super Boolean> continuation);

    /**
     * Unlike getAllWhiteApps, this needs no Continuation. Observers receive a fresh list after
     * each change to WhiteApp.
     */
    @Query("select * From WhiteApp")
    @NotNull
    LiveData<List<WhiteApp>> getAllWhiteAppsLive();
}
