/*
 * Robolectric tests of the drawer's extra items, the push messaging service, the notification
 * settings and the review prompt. Drawer items run through the menu's performIdentifierAction,
 * their dialogs are confirmed with the positive button, and each check reads the intent the
 * activity started. push builds a messaging intent carrying the lotopush JSON, runs
 * CustomFirebaseMessagingService on it and returns the single notification. That notification's
 * content intent then starts MainActivity, as a tap on it would.
 */
package com.norrator.getLoto

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drawer extras, push messages, notification settings, the review prompt. */
@RunWith(RobolectricTestRunner::class)
class DrawerPushTest {
    private fun drawer(activity: MainActivity, item: Int) {
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        AppRun.idle()
    }

    private fun confirm(activity: MainActivity) {
        AppRun.dialog(activity)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
    }

    @Test
    fun drawerExtrasOpenTheirDialogsAndLeaveTheApp() {
        val activity = AppRun.launch().get()
        drawer(activity, R.id.nav_lottery_price)
        assertTrue(AppRun.texts(AppRun.dialog(activity)!!.window!!.decorView).contains("樂透+"))
        // The price dialog is dismissed so that only the next item's dialog is showing when
        // confirm looks it up.
        AppRun.dialog(activity)!!.dismiss()
        AppRun.idle()

        drawer(activity, R.id.nav_get_weather)
        // The store, rating and video items ask first and start their intent after the positive
        // button. The contact and page items start their intent at once.
        confirm(activity)
        assertEquals("market://details?id=com.norrator.getweatherAPP", shadowOf(activity).nextStartedActivity.dataString)
        drawer(activity, R.id.nav_rate_app)
        confirm(activity)
        assertEquals("market://details?id=com.norrator.getLoto", shadowOf(activity).nextStartedActivity.dataString)
        drawer(activity, R.id.nav_youtube)
        confirm(activity)
        assertEquals("vnd.youtube://jVOt_BkEffk", shadowOf(activity).nextStartedActivity.dataString)
        drawer(activity, R.id.nav_contact_service)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("mailto:support@app.example?subject="))
        drawer(activity, R.id.nav_fb_page)
        assertEquals("https://www.facebook.com/samplepage", shadowOf(activity).nextStartedActivity.dataString)
        // None of the extras navigates, so home stays the destination.
        assertEquals(R.id.nav_home, AppRun.destination(activity))
    }

    private fun push(data: JSONObject): Pair<NotificationManager, android.app.Notification> {
        // The app runs once and is then fully destroyed, so the message arrives with no activity
        // alive.
        AppRun.launch().pause().stop().destroy()
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("lotopush", data.toString())
        // startCommand hands the intent to the service, as the platform would for an incoming
        // message.
        Robolectric.buildService(CustomFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        val manager = AppRun.context.getSystemService(NotificationManager::class.java)
        // single fails the test unless exactly one notification was posted.
        return manager to shadowOf(manager).allNotifications.single()
    }

    @Test
    fun aPushOpensItsScreenFromTheNotification() {
        // A list push opens the list screen for its url. It uses the normal channel when the data
        // names no other.
        val (_, notification) = push(JSONObject().put("title", "大樂透開獎").put("msg", "第 115000129 期").put("con", "list").put("url", "http://xl649"))
        assertEquals("getloto_ch_normal", notification.channelId)
        assertEquals("大樂透開獎", shadowOf(notification).contentTitle)
        // The activity is started with the last of the content intent's saved intents.
        val opened = shadowOf(notification.contentIntent).savedIntents.last()
        val activity = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        AppRun.waitFor { AppRun.destination(activity) == R.id.list_fragment }
        assertEquals("http://xl649", AppRun.screen(activity).requireArguments().getString("_url"))
    }

    @Test
    fun aPushAlertIsShownByTheMainScreen() {
        // The channelId field picks the important channel. con alert marks the intent with
        // flag_push, and the main screen shows the url text in a message dialog.
        val (_, notification) = push(JSONObject().put("title", "樂透+").put("msg", "公告").put("con", "alert").put("url", "本期頭獎摃龜").put("channelId", "getloto_ch_important"))
        assertEquals("getloto_ch_important", notification.channelId)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertTrue(opened.getBooleanExtra("flag_push", false))
        val activity = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        AppRun.idle()
        val texts = AppRun.texts(AppRun.dialog(activity)!!.window!!.decorView)
        assertTrue(texts.containsAll(listOf("樂透+ 訊息", "本期頭獎摃龜")))
    }

    @Test
    fun aBrowserPushThatNoAppOpensLeavesTheMainScreen() {
        val (_, notification) = push(JSONObject().put("title", "樂透+").put("msg", "新聞").put("con", "browser").put("url", ""))
        val opened = shadowOf(notification.contentIntent).savedIntent
        // checkActivities(true) makes starting an intent that no activity resolves throw
        // ActivityNotFoundException. The test then shows that the empty browser link leaves
        // MainActivity on home rather than finishing it.
        shadowOf(AppRun.context as Application).checkActivities(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        AppRun.waitFor { AppRun.destination(activity) == R.id.nav_home }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aMessageWithoutTheLotoPushDataShowsNothing() {
        AppRun.launch().pause().stop().destroy()
        // Without the lotopush extra, no notification is posted.
        Robolectric.buildService(CustomFirebaseMessagingService::class.java, Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("other", "x"))
            .create().startCommand(0, 1)
        val manager = AppRun.context.getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun leavingTheSettingsSyncsTheTopics() {
        AppRun.launch().pause().stop().destroy()
        // A first run subscribes to the per-game topics, here LOTO_PUSH_L649.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("LOTO_PUSH_L649"))
        // The system's notification settings for the app open the activity that declares this entry.
        val entry = Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(AppRun.context.packageName)
        val found = AppRun.context.packageManager.resolveActivity(entry, 0)!!.activityInfo
        assertEquals(NotificationSettingActivity::class.java.name, found.name)
        val settings = Robolectric.buildActivity(NotificationSettingActivity::class.java, entry.setClassName(found.packageName, found.name)).setup()
        val list = (settings.get().supportFragmentManager.findFragmentById(R.id.content_fragment) as PreferenceFragmentCompat).listView
        AppRun.idle()
        // row finds the visible list child that shows the given title; first throws if none does.
        fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { r ->
            AppRun.texts(r).contains(title)
        }
        AppRun.click(row("大樂透"))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppRun.context).getBoolean("checkbox_preference_lottery649", true))
        // When the settings pause, the topics are synced: unchecking one game drops its topic
        // while the other games' topics stay.
        settings.pause()
        assertFalse(FirebaseMessaging.getInstance().topics.contains("LOTO_PUSH_L649"))
        assertTrue(FirebaseMessaging.getInstance().topics.contains("LOTO_PUSH_SL638"))

        settings.resume()
        // Turning off the main switch and pausing removes every LOTO_PUSH_ topic.
        AppRun.click(row("接收推播通知"))
        settings.pause()
        assertTrue(FirebaseMessaging.getInstance().topics.none { it.startsWith("LOTO_PUSH_") })
    }

    @Test
    fun theReviewFlowIsRequestedAfterEnoughHomeVisits() {
        // The count starts at 2, so the launch's home visit brings it to 3.
        PreferenceManager.getDefaultSharedPreferences(AppRun.context).edit().putInt("last_review_count", 2).commit()
        val activity = AppRun.launch().get()
        // reviewManager is private on ReviewActivity and read by reflection. It is still null
        // after launch and is set once the app moves to another screen.
        val manager = com.norrator.base.ReviewActivity::class.java.getDeclaredField("reviewManager").apply { isAccessible = true }
        // The first home visit of this run only counts.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(AppRun.context).getInt("last_review_count", 0))
        assertEquals(null, manager.get(activity))
        AppRun.nav(activity).navigate(R.id.action_lotteryCardsFragment_to_defaultFragment)
        AppRun.idle()
        assertNotNull(manager.get(activity))
    }
}
