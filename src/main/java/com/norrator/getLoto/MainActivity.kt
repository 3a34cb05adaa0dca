/*
 * Hosts the navigation drawer and toolbar, and routes drawer taps, push extras, fragment callbacks
 * and dialog results to the matching action. onCreate sets up the splash screen, the shared
 * toolbar background and the first-launch check, and onPostCreate then wires the nav controller
 * into the toolbar and drawer. Fragments report the visible page through onFragmentChanged and
 * scroll positions through onPageSelected, and together these set the alpha of one shared
 * ColorDrawable. Dialogs are shown with a numeric "title" code, and their outcomes come back
 * through onDialogResult and onDialogDismissed under that same code.
 */
package com.norrator.getLoto

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.preference.PreferenceManager
import com.norrator.base.AnalyticsTracker
import com.norrator.base.AppUtils
import com.norrator.base.BaseAdFragment
import com.norrator.base.BaseCardFragment
import com.norrator.base.FullScreenAdManager
import com.norrator.base.Logger
import com.norrator.base.ReviewActivity
import com.norrator.fragment.LotteryCardsFragment
import com.norrator.fragment.WelcomeFragment
import com.norrator.getLoto.databinding.ActivityMainBinding
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.lottery.CustomDialogFragment
import app.lottery.MediaItemFragment
import app.navigation.NavigationCallbacks

/**
 * Receives callbacks from fragments and from CustomDialogFragment. The code 999 ties the
 * first-launch dialog, its result and its dismissal together.
 */
class MainActivity : ReviewActivity(), NavigationCallbacks,
    BaseAdFragment.PageSelectedListener, CustomDialogFragment.DialogCallback {
    private lateinit var binding: ActivityMainBinding
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Set only when the user confirms the notification explanation dialog, so this activity
     * instance makes the system request at most once.
     */
    private var notificationPermissionRequested = false
    /**
     * Guards handlePushIntent so the launch intent's push extras are acted on once, not on every
     * onResume.
     */
    private var intentHandled = false
    /**
     * True only while a BaseCardFragment is shown. onPageSelected changes the toolbar alpha only
     * when this is set.
     */
    private var toolbarFadeEnabled = false
    /**
     * The single drawable behind the action bar. Changing its alpha fades the toolbar.
     */
    private lateinit var colorDrawable: ColorDrawable

    /**
     * Last fragment reported through onFragmentChanged. isOnHomeScreen falls back to it when the
     * nav graph does not report home.
     */
    private var currentFragment: Fragment? = null


    /**
     * A missing "key_first" counts as a first launch. The flag is cleared only by the 999 result
     * in onDialogResult, so until then every launch shows that dialog instead of asking for
     * notification permission.
     */
    private fun checkFirstLaunch() {
        val prefs = getSharedPreferences("first_prefs", MODE_PRIVATE)
        val isFirst = prefs.getBoolean("key_first", true)

        if (isFirst) {
            showTitledDialog(999)
        } else {
            requestNotificationPermission()
        }
    }



    private fun computeToolbarAlpha(scrollY: Int): Int {
        // The toolbar becomes fully opaque after 650 px of scrolling
        val maxScroll = 650
        // Linear ramp clamped to 0..255. For example, scrollY 325 gives 255.0 / 650 * 325 = 127.5,
        // which truncates to 127.
        return when {
            scrollY > maxScroll -> 255
            scrollY < 0 -> 0
            else -> (255.0 / maxScroll * scrollY).toInt()
        }
    }


    /**
     * Maps the two promoted-app drawer items to their store package names. Any other id gives an
     * empty string, but handleDrawerItem only passes these two.
     */
    private fun packageForMenuId(menuId: Int): String {
        return when (menuId) {
            R.id.nav_get_tonii -> "com.norrator.tonii"
            R.id.nav_get_weather -> "com.norrator.getweatherAPP"
            else -> ""
        }
    }

    /**
     * Branches that return early skip navigation. Every other branch falls through to
     * onNavDestinationSelected, which moves only if the item id matches a destination in the
     * graph, so dialog items such as the price entry and rate-app also try to navigate.
     */
    private fun handleDrawerItem(item: MenuItem) {
        when (item.itemId) {
            R.id.nav_lottery_price -> showTitledDialog(6)
            R.id.nav_get_tonii, R.id.nav_get_weather -> {
                // These items only open a store dialog, no navigation
                showUriDialog(packageForMenuId(item.itemId))
                return
            }
            R.id.nav_contact_service -> sendFeedbackMail(this, getString(R.string.email_subject))
            R.id.nav_fb_page -> AppUtils.openFacebookPage(this)
            R.id.nav_update_desc -> reportDrawerEvent("LOTO_OPEN_DRAWER_INFO")
            R.id.nav_tools -> reportDrawerEvent("LOTO_OPEN_DRAWER_TOOLS")
            R.id.nav_youtube -> {
                reportDrawerEvent("LOTO_OPEN_DRAWER_YOUTUBE")
                showTitledDialog(5)
                return
            }

            R.id.nav_rate_app -> {
                showUriDialog(packageName)
            }

        }

        // Navigate to the destination matching the menu item
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        NavigationUI.onNavDestinationSelected(item, navController)
    }


    /**
     * Only extras with "flag_push" set to true are acted on. A missing "con" or "url" becomes
     * empty, and an empty or unknown "con" does nothing. For "youtube" the video id is the "v"
     * query parameter: a url ending in "?v=abc" opens "abc", and a url without it opens nothing.
     */
    private fun handlePushIntent() {
        if (intentHandled) return
        val extras = intent?.extras
        if (extras != null && extras.getBoolean("flag_push", false)) {
            val con = extras.getString("con", "") ?: ""
            val url = extras.getString("url", "") ?: ""
            when (con) {
                "fbfanpage" -> AppUtils.openFacebookPage(this)
                "youtube" -> {
                    val vid = Uri.parse(url).getQueryParameter("v")
                    vid?.let { AppUtils.openYoutubeVideo(this, it) }
                }
                "alert" -> showAlertDialog(url)
                "browser" -> onUriOpened(url.toUri(), con)
                "store" -> onUriOpened(url.toUri(), con)
                "lotoshopmap" -> onUriOpened(url.toUri(), con)
                else -> {}
            }
        }
        // Marked handled even when the intent carried no push, so later resumes never re-read
        // these extras.
        intentHandled = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate for the splash screen to take
        // effect.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Created here, before setupActionBarBackground and any fragment callback read this
        // lateinit field.
        colorDrawable = ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary))
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        checkFirstLaunch()
        setupActionBarBackground()
        showInterstitial()
    }


    /**
     * Navigation is wired here, once the content view and its NavHostFragment exist.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupNavigation()
    }

    override fun onResume() {
        super.onResume()
        handlePushIntent()
    }

    /**
     * MediaItemFragment and WelcomeFragment are recorded but leave the fade flag and alpha
     * untouched. Any other fragment resets the toolbar to opaque, enables fading only for
     * BaseCardFragment, and may start a review request.
     */
    override fun onFragmentChanged(fragment: Fragment) {
        currentFragment = fragment

        if (fragment is MediaItemFragment || fragment is WelcomeFragment)
            return

        toolbarFadeEnabled = fragment is BaseCardFragment

        colorDrawable.alpha = 255
        if (shouldShowReview()) {
            requestReviewInfo()
        }
    }

    // Handle ad triggered by fragment
    override fun onSelection(listener: BaseAdFragment.MessageDialogListener.ConfirmListener) {
        // The listener gets a reason string. When an ad is shown, the call waits until the ad
        // is dismissed.
        if (isInterstitialReady) {
            val adManager = FullScreenAdManager.getInstance(FullScreenAdManager.AdType.INTERSTITIAL)
            adManager.showAd(this, object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    listener.onConfirm("ad_has_been_dismissed")
                }
            })
        } else {
            // Without a ready ad, the listener is called at once, so the fragment never waits.
            listener.onConfirm("no_ad_fill")
        }
    }

    /**
     * True on the nav graph's start destination. It is also true when the last reported fragment
     * is LotteryCardsFragment, even if the nav controller is unset or points elsewhere.
     */
    private fun isOnHomeScreen(): Boolean {
        val graph = navController?.graph
        val destination = navController?.currentDestination
        if (graph != null && destination != null && graph.startDestinationId == destination.id) {
            return true
        }
        return currentFragment is LotteryCardsFragment
    }

    /**
     * The first home-screen check while isReviewRequested is false only increments
     * "last_review_count" and returns false. Later calls compare the stored count with
     * "rating_count", which defaults to 3. Example: with a stored 2, the home visit stores 3 and
     * returns false, and the next call reads 3 >= 3 and returns true.
     */
    private fun shouldShowReview(): Boolean {
        val lotteryApplication: LotteryApplication = (application as LotteryApplication)
        if (!lotteryApplication.shouldShowRatingPrompt()) {
            return false
        }
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(lotteryApplication)
        val lastCount = sharedPrefs.getInt("last_review_count", 0)
        Logger.logInfo(MainActivity::class.java.simpleName, "isReadyToReview.lastCount : $lastCount")
        if (isOnHomeScreen() && !isReviewRequested) {
            sharedPrefs.edit { putInt("last_review_count", lastCount + 1) }
            isReviewRequested = true
            return false
        }
        val configCount = sharedPrefs.getInt("rating_count", 3)
        Logger.logInfo(MainActivity::class.java.simpleName, "isReadyToReview?(lastCount >= configCount) ? ${lastCount >= configCount}")
        return lastCount >= configCount
    }


    /**
     * On a top-level destination from appBarConfiguration, navigateUp opens the drawer. Elsewhere
     * it pops to the parent destination.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }


    /**
     * The home button toggles the drawer only when isOnHomeScreen is true. Otherwise it goes to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (isOnHomeScreen() && item.itemId == android.R.id.home) {
            val drawer = binding.drawerLayout
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else {
                drawer.openDrawer(GravityCompat.START)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logs the drawer tap to analytics as an "OPEN_DRAWER" event, with the given name under
     * "content_type", between start and end log lines.
     */
    private fun reportDrawerEvent (
        event: String) {
       Logger.logInfo(MainActivity::class.java.simpleName, "reportFirebaseEvent:start: $event")
       val bundle = Bundle().apply { putString("content_type", event) }
        AnalyticsTracker.logBundleEvent("OPEN_DRAWER", bundle, baseContext)
       Logger.logInfo(MainActivity::class.java.simpleName, "reportFirebaseEvent:end: $event")
    }

    private fun requestNotificationPermission() {
        // Notification permission is requested at runtime only on API 33 and above
        if (notificationPermissionRequested ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            AppUtils.hasNotificationPermission(this)
        ) return


        val bundle = Bundle().apply {
            putInt("title", 9961)
        }
        // The user sees an explanation dialog first. The system prompt runs only from its confirm
        // click, and that click also blocks any repeat request.
        CustomDialogFragment.newInstance(bundle, DialogInterface.OnClickListener { _, _ ->
            notificationPermissionRequested = true
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 125)
        }).show(supportFragmentManager, "dialog")
    }

    /**
     * Builds a mailto link whose subject holds the caller's text, the device model, the OS release
     * and a fixed version string. All of it is URL-encoded so spaces and non-ASCII text survive.
     * If starting the intent fails, the error is logged, shown as a toast and reported to
     * Crashlytics.
     */
    private fun sendFeedbackMail(context: Context, subject: String) {
        val emailUrl = ("mailto:support@app.example"
                + "?subject=" + Uri.encode(
            subject + " 問題反應與建議 " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_3.7.7"
        ))
        try {
            val emailIntent =
                Intent(Intent.ACTION_VIEW, emailUrl.toUri())
            emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(emailIntent)
        } catch (e: Exception) {
            Logger.logWarningWithThrowable(
                "sendCustomServiceMail",
                e.message,
                e
            )
            Toast.makeText(context, "您的裝置不支援此操作", Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance()
                .recordException(e)
        }
    }

    private fun setupNavigation() {
        // Setup Navigation Drawer and Navigation Controller
        val drawerLayout = binding.drawerLayout
        val navView = binding.navView
        // Null keeps each drawer icon in its own colors instead of a shared tint.
        navView.itemIconTintList = null
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        navController = navHostFragment.navController

        // These three destinations are top-level, so the toolbar shows the drawer icon on them
        // instead of an up arrow.
        appBarConfiguration = AppBarConfiguration.Builder(
            R.id.nav_home, R.id.nav_update_desc, R.id.nav_tools
        )
            .setDrawerLayout(drawerLayout)
            .build()

        navController?.let {
            setupActionBarWithNavController(it, appBarConfiguration)
            navView.setupWithNavController(it)
            // Set after setupWithNavController, this replaces the listener that call installed, so
            // every drawer tap goes through handleDrawerItem and then closes the drawer.
            navView.setNavigationItemSelectedListener { item ->
                handleDrawerItem(item)
                drawerLayout.closeDrawer(GravityCompat.START)
                true
            }
        }
    }

    private fun setupActionBarBackground() {
        supportActionBar?.setBackgroundDrawable(colorDrawable)
    }

    /**
     * Moves the show onto the main thread when called from elsewhere. A failed show is reported to
     * Crashlytics rather than thrown.
     */
    private fun showDialogSafely(bundle: Bundle) {
        val customDialog = CustomDialogFragment.newInstance(bundle)
        val task = Runnable {
            try {
                customDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        if (Looper.getMainLooper().isCurrentThread) {
            task.run()
        } else {
            runOnUiThread(task)
        }
    }

    /**
     * The "title" int picks the dialog. Codes such as 5, 999 and 9995 match the cases handled in
     * onDialogResult.
     */
    private fun showTitledDialog(titleId: Int) {
        val bundle = Bundle().apply { putInt("title", titleId) }
        showDialogSafely(bundle)
    }

    private fun showAlertDialog(message: String?) {
        val bundle = Bundle().apply {
            putInt("title", 9992)
            putString("_message", message)
            putString("_title", "樂透+ 訊息")
        }
        showDialogSafely(bundle)

    }

    /**
     * The value may be a bare package name, as from the drawer, or a full store link, as from
     * onUriOpened. The 9995 result hands it to openMarketPage either way.
     */
    private fun showUriDialog(uri: String) {

        val bundle = Bundle().apply {
            putInt("title", 9995)
            putString("_dialog_param_uri", uri)
        }
        showDialogSafely(bundle)
    }


    override fun onDialogResult(requestCode: Int, uri: Uri?) {
        when (requestCode) {
            // Opens the video whose id AppUtils.getYoutubeId supplies, ignoring the uri.
            5 -> AppUtils.openYoutubeVideo(this, AppUtils.getYoutubeId(this))
            9995 -> AppUtils.openMarketPage(this, uri.toString())

            998 -> {
                // Launches the app if it is installed, otherwise opens its store page.
                val pkgName = "com.norrator.tonii"
                if (AppUtils.isPackageInstalled(this, pkgName)) {
                    AppUtils.launchApp(this,  pkgName)
                } else {
                    AppUtils.openMarketPage(this, pkgName)
                }
            }

            // Clearing "key_first" makes later launches skip the first-launch dialog, and the
            // permission flow starts right away.
            999 -> {
                val prefs: SharedPreferences =
                    getSharedPreferences("first_prefs", MODE_PRIVATE)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putBoolean("key_first", false)
                editor.apply()
                requestNotificationPermission()
            }

        }
    }

    /**
     * Only the "share" key is handled. It passes the bundle's "_title" and "_url" to the share
     * sheet.
     */
    override fun onResultBundle(resultBundle: Bundle, requestKey: String) {
        when (requestKey) {
            "share" -> AppUtils.shareText(this, resultBundle.getString("_title"), resultBundle.getString("_url"))
        }
    }

    override fun onDialogDismissed(requestCode: Int) {
        // Dismissing dialog 999 closes the activity.
        if (requestCode == 999) {
            finish()
        }
    }

    /**
     * Store links go through the confirmation dialog first. The map case ignores the given uri and
     * opens a fixed map search.
     */
    override fun onUriOpened(uri: Uri, type: String) {
        when (type) {
            "store" -> showUriDialog(uri.toString())
            "browser" -> {
                val openBrowserIntent = Intent(Intent.ACTION_VIEW, uri)
                openBrowserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(openBrowserIntent)
                } catch (e: ActivityNotFoundException) {
                    // An empty link, or one no installed app opens, leaves the user where they are.
                }
            }
            "youtube" -> AppUtils.openYoutubeVideo(this, uri.toString())
            "lotoshopmap" -> {
                val gmmIntentUri = "https://maps.google.com/maps?q=台灣彩卷&t=h&z=17"
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri.toUri())
                mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mapIntent)
            }
            "big_pack_desc" -> {
                showTitledDialog(6)
            }
        }
    }

    /**
     * Here position is read as a scroll offset in pixels. With fading on, it becomes the toolbar
     * alpha through computeToolbarAlpha. With fading off, the alpha stays where onFragmentChanged
     * left it.
     */
    override fun onPageSelected(position: Int) {
        Logger.logInfo(MainActivity::class.simpleName!!, "scroll: $position, enable: $toolbarFadeEnabled")
        if (toolbarFadeEnabled) {
            val alpha = computeToolbarAlpha(position)
            Logger.logInfo(MainActivity::class.simpleName!!, "scroll: $position, alpha: $alpha, enable: $toolbarFadeEnabled")
            colorDrawable.alpha = alpha
        }
    }
}
