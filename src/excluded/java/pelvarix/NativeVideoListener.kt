/*
 * Adapts VideoEventHandler callbacks to a ViewabilityTracker.TrackerListener. Each callback writes
 * a debug log under a fixed tag and then calls one listener method, passing any argument through
 * unchanged. With a null listener the callbacks only log, and onReplay and performCallToAction
 * only log in every case. The constructor reads advertisingId and androidId from DeviceInfo and
 * tries to build secureClient.
 */
package pelvarix

import R3.a_2
import R3.c_2
import android.content.Context
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

class NativeVideoListener(
    context: Context?,
    val listener: ViewabilityTracker.TrackerListener?,
    val videoTrackingData: VideoTrackingData,
) : VideoEventHandler {

    /**
     * Both ids are read once, at construction, and are not refreshed here.
     */
    var advertisingId: String? = DeviceInfo.getInstance(context).advertisingId

    var androidId: String? = DeviceInfo.getInstance(context).androidId

    var secureClient: RetrofitClient? = null

    /**
     * Any of the three key-store or TLS setup exceptions is swallowed and leaves secureClient
     * null, so the field may be null after construction.
     */
    init {
        try {
            secureClient = RetrofitClient.getInstance(KeyStoreProvider.getInstance(context))
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: KeyStoreException) {
        } catch (e: KeyManagementException) {
        }
    }

    override fun onPlayerStateChanged(state: c_2?) {
        AdLog.debug(
            "VponNativeVideoListenerImpl",
            "onPlayerStateChanged:$state",
        )
        listener?.onPlayerEvent(state)
    }

    override fun onResume() {
        AdLog.debug("VponNativeVideoListenerImpl", "onResume")
        listener?.onPause()
    }

    override fun onMidPoint() {
        AdLog.debug("VponNativeVideoListenerImpl", "onMidPoint")
        listener?.onResume()
    }

    override fun onComplete() {
        AdLog.debug("VponNativeVideoListenerImpl", "onComplete")
        listener?.onComplete()
    }

    override fun onBufferFinished() {
        AdLog.debug("VponNativeVideoListenerImpl", "onBufferFinished")
        listener?.onSkip()
    }

    override fun onThirdQuartile() {
        AdLog.debug("VponNativeVideoListenerImpl", "onThirdQuartile")
        listener?.onMute()
    }

    override fun onBufferStart() {
        AdLog.debug("VponNativeVideoListenerImpl", "onBufferStart")
        listener?.onUnmute()
    }

    override fun onFirstQuartile() {
        AdLog.debug("VponNativeVideoListenerImpl", "onFirstQuartile")
        listener?.onClose()
    }

    override fun onReplay() {
        AdLog.debug("VponNativeVideoListenerImpl", "onReplay")
    }

    override fun performCallToAction() {
        AdLog.debug("VponNativeVideoListenerImpl", "performCallToAction")
    }

    /**
     * The value is passed on as a Long, without scaling.
     */
    override fun onVolumeChange(value: Long) {
        AdLog.debug("VponNativeVideoListenerImpl", "onVolumeChange")
        listener?.onDurationReached(value)
    }

    override fun onPause() {
        AdLog.debug("VponNativeVideoListenerImpl", "onPause")
        listener?.onImpression()
    }

    /**
     * duration and volume reach onAreaChanged in the same order, without conversion.
     */
    override fun onStart(duration: Float, volume: Float) {
        AdLog.debug("VponNativeVideoListenerImpl", "onStart")
        listener?.onAreaChanged(duration, volume)
    }

    override fun onAdUserInteraction(interactionType: a_2?) {
        AdLog.debug("VponNativeVideoListenerImpl", "onAdUserInteraction")
        listener?.onVideoEvent(interactionType)
    }

    companion object {
    }
}
