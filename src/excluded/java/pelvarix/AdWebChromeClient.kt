/*
 * Chrome client for ad web views that absorbs console output below error level and refuses every
 * geolocation request.
 */
package pelvarix

import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

class AdWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returning true marks the message as handled, so only errors fall through to the default
        // logging.
        return consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback,
    ) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)

        // No origin gets the location without the user's consent, and nothing is retained.
        callback.invoke(origin, false, false)
    }
}
