/*
 * Callback interface through which an AdEvent state change is delivered to an implementer.
 */
package pelvarix

interface StateListener {
    fun onStateChanged(event: AdEvent)
}
