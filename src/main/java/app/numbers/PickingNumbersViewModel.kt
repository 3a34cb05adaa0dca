/*
 * Holds the player's picks for one ticket and turns them into a saved SelectedNumbers row. Taps go
 * to onGamePieceSelected, which keeps at most getPickCount() regular pieces and a single special
 * in LiveData. submit() checks the game type and the picks, builds a ticket with sorted numbers,
 * and saves it off the main thread. Every outcome is reported through emitSubmit, so the UI learns
 * of success and each failure kind through one event stream. reset() resets the pieces and clears
 * the list.
 */
package app.numbers

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope
import com.norrator.base.NumbersViewModel
import com.norrator.base.NumbersViewModel.SubmitEvent
import com.norrator.base.Logger.logError
import com.norrator.base.Logger.logErrorWithThrowable
import com.norrator.base.Logger.logInfo
import com.norrator.room.Marker
import com.norrator.room.SelectedNumbers
import com.norrator.room.SelectedNumbersRepository
import com.norrator.view.GamePiece
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickingNumbersViewModel(iRepository: Marker) : NumbersViewModel() {
    // Private LiveData for selected numbers
    private val selectedNumbers = MutableLiveData<List<GamePiece>>(mutableListOf())

    // Public LiveData for observing selected numbers
    val numbers: MutableLiveData<List<GamePiece>> = selectedNumbers

    // Private LiveData for special selection
    private val selectedSpecial = MutableLiveData<GamePiece>()

    // Public LiveData for observing the special
    val special: MutableLiveData<GamePiece> = selectedSpecial
    /**
     * The cast happens at construction, so passing any other Marker throws ClassCastException when
     * the view model is created.
     */
    private val repository: SelectedNumbersRepository = iRepository as SelectedNumbersRepository


    /**
     * A special replaces the previous special, while a regular piece toggles in or out of the
     * list.
     */
    fun onGamePieceSelected(
        selectedBall: GamePiece,
        isSpecial: Boolean,
    ) {
        logInfo(TAG, "onGamePieceSelected: ${selectedBall.text}")
        if (isSpecial) {
            selectedSpecial.value?.reset()
            selectedSpecial.value = selectedBall
        } else {
            // Working on a copy leaves the list already published untouched, and the edited copy
            // is posted as a new value.
            val clonedList = selectedNumbers.value.orEmpty().toMutableList()
            // Tapping a piece that is already picked removes it from the picks.
            if (clonedList.contains(selectedBall)) {
                logInfo(TAG, "onGamePieceSelected: remove:${selectedBall.text}")
                clonedList.remove(selectedBall)
            } else {
                // When the list is full, the most recently added piece is dropped and reset to
                // make room. With getPickCount() 6 and six picked, the sixth gives way to the new one.
                if (clonedList.size >= getPickCount()) {
                    logInfo(TAG, "onGamePieceSelected: full")
                    clonedList.removeAt(clonedList.lastIndex).reset()
                }
                clonedList.add(selectedBall)
            }
            selectedNumbers.value = clonedList
            logInfo(TAG, "selectedNumbers.size: ${clonedList.size}")
        }
    }

    /**
     * Each picked piece and the special get their own reset() before the list is emptied, and
     * RESET is emitted last.
     */
    fun reset() {
        logInfo(TAG, "reset invoked!!")
        selectedSpecial.value?.reset()
        selectedNumbers.value?.forEach {
            it.reset()
        }
        selectedNumbers.value = mutableListOf()
        emitSubmit(SubmitEvent.RESET)
    }

    /**
     * The numbers come from the pieces' texts, and the special and game code are stored as given.
     */
    private fun buildTicket(
        selectedNumbers: List<GamePiece>,
        special: String,
        gameCode: String,
    ): SelectedNumbers {
        // Each piece's text may hold several numbers. Texts "12" and " 03 07 " split into 12, 03
        // and 07, which are sorted and joined as "03 07 12".
        fun formatNumbersToPlayslip(pieces: List<GamePiece>): String {
            val allNumbers =
                pieces.flatMap { piece ->
                    // Split numbers within each piece.text and return a list of individual numbers.
                    piece.text
                        .toString()
                        .trim()
                        .split("\\s+".toRegex())
                }
            // Join all numbers into a single string separated by spaces.
            return allNumbers.sorted().joinToString(" ")
        }
        val numbers = formatNumbersToPlayslip(selectedNumbers)
        return SelectedNumbers(numbers, special, gameCode)
    }

    /**
     * The checks run in order and the first one that fails emits its event and ends the coroutine,
     * so nothing is saved.
     */
    fun submit() {
        logInfo(TAG, "submit invoked!!")
        viewModelScope.launch {
            try {
                // gameTypeLiveData belongs to the base class, and a missing value is a plain FAIL
                // rather than a not-enough failure.
                val gameType = gameTypeLiveData.value
                if (gameType == null) {
                    logError(TAG, "GameType is null")
                    emitSubmit(SubmitEvent.FAIL)
                    return@launch
                }
                // A special is required only for this game type, and other games may submit
                // without one.
                if (gameType == "http://xsl638" &&
                    selectedSpecial.value == null
                ) {
                    logError(TAG, "No numbers selected(no special)")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                if (selectedNumbers.value.isNullOrEmpty()) {
                    logError(TAG, "No numbers selected")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                val size = selectedNumbers.value?.size ?: 0
                // Fewer than getPickCount() picks is rejected, even when the list is not empty.
                if (size < getPickCount()) {
                    logError(TAG, "Not enough numbers selected")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                val list = selectedNumbers.value ?: emptyList()
                // With no special chosen, the ticket stores an empty string.
                val special = selectedSpecial.value?.text?.toString() ?: ""

                val ticket = buildTicket(list, special, getGameCode(gameType))
                logInfo(TAG, "submit: $ticket")
                // This catches pieces whose texts are all blank, which pass the size check yet
                // format to nothing.
                if (ticket.numbers.isBlank()) {
                    logError(TAG, "Formatted numbers is empty")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                // The repository write runs on the IO dispatcher, and COMPLETE is emitted only
                // after it returns without throwing.
                withContext(Dispatchers.IO) {
                    repository.saveSelectedNumber(ticket)
                }

                emitSubmit(SubmitEvent.COMPLETE)
            } catch (t: Exception) {
                logErrorWithThrowable(TAG, "Error during submit", t)
                val message = t.message ?: ""
                // A duplicate ticket is recognised only by this text in the exception message, and
                // any other error maps to FAIL.
                if (message.contains("UNIQUE constraint failed")) {
                    emitSubmit(SubmitEvent.FAIL_DUPLICATE)
                } else {
                    emitSubmit(SubmitEvent.FAIL)
                }
            }
        }
    }

    companion object {
        private const val TAG = "PickingNumbersViewModel"
    }
}
