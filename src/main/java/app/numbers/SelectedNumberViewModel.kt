/*
 * Matches the user's saved number picks against the stored draw results for the current game and
 * exposes both the annotated picks and one chosen pick as LiveData. fetchData loads picks and
 * draws off the main thread, scores each pick against every draw, and publishes the whole list at
 * once. setMatchedNumbers must run before deleteSelectedNumbers, because the latter reads the
 * chosen pick with a non-null assertion. Changing the game type clears the published list until
 * fetchData runs again.
 */
package app.numbers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrator.base.Logger
import com.norrator.base.NumbersViewModel
import com.norrator.room.LotteryNumbers
import com.norrator.room.Marker
import com.norrator.room.SelectedNumbers
import com.norrator.room.SelectedNumbersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "SelectedNumberViewModel"

class SelectedNumberViewModel(iRepository: Marker) : NumbersViewModel() {

    /**
     * The cast throws ClassCastException at construction if the given Marker is not a
     * SelectedNumbersRepository.
     */
    private val repository: SelectedNumbersRepository = iRepository as SelectedNumbersRepository
    private val listLazy = lazy { MutableLiveData<List<SelectedNumbers>>() }
    private val listLiveData by listLazy
    private val matchedNumbers = MutableLiveData<SelectedNumbers>()
    val matchedNumbersLiveData: LiveData<SelectedNumbers> get() = matchedNumbers

    val listData: LiveData<List<SelectedNumbers>> get() = listLiveData

    fun deleteSelectedNumbers() {
        Logger.logInfo(
            TAG,
            "deleteSelectedNumbers invoked!!"
        )
        // The write runs on the IO dispatcher, but COMPLETE is emitted straight away without
        // waiting for it. The `!!` throws if no pick was set through setMatchedNumbers.
        viewModelScope.launch(Dispatchers.IO) {
            repository.saveSelectedNumbers(
                listOf(matchedNumbers.value!!)
            )
        }
        emitSubmit(SubmitEvent.COMPLETE)
    }

    fun fetchData() {
        viewModelScope.launch {
            // Both values fall back to the same default when no game type is set. gameType drives
            // the special-number and prize rules, while gameCode keys the repository queries.
            val gameType: String = gameTypeLiveData.value ?: "http://xl649"
            val gameCode: String = getGameCode(gameTypeLiveData.value ?: "http://xl649")
            Logger.logInfo(TAG, "gameType: ${gameCode}")
            val selectedNumbers = withContext(Dispatchers.IO) {
                repository.getSelectedNumbers(gameCode)
            }

            Logger.logInfo(TAG, "fetchData.selectedNumbers-1: $selectedNumbers")
            for (selectedNumbers: SelectedNumbers in selectedNumbers) {
                // The numbers are split on single spaces into a set, so duplicates collapse. For
                // example, "03 12 12" becomes {03, 12}.
                val selectedNumbersSet = selectedNumbers.numbers.split(" ").toSet()
                Logger.logInfo(TAG, "fetchData:gameType: ${gameCode}")
                // The draw entries are loaded again for each pick, inside the loop.
                val lotteryNumbersList = withContext(Dispatchers.IO) {
                    repository.getNumberEntries(gameCode)
                }

                val winningNumbers = mutableListOf<LotteryNumbers>()
                // Overlap counts the numbers shared between the draw and the pick. For example,
                // draw "1 2 3 4 5 6" against pick "1 2 3 7 8 9" gives 3.
                lotteryNumbersList.forEach { lotteryNumbers ->
                    val overlapCount =
                        lotteryNumbers.numbers.split(" ").toSet().intersect(selectedNumbersSet).size
                    // For this game type the special number may appear anywhere in the selected numbers
                    val isSpecialMatched = when (gameType) {
                        "http://xl649" -> selectedNumbers.numbers.split(" ").contains(lotteryNumbers.special!!)
                        else -> lotteryNumbers.special == selectedNumbers.special
                    }
                    val isQualified = isQualified(overlapCount, isSpecialMatched, gameType)
                    if (isQualified) {
                        val prizeLabel =
                            getPrizeDescription(gameType, isSpecialMatched, overlapCount)
                        // The prize label is written onto the shared draw object. If a later pick
                        // qualifies on the same draw, it overwrites the label.
                        lotteryNumbers.winnerCounts = prizeLabel
                        winningNumbers.add(lotteryNumbers)
                        Logger.logInfo(
                            TAG, "lotteryNumbers: ${lotteryNumbers.numbers}" +
                                    " ,specialMatched?${isSpecialMatched}" +
                                    " ,overlapCount: $overlapCount"
                        )
                    }
                }
                Logger.logInfo(
                    TAG, "selectedNumbers: ${selectedNumbers.numbers}" +
                            " maxOverlap: ${winningNumbers.size}"
                )
                selectedNumbers.winningNumbersList = winningNumbers
            }
            Logger.logInfo(TAG, "fetchData.selectedNumbers-2: $selectedNumbers")
            // viewModelScope runs on the main dispatcher, so setValue is permitted here after the
            // IO calls return.
            listLiveData.setValue(selectedNumbers)
        }
    }

    fun setMatchedNumbers(selectedNumbers: SelectedNumbers) {
        Logger.logInfo(TAG, "setMatchedNumbers: $selectedNumbers")
        matchedNumbers.value = selectedNumbers
        emitSubmit(SubmitEvent.INITIAL)
    }

    override fun setGameType(gameType: String) {
        super.setGameType(gameType)
        // Clearing the list keeps results from the previous game type from showing before the next
        // fetchData.
        listLiveData.value = emptyList()
    }
}
