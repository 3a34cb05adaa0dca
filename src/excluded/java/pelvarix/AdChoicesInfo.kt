/*
 * Immutable holder of a bid id with position and link strings; only the bid may be null.
 */
package pelvarix

internal data class AdChoicesInfo(val bid: String?, val position: String, val link: String)
