/*
 * Robolectric tests drive the launched MainActivity through the home card list, the header pager,
 * the drawer's information and tools screens, the banner and the toolbar tint. They assert on the
 * navigation destination, started intents, dialogs and toasts. Every test starts with
 * AppRun.launch. The helpers list and openItem find the current screen's recycler view and click
 * the row whose view tag satisfies a predicate. Tests that stop LotteryStubServer to reach offline
 * paths restart it in a finally block, because later tests in the same run expect it to be
 * serving.
 */
package com.norrator.getLoto

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.norrator.room.FunctionItem
import com.norrator.room.LotteryData
import com.norrator.room.LotteryDatabase
import com.norrator.room.MediaItem
import com.norrator.room.NewsItem
import kotlin.concurrent.thread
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

/** The card screens, opening their items, share, ads, the toolbar fade. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Looks up the recycler view in whichever fragment AppRun.screen reports as current, so after
     * a navigation it returns the new screen's list rather than the home one.
     */
    private fun list(activity: MainActivity): RecyclerView =
        AppRun.screen(activity).requireView().findViewById(R.id.recycler_view)

    /**
     * Walks the adapter one position at a time because a RecyclerView binds only rows near the
     * viewport, and an off-screen row has no view to find by tag. It clicks the first match and
     * returns, and fails the test if no row matches by the last position; with nine items it tries
     * positions 0 through 8.
     */
    private fun openItem(activity: MainActivity, test: (Any?) -> Boolean) {
        val list = list(activity)
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            // Idling lets the layout pass bind rows for the new scroll position before they are
            // searched.
            AppRun.idle()
            AppRun.tagged(list, test)?.let { AppRun.click(it); return }
        }
        throw AssertionError("no such item")
    }

    @Test
    fun homeShowsTheMediaHeaderNewsGameCardsAndFunctionGroups() {
        val activity = AppRun.launch().get()
        val texts = AppRun.texts(list(activity))
        // The strings come from the stub feed and the first game card; containsAll ignores their
        // order and any other texts.
        assertTrue(texts.containsAll(listOf("今晚開獎", "大包牌對獎：本期組合一次對完", "115/12/14", "02", "01", "3.5億")))
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.mediaViewPager).adapter!!.itemCount)
        // header, news, five games, one function group and the footer
        assertEquals(9, list(activity).adapter!!.itemCount)

        // Menu: update fetches again, share hands the screen's title and URL to the share sheet.
        shadowOf(activity).clickMenuItem(R.id.action_update)
        // The loading dialog floats over the screen in its own theme.
        assertTrue(ShadowDialog.getLatestDialog().window!!.isFloating)
        // Waits for the refetch to rebuild the list to the same nine rows, so the share reads a
        // settled screen.
        AppRun.waitFor { list(activity).adapter!!.itemCount == 9 }
        shadowOf(activity).clickMenuItem(R.id.action_share)
        // nextStartedActivity consumes the recorded intent, so reading it again would give the
        // next intent or null.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("樂透+ 資訊", share.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("https://www.results.example/", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun offlineTheSavedCardsShowWithANotice() {
        // A full launch while online fills the local database first, so the offline launch below
        // has saved cards to show.
        AppRun.launch().pause().stop().destroy()
        try {
            val activity = AppRun.launch(online = false).get()
            assertTrue(AppRun.texts(list(activity)).containsAll(listOf("大包牌對獎：本期組合一次對完", "115/12/14")))
            // The failure notice appears only after the failed fetch completes, so the test waits
            // for it instead of reading it at once.
            AppRun.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(activity.getString(R.string.msg_failed_to_load_contents), ShadowToast.getTextOfLatestToast())
        } finally {
            // Restarting in finally keeps the stub server up for the tests that follow, even when
            // an assertion above fails.
            LotteryStubServer.start()
        }
    }

    @Test
    fun updateShowsChangedHeaderPages() {
        val activity = AppRun.launch().get()
        // The saved feed gains a header page and its first page changes; an update without the
        // network shows the saved feed.
        thread {
            // Writing id 1 with new content and adding id 3 sets up one changed header page and
            // one new one; the join makes the writes finish before the update runs.
            LotteryDatabase.getDatabase(AppRun.context).getFunctionDao().insertFunctions(
                MediaItem(3, "web", "new", null, "新頁", "https://www.example.org/", "browser", "loto"),
                MediaItem(1, "lotogame", "", null, "明晚開獎", "https://lottery.com.tw/l649_show?c=his&m=nt&dt=", "viewer", "loto"),
            )
        }.join()
        // With the server stopped, the update falls back to the saved feed, which now holds the
        // inserted rows.
        LotteryStubServer.stop()
        try {
            shadowOf(activity).clickMenuItem(R.id.action_update)
            val pager = activity.findViewById<ViewPager2>(R.id.mediaViewPager)
            // Three pages: the two original ids plus id 3.
            AppRun.waitFor { pager.adapter!!.itemCount == 3 }
            AppRun.idle()
            // The changed page is saved anew, so it comes last and the first page is the next one.
            assertTrue(AppRun.texts(pager).contains("開獎號碼一覽"))
            assertFalse(AppRun.texts(pager).contains("今晚開獎"))
            pager.setCurrentItem(1, false)
            AppRun.idle()
            assertTrue(AppRun.texts(pager).contains("新頁"))
            pager.setCurrentItem(2, false)
            AppRun.idle()
            assertTrue(AppRun.texts(pager).contains("明晚開獎"))
        } finally {
            LotteryStubServer.start()
        }
    }

    @Test
    fun aHeaderPageOpensOnATapButNotOnAPinch() {
        val activity = AppRun.launch().get()
        val pager = activity.findViewById<ViewPager2>(R.id.mediaViewPager)
        // The page at index 1 holds a web page; setCurrentItem without smooth scrolling makes it
        // current at once.
        pager.setCurrentItem(1, false)
        AppRun.idle()
        // Searches the view tree depth first and returns the first WebView that isShown, skipping
        // hidden ones.
        fun shownWebView(v: View): WebView? = if (v is WebView && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shownWebView(g.getChildAt(it)) } }
        val page = shownWebView(pager)!!
        // Events go straight to the page's touch listener rather than through view dispatch, so
        // only that listener's handling is tested.
        val touch = shadowOf(page).onTouchListener
        // Each action becomes a MotionEvent at (10, 10) with zero times and is passed to the
        // listener in order.
        fun gesture(vararg actions: Int) = actions.forEach { touch.onTouch(page, MotionEvent.obtain(0, 0, it, 10f, 10f, 0)) }
        // The pointer index sits in the action's upper bits: index 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT and OR-ed with ACTION_POINTER_DOWN marks a second finger
        // going down.
        val secondFinger = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val secondFingerUp = MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // A two-finger sequence, which counts as a pinch and must not open the page.
        gesture(MotionEvent.ACTION_DOWN, secondFinger, secondFingerUp, MotionEvent.ACTION_UP)
        // A down followed by a cancel must not count as a tap either.
        gesture(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)
        AppRun.idle()
        assertEquals(R.id.nav_home, AppRun.destination(activity))
        // A plain down then up is the tap that navigates to the viewer.
        gesture(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        AppRun.waitFor { AppRun.destination(activity) == R.id.viewer_fragment }
    }

    @Test
    fun aGameCardOpensThatGamesDrawHistory() {
        val activity = AppRun.launch().get()
        openItem(activity) { (it as? LotteryData)?.type == "L649" }
        assertEquals(R.id.list_fragment, AppRun.destination(activity))
        // The list screen receives the game's URL under the "_url" argument key.
        assertEquals("http://xl649", AppRun.screen(activity).requireArguments().getString("_url"))
    }

    @Test
    fun itemsOpenTheBigPackTheInvoiceTheViewerOrLeaveTheApp() {
        val activity = AppRun.launch().get()
        openItem(activity) { (it as? NewsItem)?.con == "bigpack" }
        assertEquals(R.id.bigpack_fragment, AppRun.destination(activity))
        assertEquals("http://115000129", AppRun.screen(activity).requireArguments().getString("_url"))
        // Each back press returns to home before the next item is opened, because openItem
        // searches the current screen's list.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_home }

        openItem(activity) { (it as? NewsItem)?.con == "tonii" }
        assertEquals(R.id.tonii_fragment, AppRun.destination(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_home }

        openItem(activity) { (it as? FunctionItem)?.text == "大樂透獎號產生器" }
        assertEquals(R.id.viewer_fragment, AppRun.destination(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_home }

        openItem(activity) { (it as? NewsItem)?.con == "youtube" }
        // This item leaves the app through an intent with a custom scheme instead of navigating to
        // a destination.
        assertEquals("vnd.youtube://jVOt_BkEffk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun informationAndToolsShowTheirFunctionGroups() {
        val activity = AppRun.launch().get()
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view)
        drawer.menu.performIdentifierAction(R.id.nav_update_desc, 0)
        // Waits for both the destination and the list content, because the fragment can appear
        // before its function group is bound.
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_update_desc && AppRun.texts(list(activity)).contains("彩券資訊") }
        assertTrue(AppRun.texts(list(activity)).containsAll(listOf("台彩商店地圖", "彩券行地圖")))

        openItem(activity) { (it as? FunctionItem)?.con == "store" }
        // The store item first shows a dialog, and only its positive button starts the market
        // intent.
        val storeDialog = AppRun.dialog(activity)!!
        storeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertEquals("market://details?id=com.norrator.tonii", shadowOf(activity).nextStartedActivity.dataString)
        openItem(activity) { (it as? FunctionItem)?.con == "lotoshopmap" }
        // Only the start of the URI is checked; the query after it is not asserted.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://maps.google.com/maps?q="))

        drawer.menu.performIdentifierAction(R.id.nav_tools, 0)
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_tools && AppRun.texts(list(activity)).contains("中獎工具") }
        assertTrue(AppRun.texts(list(activity)).containsAll(listOf("4星彩獎號產生器", "3星彩獎號產生器", "大包牌對獎")))
        // The big-pack tool opens that draw's page, whose link leads on to the big pack.
        openItem(activity) { (it as? FunctionItem)?.text == "大包牌對獎" }
        assertEquals(R.id.viewer_fragment, AppRun.destination(activity))
        val browser = AppRun.screen(activity).requireView().findViewById<WebView>(R.id.browser)
        // The viewer loads the page of the same latest draw number that the big-pack card carries.
        assertEquals("https://lottery.com.tw/l649_show?c=his&m=nt&dt=115000129", shadowOf(browser).lastLoadedUrl)
    }

    @Test
    fun theBannerIsRequestedAndHiddenWithoutAFill() {
        val activity = AppRun.launch().get()
        val container = AppRun.screen(activity).requireView().findViewById<FrameLayout>(R.id.ad_container)
        // The banner is the container's first child; its unit id shows it was set up, and GONE
        // shows it stays hidden while no ad fills.
        val banner = container.getChildAt(0) as AdView
        assertEquals("banner-small", banner.adUnitId)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun theToolbarFadesInAsTheCardsScroll() {
        val activity = AppRun.launch().get()
        // Reads the private colorDrawable field by reflection; its alpha, from 0 to 255, is the
        // opacity of the toolbar background.
        val toolbar = MainActivity::class.java.getDeclaredField("colorDrawable").apply { isAccessible = true }.get(activity) as ColorDrawable
        list(activity).scrollBy(0, 100)
        AppRun.idle()
        // A 100 px scroll gives a partial fade, which is checked as a range rather than one exact
        // value.
        assertTrue(toolbar.alpha in 30..45)
        // Past the header row the rows above count once.
        list(activity).scrollBy(0, 300)
        AppRun.idle()
        // The alpha is passed as the message, so a failure shows the actual value.
        assertTrue(toolbar.alpha.toString(), toolbar.alpha in 145..170)
        list(activity).scrollBy(0, 2000)
        AppRun.idle()
        // A long scroll takes the alpha to its 255 maximum.
        assertEquals(255, toolbar.alpha)
    }
}
