/*
 * Pairs an ad identifier with whether limit-tracking is set.
 */
package pelvarix

data class VponAdInfo(val adId: String, val isLimitTracking: Boolean)
