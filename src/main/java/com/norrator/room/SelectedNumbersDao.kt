package com.norrator.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Access to selected numbers and winning numbers by lottery type.
 */
@Dao
interface SelectedNumbersDao {

    // Query the table containing the selected numbers based on the lottery type
    @Query("SELECT * FROM selected_numbers WHERE type = :type")
    fun loadSelectedNumbers(type: String): List<SelectedNumbers>

    // Query the table of winning numbers based on the lottery type
    @Query("SELECT * FROM lotterynumbers WHERE type = :type")
    fun loadWinningNumbers(type: String): List<LotteryNumbers>

    // Save a list of selected numbers
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSelectedNumbers(numbers: List<SelectedNumbers>)

    // Save a single selected number
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSelectedNumber(number: SelectedNumbers)
}
