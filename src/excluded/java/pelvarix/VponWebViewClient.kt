package pelvarix

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrerio.ads.VponAdRequest
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * @brief Reports the page load events and load errors of the ad's WebView
 * back to the ad controller and serves mraid.js to the loaded page.
 */
class VponWebViewClient(vponAdController: AdController) :
    WebViewClient() {
    /**
     * the ad controller that owns this client.
     */
    private val adController: AdController
    /**
     * Set true on construction and on every page start, and cleared when an https page finishes or
     * the banner page fails. The timeout check acts only while this is true.
     */
    private var pageLoading: Boolean
    private val webViewStateListener: AdController.WebViewClientFactory

    init {
        adController = vponAdController
        pageLoading = true
        webViewStateListener = vponAdController.webViewClientFactory
    }

    fun loadMraidScript(): InputStream? {
        return try {
            val context = adController.context
            val mraidJs = ResourcesHelper(context).mraidJsResource
            if (mraidJs != null) {
                // The whole script is copied into a byte array, so the returned stream stays
                // readable after both `use` blocks close their own streams.
                mraidJs.byteInputStream().use { input1 ->
                    ByteArrayOutputStream().use { output ->
                        input1.copyTo(output)
                        ByteArrayInputStream(output.toByteArray())
                    }
                }
            } else {
                null
            }
        } catch (ex: IOException) {
            VponLog.error(TAG, "Error combining MRAID resources: " + ex.message, ex)
            null
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Only the last path segment is matched, so a request from any host whose path ends in
        // mraid.js gets the local script. Any other named path returns null, which leaves the load
        // to the WebView.
        val lastPath = request.url?.lastPathSegment
        return if (lastPath != null) {
            buildMraidResponse(lastPath)
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }

    override fun onLoadResource(view: WebView?, url: String) {
        super.onLoadResource(view, url)
        VponLog.verbose(TAG, "onLoadResource(" + url + ")")
    }

    /**
     * @brief This is called when the WebView has an error while loading a page.
     * It reports a network error to the ad controller when the failing page
     * is the ad's banner page.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        VponLog.verbose(TAG, "onReceivedError: $description")
        val adData = adController.adConfig
        // Only a failure of the banner page itself fails the ad. Errors on subresources are just
        // logged.
        if (adData != null && adData.bannerUrl == failingUrl) {
            pageLoading = false
            adController.onAdFailed(VponAdRequest.VponErrorCode.NETWORK_ERROR)
        }
    }

    fun buildMraidResponse(path: String): WebResourceResponse? {
        VponLog.verbose(TAG, ">>>>>>> shouldInterceptRequest $path")
        if ("mraid.js" == path) {
            VponLog.verbose(TAG, "include mraid.js")
            // Set before the script is read, so it stays true even when loadMraidScript() returns
            // null.
            adController.isMraidIncluded = true

            return WebResourceResponse("text/html", "UTF-8", loadMraidScript())
        }

        return null
    }

    /**
     * Same banner rule as the older overload. Both URLs go through toString() so the two values
     * compare as text.
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        val errorCode = error.errorCode
        val errorDescription = error.description
        VponLog.verbose(TAG, "onReceivedError errorCode: $errorCode, description: $errorDescription")
        val adData = adController.adConfig
        if (adData != null && adData.bannerUrl.toString() == request.url.toString()) {
            pageLoading = false
            adController.onAdFailed(VponAdRequest.VponErrorCode.NETWORK_ERROR)
        }
    }

    /**
     * @brief This is called when the WebView starts to load a new page. It
     * notifies the state listener (except for about:blank) and schedules a
     * check for a page load timeout.
     */
    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        VponLog.verbose(TAG, "onPageStarted($url) invoked!!")
        super.onPageStarted(view, url, favicon)

        // about:blank skips the listener but still resets the load state and schedules a timeout
        // check.
        if ("about:blank" != url && view != null) {
            webViewStateListener.onPageStarted(view)
        }

        pageLoading = true
        pageTimedOut = false
        // Each start replaces the check of an earlier start, so only the current load can time
        // out, PAGE_LOAD_TIMEOUT after it started.
        if (view != null) {
            pageTimeoutCheck?.let { view.removeCallbacks(it) }
            val check = Runnable { handlePageTimeout(this, view) }
            pageTimeoutCheck = check
            view.postDelayed(check, PAGE_LOAD_TIMEOUT)
        }
    }

    private var pageTimeoutCheck: Runnable? = null

    /**
     * @brief This is called when the WebView finishes loading a page.
     * It notifies the state listener when the ad's banner page has finished
     * loading over https and the load has not timed out.
     */
    override fun onPageFinished(view: WebView, url: String?) {
        VponLog.verbose(TAG, "onPageFinished($url) invoked!!")
        super.onPageFinished(view, url)

        val data = adController.adConfig
        val bannerUrl = data?.bannerUrl ?: run {
            pageLoading = false
            VponLog.verbose(TAG, "getAdData or getBannerUrl is null, WebViewStateListener.onPageFinished skipped")
            return
        }

        // A non-https page has finished too, so it is not reported as timed out.
        if (view.url.isNullOrEmpty() || url.isNullOrEmpty() || !url.startsWith("https")) {
            pageLoading = false
            VponLog.verbose(
                TAG,
                "Invalid url or url doesn't contain https, WebViewStateListener.onPageFinished skipped"
            )
            return
        }

        pageLoading = false

        // A banner page that finishes after its timeout has fired is not reported as finished.
        if (bannerUrl == url && !pageTimedOut) {
            webViewStateListener.onPageFinished(view)
        }
    }

    /**
     * Set when the page load has timed out.
     */
    private var pageTimedOut: Boolean = false

    fun handlePageTimeout(webViewClient: VponWebViewClient, view: WebView) {
        if (webViewClient.pageLoading) {
            VponLog.verbose(
                TAG, "onPageStarted load page timeout"
            )
            webViewClient.webViewStateListener.onPageTimeout(view)
            webViewClient.pageTimedOut = true
        }
    }

    companion object {
        /**
         * Measured from onPageStarted, in milliseconds.
         */
        private const val PAGE_LOAD_TIMEOUT = 3000L // 3 seconds

        private const val TAG = "VponWebViewClient"
    }
}
