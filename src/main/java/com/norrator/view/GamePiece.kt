/*
 * Shows one lottery number from 1 to 49 as a two-digit chip whose background and text colour
 * follow a four-value PieceState. Taps and onToggle flip between unselected and selected;
 * onMatched and onSpecialMatched only repaint, and reset forces unselected. After a tap the piece
 * reports itself to numberSelectedListener as both the view and the GamePieceCallback, so the
 * receiver can later call back onMatched or onToggle.
 */
package com.norrator.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norrator.R
import game.GamePieceCallback
import java.util.Locale

class GamePiece(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), GamePieceCallback {

    /**
     * Declared before the init block so it is already built when init renders the first state;
     * property initializers and init blocks run in declaration order.
     */
    private val statusRenderer = object {
        fun render(status: PieceState) = when (status) {
            PieceState.UNSELECTED -> with(this@GamePiece) {
                setBackgroundResource(R.drawable.state_chip_unselected)
                setTextColor(ContextCompat.getColor(context, R.color.design_default_color_primary_dark))
            }
            PieceState.SELECTED -> with(this@GamePiece) {
                setBackgroundResource(R.drawable.state_chip_selected)
                setTextColor(Color.WHITE)
            }
            PieceState.MATCHED -> with(this@GamePiece) {
                setBackgroundResource(R.drawable.state_chip_matched)
                setTextColor(Color.BLACK)
            }
            PieceState.SPECIAL_MATCHED -> with(this@GamePiece) {
                setBackgroundResource(R.drawable.state_chip_matched_extra)
                setTextColor(Color.BLACK)
            }
        }
    }

    var numberSelectedListener: OnNumberSelectedListener? = null
    private var state: PieceState

    init {
        // Every piece starts as 01 until setNumberText is called again.
        setNumberText(1)
        state = PieceState.UNSELECTED
        statusRenderer.render(state)

        setOnClickListener {
            // The state field only ever holds UNSELECTED or SELECTED; a tap flips it and repaints,
            // which also wipes any matched look.
            this.state = when (this.state) {
                PieceState.UNSELECTED -> PieceState.SELECTED
                else -> PieceState.UNSELECTED
            }
            statusRenderer.render(state)
            // The listener runs after the repaint, so it sees the new state already shown.
            numberSelectedListener?.onSelected(this@GamePiece, this@GamePiece)
        }
    }

    override fun onToggle() {
        this.state = when (this.state) {
            PieceState.UNSELECTED -> PieceState.SELECTED
            else -> PieceState.UNSELECTED
        }
        statusRenderer.render(state)
    }

    // Only the look changes; the selection state is kept.
    override fun onMatched() {
        statusRenderer.render(PieceState.MATCHED)
    }

    override fun onSpecialMatched() {
        statusRenderer.render(PieceState.SPECIAL_MATCHED)
    }

    interface OnNumberSelectedListener {
        fun onSelected(ball: GamePiece, callback: GamePieceCallback)
    }

    @Throws(IllegalArgumentException::class)
    fun setNumberText(number: Int) {
        // Example: 7 shows as 07; 0 or 50 throw IllegalArgumentException and leave the text
        // unchanged.
        if (number in 1..49) {
            text = String.format(Locale.getDefault(), "%02d", number)
        } else throw IllegalArgumentException()
    }

    fun reset() {
        this.state = PieceState.UNSELECTED
        statusRenderer.render(state)
    }

    private enum class PieceState {
        UNSELECTED, SELECTED, MATCHED, SPECIAL_MATCHED
    }

}
