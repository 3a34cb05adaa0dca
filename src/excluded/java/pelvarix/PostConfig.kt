/*
 * Immutable value holding BidWeight and AdChoicesInfo lists plus an optional ViewabilityDetection
 * defaulting to null.
 */
package pelvarix

data class PostConfig(val whiteList: List<BidWeight>, val adChoicesInfoList: List<AdChoicesInfo>, val viewabilityDetection: ViewabilityDetection? = null)
