/*
 * Shows a lottery result list as HTML rows and narrows it to the rows containing the numbers a
 * user taps. fetchData reads the content for the current terms from the repository's stored copy,
 * or from the remote source if nothing is stored. parseContent then splits that content into rows,
 * publishes the full list and keeps the rows for matching. Each onGamePieceSelected call toggles
 * one number, rebuilds the visible list from the matching rows and sets a WIN, HIT or LOSS status.
 * setTerms must run before fetchData, which does nothing while terms is unset.
 */
package com.norrator.getLoto.ui.bigpack

import kotlinx.coroutines.Dispatchers
import app.terms.TermsRepository
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrator.base.Logger
import com.norrator.room.Marker
import com.norrator.view.GamePiece
import kotlinx.coroutines.launch

class BigPackViewModel(
    iRepository: Marker,
) : ViewModel() {
    /**
     * The constructor argument is cast straight to TermsRepository, so any other Marker fails here
     * with a ClassCastException.
     */
    private val repository: TermsRepository = iRepository as TermsRepository

    private val rawContent: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    private val htmlContent: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val htmlData: LiveData<String> = htmlContent

    private val terms = MutableLiveData<String>()

    private val status: MutableLiveData<BigPackStatus> = MutableLiveData(BigPackStatus.NOT_DETERMINE)
    val statusData: LiveData<BigPackStatus> = status

    private lateinit var initialHtml: String

    private lateinit var segments: Array<String>

    /**
     * Holds the same middle segments that buildInitialHtml renders, but as lists, so each tap can
     * match them without splitting the content again.
     */
    private val parsedRows = mutableListOf<List<String>>() // 快取切割後的資料

    private val selectedNumbers = mutableSetOf<String>()
    /**
     * selectedPieces is kept in step with selectedNumbers so the tapped pieces themselves can be
     * reached later in clearSelectedPieces.
     */
    private val selectedPieces = mutableSetOf<GamePiece>()

    /**
     * The first segment is copied as it is and the last segment is skipped. Each middle segment
     * must split into at least eight "/" parts: the number, six balls and the 注數 value. With fewer
     * parts String.format throws, and fetchData's catch handles that.
     */
    private fun buildInitialHtml(segments: Array<String>): String {
        Logger.logInfo(TAG, "convertToInitialHtml:" + segments.size)
        val sb =
            StringBuilder().append(segments[0])
        for (index in 1 until segments.size - 1) {
            val ketNosTexts =
                segments[index]
                    .split("/".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            sb.append(
                String.format(
                    "<li><a class=\"noeffect\"><span class=\"number\">%s</span><span class=\"oball1l\">%s</span>" +
                        "<span class=\"oball2l\">%s</span><span class=\"oball3l\">%s</span>" +
                        "<span class=\"oball4l\">%s</span><span class=\"oball5l\">%s</span>" +
                        "<span class=\"oball6L\">%s</span>" +
                        "<span class=\"bigpackt\">注數:%s</span></a></li>",
                    *ketNosTexts,
                ),
            )
        }
        return sb.toString()
    }

    fun fetchData() {
        // setValue needs the main thread, so every LiveData write in this coroutine uses
        // postValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val currentTerms = terms.value
                if (currentTerms == null) {
                    Logger.logWarning(TAG, "Terms is null, skipping fetch")
                    return@launch
                }

                // Without content an empty list is emitted, which closes the screen's loading dialog.
                val content = getContent(currentTerms)
                if (content.isEmpty()) {
                    Logger.logWarning(TAG, "Failed to fetch content for terms: $currentTerms")
                    htmlContent.postValue("")
                    return@launch
                }
                parseContent(content)
            } catch (e: Exception) {
                Logger.logErrorWithThrowable(TAG, "Error fetching data", e)
                // Rows parsed before a failed list build would leave taps without a list to reset to.
                parsedRows.clear()
                htmlContent.postValue("")
            }
        }
    }

    /**
     * The stored copy comes first, and the remote source is asked only when that copy is empty. A
     * failed save is only logged, so the fetched text is still returned and shown.
     */
    private suspend fun getContent(terms: String): String {
        val content = repository.getContent(terms)
        Logger.logInfo(TAG, "content-sharedPreference: $content")
        if (content.isNotEmpty()) {
            return content
        } else {
            val remoteData: String = repository.fetchRemoteContent(terms)
            Logger.logInfo(TAG, "content-remote: $remoteData")
            if (remoteData.isNotEmpty()) {
                try {
                    repository.saveContent(terms, remoteData)
                    Logger.logInfo(TAG, "Content cached successfully")
                } catch (e: Exception) {
                    Logger.logWarningWithThrowable(TAG, "Failed to cache content", e)
                }
            }
            return remoteData
        }
    }

    private fun parseContent(content: String) {
        Logger.logInfo(TAG, "Processing content: $content")
        rawContent.postValue(content)

        // For example, "H@01/1/2/3/4/5/6/10@F" gives ["H", "01/1/2/3/4/5/6/10", "F"], and only the
        // middle entry becomes a row. Filtering out empty pieces means "@@" does not produce a
        // blank row.
        segments =
            content
                .split("@")
                .filter { it.isNotEmpty() }
                .toTypedArray()

        parsedRows.clear()
        for (i in 1 until segments.size - 1) {
            val row = segments[i].split("/").dropLastWhile { it.isEmpty() }
            parsedRows.add(row)
        }

        initialHtml = buildInitialHtml(segments)
        htmlContent.postValue(initialHtml)
    }

    fun onGamePieceSelected(selectedBall: GamePiece) {
        Logger.logInfo(TAG, "onGamePieceSelected: " + selectedBall.text)
        // This return covers both the case before any parse and the case after a failed one. It
        // also keeps resetState from reading initialHtml before that field is set.
        if (parsedRows.isEmpty()) return
        val previousStatus = status.value

        Logger.logInfo(TAG, "onGamePieceSelected.previousStatus: $previousStatus")
        // A tap after a final WIN or LOSS starts a new round: the selection, status and full list
        // are reset before the piece is clicked again.
        if (previousStatus == BigPackStatus.WIN || previousStatus == BigPackStatus.LOSS) {
            resetState()
            selectedBall.performClick()
            return
        }

        handleSelection(selectedBall)

        var hasWin = false
        var hasHit = false
        val hitsHtml = StringBuilder()

        for (row in parsedRows) {
            // Rows shorter than eight entries are skipped so that row[7] below is always in range.
            if (row.size < 8) continue

            val ketNo = row[0]
            val tag = StringBuilder()
            var matchCount = 0

            for (j in 1 until 7) {
                val element = row[j]
                val isMatched = selectedNumbers.contains(element)
                val spanClass = if (isMatched) "oball${j}l" else "gball${j}l"
                tag.append("<span class=\"$spanClass\">").append(element).append("</span>")

                if (isMatched) {
                    matchCount++
                }
            }
            Logger.logInfo("BigPackFragment", "matched : $matchCount")
            // A row is a hit only when it contains every selected number. With {3, 7} selected, a
            // row holding both 3 and 7 gives matchCount 2 == size.
            if (matchCount > 0 && matchCount == selectedNumbers.size) {
                hitsHtml
                    .append("<li><a class=\"noeffect\"><span class=\"number\">")
                    .append(ketNo)
                    .append("</span>")
                    .append(tag)
                    .append("</a></li>")
                hasHit = true
            }

            // Six matches means every ball in the row was chosen. A "-" in row[7] hides the 注數 and
            // prize line, and a missing row[8] prints "-".
            if (matchCount == 6) {
                hitsHtml
                    .append("<li><a class=\"noeffect\"><span class=\"number\">")
                    .append("!!!")
                    .append("</span>")
                    .append("<span class=\"name\">")
                    .append("恭喜中獎   !!!")
                    .append("</span></a></li>")

                if (row[7] != "-") {
                    hitsHtml
                        .append("<li><a class=\"noeffect\"><span class=\"number\">")
                        .append("!!!")
                        .append("</span>")
                        .append("<span class=\"name\">")
                        .append("注數:")
                        .append(row[7])
                        .append(" 獎金NT$")
                        .append(row.getOrElse(8) { "-" })
                        .append("元")
                        .append("</span></a></li>")
                }
                hasWin = true
            }
        }

        when {
            hasWin -> status.value = BigPackStatus.WIN
            hasHit -> status.value = BigPackStatus.HIT
            hitsHtml.isEmpty() -> {
                status.value = BigPackStatus.LOSS
                // This uses setValue, so onGamePieceSelected must be called on the main thread.
                htmlContent.value =
                    "<li><a class=\"noeffect\"><span class=\"name\"> 沒中 .....(沒有選擇的號碼組合)</span></a></li>"
                return
            }
        }

        if (hitsHtml.isNotEmpty()) {
            htmlContent.value = hitsHtml.toString()
        }
    }

    private fun handleSelection(piece: GamePiece) {
        // Selections are keyed by the piece's text, so a second tap on the same number removes it.
        val numericText = piece.text.toString()
        if (selectedNumbers.contains(numericText)) {
            Logger.logInfo(TAG, "Remove: $numericText")
            selectedNumbers.remove(numericText)
            selectedPieces.remove(piece)
        } else {
            Logger.logInfo(TAG, "Add: $numericText")
            selectedNumbers.add(numericText)
            selectedPieces.add(piece)
        }
    }

    private fun resetState() {
        selectedNumbers.clear()
        selectedPieces.clear()
        status.value = BigPackStatus.NOT_DETERMINE
        htmlContent.value = initialHtml
    }

    fun clearSelectedPieces() {
        // This only calls onMatched on each piece. The selection sets are left unchanged.
        selectedPieces.forEach { it.onMatched() }
    }

    fun setTerms(terms: String) {
        // 不要有 http://
        this.terms.value = terms.replace("http://", "").replace("/", "")
    }

    /**
     * NOT_DETERMINE is the starting status and the status after every reset.
     */
    enum class BigPackStatus { NOT_DETERMINE, HIT, WIN, LOSS }

    companion object {
        private const val TAG = "BigPackViewModel"
    }
}
