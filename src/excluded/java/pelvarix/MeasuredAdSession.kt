/*
 * A measurement controller for native ads, built from a list of verification resources.
 * createAdSession builds the session from those resources and clears isSessionStarted.
 * notifyAdLoaded then sends a loaded event at most once through adEvents, which must already
 * exist.
 */
package pelvarix

import android.content.Context

class MeasuredAdSession(
    context: Context,
    private val verificationScripts: List<VerificationResource>,
    hasInitialized: Boolean
) : AbsOmController(context, hasInitialized) {

    override fun createAdSession() {
        val s = buildAdSession(verificationScripts, isVideo)
        if (null != s) {
            VponLog.verbose("OPEN-MEASUREMENT", "adSession(${s.d()}).created !!")
        }
        adSession = s
        // A new session always starts as not started, whatever state the previous session was in.
        isSessionStarted = false
    }

    override fun notifyAdLoaded() {
        if (isLoadedCalled) {
            VponLog.verbose("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
            return
        }
        val event = adEvents
        if (event != null) {
            // Video and non-video ads use different event calls; isLoadedCalled is set only once
            // the call returns without throwing, so a failed attempt can be tried again.
            AdUtils.execute {
                try{
                    if (isVideo) {
                        event.d(
                            R3.e_2.b(
                                true,
                                R3.d_2.STANDALONE
                            )
                        )
                    } else {
                        event.c()
                    }
                    isLoadedCalled = true
                    VponLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded")
                } catch (e: IllegalArgumentException) {
                    VponLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalArgumentException:${e.message}")
                } catch (e: IllegalStateException) {
                    VponLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalStateException:${e.message}")

                }
            }
        } else {
            VponLog.verbose("OPEN-MEASUREMENT", "doAdEventLoaded fail, adEvents is null, make sure to call createAdEvent first")
        }
    }
}
