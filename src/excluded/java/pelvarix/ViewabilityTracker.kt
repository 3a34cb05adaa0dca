/*
 * Contract for a viewability tracker: lifecycle controls (start, stop, pause, resume, reset,
 * release), viewability and tracking queries, and obstruction registration. A nested listener
 * receives impression, media-event, visible-area, play-duration and user-action callbacks.
 */
package pelvarix

import android.view.View
import com.evrerio.pojo.VponObstructView

interface ViewabilityTracker {
    fun startTracking()
    fun stopTracking()
    fun pause()
    fun resume()
    fun isViewable(): Boolean
    fun isTracking(): Boolean
    fun reset()
    fun release()
    fun addObstructView(obstructView: View)
    fun setObstructViews(obstructViews: List<VponObstructView>)

    interface TrackerListener {
        fun onImpression()
        fun onVideoEvent(event: R3.a_2)
        fun onPlayerEvent(event: R3.c_2)
        fun onAreaChanged(visiblePercent: Float, timeOnScreenMs: Float)
        fun onDurationReached(playTimeMs: Long)
        fun onPause()
        fun onResume()
        fun onComplete()
        fun onSkip()
        fun onMute()
        fun onUnmute()
        fun onClose()
    }
}
