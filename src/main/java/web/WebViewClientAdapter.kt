/*
 * Decides, for each link the page follows, whether the WebView loads it itself or the link becomes
 * a (type, destination) message for the screen's listener. toMessage holds the whole mapping, and
 * shouldOverrideUrlLoading only forwards its result.
 */
package web

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.norrator.base.BaseAdFragment.MessageDialogListener
import com.norrator.base.LocalAssetWebViewClient

/**
 * Serves the bundled pages and turns the page's links into messages for the screen:
 * http://local_update reloads, http://xbigpack?term=T opens the big pack of term T, a game key
 * such as http://xl649?term=T opens the checker of that game, links to the bundled pages and the
 * lottery sites load in place, and any other link leaves the app for the browser.
 */
class WebViewClientAdapter(
    context: Context?,
    private val listener: MessageDialogListener
) : LocalAssetWebViewClient(requireNotNull(context)) {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // A null message means the WebView loads the link itself, hence false; any message is
        // handled here and returns true.
        val message = toMessage(request.url) ?: return false
        listener.onMessage(message.first, message.second)
        return true
    }

    companion object {
        private val IN_PLACE_HOSTS = setOf("assets-host.example", "lottery.com.tw", "lottery.example", "draws.example")

        private val GAME_KEYS = mapOf(
            "xl649" to "http://xl649",
            "xsl638" to "http://xsl638",
            "xd539" to "http://xd539",
            "xl3d" to "http://xl3d/",
            "xl4d" to "http://xl4d/"
        )

        /**
         * The (type, destination) message for a link, or null for a page that loads in place.
         */
        fun toMessage(uri: Uri): Pair<String, String>? {
            // A link without a host loads in place.
            val host = uri.host ?: return null
            val term = uri.getQueryParameter("term") ?: ""
            return when {
                host in IN_PLACE_HOSTS -> null
                host == "local_update" -> "local_update" to ""
                host == "xbigpack" -> "bigpack" to term
                GAME_KEYS.containsKey(host) -> GAME_KEYS.getValue(host) to term
                else -> "ex-browser" to uri.toString()
            }
        }
    }
}
