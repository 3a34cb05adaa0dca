/*
 * Robolectric tests store one draw and a set of tickets, let the saved-tickets view model score
 * them, and read back each ticket's wins per prize level for three games. wins runs in a fixed
 * order: it resets the database singleton, writes the draw and tickets off the main thread, points
 * the view model at the game and fetches, then waits until every ticket has been scored.
 */
package com.norrator.getLoto

import app.numbers.SelectedNumberViewModel
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryNumbers
import com.norrator.room.SelectedNumbers
import com.norrator.room.SelectedNumbersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The prize levels and thresholds of each game, as the saved tickets count their wins. */
@RunWith(RobolectricTestRunner::class)
class PrizeRulesTest {
    /** Each ticket's wins per prize level against one draw of the game. */
    private fun wins(game: String, code: String, draw: String, special: String?, tickets: List<Pair<String, String>>): Map<String, Map<String, Int>> {
        // Clears the private INSTANCE field by reflection, so getDatabase does not reuse an
        // instance cached by an earlier test.
        LotteryDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val db = LotteryDatabase.getDatabase(AppRun.context)
        runBlocking(Dispatchers.IO) {
            // One draw per call; the tickets are saved under the same game code, so scoring pairs
            // them with it.
            db.getLotteryDao().saveAll(listOf(LotteryNumbers("115000001", "115/1/2", null, draw, code, special, "0")))
            tickets.forEach { (numbers, sp) -> db.getSelectedNumbersDao().saveSelectedNumber(SelectedNumbers(numbers, sp, code)) }
        }
        val viewModel = SelectedNumberViewModel(SelectedNumbersRepository(db.getSelectedNumbersDao()))
        viewModel.setGameType(game)
        viewModel.fetchData()
        // Polls until the view model has emitted one entry per ticket.
        AppRun.waitFor { viewModel.listData.value?.size == tickets.size }
        // Maps each ticket's numbers to countByType's map from level label to count.
        return viewModel.listData.value!!.associate { it.numbers to it.countByType() }
    }

    @Test
    fun lotto649CountsTheSpecialAnywhereInTheTicket() {
        // Draw 01 to 06, special 10. Four main numbers plus 10 win fourth prize, and two main plus
        // 10 win seventh, wherever 10 sits in the ticket. Two main alone win nothing, three win
        // the ordinary prize, and six win first prize.
        val wins = wins("http://xl649", "L649", "01 02 03 04 05 06", "10", listOf(
            "10 02 03 04 05 07" to "", "02 03 10 41 42 43" to "", "02 03 40 41 42 43" to "", "01 02 03 40 41 42" to "", "01 02 03 04 05 06" to ""))
        assertEquals(mapOf("肆獎" to 1), wins["10 02 03 04 05 07"])
        assertEquals(mapOf("柒獎" to 1), wins["02 03 10 41 42 43"])
        assertEquals(emptyMap<String, Int>(), wins["02 03 40 41 42 43"])
        assertEquals(mapOf("普獎" to 1), wins["01 02 03 40 41 42"])
        assertEquals(mapOf("頭獎" to 1), wins["01 02 03 04 05 06"])
    }

    @Test
    fun superLotto638MatchesTheSecondZone() {
        // The special 08 is checked against the ticket's second-zone number. One main match plus
        // 08 wins the ordinary prize, three main with 07 win ninth prize, and two main with 07 win
        // nothing.
        val wins = wins("http://xsl638", "SL638", "01 02 03 04 05 06", "08", listOf(
            "01 20 21 22 23 24" to "08", "01 02 03 20 21 22" to "07", "01 02 20 21 22 23" to "07"))
        assertEquals(mapOf("普獎" to 1), wins["01 20 21 22 23 24"])
        assertEquals(mapOf("玖獎" to 1), wins["01 02 03 20 21 22"])
        assertEquals(emptyMap<String, Int>(), wins["01 02 20 21 22 23"])
    }

    @Test
    fun daily539WinsFromTwoNumbers() {
        // No special. Two matches win fourth prize, one wins nothing, and four win second prize.
        val wins = wins("http://xd539", "D539", "01 02 03 04 05", null, listOf("01 02 30 31 32" to "", "01 30 31 32 33" to "", "01 02 03 04 31" to ""))
        assertEquals(mapOf("肆獎" to 1), wins["01 02 30 31 32"])
        assertEquals(emptyMap<String, Int>(), wins["01 30 31 32 33"])
        assertEquals(mapOf("貳獎" to 1), wins["01 02 03 04 31"])
    }
}
