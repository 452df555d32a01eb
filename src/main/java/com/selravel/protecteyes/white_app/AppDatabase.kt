package com.selravel.protecteyes.white_app

import androidx.room.Database
import androidx.room.RoomDatabase

/** The whitelist database; Room.databaseBuilder finds its generated AppDatabase_Impl. */
@Database(entities = [WhiteApp::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun whiteAppDao(): WhiteAppDao
}
