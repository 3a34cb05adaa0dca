/*
 * Room row holding one last-update time per lottery type, keyed by type.
 */
package com.norrator.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "lottery_number_history")
data class LotteryNumberHistory(
    @PrimaryKey
    val type: String,
    val time: Date
)
