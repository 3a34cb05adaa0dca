/*
 * Drives open measurement for a display ad shown in a WebView, on top of the shared logic in
 * AbsOmController. The constructor clears the inherited ad session. startAdSession creates a
 * session from the WebView and the video flag, then resets the started flag. fireAdLoaded reports
 * the loaded event only when the started flag is set, the ad is not a video and no loaded event
 * has gone out yet. The event is sent on TaskRunner, and the loaded flag is set only after that
 * send succeeds.
 */
package pelvarix

import android.content.Context
import android.webkit.WebView

internal class DisplayAdOmController(
    context: Context,
    val webView: WebView?,
    isVideo: Boolean) : AbsOmController(context, isVideo) {

    init {
        setAdSession(null)
        if(webView == null) {
            SdkLog.verbose("AbsOmController", "construct DisplayAdOmController webview is null, om will not work")
        }
    }

    override fun startAdSession() {
        // A null WebView is passed through as well; the log below runs only when createAdSession
        // returns a session.
        setAdSession(createAdSession(webView, isVideoAd()))
        if(getAdSession() != null) {
            SdkLog.verbose("OPEN-MEASUREMENT", "adSession(${getAdSession()!!.adSessionId}).created !!")
        }
        // The started flag is false after every new session, so fireAdLoaded stays silent until
        // that flag is set to true.
        setSessionStarted(false)
    }

    override fun fireAdLoaded() {
        if(!isSessionStarted()) {
            SdkLog.verbose("OPEN-MEASUREMENT", "skip doAdEventLoaded, _isAdSessionStart == false, " +
                    "make sure to call doAdSessionStart first, adSessionId(${getAdSession()?.adSessionId}")
            return
        }
        if(isVideoAd()) {
            SdkLog.verbose("OPEN-MEASUREMENT", "is video ad, skip doAdEventLoaded")
            return
        }
        if (isLoadedCalled()) {
            SdkLog.verbose("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
            return
        }

        getAdEvents()?.let {
            TaskRunner.execute {
                try {
                    it.loaded()
                    // This runs only after loaded() returns, so a call that throws leaves the flag
                    // false and a later fireAdLoaded can try again.
                    setLoaded(true)
                    SdkLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded")
                } catch (e: IllegalArgumentException) {
                    SdkLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalArgumentException:${e.message}")
                } catch (e: IllegalStateException) {
                    SdkLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalStateException:${e.message}")
                }
            }
        } ?: SdkLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, adEvents is null, make sure to call createAdEvent first")
    }
}
