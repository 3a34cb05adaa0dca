package app.numbers

import androidx.lifecycle.B_2
import androidx.lifecycle.viewModelScope
import com.norrator.base.NumbersViewModel
import com.norrator.base.NumbersViewModel.SubmitEvent
import com.norrator.base.logError
import com.norrator.base.logErrorWithThrowable
import com.norrator.base.logInfo
import com.norrator.room.Marker
import com.norrator.room.SelectedNumbers
import com.norrator.room.SelectedNumbersRepository
import com.norrator.view.GamePiece
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickingNumbersViewModel(iRepository: Marker) : NumbersViewModel() {
    // Private LiveData for selected numbers
    private val selectedNumbers = B_2<List<GamePiece>>(mutableListOf())

    // Public LiveData for observing selected numbers
    val numbers: B_2<List<GamePiece>> = selectedNumbers

    // Private LiveData for special selection
    private val selectedSpecial = B_2<GamePiece>()

    // Public LiveData for observing the special
    val special: B_2<GamePiece> = selectedSpecial
    /**
     * Unchecked cast: a Marker that is not a SelectedNumbersRepository throws ClassCastException
     * when the view model is built.
     */
    private val repository: SelectedNumbersRepository = iRepository as SelectedNumbersRepository


    fun onGamePieceSelected(
        selectedBall: GamePiece,
        isSpecial: Boolean,
    ) {
        logInfo(TAG, "onGamePieceSelected: ${selectedBall.text}")
        // Only one special is kept. The previous one is reset before it is replaced.
        if (isSpecial) {
            selectedSpecial.e()?.reset()
            selectedSpecial.l(selectedBall)
        } else {
            // Edits a copy, then hands the whole new list back at the end.
            val clonedList = selectedNumbers.e().orEmpty().toMutableList()
            // Choosing a piece that is already selected toggles it off.
            if (clonedList.contains(selectedBall)) {
                logInfo(TAG, "onGamePieceSelected: remove:${selectedBall.text}")
                clonedList.remove(selectedBall)
            } else {
                // When the list is full, the most recently added piece is dropped and reset to
                // make room. With pickCount 6 and six picked, the sixth gives way to the new one.
                if (clonedList.size >= pickCount) {
                    logInfo(TAG, "onGamePieceSelected: full")
                    clonedList.removeAt(clonedList.lastIndex).reset()
                }
                clonedList.add(selectedBall)
            }
            selectedNumbers.l(clonedList)
            logInfo(TAG, "selectedNumbers.size: ${clonedList.size}")
        }
    }

    /**
     * Resets each piece's own state before clearing the list, then signals RESET.
     */
    fun reset() {
        logInfo(TAG, "reset invoked!!")
        selectedSpecial.e()?.reset()
        selectedNumbers.e()?.forEach {
            it.reset()
        }
        selectedNumbers.l(mutableListOf())
        emitSubmit(SubmitEvent.RESET)
    }

    private fun buildTicket(
        selectedNumbers: List<GamePiece>,
        special: String,
        gameCode: String,
    ): SelectedNumbers {
        // One piece's text may hold several whitespace-separated numbers. For example, " 03 12"
        // yields 03 and 12.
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
            return e4.n_2.j0(allNumbers).joinToString(" ")
        }
        val numbers = formatNumbersToPlayslip(selectedNumbers)
        return SelectedNumbers(numbers, special, gameCode)
    }

    fun submit() {
        logInfo(TAG, "submit invoked!!")
        viewModelScope.launch {
            try {
                val gameType = gameTypeLiveData.e()
                if (gameType == null) {
                    logError(TAG, "GameType is null")
                    emitSubmit(SubmitEvent.FAIL)
                    return@launch
                }
                // Only this game requires a special before the numbers are checked.
                if (gameType == "http://xsl638" &&
                    selectedSpecial.e() == null
                ) {
                    logError(TAG, "No numbers selected(no special)")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                if (selectedNumbers.e().isNullOrEmpty()) {
                    logError(TAG, "No numbers selected")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                val size = selectedNumbers.e()?.size ?: 0
                // Fewer than pickCount picks is rejected, even when the list is not empty.
                if (size < pickCount) {
                    logError(TAG, "Not enough numbers selected")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                val list = selectedNumbers.e() ?: emptyList()
                val special = selectedSpecial.e()?.text?.toString() ?: ""

                val ticket = buildTicket(list, special, getGameCode(gameType))
                logInfo(TAG, "submit: $ticket")
                // Checks the formatted result itself, since it comes from the piece text rather
                // than from the list size.
                if (ticket.numbers.isBlank()) {
                    logError(TAG, "Formatted numbers is empty")
                    emitSubmit(SubmitEvent.FAIL_NOT_ENOUGH)
                    return@launch
                }
                // COMPLETE is emitted only after the save returns, because withContext suspends
                // until then.
                withContext(C4.a0_2.b()) {
                    repository.saveSelectedNumber(ticket)
                }

                emitSubmit(SubmitEvent.COMPLETE)
            } catch (t: Exception) {
                logErrorWithThrowable(TAG, "Error during submit", t)
                val message = t.message ?: ""
                // A duplicate ticket is recognised only by the exception message text. Any other
                // failure, including a null message, maps to FAIL.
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
