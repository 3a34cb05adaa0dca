/*
 * Base controller that ties one ad's view, its visibility measurement and its lifecycle callbacks
 * together. The constructor keeps the context only weakly and fetches the shared helper instances.
 * Each loadAd resets per-load state and stores the request's obstruction views. Once registered on
 * the view tree, an ExposureListener writes the measured percent and rects into this controller,
 * and doViewabilityCheck starts a Timer whose ViewabilityCheckTask reads those fields and fires
 * onImpression. Events reach the public adListener under listenerLock and the internal
 * StateListeners through notifyListeners.
 */
package pelvarix

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import com.evrerio.consent.VponUCB
import com.evrerio.pojo.VponObstructView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

/**
 * T is only handed on to AdWrapper and to the load callback type; no T value is read or stored in
 * this class.
 */
internal abstract class AbsVponAdController<T>(context: Context, adId: String?) : AdWrapper<T> {
    /**
     * Held weakly so the controller does not keep an Activity context alive; the context property
     * returns null once it has been collected.
     */
    var contextRef: WeakReference<Context>
        private set

    var adId: String?
    var activity: Activity? = null
        private set
    var adView: View? = null

    var adHelper: DeviceInfo
        private set
    var adTracker: NetworkInfoProvider
        private set
    var requestHelper: LocationProvider
        private set
    var ucb: VponUCB
        private set

    /**
     * Released by clearState when hasContent is true, and dropped from the state listeners by
     * resetVariables before a new load.
     */
    var adContent: ViewabilityTracker? = null

    /**
     * registerViewListeners does nothing until both this and adView are set.
     */
    var exposureListener: AbsExposureListener? = null

    override val context: Context?
        get() = contextRef.get()

    /**
     * Non-null means a check is already scheduled; doViewabilityCheck skips while it is set, and
     * destroy cancels and clears it.
     */
    var viewabilityTimer: Timer? = null
    /**
     * These three are written by ExposureListener.onRectsMeasured and read by ViewabilityCheckTask
     * on the Timer's thread; the percent is on a 0 to 100 scale, since the task compares it with
     * 50.0.
     */
    var visibleRect = Rect()
    var adRect: Rect = Rect()
    var viewabilityPercent = 0.0

    /**
     * ViewabilityCheckTask fires onImpression only once this is true and otherwise waits on
     * waitLock, so code that sets it must notify waitLock afterwards.
     */
    var exposed = false

    /**
     * The setter takes listenerLock so a listener swap cannot interleave with a notify that holds
     * the same lock.
     */
    override var adListener: VponAdListener? = null
        set(value) {
            synchronized(listenerLock) {
                field = value
            }
        }

    var adReady = false

    /**
     * Used as both the first delay and the period, in milliseconds, of the viewability Timer.
     */
    var refreshInterval = 76L
    /**
     * Number of samples over 50% that ViewabilityCheckTask needs when multiple pixels are used;
     * otherwise one sample is enough.
     */
    var checkCount = 13
    /**
     * Replaced from the request on each loadAd and emptied by clearState.
     */
    var obstructViews: MutableList<VponObstructView>? = null
        private set
    val listenerLock = Any()
    /**
     * Keeps registerViewListeners from adding the same listener to the view tree twice.
     */
    private var viewTreeAttached = false
    /**
     * exposureLock serializes the exposure-percent writes and onImpression calls made from
     * ViewabilityCheckTask; waitLock is the monitor that task waits on.
     */
    val exposureLock = Any()
    val waitLock = Any()

    /**
     * Notified in insertion order; duplicates are kept, so a listener added twice hears each event
     * twice.
     */
    private val listeners = ArrayList<StateListener>()

    override val isReady: Boolean
        get() {
            VponLog.verbose(LOG_TAG, "isAdReady ? $adReady")
            return adReady
        }

    /**
     * Every helper is looked up through contextRef right after it is set, so all of them get the
     * constructor's context.
     */
    init {
        contextRef = WeakReference(context)
        this.adId = adId
        adHelper = DeviceInfo.getInstance(contextRef.get())
        adTracker = NetworkInfoProvider.getInstance(contextRef.get())
        requestHelper = LocationProvider.getInstance(contextRef.get())
        ucb = VponUCB.getInstance(contextRef.get())

        VponLog.info("SDK-VERSION", "v5.7.4")
        VponLog.info("BUILD-DATE", "20250513")

        if (adId != null) VponLog.info("LICENSE-KEY", adId)
    }

    override fun destroy() {
        // The controller is marked not ready before content is released, and listeners hear
        // AD_DESTROYED last. The viewability timer and the view-tree listeners stop with it.
        adReady = false
        viewabilityTimer?.cancel()
        viewabilityTimer = null
        registerViewListeners(false)
        clearState()
        notifyListeners(AdEvent.AD_DESTROYED)
    }

    override fun getView(): View? = adView

    override fun onImpression() {
        notifyListeners(AdEvent.AD_IMPRESSION)
    }

    open fun onAdViewVisible() {}

    /**
     * Runs at the start of each loadAd: it unhooks the previous content and the view-tree
     * listeners, while adView stays assigned.
     */
    open fun resetVariables() {
        VponLog.verbose(LOG_TAG, "resetVariables invoked!!")
        removeListener(adContent)
        adContent = null
        registerViewListeners(false)
    }

    /**
     * At most one Timer is started. With refreshInterval 76, the task first runs after 76 ms and
     * then every 76 ms on the Timer's own thread until destroy cancels it.
     */
    open fun doViewabilityCheck(useMultiplePixels: Boolean) {
        VponLog.verbose(LOG_TAG, "doViewabilityCheck invoked")
        if (viewabilityTimer != null) {
            VponLog.verbose(LOG_TAG, "doViewabilityCheck.checkViewableTimer is not null, skip")
            return
        }
        viewabilityTimer = Timer()
        viewabilityTimer!!.schedule(ViewabilityCheckTask(useMultiplePixels, this), refreshInterval, refreshInterval)
    }

    /**
     * Registering is done only once per attach. Unregistering always stops measurement and removes
     * both tree listeners, and any exception from the observer is swallowed.
     */
    open fun registerViewListeners(shouldRegister: Boolean) {
        val view = adView
        val listener = exposureListener
        if (view != null && listener != null) {
            try {
                val observer = view.viewTreeObserver
                if (shouldRegister) {
                    if (!viewTreeAttached) {
                        viewTreeAttached = true
                        observer.addOnScrollChangedListener(listener)
                        observer.addOnGlobalLayoutListener(listener)
                    }
                } else {
                    viewTreeAttached = false
                    listener.stopMeasuring()
                    observer.removeOnScrollChangedListener(listener)
                    observer.removeOnGlobalLayoutListener(listener)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The obstruction list is emptied in place, so the request object that supplied it also sees
     * it cleared.
     */
    open fun clearState() {
        obstructViews?.clear()
        if (hasContent()) {
            this.adContent?.release()
        }
    }

    /**
     * Decides whether clearState releases adContent.
     */
    abstract fun hasContent(): Boolean

    /**
     * The callback runs while listenerLock is held, so the listener cannot be replaced in the
     * middle of the call.
     */
    fun notifyAdLoaded() {
        synchronized(listenerLock) {
            VponLog.verbose("VPON-AD-LIFECYCLE", "onAdLoaded invoked")
            this.adListener?.onAdLoaded()
        }
    }

    open fun assignAdView(adView: View?) {
        this.adView = adView
    }

    /**
     * The public listener receives only the numeric errorCode. The internal listeners hear
     * AD_FAILED_TO_LOAD while listenerLock is still held.
     */
    fun notifyAdFailedToLoad(vponErrorCode: VponAdRequest.VponErrorCode) {
        synchronized(listenerLock) {
            VponLog.verbose("VPON-AD-LIFECYCLE", "onAdFailedToLoad(${vponErrorCode.errorDescription}) invoked!!")
            this.adListener?.onAdFailedToLoad(vponErrorCode.errorCode)
            notifyListeners(AdEvent.AD_FAILED_TO_LOAD)
        }
    }

    override fun attachActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Only resets state and keeps the request's obstructions; the callback is not used here.
     */
    override fun loadAd(
        vponRequestParams: RequestParams,
        callback: AdWrapper.AdRequestCallback<T>
    ) {
        resetVariables()
        this.obstructViews = vponRequestParams.obstructions
    }

    /**
     * Null ids are ignored, and a second registration under the same id replaces the first.
     */
    open fun registerController(adId: String?, controller: AdWrapper<*>) {
        if (adId != null) controllers[adId] = controller
    }

    open fun addListener(l: StateListener?) {
        if (l != null) listeners.add(l)
    }

    open fun removeListener(l: StateListener?) {
        if (l != null) listeners.remove(l)
    }

    /**
     * Opens urlString in an external activity unless the ad view or its direct parent has alpha
     * under 0.5; for example, alpha 0.4 returns without opening. With no adView the checks are
     * skipped. NEW_TASK is required because the context may not be an Activity.
     */
    override fun setAdUnitId(urlString: String?) {
        val view = adView
        if (view != null) {
            if (view.alpha < 0.5) {
                VponLog.verbose("AbsVponAdController", "ad view adView.getAlpha() < 0.5, don't open url")
                return
            }
            val parentView = view.parent
            if (parentView is View) {
                if (parentView.alpha < 0.5) {
                    VponLog.verbose("AbsVponAdController", "ad view adView.parent.getAlpha() < 0.5, don't open url")
                    return
                }
            }
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(urlString)

        val ctx = contextRef.get()
        if (ctx != null) {
            try {
                ctx.startActivity(intent)
                // This runs only if startActivity returned.
                onLeaveApplication()
            } catch (e: ActivityNotFoundException) {
                // No app can handle the URL, so the app is not left.
            }
        } else {
            VponLog.verbose("AbsVponAdController", "startActivityFail, context null")
        }
    }

    /**
     * Runs on the caller's thread. A listener must not add or remove listeners from
     * onStateChanged, or the ArrayList iterator throws.
     */
    fun notifyListeners(type: AdEvent) {
        for (l in listeners) {
            l.onStateChanged(type)
        }
    }

    // Logs the response code of a call, or its failure.
    class LoggingCallback(
        private val tag: String,
        private val resume: Boolean
    ) : retrofit2.Callback<okhttp3.ResponseBody> {
        /**
         * resume picks the info level over the debug level for logging the response code.
         */
        override fun onResponse(call: retrofit2.Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
            if (resume) {
                VponLog.info(tag, "response.code : " + response.code())
            } else {
                VponLog.debug(tag, "response.code : " + response.code())
            }
        }

        /**
         * Failures whose Throwable has no message are not logged.
         */
        override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, t: Throwable) {
            val msg = t.message
            if (msg != null) VponLog.error(tag, msg, t)
        }
    }

    /**
     * An inner class, so the measurements it receives are written into the enclosing controller's
     * fields.
     */
    open inner class ExposureListener(
        rootView: View?,
        obstructions: MutableList<VponObstructView>?,
        adConfig: String?
    ) :
        AbsExposureListener(rootView, obstructions, adConfig) {
        override fun onRectsMeasured(
            percent: Double,
            visibleRect: Rect,
            rootViewRect: Rect?,
            adRect: Rect
        ) {
            viewabilityPercent = percent
            this@AbsVponAdController.visibleRect = visibleRect
            this@AbsVponAdController.adRect = adRect
        }

        override fun onExposed() {
            VponLog.verbose("AbsExposureListener", "onAdViewVisible invoked!!")
            onAdViewVisible()
        }
    }

    companion object {
        private const val LOG_TAG = "AbsVponAdController"
        // Controllers registered by ad id
        private val controllers: ConcurrentHashMap<String, AdWrapper<*>> = ConcurrentHashMap()

        /**
         * The entry is removed on read, so a controller is handed out once; a second call with the
         * same id returns null.
         */
        fun takeController(adId: String?): AdWrapper<*>? {
            val controller = controllers[adId]
            controllers.remove(adId)
            return controller
        }
    }
}
