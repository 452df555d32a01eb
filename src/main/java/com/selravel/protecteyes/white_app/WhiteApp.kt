package com.selravel.protecteyes.white_app

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An app on the whitelist: one launcher activity, identified by pkg plus mainActivity. */
@Entity
data class WhiteApp(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val pkg: String,
    val mainActivity: String,
)
