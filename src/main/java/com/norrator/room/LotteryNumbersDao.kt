/*
 * Room access for drawing results. saveAll replaces rows with the same term and type, and
 * loadByTypeFlow emits the newest size terms again whenever the table changes.
 */
package com.norrator.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface LotteryNumbersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAll(lotteryNumbers: List<LotteryNumbers>)

    @Transaction
    @Query("SELECT * FROM lottery_numbers WHERE type = :type ORDER BY term DESC LIMIT :size")
    fun loadByTypeFlow(type: String, size: Int): Flow<List<LotteryNumbers>>
}
