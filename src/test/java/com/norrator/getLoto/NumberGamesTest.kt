/*
 * Robolectric tests walk the L649 game's screens: the draw history, the saved-tickets list, the
 * number picker, a ticket's matched draws and the checker. They assert on destinations, toasts,
 * dialogs, played sounds and the rows stored in the database. The helpers keep the order the app
 * needs: openTickets loads the draw history first, which saves the draws that tickets are scored
 * against, and pick then adds tickets through the picker. saved reads the database directly, so
 * assertions see what was stored rather than what a list happens to show. jackpot equals the
 * latest stub draw, so picking it wins the first prize.
 */
package com.norrator.getLoto

import android.content.DialogInterface
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrator.room.LotteryDatabase
import com.norrator.room.SelectedNumbers
import com.norrator.view.GamePiece
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Saved tickets, picking a ticket, a ticket's winning draws, the checker. */
@RunWith(RobolectricTestRunner::class)
class NumberGamesTest {
    /** The latest L649 draw in the stub data: 05 07 11 24 33 34, special 18. */
    private val jackpot = listOf("05", "07", "11", "24", "33", "34")

    /**
     * Looked up fresh on every call, because each navigation replaces the current fragment.
     */
    private fun view(activity: MainActivity): View = AppRun.screen(activity).requireView()

    private fun rows(activity: MainActivity): RecyclerView = view(activity).findViewById(R.id.recycler_view)

    /** Home, then the L649 draw history (which saves its draws), then its saved tickets. */
    private fun openTickets(activity: MainActivity) {
        // Goes straight to the draw history with the game's "_url" argument, skipping the home
        // card.
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_lotteryNumbersFragment, Bundle().apply { putString("_url", "http://xl649") })
        // The history counts as loaded once a row tagged with a string ending in the latest draw
        // number is bound.
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it is String && it.endsWith("115000129") } != null }
        AppRun.click(view(activity).findViewById(R.id.details_button))
        AppRun.waitFor { AppRun.destination(activity) == R.id.selected_numbers_fragment }
    }

    /**
     * Taps the numbers in the given order by matching grid children on their text. first throws if
     * a number is not among the bound children, so only numbers laid out on screen can be tapped.
     */
    private fun tap(grid: RecyclerView, numbers: List<String>) {
        numbers.forEach { number ->
            val piece = (0 until grid.childCount).map { grid.getChildAt(it) as GamePiece }.first { it.text == number }
            AppRun.click(piece)
        }
    }

    /** Picks and saves a ticket from the saved-tickets screen. */
    private fun pick(activity: MainActivity, numbers: List<String>) {
        AppRun.click(view(activity).findViewById(R.id.add_button))
        assertEquals(R.id.picking_number_fragment, AppRun.destination(activity))
        tap(view(activity).findViewById(R.id.grid_view), numbers)
        AppRun.click(view(activity).findViewById(R.id.pick_button))
        // Waits for either outcome: an accepted ticket returns to the saved list, while a refused
        // one shows a toast and stays on the picker.
        AppRun.waitFor { AppRun.destination(activity) == R.id.selected_numbers_fragment || ShadowToast.getLatestToast() != null }
    }

    /**
     * runBlocking on the IO dispatcher keeps the Room query off the main thread but still returns
     * the list synchronously.
     */
    private fun saved(activity: MainActivity): List<SelectedNumbers> =
        runBlocking(Dispatchers.IO) { LotteryDatabase.getDatabase(activity).getSelectedNumbersDao().loadSelectedNumbers("L649") }

    @Test
    fun aPickedTicketIsSavedAndShownWithItsWinsPerPrizeLevel() {
        val activity = AppRun.launch().get()
        openTickets(activity)
        assertEquals("我的 大樂透 號碼", activity.supportActionBar!!.title)
        // The numbers are tapped out of order; the stored row below has them sorted ascending and
        // space-separated, with an empty special and the game code.
        pick(activity, listOf("34", "05", "07", "11", "24", "33"))
        assertEquals(R.id.selected_numbers_fragment, AppRun.destination(activity))
        assertEquals(listOf(SelectedNumbers("05 07 11 24 33 34", "", "L649")), saved(activity))
        // Popped back to the one saved-tickets screen, not stacked on it.
        assertEquals(R.id.list_fragment, AppRun.nav(activity).previousBackStackEntry!!.destination.id)
        // The per-level counts appear only after the list has scored the ticket against the saved
        // draws.
        AppRun.waitFor { AppRun.texts(rows(activity)).contains("頭1") }
        // Menu help: the viewer on the game's help page.
        shadowOf(activity).clickMenuItem(R.id.auto_pick)
        AppRun.idle()
        assertEquals(R.id.viewer_fragment, AppRun.destination(activity))
        assertEquals("https://lottery.com.tw/help/custom_l649help.html", AppRun.screen(activity).requireArguments().getString("_url"))
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitFor { AppRun.texts(rows(activity)).contains("頭1") }
        // The row shows the ticket's numbers and its win counts per level; the list text serves as
        // the failure message.
        assertTrue(AppRun.texts(rows(activity)).toString(), AppRun.texts(rows(activity)).containsAll(listOf("05", "34", "貳0", "柒1", "普1")))
    }

    @Test
    fun aDuplicateOrIncompleteTicketIsRefusedWithANotice() {
        val activity = AppRun.launch().get()
        openTickets(activity)
        pick(activity, jackpot)
        // The second identical pick is refused with the duplicate notice and leaves the picker
        // open.
        pick(activity, jackpot)
        assertEquals(activity.getString(R.string.fail_duplicate), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.picking_number_fragment, AppRun.destination(activity))
        // Clears the recorded toast, so the next wait sees only the new notice.
        ShadowToast.reset()
        AppRun.click(view(activity).findViewById(R.id.confirm_button))
        // Two numbers are fewer than the six a ticket needs, so this pick is refused.
        tap(view(activity).findViewById(R.id.grid_view), listOf("01", "02"))
        AppRun.click(view(activity).findViewById(R.id.pick_button))
        AppRun.waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.fail_not_enough), ShadowToast.getTextOfLatestToast())
        // Only the first jackpot ticket was stored; neither refusal saved a row.
        assertEquals(1, saved(activity).size)
    }

    @Test
    fun aWinningTicketListsItsDrawsAndCanBeDeleted() {
        val activity = AppRun.launch().get()
        openTickets(activity)
        pick(activity, jackpot)
        pick(activity, listOf("01", "02", "03", "04", "06", "08"))
        // Waits until the second ticket's row is bound before clicking it.
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it is SelectedNumbers && it.numbers.startsWith("01") } != null }

        // A ticket without wins gets the "no win" dialog and stays here.
        AppRun.click(AppRun.tagged(rows(activity)) { it is SelectedNumbers && it.numbers.startsWith("01") }!!)
        assertTrue(AppRun.texts(AppRun.dialog(activity)!!.window!!.decorView).contains("未中獎"))
        // The neutral button closes the dialog, and the saved list stays the destination.
        AppRun.dialog(activity)!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppRun.idle()
        assertEquals(R.id.selected_numbers_fragment, AppRun.destination(activity))

        AppRun.click(AppRun.tagged(rows(activity)) { it is SelectedNumbers && it.numbers.startsWith("05") }!!)
        assertEquals(R.id.matched_numbers_fragment, AppRun.destination(activity))
        val texts = AppRun.texts(view(activity))
        // The jackpot ticket wins in three stub draws, which are listed with their draw numbers
        // and prize labels.
        assertTrue(texts.toString(), texts.containsAll(listOf("大樂透 中獎紀錄", "共 3 期中獎", "第 115000129 期", "頭獎", "第 115000127 期", "柒獎")))
        // The header row shows the ticket's six numbers in order, with the sixth in the
        // bonus_number view.
        assertEquals("05 07 11 24 33 34".split(" "), listOf(R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.bonus_number)
            .map { view(activity).findViewById<View>(R.id.number_row).findViewById<TextView>(it).text.toString() })

        // A winning draw opens its page in the viewer.
        val draws = view(activity).findViewById<RecyclerView>(R.id.container_matched_numbers)
        // Each draw row is tagged with its page URL, and clicking one opens that page in the
        // viewer.
        AppRun.click(AppRun.tagged(draws) { it == "https://lottery.com.tw/l649_show?c=his&m=nt&dt=115000129" }!!)
        assertEquals(R.id.viewer_fragment, AppRun.destination(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()

        // On this screen the action_settings item removes the shown ticket and returns to the
        // saved list, leaving only the losing ticket.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        AppRun.waitFor { AppRun.destination(activity) == R.id.selected_numbers_fragment }
        // The deletion finishes asynchronously, so the stored count is polled.
        AppRun.waitFor { saved(activity).size == 1 }
        assertEquals("01 02 03 04 06 08", saved(activity).single().numbers)
    }

    @Test
    fun theCheckerShowsTheDrawFeedsBackEachTapAndGivesTheResult() {
        val activity = AppRun.launch().get()
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_lotteryNumbersFragment, Bundle().apply { putString("_url", "http://xl649") })
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it is String && it.endsWith("115000129") } != null }
        // From the draw history, the menu_refresh item opens the checker.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        AppRun.idle()
        assertEquals(R.id.checker_fragment, AppRun.destination(activity))
        AppRun.waitFor { AppRun.texts(view(activity)).contains("第 115000129 期 115/12/11") }
        val board = view(activity).findViewById<View>(R.id.game_board)
        // The board shows the latest draw's six numbers followed by the special.
        assertEquals(jackpot + "18", AppRun.texts(board))

        val checker = AppRun.screen(activity)
        // Reads the checker's private soundPool by reflection, so its shadow can report which raw
        // resources were played.
        val sounds = shadowOf(checker.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(checker) as SoundPool)
        val grid = view(activity).findViewById<RecyclerView>(R.id.grid_view)
        // Tapping a number in the draw plays hit, and tapping one outside it plays nohit.
        tap(grid, listOf("05"))
        assertTrue(sounds.wasResourcePlayed(R.raw.hit))
        tap(grid, listOf("01"))
        assertTrue(sounds.wasResourcePlayed(R.raw.nohit))
        assertFalse(sounds.wasResourcePlayed(R.raw.win))

        // The sixth pick completes the ticket: the result dialog with the matched numbers and the prize.
        tap(grid, listOf("01", "07", "11", "24", "33", "34"))
        AppRun.waitFor { AppRun.dialog(activity) != null }
        val result = AppRun.texts(AppRun.dialog(activity)!!.window!!.decorView)
        // The dialog lists the matched numbers, the special and the first-prize message.
        assertTrue(result.toString(), result.containsAll(jackpot + listOf("18", "恭喜中  [頭獎] !!!")))
        assertTrue(sounds.wasResourcePlayed(R.raw.win))
        AppRun.dialog(activity)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()

        // The term picker shows an earlier draw.
        shadowOf(activity).clickMenuItem(R.id.action_terms)
        AppRun.idle()
        val terms = AppRun.dialog(activity)!!
        // Item 1 of the term list is the draw before the latest one.
        shadowOf(terms.listView).performItemClick(1)
        AppRun.waitFor { AppRun.texts(view(activity)).contains("第 115000128 期 115/12/8") }
        assertEquals("16 19 30 43 45 48 26".split(" "), AppRun.texts(board))
    }

    @Test
    fun theCheckerWithoutADrawGivesNoResultForAFullPick() {
        val activity = AppRun.launch().get()
        // The viewer's check opens the checker of a game whose draws were never fetched.
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_viewerFragment, Bundle().apply { putString("_url", "https://lottery.com.tw/d539_show?c=his&m=nt&dt=115000129") })
        AppRun.idle()
        shadowOf(activity).clickMenuItem(R.id.action_del)
        AppRun.idle()
        assertEquals(R.id.checker_fragment, AppRun.destination(activity))
        // Five taps make a full pick for that game, yet with no draw loaded no result dialog
        // appears.
        tap(view(activity).findViewById(R.id.grid_view), listOf("01", "02", "03", "04", "05"))
        AppRun.idle()
        assertEquals(R.id.checker_fragment, AppRun.destination(activity))
        assertEquals(null, AppRun.dialog(activity))
    }

    @Test
    fun theResultDialogComesBackOnARecreatedScreen() {
        val controller = AppRun.launch()
        val activity = controller.get()
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_lotteryNumbersFragment, Bundle().apply { putString("_url", "http://xl649") })
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it is String && it.endsWith("115000129") } != null }
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        AppRun.waitFor { AppRun.texts(view(activity)).contains("第 115000129 期 115/12/11") }
        tap(view(activity).findViewById(R.id.grid_view), jackpot)
        AppRun.waitFor { AppRun.dialog(activity) != null }
        // A configuration change rebuilds the screen, and the result shows again with its numbers.
        controller.recreate()
        AppRun.idle()
        val recreated = controller.get()
        assertEquals(R.id.checker_fragment, AppRun.destination(recreated))
        val result = AppRun.texts(AppRun.dialog(recreated)!!.window!!.decorView)
        assertTrue(result.toString(), result.containsAll(jackpot + "恭喜中  [頭獎] !!!"))
    }
}
