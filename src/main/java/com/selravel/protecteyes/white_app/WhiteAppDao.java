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

/**
 * Suspend methods take a trailing Continuation and return Object, because they may return before
 * the result is ready.
 */
@Dao
public interface WhiteAppDao {
    /**
     * Returns the new row id. Neither pkg nor mainActivity is unique, so inserting the same pair
     * twice stores two rows.
     */
    @Insert
    @v3.e_2
    Object insertWhiteApp(@v3.d_2 WhiteApp whiteApp,
                          @v3.d_2 Continuation<? super Long> continuation);

    /**
     * Update and delete match rows by the primary key id only.
     */
    @Update
    @v3.e_2
    Object updateWhiteApp(@v3.d_2 WhiteApp whiteApp,
                          @v3.d_2 Continuation<? super Unit> continuation);

    @Delete
    @v3.e_2
    Object deleteWhiteApp(@v3.d_2 WhiteApp whiteApp,
                          @v3.d_2 Continuation<? super Unit> continuation);

    @Query("delete from WhiteApp")
    @v3.e_2
    Object deleteAllWhiteApps(
                              @v3.d_2 Continuation<? super Unit> continuation);

    @Insert
    @v3.e_2
    Object insertWhiteApps(@v3.d_2 List<WhiteApp> whiteApps,
                           @v3.d_2 Continuation<? super List<Long>> continuation);

    @Delete
    @v3.e_2
    Object deleteWhiteApps(@v3.d_2 List<WhiteApp> whiteApps,
                           @v3.d_2 Continuation<? super Unit> continuation);

    @Query("select * From WhiteApp")
    @v3.e_2
    Object getAllWhiteApps(
                           @v3.d_2 Continuation<? super List<WhiteApp>> continuation);

    /**
     * True only when both pkg and mainActivity match. EXISTS yields 0 or 1.
     */
    @Query("SELECT EXISTS(select 1 from WhiteApp Where pkg=:pkg and mainActivity=:mainActivity limit 1)")
    @v3.e_2
    Object isWhiteAppExists(@v3.d_2 String pkg,
                            @v3.d_2 String mainActivity,
                            @v3.d_2 Continuation<? super Boolean> continuation);

    /**
     * Emits again whenever WhiteApp changes through the invalidation tracker.
     */
    @Query("select * From WhiteApp")
    @v3.d_2
    LiveData<List<WhiteApp>> getAllWhiteAppsLive();
}
