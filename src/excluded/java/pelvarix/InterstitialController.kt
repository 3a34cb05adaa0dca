/*
 * Runs a full-screen interstitial ad: it loads ad data, builds a container view holding a web view
 * for it, then starts a separate activity to show it and reports lifecycle events to listeners.
 * The companion's loadAd wires a new controller to a VponInterstitialAd and an
 * InterstitialLoadListener, which turns the controller's listener calls into the load callback and
 * fullScreenCallback events. onReceived must run before showAd: it swaps in a fresh web view and
 * exposure listener, and showAd starts that listener and hands the page content to the activity.
 * destroy finishes the activity, reports closing, then runs the base teardown.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrerio.ads.R
import com.evrerio.ads.VponAdActivity
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import com.evrerio.ads.VponFullScreenContentCallback
import com.evrerio.ads.VponInterstitialAd
import com.evrerio.ads.VponInterstitialAdLoadCallback
import com.evrerio.pojo.VponObstructView

class InterstitialController constructor(context: Context, licenseKey: String) :
    AbsAdnController(context, licenseKey) {

    /**
     * The web view is built through AdUtils.execute; if construction throws, isWebViewUnavailable
     * is set and later loadAd calls stop right after the base request.
     */
    init {
        AdUtils.execute {
            try {
                measureController = VponWebView(this@InterstitialController)

            } catch (e: Exception) {
                VponLog.error("VponInterstitialController", "webView construct fail")
                isWebViewUnavailable = true
            }
        }
        exposureListener2 = measureController
    }

    /**
     * Inflates the container with no parent, so the caller decides where it goes; its default
     * close button calls destroy, which also finishes the activity and fires onAdClosed.
     */
    fun createContainerView(): ViewGroup {
        val l = LayoutInflater.from(context);
        val vp = l.inflate(
            R.layout.vpon_interstitial_ad_container,
            null,
            false
        ) as RelativeLayout
        vp.findViewById<View>(R.id.vpon_interstitial_default_close_btn).setOnClickListener {
            VponLog.verbose("VponInterstitialController", "close clicked!!")
            destroy()
        }
        return vp
    }

    override fun onAdViewVisible() {
        super.onAdViewVisible()
        VponLog.verbose("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!")
        // The null check and the call happen under one hold of listenerLock, the same lock destroy
        // uses.
        synchronized(listenerLock) {
            if (null != adListener) {
                adListener!!.onAdOpened();
            }
        }
    }

    /**
     * The activity is finished before listeners hear onAdClosed, and super.destroy runs only after
     * the listener has been told.
     */
    override fun destroy() {
        activity?.finish()
        synchronized(listenerLock) {
            if (null != adListener) {
                VponLog.verbose("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!")
                adListener!!.onAdClosed();
            }
        }
        super.destroy()
    }

    override fun getPlacementType(): String {
        return "mraid.PLACEMENT_TYPE.INTERSTITIAL"
    }

    override fun getAdType(): String {
        return "mi"
    }

    /**
     * Each received ad replaces the container and, after reset, the web view; the new web view is
     * loaded with the ad and detached from any former parent, then placed at index 0, behind later
     * children such as the close button.
     */
    override fun onReceived(vponAdData: AdConfig) {
        super.onReceived(vponAdData)
        val vContainerView = createContainerView()
        adView2 = vContainerView
        reset()
        measureController = VponWebView(this@InterstitialController)
        exposureListener2 = measureController
        measureController?.let { p ->
            loadBannerUrl(p, vponAdData)
            val parent = p.parent
            val isViewGroup = parent is ViewGroup
            VponLog.verbose("VponInterstitialController", "viewParent instanceOf ViewGroup ? $isViewGroup")
            if (isViewGroup) {
                (parent as ViewGroup).removeView(p)
            }
            vContainerView.addView(p, 0)
        }
        // The web view is the exposure listener only briefly; this replaces it with one built from
        // the container view, the obstruct views and the ad id before registerViewListeners(true)
        // runs.
        exposureListener2 = ObstructedViewInfo(adView2, obstructViews, adId)
        registerViewListeners(true)
    }

    override fun loadAd(
        vponRequestParams: RequestParams,
        callback: AdWrapper.AdRequestCallback<AdConfig>
    ) {
        super.loadAd(vponRequestParams, callback)
        // When the web view could not be built, the method returns before clearing adContent.
        if (isWebViewUnavailable) return

        adContent = null
    }

    fun showAd() {
        VponLog.verbose("VponInterstitialController", "showInterstitialAd invoked!!")
        // An ad shows at most once: the ready flag is cleared before the data check, so a call
        // that fails with code 0 for missing data makes the next call fail with code 1.
        if (!isAdReady()) {
            fullScreenCallback?.onAdFailedToShowFullScreenContent(1)
            VponLog.error("VponInterstitialController", "InterstitialAd had been fired only once")
            return
        }
        setAdReady(false)
        if (null == vponAdData) {
            fullScreenCallback?.onAdFailedToShowFullScreenContent(0)
            VponLog.error("VponInterstitialController", "showInterstitialAd invoked, but ad data null")
            return
        }
        // Image loading is unblocked on the web view through AdUtils.execute before the activity
        // starts.
        AdUtils.execute {
            var wv = measureController
            if (wv != null) {
                wv.setBlockLoadImage(false)
            }
        }
        exposureListener2?.start()
        registerController(vponAdData?.pageContent, this)
        // NEW_TASK lets the activity start from a non-activity context; the controller is
        // registered under the page content, and the same value is passed as the intent extra.
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("k3y_vp0n_controller_", vponAdData?.pageContent)
        intent.setClass(context!!, VponAdActivity::class.java)
        context!!.startActivity(intent)
        notifyListeners(AdEvent.AD_SHOW)
    }

    var fullScreenCallback: VponFullScreenContentCallback? = null

    inner class ObstructedViewInfo constructor(
        adView: View?,
        obstructViews: List<VponObstructView?>?,
        adId: String?
    ) : ExposureListener(adView, obstructViews, adId)

    companion object {
        fun loadAd(
            context: Context,
            licenseKey: String,
            adRequest: VponAdRequest,
            adLoadCallback: VponInterstitialAdLoadCallback
        ) {
            val controller = InterstitialController(
                context, licenseKey
            )
            val ad = VponInterstitialAd(
                controller
            )
            controller.setAdListener(
                InterstitialLoadListener(
                    adLoadCallback,
                    ad,
                    controller
                )
            )
            controller.loadAd(
                adRequest.requestParams,
                AdnResponseHandler(controller)
            )
        }

        class InterstitialLoadListener(
            private val callback: VponInterstitialAdLoadCallback,
            private val ad: VponInterstitialAd,
            private val controller: InterstitialController
        ) : VponAdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                callback.onAdLoaded(ad)
            }

            /**
             * Maps the controller's integer codes to public error codes; unknown values, for
             * example 7, fall back to NETWORK_ERROR just as 2 does.
             */
            fun toErrorCode(errorCode: Int): VponAdRequest.VponErrorCode {
                return when (errorCode) {
                    99 -> VponAdRequest.VponErrorCode.EXCEED_ENDURANCE
                    0 -> VponAdRequest.VponErrorCode.INTERNAL_ERROR
                    1 -> VponAdRequest.VponErrorCode.INVALID_REQUEST
                    2 -> VponAdRequest.VponErrorCode.NETWORK_ERROR
                    3 -> VponAdRequest.VponErrorCode.NO_FILL
                    else -> VponAdRequest.VponErrorCode.NETWORK_ERROR
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                callback.onAdFailedToLoad(toErrorCode(errorCode))
            }

            /**
             * These callbacks read controller.fullScreenCallback at call time, so it may be set
             * after loading; while it is null the event is dropped.
             */
            override fun onAdImpression() {
                super.onAdImpression()
                controller.fullScreenCallback?.onAdImpression()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                controller.fullScreenCallback?.onAdShowedFullScreenContent()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                controller.fullScreenCallback?.onAdDismissedFullScreenContent()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                controller.fullScreenCallback?.onAdClicked()
            }
        }

    }
}
