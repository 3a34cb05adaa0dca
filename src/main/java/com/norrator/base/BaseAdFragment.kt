package com.norrator.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowMetrics
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import app.lottery.CustomDialogFragment
import app.navigation.NavigationCallbacks
import loading.LoadingDialog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.lang.ref.WeakReference

/**
 * Base fragment with AdMob banner integration and lifecycle management.
 *
 * Provides:
 * - Centralized banner ad loading and management
 * - Automatic ad visibility based on FullScreenAdManager state
 * - Dynamic menu provider integration
 * - Navigation callbacks to parent activities
 */

abstract class BaseAdFragment : Fragment() {

    private var adView: AdView? = null
    private var adRequest: AdRequest? = null
    private var adSize: AdSize? = null

    /**
     * Menu Provider for Fragments
     */
    protected var menuProvider: MenuProvider? = null

    /**
     * ActionBar for all child Fragments.
     */
    protected var supportActionBar: ActionBar? = null

    protected lateinit var onActivityInteractionListener: NavigationCallbacks

    protected var callbacks: PageSelectedListener? = null
        private set

    /**
     * The Loading dialog for time-consuming searching.
     */
    protected var loadingDialog: LoadingDialog? = null
        private set

    /**
     * Screen name tag or Identifier of a child Fragment instance
     * is implemented in a child class and used for screen tracking with AnalyticsTracker.
     */
    open val screenName: String?
        get() = null

    /**
     * Tag of a child Fragment used for logging.
     */
    protected abstract val logTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.logInfo(logTag, "onCreate invoked!!")
        super.onCreate(savedInstanceState)

        // Theme of the loading dialog
        loadingDialog = LoadingDialog(activity, R.style.LoadingDialog)
        loadingDialog?.setCancelable(true)

        // One screen_view event is logged per onCreate, so recreation logs again. Only subclasses
        // returning a non-null screenName are tracked.
        screenName?.also { screen ->
            trackScreen(screen)
        }

    }

    private fun trackScreen(screenName: String) {
        val bundle = Bundle().apply { putString("screen_name", screenName) }
        AnalyticsTracker.logBundleEvent("screen_view", bundle, activity)
    }


    override fun onDestroy() {
        // Destroys AdView before invoking superclass's method.
        Logger.logInfo(logTag, "onDestroy invoked!!")

        // The banner is destroyed before super.onDestroy. The dialog reference is only dropped
        // here, because onPause already dismissed it.
        adView?.destroy()
        if(loadingDialog != null) loadingDialog = null

        super.onDestroy()
    }

    override fun onPause() {
        Logger.logInfo(logTag, "onPause invoked!!")
        // Counterpart of addMenuProvider in onResume. Removing it keeps the menu from being
        // duplicated on the next resume.
        menuProvider?.also { provider ->
            activity?.also { (it as MenuHost).removeMenuProvider(provider) }
        }
        adView?.pause()

        // A showing loading dialog is dismissed so it does not remain while the fragment is
        // paused.
        loadingDialog?.also { loading ->
            if(loading.isShowing) { loading.dismissLoading() }
        }

        super.onPause()
    }

    override fun onResume() {
        Logger.logInfo(logTag, "onResume invoked!!")


        super.onResume()
        // Added after super.onResume and removed in onPause, so the menu entries exist only while
        // resumed. The host activity must be a MenuHost.
        menuProvider?.also { provider ->
            activity?.also { (it as MenuHost).addMenuProvider(provider, viewLifecycleOwner, Lifecycle.State.RESUMED) }
        }
        adView?.resume()
    }

    override fun onStart() {
        super.onStart()

        // ad load is always retried when no ad is shown.
        val adNotShown = !FullScreenAdManager.getInstance(FullScreenAdManager.AdType.OPEN_AD).isReady

        // When the open ad is ready, the banner is hidden rather than loaded. Nothing here makes
        // it visible again.
        if(adNotShown) { adView?.also { adV -> adRequest?.also { adR -> adV.loadAd(adR) } } }
        else { adView?.also { if(it.visibility == View.VISIBLE) it.visibility = View.GONE } }

        // Runs on every start, so the host is told each time the fragment returns, not only on
        // first attach.
        onActivityInteractionListener.onFragmentChanged(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Layouts without ad_container get no banner. adView then stays null and every later
        // pause, resume, load and destroy call is skipped.
        val adContainer = view.findViewById<FrameLayout>(R.id.ad_container) ?: return
        val context = view.context
        val wfm = WeakReference(context)

        wfm.get()!!.also { mContext ->
            // A view recreated from the back stack replaces the banner of the previous view.
            adView?.destroy()
            adView = AdView(mContext)

            // The listener is attached only while an activity is present.
            activity?.also { mActivity -> adView!!.adListener = BannerAdListener(mActivity, adView) }

            // Create an extra parameter that aligns the bottom of the expanded ad to the
            // bottom of the banner.
            if(logTag == "LotteryCheckerFragment") {
                // Only the fragment whose logTag equals "LotteryCheckerFragment" requests a
                // collapsible banner, and it uses its own ad unit id.
                val extras = Bundle()
                extras.putString("collapsible", "bottom")
                adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                adView!!.adUnitId = getString(R.string.banner_small_collapse_ad_unit_id)
            }
            else {
                adRequest = AdRequest.Builder().build()
                adView!!.adUnitId = getString(R.string.banner_small_ad_unit_id)
            }

            // Relies on adSize set in onAttach, which only happens for an AppCompatActivity host.
            adView!!.setAdSize(adSize!!)
            adContainer.addView(adView)
        }
    }

    interface MessageDialogListener {
        interface ConfirmListener { fun onConfirm(reason: String) }
        fun onMessage(type: String, destination: String)
    }

    interface PageSelectedListener { fun onPageSelected(position: Int) }

    protected fun getGameTitle(keyGame: String): String {
        // Falls back to "Lottery 649" when there is no activity or the key is unknown. URL keys
        // and short codes map to the same titles.
        val mActivity = activity ?: return "Lottery 649"
        return when (keyGame) {
            "http://xd539" -> ContextCompat.getString(mActivity, R.string.title_d539)
            "http://xl649" -> ContextCompat.getString(mActivity, R.string.title_l649)
            "http://xsl638" -> ContextCompat.getString(mActivity, R.string.title_sl638)
            "http://xl3d/" -> ContextCompat.getString(mActivity, R.string.title_l3d)
            "http://xl4d/" -> ContextCompat.getString(mActivity, R.string.title_l4d)
            "D539" -> ContextCompat.getString(mActivity, R.string.title_d539)
            "L649" -> ContextCompat.getString(mActivity, R.string.title_l649)
            "SL638" -> ContextCompat.getString(mActivity, R.string.title_sl638)
            else -> "Lottery 649"
        }
    }

    /**
     * Safely navigate to a destination by checking if the action exists in the current destination.
     * This prevents crashes when trying to navigate to destinations that aren't reachable from the current destination.
     *
     * @param direction The NavDirections action to navigate to
     */
    protected fun NavController.navigateSafely(direction: NavDirections) {
        val currentDestination = this.currentDestination
        // Navigates only if the current destination defines this action id. Otherwise the call
        // does nothing, including when there is no current destination.
        val actionDestination = currentDestination?.getAction(direction.actionId)

        if (actionDestination != null) {
            navigate(direction)
        }
    }

    protected fun showMessageDialog(message: String, title: String? = "\u6a02\u900f+ \u8a0a\u606f") {
        // Skipped when the fragment is not added, since parentFragmentManager throws
        // IllegalStateException then.
        if (isAdded) {
            val ft = parentFragmentManager
            val mBundle = Bundle()
            mBundle.putInt("title", 9992)
            mBundle.putString("_message", message)
            mBundle.putString("_title", title)

            CustomDialogFragment.newInstance(mBundle)
                .show(ft, "dialog")
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onAttach(context: Context) {
        Logger.logInfo(logTag, "onAttach invoked!!")
        super.onAttach(context)
        try {
            // Hosts without PageSelectedListener are accepted. The cast failure is swallowed and
            // callbacks stays null.
            callbacks = context as PageSelectedListener
        } catch (ignored: Exception) {
        }

        try {
            // NavigationCallbacks is mandatory. onStart uses this lateinit field, so a host
            // lacking it fails attach here instead.
            onActivityInteractionListener = context as NavigationCallbacks
            if (context is AppCompatActivity) {
                val activity = context as Activity
                // Every AppCompatActivity host is forced to portrait before the banner size is
                // measured.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                // width in pixels paired with the screen density
                val widthAndDensity: Pair<Float, Float>

                // On API 30 and up, the current window bounds give the width. Older releases read
                // the default display's metrics. Both yield a pixel width paired with a density.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowsMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
                    val bounds: Rect = windowsMetrics.bounds
                    widthAndDensity = bounds.width().toFloat() to resources.displayMetrics.density
                }
                else {
                    val adDisplay: Display = activity.windowManager.defaultDisplay
                    val outMetrics = DisplayMetrics()
                    adDisplay.getMetrics(outMetrics)
                    widthAndDensity = outMetrics.widthPixels.toFloat() to outMetrics.density
                }

                // Banner width in dp is the pixel width divided by density. For example, 1080 px
                // at density 2.625 gives 411 dp for the anchored adaptive size.
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (widthAndDensity.first / widthAndDensity.second).toInt())
            }

        } catch (e: ClassCastException) {
            // Rethrown naming the host, so the fragment cannot attach without the interface.
            throw ClassCastException("$context must implement OnFragmentInteractionListener")
        }
    }
}
