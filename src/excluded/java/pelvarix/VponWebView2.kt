/*
 * An ad web view that also listens to AdController and relays its full-screen, back-button and
 * exposure events into the page by running JavaScript calls on the page's _internal_video object.
 * Each script wraps its call in try/catch, so a missing object only logs to the console.
 * addVideoBridge installs the reverse path, which lets the page call VponNativeBridge.
 */
package pelvarix

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

class VponWebView2(context: Context) : AdWebView(context), AdController.AdControllerListener {

    init {
        // Lets the page load images over the network.
        settings.blockNetworkImage = false
    }

    override fun fireEnterFullScreen() {
        VponLog.verbose("VponWebView","fireEnterFullScreen")
        val javaScriptString = "javascript:try{_internal_video.enterFullscreen();}catch(e){console.log(e);}"
        runScript(javaScriptString)
    }

    override fun fireBackButtonClicked() {
        VponLog.verbose("VponWebView","fireBackButtonClicked")
        val javaScriptString = "javascript:try{_internal_video.backBtnClk();}catch(e){console.log(e);}"
        runScript(javaScriptString)
    }

    override fun fireExposureChangeEvent2(exposure: Double, visibleRect: Rect, addViewRect: Rect?, adViewRect: Rect) {
        VponLog.verbose("VponWebView","fireExposureChangeEvent($exposure/${visibleRect.toShortString()}) invoked!!")

        var visibleRectangleJSON = JSONObject()
        var adViewRectJSON = JSONObject()

        // A JSONException while building the rectangles skips the script entirely.
        try {

            // Pixel rectangles are divided by screen density and rounded to dp; for example,
            // density 2.75 turns left 550 into 200 and width 1080 into 393.
            val density = DeviceInfo.factory.createFor(context).getDisplayMetrics().density

            visibleRectangleJSON.put("x", (visibleRect.left / density).roundToInt())
            visibleRectangleJSON.put("y", (visibleRect.top / density).roundToInt())
            visibleRectangleJSON.put("width", (visibleRect.width() / density).roundToInt())
            visibleRectangleJSON.put("height", (visibleRect.height() / density).roundToInt())


            adViewRectJSON.put("x", (adViewRect.left / density).roundToInt())
            adViewRectJSON.put("y", (adViewRect.top / density).roundToInt())
            adViewRectJSON.put("width", (adViewRect.width() / density).roundToInt())
            adViewRectJSON.put("height", (adViewRect.height() / density).roundToInt())

            val exposureString = exposure.toString()
            val visibleRectangleString = visibleRectangleJSON.toString()
            val adViewRectString = adViewRectJSON.toString()

            // The third argument is formatted from a literal null, so the script receives
            // JavaScript null in that position.
            val javaScriptString = String.format(
                "javascript:try{_internal_video.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);}catch(e){console.log(e);}",
                exposureString,
                visibleRectangleString,
                null,
                adViewRectString
            )
            VponLog.verbose("VponWebView","fireExposureChangeEvent javaScriptString : $javaScriptString")

            runScript(javaScriptString)

        } catch (e:JSONException) {}

    }
    /**
     * Registers a new bridge object under the shared bridge name; Android makes it visible to
     * pages loaded after this call.
     */
    @SuppressLint("JavascriptInterface")
    fun addVideoBridge(vponAdController: AdController, videoEvents: VideoEventHandler) {
        addJavascriptInterface(
            VponNativeBridge(
                vponAdController,
                videoEvents
            ), JsBridgeNames.SupportResponse.getName()
        )
    }
}
