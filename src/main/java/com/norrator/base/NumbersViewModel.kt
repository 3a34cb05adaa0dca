/*
 * A base ViewModel for number-picking prize games. It keeps the current game-type string in
 * LiveData and passes submit and feedback events to collectors through shared flows. Pool size,
 * pick count, prize thresholds and prize text are all chosen by matching that string, so
 * setGameType must run before getPoolSize or getPickCount return anything but the 6-of-49 default.
 * Prize text comes from two fixed tables keyed by game type, each holding ordered (flag, count,
 * text) triples.
 */
package com.norrator.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

open class NumbersViewModel : ViewModel() {

    enum class SubmitEvent { COMPLETE, FAIL, RESET, INITIAL, FAIL_DUPLICATE, FAIL_NOT_ENOUGH }
    enum class FeedbackEvent { HIT, NO_HIT, WIN, NO_WIN }

    private val gameTypeHolder: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * With replay = 1, a collector that subscribes after an emission, for example after a screen
     * is recreated, still receives the most recent event, so it can see the same event more than
     * once.
     */
    private val submitChannel = MutableSharedFlow<SubmitEvent>(replay = 1)
    val submitFlow: SharedFlow<SubmitEvent> = submitChannel.asSharedFlow() // Flow:流
    private val feedbackChannel = MutableSharedFlow<FeedbackEvent>(replay = 1)
    val feedbackFlow: SharedFlow<FeedbackEvent> = feedbackChannel.asSharedFlow()

    /**
     * Entries are searched in list order and the first match wins, so a repeated (flag, count)
     * pair would hide any later one.
     */
    private val prizeLabels: HashMap<String, List<Triple<Boolean, Int, String>>> = PrizeLabelMap()

    private val prizeMessages: HashMap<String, List<Triple<Boolean, Int, String>>> = PrizeMessageMap()

    val gameTypeLiveData: LiveData<String>
        get() = gameTypeHolder

    // 遊戲代碼
    protected fun getGameCode(key: String): String {
        // Any key not listed falls back to "L649", the same default the size and count getters
        // use.
        return when (key) {
            "http://xl649" -> "L649"
            "http://xsl638" -> "SL638"
            "http://xd539" -> "D539"
            "http://xl3d/" -> "L3D"
            "http://xl4d/" -> "L4D"
            else -> "L649"
        }
    }



    // 發射送出，回傳訊息
    protected fun emitFeedback(event: FeedbackEvent) {
        // The event is emitted from a coroutine in viewModelScope, so this call returns at once,
        // and nothing is emitted once the ViewModel has been cleared.
        viewModelScope.launch {
            // launch:發射 (機制名稱)
            feedbackChannel.emit(event)
        }
    }

    // 發射確定，回傳訊息
    protected fun emitSubmit(event: SubmitEvent) {
        viewModelScope.launch { submitChannel.emit(event) }
        // launch:發射 (機制名稱)
    }

    // 號碼總數
    fun getPoolSize(): Int = when (gameTypeLiveData.value) {
        "http://xl649" -> 49
        "http://xd539" -> 39
        "http://xsl638" -> 38
        else -> 49
    }

    // 選號個數
    fun getPickCount(): Int = when (gameTypeLiveData.value) {
        "http://xl649", "http://xsl638" -> 6
        "http://xd539" -> 5
        else -> 6
    }

    // 獎級描述
    protected fun getPrizeDescription(gameType: String, hit: Boolean, count: Int, useMessages: Boolean = false): String {
        // useMessages selects the table whose text includes prize amounts instead of the short
        // tier names.
        val source = if (useMessages) prizeMessages else prizeLabels
        return (source[gameType] ?: emptyList()).firstOrNull {
            val item = it
            item.first == hit && item.second == count
        }?.third ?: "沒中   ....."
    }

    // 是否達到中獎門檻
    protected fun isQualified(count: Int, isHigh: Boolean, gameType: String): Boolean {
        return when (gameType) {
            "http://xl649" -> (2 to 3).let { (hi, lo) ->
                if (isHigh) count >= hi else count >= lo
            }
            "http://xsl638" -> (1 to 3).let { (hi, lo) ->
                if (isHigh) count >= hi else count >= lo
            }
            "http://xd539" -> (2 to 2).let { (hi, lo) ->
                if (isHigh) count >= hi else count >= lo
            }
            else -> false
        }
    }





    // 設定遊戲類別
    open fun setGameType(gameType: String) {
        // LiveData.setValue must be called on the main thread, and the size and count getters read
        // this value synchronously.
        gameTypeHolder.value = gameType
    }

    /**
     * Each triple is the flag compared against hit, then the number of matched numbers, then the
     * short tier name.
     */
    class PrizeLabelMap : HashMap<String, List<Triple<Boolean, Int, String>>>() {
        init {
            put("http://xsl638", listOf(
                Triple(true, 6, "頭獎"),
                Triple(false, 6, "貳獎"),
                Triple(true, 5, "參獎"),
                Triple(false, 5, "肆獎"),
                Triple(true, 4, "伍獎"),
                Triple(false, 4, "陸獎"),
                Triple(true, 3, "柒獎"),
                Triple(true, 2, "捌獎"),
                Triple(true, 1, "普獎"),
                Triple(false, 3, "玖獎")
            ))
            put("http://xl649", listOf(
                Triple(false, 6, "頭獎"),
                Triple(true, 5, "貳獎"),
                Triple(false, 5, "參獎"),
                Triple(true, 4, "肆獎"),
                Triple(false, 4, "伍獎"),
                Triple(true, 3, "陸獎"),
                Triple(true, 2, "柒獎"),
                Triple(false, 3, "普獎")
            ))
            // Every entry here has flag false, so a lookup with hit=true for this game always
            // returns the default text.
            put("http://xd539", listOf(
                Triple(false, 5, "頭獎"),
                Triple(false, 4, "貳獎"),
                Triple(false, 3, "參獎"),
                Triple(false, 2, "肆獎")
            ))
        }
    }

    /**
     * This table holds the same game types and (flag, count) pairs as PrizeLabelMap, so both
     * lookups find the same tiers. Editing one table without the other breaks that match.
     */
    class PrizeMessageMap : HashMap<String, List<Triple<Boolean, Int, String>>>() {
        init {
            put("http://xsl638", listOf(
                Triple(true, 6, "恭喜中  [頭獎] !!!"),
                Triple(false, 6, "恭喜中  [貳獎] !!!"),
                Triple(true, 5, "恭喜中  [參獎] NT$15萬 !!!"),
                Triple(false, 5, "恭喜中  [肆獎] NT$2萬 !!!"),
                Triple(true, 4, "恭喜中  [伍獎] NT$4000 !!!"),
                Triple(false, 4, "恭喜中  [陸獎] NT$800 !!!"),
                Triple(true, 3, "恭喜中  [柒獎] NT$400 !!!"),
                Triple(true, 2, "恭喜中  [捌獎] NT$200 !!!"),
                Triple(true, 1, "恭喜中  [普獎] NT$100 !!!"),
                Triple(false, 3, "恭喜中  [玖獎] NT$100 !!!")
            ))
            put("http://xl649", listOf(
                Triple(false, 6, "恭喜中  [頭獎] !!!"),
                Triple(true, 5, "恭喜中  [貳獎] !!!"),
                Triple(false, 5, "恭喜中  [參獎] !!!"),
                Triple(true, 4, "恭喜中  [肆獎] !!!"),
                Triple(false, 4, "恭喜中  [伍獎] NT$2000 !!!"),
                Triple(true, 3, "恭喜中  [陸獎] NT$1000 !!!"),
                Triple(true, 2, "恭喜中  [柒獎] NT$400 !!!"),
                Triple(false, 3, "恭喜中  [普獎] NT$400 !!!")
            ))
            put("http://xd539", listOf(
                Triple(false, 5, "恭喜中  [頭獎] NT$8,000,000 !!"),
                Triple(false, 4, "恭喜中  [貳獎] NT$20,000 !!!"),
                Triple(false, 3, "恭喜中  [參獎] NT$300 !!!"),
                Triple(false, 2, "恭喜中  [肆獎] NT$50 !!!")
            ))
        }
    }
}
