/*
 * Robolectric tests of a game's draw-history list, the web viewer and its link handling, run from
 * a launched app against the stub server. openHistory navigates to the list for a game link and
 * waits until a shown row is tagged with the history link, which proves the fetched rows are
 * bound. The tests then read rows from the RecyclerView, from Room and from the started intents.
 * link feeds a hand-built request to the viewer's WebViewClientAdapter, and linkMessages checks
 * toMessage on its own.
 */
package com.norrator.getLoto

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.norrator.room.LotteryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.LotteryStubServer
import web.WebViewClientAdapter

/** A game's draw history and the web viewer. */
@RunWith(RobolectricTestRunner::class)
class HistoryViewerTest {
    /**
     * The history page link for term 115000129: list rows carry it as their tag, and the viewer
     * loads it.
     */
    private val history = "https://lottery.com.tw/l649_show?c=his&m=nt&dt=115000129"

    private fun open(activity: MainActivity, action: Int, args: Bundle) {
        AppRun.nav(activity).navigate(action, args)
        AppRun.idle()
    }

    private fun rows(activity: MainActivity): RecyclerView = AppRun.screen(activity).requireView().findViewById(R.id.recycler_view)

    private fun openHistory(activity: MainActivity) {
        open(activity, R.id.action_lotteryCardsFragment_to_lotteryNumbersFragment, Bundle().apply { putString("_url", "http://xl649") })
        // Waiting on the tag rather than on the destination ensures the fetched rows are shown
        // before they are read.
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it == history } != null }
    }

    @Test
    fun theDrawHistoryIsFetchedIntoRoomAndOpensTheViewerTheTicketsAndTheChecker() {
        val activity = AppRun.launch().get()
        openHistory(activity)
        assertEquals("大樂透", activity.supportActionBar!!.title)
        val texts = AppRun.texts(rows(activity))
        assertTrue(texts.containsAll(listOf("115/12/11", "第 115000129 期", "05", "34", "18", "115/12/8", "頭獎 3 注")))
        // Room rejects queries on the main thread, so the DAO's flow is read on the IO dispatcher
        // and only its first emission is taken. That first row is term 115000129, and at least 30
        // draws are stored.
        val stored = runBlocking(Dispatchers.IO) { LotteryDatabase.getDatabase(activity).getLotteryDao().loadByTypeFlow("L649", 500).first() }
        assertEquals("115000129", stored.first().term)
        assertTrue(stored.size >= 30)

        // Menu: share with the game's pinned share strings, check opens the checker of this game.
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("大樂透獎號 祝你中獎", share.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("https://www.results.example/bl?c=list&g=l649", share.getStringExtra(Intent.EXTRA_TEXT))
        // The refresh item opens the checker for this game, with the same _url.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        AppRun.idle()
        assertEquals(R.id.checker_fragment, AppRun.destination(activity))
        assertEquals("http://xl649", AppRun.screen(activity).requireArguments().getString("_url"))
        assertTrue(AppRun.screen(activity) is com.norrator.getLoto.ui.picking.LotteryCheckerFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        // Going back rebuilds the list, so the test waits for the tagged row again before clicking
        // it.
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it == history } != null }

        AppRun.click(AppRun.tagged(rows(activity)) { it == history }!!)
        assertEquals(R.id.viewer_fragment, AppRun.destination(activity))
        assertEquals(history, shadowOf(AppRun.screen(activity).requireView().findViewById<WebView>(R.id.browser)).lastLoadedUrl)
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitFor { AppRun.tagged(rows(activity)) { it == history } != null }

        AppRun.click(AppRun.screen(activity).requireView().findViewById(R.id.details_button))
        assertEquals(R.id.selected_numbers_fragment, AppRun.destination(activity))
    }

    @Test
    fun aFreshHistoryIsReadFromRoomWithoutFetchingAgain() {
        val activity = AppRun.launch().get()
        openHistory(activity)
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        // With the server stopped, the second visit can show only the rows that the first visit
        // kept in Room.
        LotteryStubServer.stop()
        try {
            openHistory(activity)
            assertTrue(AppRun.texts(rows(activity)).contains("第 115000129 期"))
        } finally {
            LotteryStubServer.start()
        }
    }

    @Test
    fun theViewerShowsALocalGeneratorWithItsTitleAndShare() {
        val activity = AppRun.launch().get()
        open(activity, R.id.action_lotteryCardsFragment_to_viewerFragment, Bundle().apply { putString("_url", "https://assets-host.example/local_assets/l649gen.html") })
        val browser = AppRun.screen(activity).requireView().findViewById<WebView>(R.id.browser)
        assertEquals("https://assets-host.example/local_assets/l649gen.html", shadowOf(browser).lastLoadedUrl)
        assertEquals("大樂透", activity.supportActionBar!!.title)
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("大樂透 電腦選號", share.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("https://www.results.example/gen?g=l649", share.getStringExtra(Intent.EXTRA_TEXT))
        // The update item reloads the same local page.
        shadowOf(activity).clickMenuItem(R.id.action_update)
        assertEquals("https://assets-host.example/local_assets/l649gen.html", shadowOf(browser).lastLoadedUrl)
    }

    /**
     * Robolectric's WebView does not follow links, so a request is built by hand and passed to the
     * client as the WebView would on a tap. The result tells whether the app took the link.
     */
    private fun link(browser: WebView, url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val handled = (shadowOf(browser).webViewClient as WebViewClientAdapter).shouldOverrideUrlLoading(browser, request)
        AppRun.idle()
        return handled
    }

    @Test
    fun pageLinksReloadLeaveForTheBrowserOrOpenTheBigPackAndTheChecker() {
        val activity = AppRun.launch().get()
        open(activity, R.id.action_lotteryCardsFragment_to_viewerFragment, Bundle().apply { putString("_url", history) })
        val browser = AppRun.screen(activity).requireView().findViewById<WebView>(R.id.browser)

        // A history page on an in-place host returns false and loads in the viewer; another site
        // returns true and leaves for the browser.
        assertFalse(link(browser, "https://lottery.com.tw/l649_show?c=his&m=nt&dt=115000128"))
        assertTrue(link(browser, "https://www.example.org/news"))
        assertEquals("https://www.example.org/news", shadowOf(activity).nextStartedActivity.dataString)
        // The big-pack link passes only its term to the bigpack screen, as _url.
        assertTrue(link(browser, "http://xbigpack?term=115000129"))
        assertEquals(R.id.bigpack_fragment, AppRun.destination(activity))
        assertEquals("115000129", AppRun.screen(activity).requireArguments().getString("_url"))
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()

        // The history page's menu check opens the checker on that page's term.
        shadowOf(activity).clickMenuItem(R.id.action_del)
        AppRun.idle()
        assertEquals(R.id.checker_fragment, AppRun.destination(activity))
        assertEquals("115000129", AppRun.screen(activity).requireArguments().getString("_term"))
    }

    @Test
    fun linkMessages() {
        assertEquals("local_update" to "", WebViewClientAdapter.toMessage(Uri.parse("http://local_update")))
        // xl3d keeps the trailing slash of its GAME_KEYS entry, and a link without a term gives an
        // empty second value. A bundled asset page gives null.
        assertEquals("http://xl3d/" to "115000120", WebViewClientAdapter.toMessage(Uri.parse("http://xl3d?term=115000120")))
        assertEquals("http://xsl638" to "", WebViewClientAdapter.toMessage(Uri.parse("http://xsl638")))
        assertEquals("bigpack" to "115000129", WebViewClientAdapter.toMessage(Uri.parse("http://xbigpack?term=115000129")))
        assertEquals("ex-browser" to "https://www.example.org/a", WebViewClientAdapter.toMessage(Uri.parse("https://www.example.org/a")))
        assertNull(WebViewClientAdapter.toMessage(Uri.parse("https://assets-host.example/local_assets/d539gen.html")))
    }
}
