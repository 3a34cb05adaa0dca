package pelvarix

import android.content.Context
import android.webkit.WebView

class AdSessionFactory {

    /**
     * Returns null when config is null or adType matches none of the known values.
     */
    fun createSession(
        context: Context,
        config: AdVerificationConfig?,
        webView: WebView?
    ): AbsOmController? {
        val adType: String? = config?.adType
        var session: AbsOmController? = null
        // The two data params give web sessions. nameParam gives a native session with
        // hasInitialized false; nameValueParam and versionParam give one with true.
        if (AdVerificationConfig.dataParam == adType) {
            session = createWebSession(context, webView, false)
        } else if (AdVerificationConfig.dataVersionParam == adType) {
            session = createWebSession(context, webView, true)
        } else if (AdVerificationConfig.nameParam == adType) {
            session = createNativeSession(context, config!!.verifications, false)
        } else if (AdVerificationConfig.nameValueParam == adType || AdVerificationConfig.versionParam == adType) {
            session = createNativeSession(context, config!!.verifications, true)
        }
        return session
    }

    fun createWebSession(
        context: Context,
        webView: WebView?,
        hasInitialized: Boolean
    ): AbsOmController {
        return DisplayAdOmController(context, webView, hasInitialized)
    }

    fun createNativeSession(
        context: Context,
        verificationScripts: List<VerificationResource>,
        hasInitialized: Boolean
    ): AbsOmController {
        return MeasuredAdSession(context, verificationScripts, hasInitialized)
    }
}
