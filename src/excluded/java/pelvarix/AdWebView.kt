/*
 * Shows ad content in a full-size, transparent, non-scrolling WebView. Lifecycle callbacks from
 * the ad controller are forwarded into the page as JavaScript calls on a bridge object. Each
 * callback builds a guarded script in fireEvent, and runScript posts that script to the main
 * thread for evaluation. Network images start blocked and stay blocked until
 * setBlockLoadImage(false) is called. The companion builds a user-agent string from the platform
 * default.
 */
package pelvarix

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

open class AdWebView(context: Context) : WebView(context), AdController.AdLifecycleListener {

    /**
     * Last URL loaded through the normal path; it starts as about:blank so the first real URL
     * loads unchanged.
     */
    var currentUrl: String = "about:blank"

    init {
        configureSettings()
        contentDescription = "VponWebView"
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isVerticalScrollBarEnabled = false
    }

    private fun evaluateScript(webView: AdWebView, script: String) {
        webView.evaluateJavascript(script, null)
    }

    override fun fireImpression() {
        SdkLog.verbose(TAG, "fireImpressionEvent")
        fireEvent("onImpression")
    }

    override fun fireResume() {
        SdkLog.verbose(TAG, "fireResumeEvent")
        fireEvent("onResume")
    }

    override fun firePause() {
        SdkLog.verbose(TAG, "firePauseEvent")
        fireEvent("onPause")
    }

    override fun fireShow() {
        SdkLog.verbose(TAG, "fireShowEvent")
        fireEvent("onShow")
    }

    /**
     * The try/catch inside the script handles a page without the bridge object or handler: the
     * error is logged to the page console instead of thrown. For example, onPause becomes a call
     * to window._internal_android.onPause().
     */
    private fun fireEvent(event: String) {
        val script =
            "javascript:try{window._internal_android.$event();}catch(e){console.log(e);}"

        runScript(script)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings() {
        // A zero scale leaves the initial zoom to the platform default, and a zero color is fully
        // transparent.
        setInitialScale(0)

        setBackgroundColor(0)

        val settings = getSettings()
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        settings.setDomStorageEnabled(true)
        settings.setAllowFileAccess(false)
        settings.setAllowContentAccess(false)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        settings.setGeolocationEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setBlockNetworkImage(true)
    }
    fun clearWebData() {
        clearCache(true)
        clearHistory()
        setBlockLoadImage(true)
    }

    override fun loadUrl(url: String) {

        SdkLog.verbose(TAG, "loadUrl($url) invoked!!")

        // A repeated URL gets a _dynamic query parameter holding the current milliseconds, so
        // loading page?a=1 twice sends page?a=1&_dynamic=<millis> the second time. currentUrl
        // keeps the plain URL, so every further repeat gets a fresh value.
        if (currentUrl == url) {
            // Same URL again: add a timestamp parameter so the page is really reloaded
            val uriBuilder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("_dynamic", System.currentTimeMillis().toString())
            super.loadUrl(uriBuilder.toString())
        } else {
            super.loadUrl(url)
            currentUrl = url
        }
    }

    fun runScript(script: String) {
        // WebView methods must run on the UI thread, so callers may be on any thread; the script
        // runs later, not before this returns.
        Handler(Looper.getMainLooper()).post {
            evaluateScript(this, script)
        }
    }

    fun setBlockLoadImage(flag: Boolean) {
        getSettings().blockNetworkImage = flag
    }

    companion object UserAgentProvider {
        private const val TAG = "VponWebView"
        fun userAgent(context: Context): String {
            var defaultUserAgent: String? = null

            // If the platform lookup throws, the JVM http.agent property is used instead; if that
            // is also null, only the suffix is returned.
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                defaultUserAgent = System.getProperty("http.agent")
            }
            val builder: StringBuilder = StringBuilder()
            if (defaultUserAgent != null) {
                var i = 0
                val length = defaultUserAgent.length
                while (i < length) {
                    val c = defaultUserAgent.get(i)
                    // Keep printable ASCII, escape everything else
                    if (c.code > 31 && c.code < 127) {
                        builder.append(c)
                    } else {
                        builder.append(String.format("\\u%04x", c.code))
                    }
                    ++i
                }
            }
            // Appended directly after the escaped agent, with no separating space.
            builder.append("(Mobile; pelvarix-sdk-a-v5.7.4)")
            return builder.toString()
        }
    }
}
