/*
 * Robolectric tests of the big-pack checker and the invoice screen, run from a launched app
 * against the stub server. openBigPack navigates to a term's pack, fires onPageFinished by hand
 * and waits for the list script. tap scrolls the number grid and clicks pieces, and the tests then
 * read the last evaluated script, the played sounds and the kept SharedPreferences. Some tests
 * stop the server inside try blocks to check what cached data serves offline, and the finally
 * blocks restart it.
 */
package com.norrator.getLoto

import android.content.Context
import android.content.DialogInterface
import android.media.SoundPool
import android.os.Bundle
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.terms.TermsRepository
import com.google.android.material.tabs.TabLayout
import com.norrator.getLoto.ui.bigpack.BigPackViewModel
import com.norrator.getLoto.ui.bigpack.BigPackViewModel.BigPackStatus
import com.norrator.view.GamePiece
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.LotteryStubServer

/** The big-pack checker and the uniform-invoice screen. */
@RunWith(RobolectricTestRunner::class)
class BigPackInvoiceTest {
    private fun web(activity: MainActivity, id: Int): WebView = AppRun.screen(activity).requireView().findViewById(id)

    private fun openBigPack(activity: MainActivity): WebView {
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_bigPackFragment, Bundle().apply { putString("_url", "http://115000129") })
        AppRun.idle()
        val page = web(activity, R.id.webView)
        assertEquals("https://assets-host.example/local_assets/big_pack_template.html", shadowOf(page).lastLoadedUrl)
        // The page finishes loading, as the WebView reports it.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // The list reaches the page through a writelist script, so waiting for that script ensures
        // the pack data has arrived before the test reads it.
        AppRun.waitFor { shadowOf(page).lastEvaluatedJavascript?.contains("writelist") == true }
        return page
    }

    private fun tap(activity: MainActivity, vararg numbers: String) {
        val grid = AppRun.screen(activity).requireView().findViewById<RecyclerView>(R.id.grid_view)
        numbers.forEach { n ->
            grid.scrollToPosition(n.toInt() - 1)
            AppRun.idle()
            AppRun.click((0 until grid.childCount).map { grid.getChildAt(it) as GamePiece }.first { it.text == n })
        }
    }

    @Test
    fun theBigPackListsTheTermsCombinationsAndNarrowsThemToAWin() {
        val activity = AppRun.launch().get()
        val page = openBigPack(activity)
        val list = shadowOf(page).lastEvaluatedJavascript
        // The pack for term 115000129 holds 28 labelled rows, and a copy is kept under the term's
        // key in lotodata.
        assertEquals(28, Regex("注數:").findAll(list).count())
        assertTrue(list.contains("<span class=\"oball1l\">05</span><span class=\"oball2l\">07</span>"))
        assertTrue(activity.getSharedPreferences("lotodata", Context.MODE_PRIVATE).getString("115000129", "")!!.startsWith("@"))

        val fragment = AppRun.screen(activity)
        // The sound pool is private, so the test reads it by reflection to check which sounds
        // played.
        val sounds = shadowOf(fragment.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(fragment) as SoundPool)
        tap(activity, "05")
        assertTrue(sounds.wasResourcePlayed(R.raw.fantastic_you_hit_it))
        // One matching pick narrows the list to 21 items, and the next five picks complete a
        // winning row that shows its count and prize.
        assertEquals(21, Regex("<li>").findAll(shadowOf(page).lastEvaluatedJavascript).count())
        tap(activity, "07", "11", "24", "33", "34")
        val win = shadowOf(page).lastEvaluatedJavascript
        assertTrue(win, win.contains("恭喜中獎") && win.contains("注數:1 獎金NT$120000000元"))
        assertTrue(sounds.wasResourcePlayed(R.raw.victory_async))

        // Menu: the description dialog, and more room for the grid.
        shadowOf(activity).clickMenuItem(R.id.arrow_up)
        // The arrow item gives the page 40% of the screen height, so an 800 px screen makes the
        // WebView 320 px high.
        assertEquals((activity.resources.displayMetrics.heightPixels * 0.4f).toInt(), page.layoutParams.height)
        shadowOf(activity).clickMenuItem(R.id.desc)
        AppRun.idle()
        assertTrue(AppRun.texts(AppRun.dialog(activity)!!.window!!.decorView).contains("樂透+"))
    }

    @Test
    fun numbersOutsideThePackMissAndTheCachedPackServesOffline() {
        val activity = AppRun.launch().get()
        openBigPack(activity)
        // The first visit caches the pack. After going back and stopping the server, the second
        // visit must come from that copy, and 01, which is not in it, shows a miss.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        LotteryStubServer.stop()
        try {
            val page = openBigPack(activity)
            tap(activity, "01")
            assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("沒中"))
        } finally {
            LotteryStubServer.start()
        }
    }

    @Test
    fun offlineWithoutAKeptPackTheLoadingEndsWithAnEmptyList() {
        val activity = AppRun.launch().get()
        LotteryStubServer.stop()
        try {
            AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_bigPackFragment, Bundle().apply { putString("_url", "http://115000128") })
            AppRun.idle()
            // The latest dialog is the loading spinner. It closes once the failed fetch ends, and
            // the page then gets writelist with an empty string.
            val loading = ShadowDialog.getLatestDialog()
            AppRun.waitFor { !loading.isShowing }
            val page = web(activity, R.id.webView)
            shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
            assertEquals("javascript: writelist('')", shadowOf(page).lastEvaluatedJavascript)
        } finally {
            LotteryStubServer.start()
        }
    }

    @Test
    fun aRowWithACountButNoPrizeStillWins() {
        val prefs = AppRun.context.getSharedPreferences("lotodata", Context.MODE_PRIVATE)
        // The pack is seeded directly under its term key, so fetchData reads it without the
        // server. The second row's last fields are "-".
        prefs.edit().putString("115000001", "@<li>head</li>@1/01/02/03/04/05/06/2@2/01/02/03/04/05/07/-/-@<li>tail</li>@").commit()
        val viewModel = BigPackViewModel(TermsRepository(prefs))
        viewModel.setTerms("http://115000001")
        viewModel.fetchData()
        AppRun.waitFor { viewModel.htmlData.value != null }
        // The view model is driven without a screen, using bare GamePieces whose text is the
        // picked number.
        listOf("01", "02", "03", "04", "05").forEach { viewModel.onGamePieceSelected(GamePiece(AppRun.context, null).apply { text = it }) }
        // Five matching picks give HIT, and the sixth gives WIN; the html then shows count 2 with
        // a "-" prize.
        assertEquals(BigPackStatus.HIT, viewModel.statusData.value)
        viewModel.onGamePieceSelected(GamePiece(AppRun.context, null).apply { text = "06" })
        assertEquals(BigPackStatus.WIN, viewModel.statusData.value)
        assertTrue(viewModel.htmlData.value!!.contains("注數:2 獎金NT$-元"))
        assertFalse(viewModel.htmlData.value!!.contains("<span class=\"number\">2</span>"))
    }

    @Test
    fun theInvoicePrizesAreFetchedFilledInAndKeptForOffline() {
        val activity = AppRun.launch().get()
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_defaultFragment)
        AppRun.idle()
        val page = web(activity, R.id.webViewForInvoice)
        // The invoice page is built as a string and loaded with loadDataWithBaseURL, so the test
        // waits for that call and reads its data.
        AppRun.waitFor { shadowOf(page).lastLoadDataWithBaseURL != null }
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("114年9~10月") && html.contains("24466593") && html.contains("51487<span class=\"number2\">049</span>"))
        assertTrue(html.contains("114年7~8月") && html.contains("領獎期間自 114.12.06 至  115.03.05 日"))
        // The toast confirms the fetched prizes were stored, and the kept urldate value starts
        // with v1&.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("新版資料已儲存"))
        assertTrue(activity.getSharedPreferences("toniidata", Context.MODE_PRIVATE).getString("urldate", null)!!.startsWith("v1&"))

        ShadowToast.reset()
        shadowOf(activity).clickMenuItem(R.id.invoice_menu_item_refresh)
        // A refresh right after the fetch shows the update notice toast.
        assertEquals(activity.getString(R.string.text_update_notice), ShadowToast.getTextOfLatestToast())

        val tabs = AppRun.screen(activity).requireView().findViewById<TabLayout>(R.id.tabInvoice)
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        // The second tab switches the page with a script rather than reloading it. The third opens
        // a dialog whose positive button leaves for another app's store listing.
        assertEquals("javascript:switchTab('last')", shadowOf(page).lastEvaluatedJavascript)
        tabs.getTabAt(2)!!.select()
        AppRun.idle()
        AppRun.dialog(activity)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertEquals("market://details?id=com.norrator.tonii", shadowOf(activity).nextStartedActivity.dataString)

        // Offline, the kept prizes show again.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        LotteryStubServer.stop()
        try {
            AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_defaultFragment)
            AppRun.idle()
            assertTrue(shadowOf(web(activity, R.id.webViewForInvoice)).lastLoadDataWithBaseURL.data.contains("24466593"))
        } finally {
            LotteryStubServer.start()
        }
    }
}
