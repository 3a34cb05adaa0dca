/*
 * Stores and reads each type's history row; REPLACE overwrites a type's earlier row, and a type
 * never saved reads as null.
 */
package com.norrator.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LotteryNumberHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveHistory(history: LotteryNumberHistory)

    @Query("SELECT * FROM lottery_number_history WHERE type = :type")
    fun getHistoryByType(type: String): LotteryNumberHistory?
}
