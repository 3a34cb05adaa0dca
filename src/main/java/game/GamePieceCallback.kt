/*
 * Declares three no-argument callbacks for a board piece: one toggles it, and two mark it matched.
 */
package game

/**
 * What a number board asks of one of its pieces: toggle its selection, or show it as matched by a
 * drawn number or by the special number.
 */
interface GamePieceCallback {
    fun onToggle()

    fun onMatched()

    fun onSpecialMatched()
}
