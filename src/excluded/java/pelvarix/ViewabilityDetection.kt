/*
 * Immutable pair of a check interval and the number of checks to run.
 */
package pelvarix

data class ViewabilityDetection(
    val interval: Long,
    val checkCounts: Int
)
