/*
 * Test helpers that start the app under Robolectric and drive it. launch resets shared state and
 * opens MainActivity, while idle and waitFor advance the main looper so navigation and fetched
 * data settle. The other helpers read the NavHostFragment's destination and screen, the topmost
 * alert dialog, and the shown views' tags and texts.
 */
package com.norrator.getLoto

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.norrator.room.LotteryDatabase
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.LotteryStubServer

/** Runs the app from its launcher, as the host does, against the stub lottery server. */
object AppRun {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Launches MainActivity and waits for the home screen; by default the terms were accepted
     * before and the lottery servers answer.
     */
    fun launch(termsAccepted: Boolean = true, waitForHome: Boolean = true, online: Boolean = true): ActivityController<MainActivity> {
        // The stub server is set on every launch, so a test that stopped it cannot leave a later
        // online run offline.
        if (online) LotteryStubServer.start() else LotteryStubServer.stop()
        // The database singleton outlives a test's files; each run opens its own.
        LotteryDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        if (termsAccepted) {
            // Writing key_first as false skips the first-run terms screen, and commit writes it
            // before the activity reads it.
            context.getSharedPreferences("first_prefs", Context.MODE_PRIVATE).edit().putBoolean("key_first", false).commit()
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Home counts as ready once it is the destination and more than five non-blank texts are
        // shown.
        if (waitForHome) waitFor { destination(controller.get()) == R.id.nav_home && texts(controller.get().window.decorView).size > 5 }
        return controller
    }

    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the main looper and real time run until the condition holds. */
    fun waitFor(timeoutMillis: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // Each round advances the looper by 50 ms and sleeps 20 ms of real time, so background
        // work such as stub server replies can finish. The final check fails the test with the
        // timeout in its message.
        while (!condition() && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(20)
        }
        assertTrue("condition not met in ${timeoutMillis}ms", condition())
    }

    fun nav(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController

    fun destination(activity: MainActivity): Int? = nav(activity).currentDestination?.id

    /**
     * The primary navigation fragment of the host's child manager is the current destination; the
     * !! throws if there is none.
     */
    fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager.primaryNavigationFragment!!

    /** The dialog on top, shown by the activity or by the current screen. */
    fun dialog(activity: MainActivity): AlertDialog? {
        val screens = listOfNotNull(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)?.childFragmentManager)
        // Searches the dialog fragments of the activity and of the host's child manager, and takes
        // the last showing one as the top.
        return (listOf(activity.supportFragmentManager) + screens).flatMap { it.fragments }
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog as? AlertDialog }.lastOrNull { it.isShowing }
    }

    /** The first shown view, depth first, whose tag passes the test. */
    fun tagged(view: View, test: (Any?) -> Boolean): View? {
        if (!view.isShown) return null
        if (test(view.tag)) return view
        // The return inside forEach leaves tagged itself at the first match, so the depth-first
        // search stops early; hidden subtrees are never entered.
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> tagged(view.getChildAt(i), test)?.let { return it } }
        return null
    }

    /** Clicks a view and lets the click's work run. */
    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** The texts of the views that are shown, in order. */
    fun texts(view: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(view)
        return texts
    }
}
