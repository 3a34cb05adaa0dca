/*
 * Lets a user check picked balls against a stored lottery draw. fetchLotteryNumbers streams draws
 * for the current game type from the repository, processLotteryNumbers sorts them and chooses the
 * draw to match, and onGamePieceSelected compares each tapped ball with that draw, signalling
 * pieces through weak callback references and emitting feedback and submit events. The picks and
 * the special ball are shared state guarded by a lock on selectedBalls, and selectionResult is
 * updated after every change. setGameAndTerm or setTerm fixes the term that a draw is matched by,
 * and setTerm always ends in reset.
 */
package Y0

import androidx.lifecycle.LiveData
import game.GamePieceCallback
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrator.base.Logger
import com.norrator.base.NumbersViewModel
import com.norrator.base.NumbersViewModel.FeedbackEvent
import com.norrator.base.NumbersViewModel.SubmitEvent
import com.norrator.room.LotteryNumbers
import com.norrator.room.LotteryNumbersRepository
import com.norrator.room.Marker
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LotteryCheckerViewModel(iRepository: Marker) : NumbersViewModel() {
    /**
     * Special ball of the current selection, or null. Under one game type, a normal pick equal to
     * the draw's special also sets it.
     */
    private var specialBall: String? = null
    private val termLive = MutableLiveData<String>()
    /**
     * Picks are kept in insertion order, so the last element is the one dropped when the selection
     * is full. Access is synchronized on this list.
     */
    private val selectedBalls: MutableList<String> = mutableListOf()
    private val selectionLive = MutableLiveData<Pair<List<String>, String?>>()
    /**
     * Construction fails with IllegalArgumentException unless the Marker is a
     * LotteryNumbersRepository.
     */
    private val repository = iRepository as? LotteryNumbersRepository
        ?: throw IllegalArgumentException("Invalid repository type")
    private val numbersLive = MutableLiveData<List<LotteryNumbers>>()
    private val matchLive = MutableLiveData<LotteryNumbers?>()
    private val termsLive = MutableLiveData<Array<String>>()

    private var fetcher: Job? = null
    /**
     * Held weakly so that stored pieces are not kept reachable. lastPieceRef is the most recent
     * normal pick and specialPieceRef the current special pick; both are used only to toggle those
     * pieces off.
     */
    private var lastPieceRef: WeakReference<GamePieceCallback>? = null
    private var specialPieceRef: WeakReference<GamePieceCallback>? = null

    val matchResult: LiveData<LotteryNumbers?> get() = matchLive
    val numbersResult: LiveData<List<LotteryNumbers>> get() = numbersLive
    val selectionResult: LiveData<Pair<List<String>, String?>> get() = selectionLive
    val termResult: LiveData<String> get() = termLive

    /**
     * The game type is mapped through getGameCode before the repository is queried.
     */
    private fun searchByTerm(gameType: String) = repository.loadLotteryNumbersByTypeFlow(
        getGameCode(gameType)
    )

    fun fetchLotteryNumbers() {
        viewModelScope.launch {
            // Waits for any earlier fetch job to complete before the next one is launched, so
            // collections do not overlap.
            fetcher?.join()
            // With no game type set, nothing is fetched.
            gameTypeLiveData.value?.let { gameType ->
                fetcher = viewModelScope.launch {
                    searchByTerm(gameType)
                        .flowOn(Dispatchers.IO)
                        .catch { e ->
                            Logger.logErrorWithThrowable("LotteryCheckerViewModel", "Error fetching lottery numbers", e)
                        }
                        .collect { numbers -> processLotteryNumbers(numbers) }
                }
            }
        }
    }

    private suspend fun processLotteryNumbers(numbers: List<LotteryNumbers>) {
        // An empty result clears the list and the terms but leaves matchLive unchanged.
        if (numbers.isEmpty()) {
            withContext(Dispatchers.Main) {
                numbersLive.value = emptyList()
                termsLive.value = emptyArray()
            }
            return
        }

        val (numbersList, matchNumber, termArray) = withContext(Dispatchers.Default) {
            val currentTerm = termLive.value
            // Prefer the draw of the current term, otherwise the latest term
            val matchNumber = (if (currentTerm != null) {
                numbers.find { it.term == currentTerm }
            } else {
                null
            }) ?: numbers.maxByOrNull { it.term }
            val numbersList = numbers.sortedBy { it.date }
            // termArray follows the date order. With draw A dated after draw B, numbersList is [B,
            // A] and termArray is [B.term, A.term].
            val termArray = numbersList.map { it.term }.toTypedArray()

            Triple(numbersList, matchNumber, termArray)
        }

        withContext(Dispatchers.Main) {
            numbersLive.value = numbersList
            matchLive.value = matchNumber
            termsLive.value = termArray
        }
    }

    fun setGameAndTerm(game: String, term: String) {
        // The term is stored before the game type changes, so draws processed afterwards are
        // matched against it.
        termLive.value = term
        setGameType(game)
    }

    fun onGamePieceSelected(
        selectedBall: String,
        numberMatched: GamePieceCallback,
        special: Boolean
    ) {
        Logger.logInfo("LotteryCheckerViewModel", "onGamePieceSelected: $selectedBall")
        // selectionLive.value is set inside this block, so callers must be on the main thread.
        synchronized(selectedBalls) {
            val numberMatchedRef = WeakReference(numberMatched)
            if (special) {
                Logger.logInfo("LotteryCheckerViewModel", "onGamePieceSelected.special:$specialBall")
                // An earlier special pick is toggled off before it is replaced, so only one
                // special ball is held.
                if (specialBall != null) specialPieceRef?.get()?.onToggle()
                specialBall = selectedBall
                specialPieceRef = WeakReference(numberMatched)
                // The comparison runs after the assignment, so it tests the newly picked ball.
                if (matchLive.value?.special == specialBall) {
                    numberMatchedRef.get()?.onSpecialMatched()
                    emitFeedback(FeedbackEvent.HIT)
                } else emitFeedback(FeedbackEvent.NO_HIT)
            } else {
                // Tapping a picked ball again removes it, and clears the special ball if they are
                // the same.
                if (selectedBalls.contains(selectedBall)) {
                    Logger.logInfo("LotteryCheckerViewModel", "onGamePieceSelected: remove:$selectedBall")
                    selectedBalls.remove(selectedBall)
                    if (specialBall == selectedBall) {
                        specialBall = null
                    }
                } else {
                    // With getPickCount() 6 and [1,2,3,4,5,6] selected, picking 7 gives [1,2,3,4,5,7],
                    // and the last marked piece is unmarked.
                    if (selectedBalls.size >= getPickCount()) {
                        Logger.logInfo("LotteryCheckerViewModel", "onGamePieceSelected: full")
                        // Selection is full: drop the most recently added ball
                        if (selectedBalls.isNotEmpty()) {
                            selectedBalls.removeAt(selectedBalls.lastIndex)
                        }
                        lastPieceRef?.get()?.onToggle()
                    }
                    Logger.logInfo("LotteryCheckerViewModel", "onGamePieceSelected: add:$selectedBall")
                    selectedBalls.add(selectedBall)
                    // With no draw loaded, the comparison yields null, and == true turns that into
                    // false.
                    val isNumberMatched = matchLive.value?.numberList?.contains(selectedBall) == true
                    // Under this game type, a normal pick equal to the draw's special counts as
                    // the special ball, so one pick can emit HIT twice.
                    val isSpecialMatched = gameTypeLiveData.value == "http://xl649" &&
                            selectedBall == matchLive.value?.special
                    if (isNumberMatched) {
                        numberMatchedRef.get()?.onMatched()
                        emitFeedback(FeedbackEvent.HIT)
                    }
                    if (isSpecialMatched) {
                        numberMatchedRef.get()?.onSpecialMatched()
                        emitFeedback(FeedbackEvent.HIT)
                        specialBall = selectedBall
                    }
                    if (!isNumberMatched && !isSpecialMatched) emitFeedback(FeedbackEvent.NO_HIT)
                }
                // Set for removals as well as additions.
                lastPieceRef = WeakReference(numberMatched)
            }
            selectionLive.value = Pair(selectedBalls.toList(), specialBall)
            // Completion requires a loaded draw in matchLive; without one a full pick gives no result.
            if (matchLive.value != null && selectedBalls.size == getPickCount() && (gameTypeLiveData.value != "http://xsl638" || specialBall != null)) {
                emitSubmit(SubmitEvent.COMPLETE)
                val match = matchLive.value!!
                // With draw numbers "3 8 15 22 30 41" and picks 3, 8, 9, 10, 11, 41, the
                // intersection is {3, 8, 41}, giving matchCount 3.
                val matchCount = match.numbers.split(" ").toSet().intersect(selectedBalls.toSet()).size
                // Under one game type the special ball never counts.
                val specialMatch = if (gameTypeLiveData.value == "http://xd539") false else {
                    specialBall == match.special
                }
                if (isQualified(matchCount, specialMatch, gameTypeLiveData.value!!)) {
                    emitFeedback(FeedbackEvent.WIN)
                } else {
                    emitFeedback(FeedbackEvent.NO_WIN)
                }
            }
        }
    }

    fun reset() {
        Logger.logInfo("LotteryCheckerViewModel", "reset invoked!!")
        specialBall = null
        lastPieceRef = null
        specialPieceRef = null
        synchronized(selectedBalls) {
            selectedBalls.clear()
            // postValue lets reset be called from any thread.
            selectionLive.postValue(Pair(emptyList(), null))
        }
        // The piece references are dropped without calling onToggle.
        emitSubmit(SubmitEvent.RESET)
    }

    fun setTerm(term: String) {
        termLive.value = term
        val numbers = numbersLive.value
        if (numbers == null) {
            reset()
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            // Matching uses containment, and the first hit in date order wins. For example, the
            // term "1105" contains both "105" and "11".
            val matchedNumber = numbers.find { term.contains(it.term) }

            withContext(Dispatchers.Main) {
                // If no draw matches, the previous match is kept.
                matchLive.value = matchedNumber ?: matchLive.value
                reset()
            }
        }
    }

    fun getSelectionSummary():String{
        // A loaded draw is required; with none, the !! throws NullPointerException.
        val match = matchLive.value!!
        val winNumbers = match.numbers.split(" ").toSet()
        synchronized(selectedBalls){
            val count = winNumbers.intersect(selectedBalls.toSet()).size
            val special = when(gameTypeLiveData.value){
                "http://xd539"-> false
                else->
                    specialBall == match.special
            }
            // A missing game type is passed as an empty string.
            return getPrizeDescription(gameTypeLiveData.value?:"",special,count, true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.launch {
            fetcher?.join()
        }
        // The weak piece references are released when the view model is cleared.
        lastPieceRef = null
        specialPieceRef = null
    }
}
