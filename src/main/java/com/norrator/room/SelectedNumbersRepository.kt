/*
 * Passes selected-number and lottery-number reads and writes straight through to
 * SelectedNumbersDao, adding no caching or checks. Winning numbers are read by date through
 * loadWinningNumbers. Every method suspends, so callers must run it from a coroutine.
 */
package com.norrator.room

class SelectedNumbersRepository(
        private val selectedNumbersDao: SelectedNumbersDao
) : Marker {

    // Inserting List
    suspend fun saveSelectedNumbers(winningNumbers: List<SelectedNumbers>) {
        selectedNumbersDao.saveSelectedNumbers(winningNumbers)
    }

    // Inserting single
    suspend fun saveSelectedNumber(selectedNumber: SelectedNumbers) {
        selectedNumbersDao.saveSelectedNumber(selectedNumber)
    }

    suspend fun getNumberEntries(date: String): List<LotteryNumbers> =
            selectedNumbersDao.loadWinningNumbers(date)


    suspend fun getSelectedNumbers(date: String): List<SelectedNumbers> =
            selectedNumbersDao.loadSelectedNumbers(date)

}
