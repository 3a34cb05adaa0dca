/*
 * Robolectric tests cover the launch sequence: how long the welcome screen stays up, the
 * first-launch terms dialog and the answer it stores, the notification-permission explainer and
 * request, and the channels, preferences and messaging topics set up at start. Options passed to
 * AppRun.launch decide whether the test waits for home and whether the terms count as already
 * accepted. A nested shadow replaces the package manager for a single test, so that the
 * notification permission reads as not granted.
 */
package com.norrator.getLoto

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** The start, the first-launch terms, the notification permission, the start-up background. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun welcomeScreenThenHomeAfterOneAndAHalfSeconds() {
        // waitForHome = false keeps the welcome screen observable before the switch.
        val activity = AppRun.launch(waitForHome = false).get()
        assertEquals(R.id.welcome_fragment, AppRun.destination(activity))
        // At 1400 ms the welcome screen is still shown; 200 ms more, 1600 in all, passes the
        // one-and-a-half-second switch to home.
        AppRun.idle(1400)
        assertEquals(R.id.welcome_fragment, AppRun.destination(activity))
        AppRun.idle(200)
        assertEquals(R.id.nav_home, AppRun.destination(activity))
    }

    /**
     * Robolectric reports the app's own permissions as always granted; this package manager
     * answers as a device where the user has not allowed notifications yet.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class WithoutNotificationPermission : ShadowApplicationPackageManager() {
        /**
         * Denies only POST_NOTIFICATIONS and hands every other permission to the default shadow.
         */
        @Implementation
        override fun checkPermission(permName: String, pkgName: String): Int =
            if (permName == Manifest.permission.POST_NOTIFICATIONS) PackageManager.PERMISSION_DENIED
            else super.checkPermission(permName, pkgName)
    }

    @Test
    @Config(shadows = [WithoutNotificationPermission::class])
    fun acceptingTheTermsStoresItAndAsksForTheNotificationPermission() {
        // termsAccepted = false makes this a first launch, so the terms dialog appears.
        val activity = AppRun.launch(termsAccepted = false).get()
        val terms = AppRun.dialog(activity)!!
        assertTrue(AppRun.texts(terms.window!!.decorView).contains("使用條款"))
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        // Accepting writes key_first as false in first_prefs; if nothing had been stored, the read
        // would return its default of true.
        assertFalse(activity.getSharedPreferences("first_prefs", Context.MODE_PRIVATE).getBoolean("key_first", true))

        // The notification permission: the explainer (dialog 9961), then the system request with code 125.
        val explainer = AppRun.dialog(activity)!!
        assertTrue(AppRun.texts(explainer.window!!.decorView).any { it.contains("推播通知") })
        // The explainer's neutral button leads on to the system request.
        explainer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppRun.idle()
        val request = shadowOf(activity).lastRequestedPermission
        // The request is identified by code 125 and its single POST_NOTIFICATIONS permission.
        assertEquals(125, request.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    }

    @Test
    fun decliningTheTermsClosesTheAppAndTheyReturnOnTheNextLaunch() {
        val first = AppRun.launch(termsAccepted = false).get()
        AppRun.dialog(first)!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.idle()
        // Declining finishes the activity without storing acceptance, so the second launch shows
        // the terms again.
        assertTrue(first.isFinishing)

        val second = AppRun.launch(termsAccepted = false).get()
        assertTrue(AppRun.texts(AppRun.dialog(second)!!.window!!.decorView).contains("使用條款"))
    }

    @Test
    fun noExplainerWhenThePermissionIsHeld() {
        val activity = AppRun.launch().get()
        // POST_NOTIFICATIONS is a runtime permission from API 33, so this check makes sure the
        // missing explainer and request are meaningful.
        assertTrue(Build.VERSION.SDK_INT >= 33)
        assertNull(AppRun.dialog(activity))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun startUpAppliesTheConfigDefaultsAndSyncsTheTopics() {
        AppRun.launch()
        val channels = (AppRun.context.getSystemService(NotificationManager::class.java)).notificationChannels.map { it.id }
        // Exactly these three notification channels are created at start-up.
        assertEquals(setOf("getloto_ch_important", "getloto_ch_normal", "getloto_ch_others"), channels.toSet())
        // rating_count comes from the config defaults applied at start-up.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(AppRun.context).getInt("rating_count", 0))
        val topics = FirebaseMessaging.getInstance().topics
        // The overall and per-game push topics are subscribed, along with the NOT_INSTALL
        // variants, while the INSTALLED variant is not.
        assertTrue(topics.containsAll(listOf("LOTO_PUSH_OVERALL", "LOTO_PUSH_L649", "LOTO_PUSH_L3D", "LOTO_GETWEATHER_NOT_INSTALL", "LOTO_GETINVOICE_NOT_INSTALL")))
        assertFalse(topics.contains("LOTO_GETINVOICE_INSTALLED"))
        assertNotNull(topics)
    }
}
