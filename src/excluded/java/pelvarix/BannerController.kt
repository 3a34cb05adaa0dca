/*
 * Drives a banner ad: it requests ads through the base controller, shows a received ad in a newly
 * built web view inside the banner, and hides the banner on failure. For personalized requests
 * each loadAd schedules a one-shot Timer task that calls loadAd again after refreshIntervalMs, so
 * refreshes chain while the cancel-and-replace of the timer keeps one pending. Impressions are
 * held back while the banner or its parent is translucent. Each received ad installs a
 * BannerExposureListener that measures only while the view is on screen, and leaving the app or
 * destroy cancels the timer.
 */
package pelvarix

import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import com.evrerio.ads.VponAdRequest
import com.evrerio.ads.VponBanner
import com.evrerio.pojo.VponObstructView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

internal class BannerController(private val banner: VponBanner) :
    AbsAdnController<AdConfig>(banner.context, banner.licenseKey) {

    private val tag: String = "VponBannerController"

    /**
     * At most one timer is kept; it is null after cancelRefreshTimer, and each loadAd installs a
     * new one.
     */
    private var refreshTimer: Timer? = null

    init {
        // A failure inside this lambda sets isWebViewUnavailable, which later makes loadAd stop
        // right after sending the request.
        WebViewLoader.loadWebView {
            try {
                measureController = VponWebView(this)
            }
            catch (e: Exception) {
                VponLog.warn(tag, "webView construct fail", e)
                isWebViewUnavailable = true
            }
        }

        setExposureListener(measureController as ContentView?)
        adView = banner

        refreshTimer = Timer()
    }

    override val adSizeText: String
        get() = banner.adSize.toString()

    /**
     * The banner and its direct parent must both have alpha exactly 1; 0.99 blocks the impression.
     * A null adView or a parent that is not a View passes, and ancestors above the parent are not
     * checked.
     */
    override fun onImpression() {
        val adContentView = adView
        if (adContentView != null && adContentView.alpha != 1f) {
            VponLog.verbose(tag, "ad view adView.getAlpha() != 1, impression not sent")
        }
        else {
            val parent = adContentView?.parent
            if (parent is View && parent.alpha != 1f) {
                VponLog.verbose(
                    tag,
                    "ad view adView.parent.getAlpha() != 1, impression not sent",
                )
            }
            else {
                super.onImpression()
            }
        }
    }

    override fun onLeftApplication() {
        cancelRefreshTimer()
        super.onLeftApplication()
    }

    /**
     * A cancelled Timer cannot schedule again, which is why loadAd creates a new one; setting null
     * makes repeated calls no-ops.
     */
    private fun cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer!!.purge()
            refreshTimer = null
        }
    }

    override fun destroy() {
        cancelRefreshTimer()
        super.destroy()
    }

    /**
     * A null adSize reports INVALID_REQUEST without sending a request. Inside run, super and
     * loadAd still refer to this controller, not to the size.
     */
    override fun loadAd(
        vponRequestParams: RequestParams,
        callback: AdWrapper.AdRequestCallback<AdConfig>,
    ) {
        val adSize = banner.adSize

        adSize?.run {
            // The request goes out before the web view check, so it is sent even when no web view
            // could be built.
            super.loadAd(vponRequestParams, callback)

            if (isWebViewUnavailable) {
                return
            }

            setAdContent(null)

            if (refreshTimer != null) {
                cancelRefreshTimer()
            }
            refreshTimer = Timer()
            // only personalized ad has auto refresh
            if (vponRequestParams.isPersonalized) {
                // The task runs on the timer's background thread and calls loadAd, which cancels
                // this timer and arms a new one. Non-personalized requests get a timer with
                // nothing scheduled.
                refreshTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        adContent?.resume()
                        loadAd(vponRequestParams, callback)
                    }
                }, refreshIntervalMs)

            }

        } ?: run {
            VponLog.error(tag, "VponAdSize is null, fail to requestAd")
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST)
        }
    }

    override fun onReceived(vponAdData: AdConfig) {
        VponLog.verbose("VPON-AD-LIFECYCLE", "onReceived invoked!!")
        super.onReceived(vponAdData)

        // The old content is cleared before a fresh web view replaces measureController. A web
        // view that can't be built leaves it null, as at startup, and the ad is not shown.
        reset()

        measureController = try {
            VponWebView(this)
        } catch (e: Exception) {
            VponLog.warn(tag, "webView construct fail", e)
            null
        }
        // setExposureListener is called again below with a BannerExposureListener once the web
        // view is in place.
        setExposureListener(measureController as ContentView?)

        val vponWebView = measureController
        if (vponWebView != null) {
            loadBannerUrl(vponWebView, vponAdData)

            // Clearing the banner first leaves the new web view as its only child.
            banner.removeAllViews()
            banner.addView(vponWebView)
            banner.visibility = View.VISIBLE
        }
        else {
            VponLog.error(tag, "vponWebView is null")
        }

        setExposureListener(
            BannerExposureListener(
                adView,
                obstructViews,
                adId,
            ),
        )
        registerViewListeners(true)
    }

    override fun onAdFailed(error: VponAdRequest.VponErrorCode) {
        super.onAdFailed(error)
        // GONE frees the banner's layout space; the next onReceived sets it VISIBLE again.
        banner.visibility = View.GONE
    }

    override fun createWebViewCallback(): WebViewClientFactory {
        return BannerWebViewClient()
    }

    inner class BannerWebViewClient : AbsAdnController<AdConfig>.WebViewCallback() {
        override fun onPageFinished(view: WebView) {
            super.onPageFinished(view)

            // nudge the ad web view so it redraws its content
            val vpadWebView: View? = this@BannerController.measureController
            vpadWebView?.run {
                // Scrolling one pixel right and back leaves the net offset at zero.
                scrollBy(1, 0)
                scrollBy(-1, 0)
            }
        }
    }

    /**
     * Skips layout and scroll handling unless isAdViewEyeVisible is true, so measurements happen
     * only while the ad is on screen.
     */
    inner class BannerExposureListener(
        adView: View?,
        obstructViews: MutableList<VponObstructView?>?,
        adId: String?,
    ) : AbsVponAdController<AdConfig>.ExposureListener(adView, obstructViews, adId) {
        override fun onRectsMeasured(
            viewabilityPercent: Double,
            visibleRect: Rect,
            obstructedRect: Rect?,
            adRect: Rect,
        ) {
            super.onRectsMeasured(viewabilityPercent, visibleRect, obstructedRect, adRect)

            // A fixed locale keeps the decimal separator independent of the device setting; 12.3
            // logs as "12.30%".
            VponLog.verbose(
                "AbsExposureListener",
                "viewablePercent : " + String.format(
                    Locale.TAIWAN,
                    "%.2f",
                    viewabilityPercent,
                ) + "%",
            )
            VponLog.verbose(
                "AbsExposureListener",
                "rect : (" + visibleRect.left + "/" + visibleRect.top + "/" + visibleRect.right + "/" + visibleRect.bottom + ") ",
            )
        }

        override fun onGlobalLayout() {
            if (!isAdViewEyeVisible()) {
                VponLog.verbose("AbsExposureListener", "ad view not visible on screen")
            }
            else {
                super.onGlobalLayout()
            }
        }

        override fun onScrollChanged() {
            if (!isAdViewEyeVisible()) {
                VponLog.verbose("AbsExposureListener", "ad view not visible on screen")
            }
            else {
                super.onScrollChanged()

                // Only scroll changes push the current percent, visible rect and ad rect to
                // exposureListener2, with a null obstructed rect; layout changes do not.
                this@BannerController.exposureListener2?.fireExposureChange(
                    this@BannerController.viewabilityPercent,
                    this@BannerController.visibleRect,
                    null,
                    this@BannerController.adRect,
                )
            }
        }
    }
}
