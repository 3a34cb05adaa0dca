/*
 * Pushes native state into the hosted page by building javascript: URLs that call methods on
 * window._internal_android. Each call is wrapped in try/catch, so a page-side error is only logged
 * to the console. Every push goes through runScript, which passes it on only when a controller is
 * attached and its canRunScript allows it. A view built with the plain Context constructor
 * therefore never runs them. The AdController constructor wires the web client, the chrome client
 * and the native bridge.
 */
package pelvarix

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.location.Location
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class VponWebView(context: Context) :
    AdWebView(context),
    AdController.ContentView {
    private var adController: AdController? = null

    @SuppressLint("JavascriptInterface")
    constructor(adController: AdController) : this(adController.context!!.applicationContext) {
        this.adController = adController
        setWebViewClient(VponWebViewClient(adController))
        setWebChromeClient(AdWebChromeClient())
        addJavascriptInterface(VponNativeBridgeImpl(adController), VponNativeBridge.getInterfaceName())
    }

    override fun fireExposureChange(
        percent: Double,
        visibleRect: Rect,
        rootViewRect: Rect?,
        adViewRect: Rect
    ) {
        VponLog.verbose(
            LOG_TAG,
            "fireExposureChangeEvent(" + percent + "/" + visibleRect.toShortString() + ") invoked!!"
        )
        val wvVisible = JSONObject()
        val wvAd = JSONObject()
        try {
            // Rects arrive in pixels and are divided by display density into density-independent
            // units; for example, left 300 at density 3.0 gives x 100.
            val density = DeviceInfo.getInstance(context).displayMetrics.density

            wvVisible.put("x", (visibleRect.left / density).roundToInt())
            wvVisible.put("y", (visibleRect.top / density).roundToInt())
            wvVisible.put("width", (visibleRect.width() / density).roundToInt())
            wvVisible.put("height", (visibleRect.height() / density).roundToInt())

            wvAd.put("x", (adViewRect.left / density).roundToInt())
            wvAd.put("y", (adViewRect.top / density).roundToInt())
            wvAd.put("width", (adViewRect.width() / density).roundToInt())
            wvAd.put("height", (adViewRect.height() / density).roundToInt())

            // The third argument, the root view rect, is always sent as the literal null, whatever
            // rootViewRect holds.
            val javaScriptString = String.format(
                "javascript:try{_internal_android.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);}catch(e){console.log(e);}",
                percent.toString(), wvVisible.toString(), null, wvAd.toString()
            )
            VponLog.verbose(LOG_TAG, "fireExposureChangeEvent javaScriptString : " + javaScriptString)
            VponLog.debug(LOG_TAG, javaScriptString)
            runScript(javaScriptString)
        } catch (ignored: JSONException) {
        }
    }

    override fun onDeviceReady() {
        val javascript =
            "javascript:try{window._internal_android.onDeviceReady();}catch(e){console.log(e);}"
        runScript(javascript)
    }

    /**
     * A null location sends nothing to the page.
     */
    override fun setLocation(location: Location?) {
        if (location != null) {
            val locationObject = JSONObject()
            try {
                locationObject.put("lat", location.latitude)
                locationObject.put("lon", location.longitude)
                locationObject.put("type", 1)
                locationObject.put("accuracy", location.accuracy.toDouble())

                // The fix's age in whole seconds: a fix taken 12500 ms ago gives 12, because the
                // Long division truncates before the rounding.
                locationObject.put("lastfix", ((System.currentTimeMillis() - location.time) / 1000).toFloat().roundToInt())
                val javascript = String.format(
                    "javascript:try{window._internal_android.setLocation(%1\$s);}catch(e){console.log(e);}",
                    locationObject.toString()
                )
                runScript(javascript)
            } catch (ignored: JSONException) {
            }
        }
    }

    /**
     * placementType is inserted without quotes, so the page evaluates it as a JavaScript
     * expression; a null argument becomes the literal null.
     */
    override fun setPlacementType(placementType: String?) {
        val javaScriptString = String.format(
            "javascript:try{window._internal_android.setPlacementType(%1\$s);}catch(e){console.log(e);}",
            placementType
        )
        runScript(javaScriptString)
    }

    override fun setVideoType(isVideoType: Int) {
        val javaScriptString = String.format(
            Locale.TAIWAN,
            "javascript:try{window._internal_android.isVideoAd(%1\$d);}catch(e){console.log(e);}",
            isVideoType
        )
        runScript(javaScriptString)
    }

    override fun setScreenSize(width: Int, height: Int) {
        val javaScriptString = String.format(
            Locale.TAIWAN,
            "javascript:try{window._internal_android.setScreenSize(%1\$d,%2\$d);}catch(e){console.log(e);}",
            width,
            height
        )
        runScript(javaScriptString)
    }

    /**
     * A JSONException in the first block leaves appInfoObj partly filled, but the second block
     * still runs and both objects are sent.
     */
    override fun setEnvFromNative(
        sdkVersion: String?,
        appId: String?,
        ifa: String?,
        isLimitAdTruckingSetted: Boolean,
        reqId: String?,
        bid: String?
    ) {
        val appInfoObj = JSONObject()
        val htmlObj = JSONObject()
        try {
            appInfoObj.put("sdkVersion", sdkVersion)
            appInfoObj.put("appId", appId)
            appInfoObj.put("ifa", ifa)
            // Sent as the string "1" or "0" rather than as a JSON boolean.
            appInfoObj.put("limitAdTracking", if (isLimitAdTruckingSetted) "1" else "0")
        } catch (ignored: JSONException) {
        }
        try {
            htmlObj.put("reqId", reqId)
            htmlObj.put("bid", bid)
            // nid is added only when the controller reports an skm ad.
            if (adController != null && adController!!.isSkmAd()) htmlObj.put("nid", "skm")
        } catch (ignored: JSONException) {
        }

        // Logs the same script that is built and run below.
        VponLog.debug(LOG_TAG, String.format(
                "javascript:try{window._internal_android.setEnvFromNative(%1\$s,%2\$s);}catch(e){console.log(e);}",
                appInfoObj.toString(), htmlObj.toString()
            ))

        val javaScriptString = String.format(
            "javascript:try{window._internal_android.setEnvFromNative(%1\$s,%2\$s);}catch(e){console.log(e);}",
            appInfoObj.toString(), htmlObj.toString()
        )
        runScript(javaScriptString)
    }

    override fun noticeExpand() {
        val javaScriptString =
            "javascript:try{window._internal_android.noticeExpand();}catch(e){console.log(e);}"
        runScript(javaScriptString)
    }

    /**
     * Scripts are dropped silently when no controller is attached or canRunScript returns false.
     */
    override fun runScript(script: String) {
        if (adController != null && adController!!.canRunScript()) super.runScript(script)
    }

    companion object {
        private const val LOG_TAG = "VponWebView"
    }
}
