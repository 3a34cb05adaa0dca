package com.norrator.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrator.view.GamePiece
import databinding.GamePieceBinding

/**
 * Adapter class for our custom GamePiece views.
 */
class NumberAdapter(
    private var numbers: List<String>,
    private val numberSelected: GamePiece.OnNumberSelectedListener
) : RecyclerView.Adapter<NumberAdapter.PieceViewHolder>() {

    class PieceViewHolder(val piece: GamePiece) : RecyclerView.ViewHolder(piece)

    // associates the piece to a view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceViewHolder {
        // We inflate the game piece layout
        val inflater = LayoutInflater.from(parent.context)
        /**
         * attachToRoot is false because RecyclerView attaches the view itself.
         */
        val binding = GamePieceBinding.inflate(inflater, parent, false)
        val piece = binding.root
        return PieceViewHolder(piece)
    }

    // ties the data produced to an instance of the piece at the specified position,
    // and that instance is bound to this PieceViewHolder
    override fun onBindViewHolder(holder: PieceViewHolder, position: Int) {
        val piece = holder.piece
        piece.text = numbers[position]
        // Set on every bind, since a recycled holder may come from any position.
        piece.numberSelectedListener = numberSelected
    }

    override fun getItemCount() = numbers.size

    /**
     * Only children currently attached are reset; pieces scrolled off or waiting for reuse keep
     * their state.
     */
    fun resetPieces(recyclerView: RecyclerView) {
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val view = recyclerView.getChildAt(i)
            if (view is GamePiece) view.reset()
        }
    }
}
