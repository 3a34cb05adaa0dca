/*
 * Chooses and builds a measurement controller for an ad from the ad type in its verification
 * config. createSession compares that type with the config's constants and hands off to
 * createWebSession, which wraps the WebView, or to createNativeSession, which wraps the config's
 * verification resources; both pass the hasInitialized flag through.
 */
package pelvarix

import android.content.Context
import android.webkit.WebView

class AdSessionFactory {

    fun createSession(
        context: Context,
        config: AdVerificationConfig?,
        webView: WebView?
    ): AbsOmController? {
        // A null config leaves adType null, which matches no constant, so the method returns null;
        // the config!! calls below are reached only when adType came from a non-null config.
        val adType: String? = config?.adType
        var session: AbsOmController? = null
        // The two data params give web sessions. NAME_PARAM gives a native session with
        // hasInitialized false; NAME_VALUE_PARAM and VERSION_PARAM give one with true.
        if (AdVerificationConfig.DATA_PARAM == adType) {
            session = createWebSession(context, webView, false)
        } else if (AdVerificationConfig.DATA_VERSION_PARAM == adType) {
            session = createWebSession(context, webView, true)
        } else if (AdVerificationConfig.NAME_PARAM == adType) {
            session = createNativeSession(context, config!!.getVerifications(), false)
        } else if (AdVerificationConfig.NAME_VALUE_PARAM == adType || AdVerificationConfig.VERSION_PARAM == adType) {
            session = createNativeSession(context, config!!.getVerifications(), true)
        }
        // Any unmatched type also gives null, so callers must handle a missing session.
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
