/*
 * Exposes methods that page JavaScript in the ad's web view can call. Android runs such calls on a
 * background thread, so most methods re-post their work to the UI thread through
 * AdUtils.runOnUiThread before reaching the VideoEventHandler. Only onClose, which calls the
 * controller directly, and getLastViewablePercentage, which must return a value to the script, run
 * on the calling thread.
 */
package pelvarix

import android.webkit.JavascriptInterface
import R3.InteractionType
import R3.PlayerMode

class VponNativeBridge(
        private val vponAdController: AdController,
        private val videoEventHandler: VideoEventHandler
) {

    companion object {
        const val TAG = "VponNativeBridgeImpl"
        const val EMPTY = ""
    }

    @JavascriptInterface
    fun onClose() {
        vponAdController.close()
    }

    /**
     * The passed interaction type is ignored; every call reports a click.
     */
    @JavascriptInterface
    fun onAdUserInteraction(interactionType: InteractionType?) {
        AdUtils.runOnUiThread {
            videoEventHandler.handleInteraction(InteractionType.CLICK)
        }
    }

    /**
     * Reports the call to action first, then a click, within one UI-thread task.
     */
    @JavascriptInterface
    fun performCallToAction() {
        AdUtils.runOnUiThread {
            videoEventHandler.onCallToAction()
            videoEventHandler.handleInteraction(InteractionType.CLICK)
        }
    }

    @JavascriptInterface
    fun onClick() {
        AdUtils.runOnUiThread {
            videoEventHandler.handleInteraction(InteractionType.CLICK)
        }
    }

    @JavascriptInterface
    fun onReplay() {
        AdUtils.runOnUiThread {
            videoEventHandler.onReplay()
        }
    }

    @JavascriptInterface
    fun onPlayerStateChanged(state: String?) {
        // Only the exact strings "fullscreen" and "normal" change the mode; anything else,
        // including null, is dropped without posting to the UI thread.
        val playerMode = when {
            state == "fullscreen" -> PlayerMode.FULLSCREEN
            state == "normal" -> PlayerMode.NORMAL
            else -> null
        }

        playerMode?.let {
            AdUtils.runOnUiThread {
                videoEventHandler.setPlayerMode(playerMode)
            }
        }
    }

    @JavascriptInterface
    fun onFirstQuartile() {
        AdUtils.runOnUiThread {
            videoEventHandler.onFirstQuartile()
        }
    }

    /**
     * Both volume entry points forward the same value, so a page may use either name.
     */
    @JavascriptInterface
    fun volumeChange(volume: Long) {
        AdUtils.runOnUiThread {
            videoEventHandler.onVolumeChange(volume)
        }
    }

    @JavascriptInterface
    fun onVolumeChange(volume: Long) {
        AdUtils.runOnUiThread {
            videoEventHandler.onVolumeChange(volume)
        }
    }

    /**
     * Returned synchronously to the calling script from ViewabilityUtil, without switching to the
     * UI thread.
     */
    @JavascriptInterface
    fun getLastViewablePercentage(): Double {
        return ViewabilityUtil.exposurePercentage(vponAdController)
    }

    @JavascriptInterface
    fun onStart(startX: Float, startY: Float) {
        AdUtils.runOnUiThread {
            videoEventHandler.onStart(startX, startY)
        }
    }

    @JavascriptInterface
    fun onResume() {
        AdUtils.runOnUiThread {
            videoEventHandler.onResume()
        }
    }

    @JavascriptInterface
    fun onPause() {
        AdUtils.runOnUiThread {
            videoEventHandler.onPause()
        }
    }

    @JavascriptInterface
    fun onMidPoint() {
        AdUtils.runOnUiThread {
            videoEventHandler.onMidPoint()
        }
    }

    @JavascriptInterface
    fun onThirdQuartile() {
        AdUtils.runOnUiThread {
            videoEventHandler.onThirdQuartile()
        }
    }

    @JavascriptInterface
    fun onComplete() {
        AdUtils.runOnUiThread {
            videoEventHandler.onComplete()
        }
    }

    @JavascriptInterface
    fun onBufferStart() {
        AdUtils.runOnUiThread {
            videoEventHandler.onBufferStart()
        }
    }

    @JavascriptInterface
    fun onBufferFinished() {
        AdUtils.runOnUiThread {
            videoEventHandler.onBufferFinished()
        }
    }
}
