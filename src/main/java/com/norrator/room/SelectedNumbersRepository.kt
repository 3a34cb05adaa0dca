package com.norrator.room

/**
 * Pass-through to the DAO. Each call suspends and adds no caching, checks or transformation.
 */
public class SelectedNumbersRepository(
        private val selectedNumbersDao: SelectedNumbersDao
) : Marker {

    // Inserting List
    public suspend fun saveSelectedNumbers(winningNumbers: List<SelectedNumbers>) {
        selectedNumbersDao.saveSelectedNumbers(winningNumbers)
    }

    // Inserting single
    public suspend fun saveSelectedNumber(selectedNumber: SelectedNumbers) {
        selectedNumbersDao.saveSelectedNumber(selectedNumber)
    }

    /**
     * Reads through loadWinningNumbers for the date, not the stored selections.
     */
    public suspend fun getNumberEntries(date: String): List<LotteryNumbers> =
            selectedNumbersDao.loadWinningNumbers(date)


    public suspend fun getSelectedNumbers(date: String): List<SelectedNumbers> =
            selectedNumbersDao.loadSelectedNumbers(date)

}
