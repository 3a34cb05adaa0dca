/*
 * Shows saved tickets as list rows, each row with its numbers and its prize counts. The adapter
 * builds a TicketViewHolder for each row and hands it the ticket at that position, along with the
 * game code and click listener. The holder chooses a number layout by game code, hides the prize
 * rows that game does not use, and fills the visible counts from the ticket's countByType().
 * setSelectedNumbers swaps the whole list.
 */
package app.numbers

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norrator.base.GameNumbersAdapter
import com.norrator.base.Logger.logInfo
import com.norrator.room.SelectedNumbers
import databinding.NumbersBinding

class SelectNumbersAdapter(
    game: String,
    lotteryList: List<SelectedNumbers>,
    onClickListener: View.OnClickListener,
) : GameNumbersAdapter<SelectedNumbers>(game, lotteryList, onClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameNumbersAdapter.NumbersViewHolder =
        TicketViewHolder(
            NumbersBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )

    /**
     * numbers and onClickListener come from the base adapter, and the cast holds because
     * onCreateViewHolder only creates TicketViewHolder.
     */
    override fun onBindViewHolder(holder: GameNumbersAdapter.NumbersViewHolder, position: Int) {
        logInfo(TAG, "onBindViewHolder($game): $position")
        val lottery = numbers[position]
        (holder as TicketViewHolder).bindTicket(game, lottery, onClickListener)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedNumbers(selectedNumbers: List<SelectedNumbers>) {
        // The whole list is replaced, so notifyDataSetChanged rebinds every row rather than
        // animating item changes.
        numbers = selectedNumbers
        notifyDataSetChanged()
    }

    class TicketViewHolder(binding: NumbersBinding) : GameNumbersAdapter.NumbersViewHolder(binding.root) {
        private val prize1Count = binding.countsPrize1
        private val prize2Count = binding.countsPrize2
        private val prize3Count = binding.countsPrize3
        private val prize4Count = binding.countsPrize4
        private val prize5Count = binding.countsPrize5
        private val prize6Count = binding.countsPrize6
        private val prize7Count = binding.countsPrize7
        private val prize8Count = binding.countsPrize8
        private val prize9Count = binding.countsPrize9
        private val prize10Count = binding.countsPrize10

        /**
         * The base holder's number views are assigned here so its binding methods draw into this
         * layout.
         */
        init {
            number1View = binding.number1
            number2View = binding.number2
            number3View = binding.number3
            number4View = binding.number4
            number5View = binding.number5
            number6View = binding.number6
            specialView = binding.special
        }

        private fun hidePrizeViews(vararg views: View) {
            views.forEach { it.visibility = View.GONE }
        }

        private fun showPrizeCounts(counts: Map<String, Int>) {
            // Each view shows the first character of its label followed by that label's count. A
            // count of 3 shows the character then 3, and a label missing from counts shows 0.
            mapOf(
                "\u982d\u734e" to prize1Count,
                "\u8cb3\u734e" to prize2Count,
                "\u53c3\u734e" to prize3Count,
                "\u8086\u734e" to prize4Count,
                "\u4f0d\u734e" to prize5Count,
                "\u9678\u734e" to prize6Count,
                "\u67d2\u734e" to prize7Count,
                "\u634c\u734e" to prize8Count,
                "\u7396\u734e" to prize9Count,
                "\u666e\u734e" to prize10Count,
            ).forEach { (label, view) ->
                view.text = "${label.first()}${counts[label] ?: 0}"
            }
        }

        /**
         * Empty tokens are dropped, so " 1  2" splits to "", "1", "2" and yields "1" and "2".
         */
        private fun splitNumbers(numbers: String): Array<String> {
            val list = mutableListOf<String>()
            numbers.split("\\s+".toRegex()).forEach {
                if (it.isNotEmpty()) {
                    list.add(it)
                }
            }
            return list.toTypedArray()
        }

        /**
         * After the base binding, the special view is hidden and the sixth number view is forced
         * visible.
         */
        override fun bindNumbersWithSpecial(
            numbersArray: Array<String>,
            special: String,
        ) {
            super.bindNumbersWithSpecial(numbersArray, special)
            specialView?.visibility = View.GONE
            number6View?.visibility = View.VISIBLE
        }

        fun bindTicket(
            game: String,
            selectedNumbers: SelectedNumbers,
            onClickListener: View.OnClickListener,
        ) {
            // The ticket is stored in the row's tag, where a click handler that receives the view
            // can read it.
            itemView.tag = selectedNumbers
            itemView.setOnClickListener(onClickListener)
            val prizeCountMap = selectedNumbers.countByType()
            val numbers = splitNumbers(selectedNumbers.numbers)
            // A game code matching none of the branches binds no numbers, but its prize counts are
            // still filled in.
            when (game) {
                "http://xd539" -> {
                    bindNumbers(numbers)
                    // This game uses four prize rows, so the fifth through tenth rows are hidden.
                    hidePrizeViews(
                        prize5Count,
                        prize6Count,
                        prize7Count,
                        prize8Count,
                        prize9Count,
                        prize10Count,
                    )
                }
                "http://xl649" -> {
                    bindNumbersWithSpecial(numbers, selectedNumbers.special)
                    // This game hides only the eighth and ninth prize rows.
                    hidePrizeViews(
                        prize8Count,
                        prize9Count,
                    )
                }
                "http://xsl638" -> {
                    rebindWithSpecial(numbers, selectedNumbers.special)
                }
            }
            showPrizeCounts(prizeCountMap)
        }
    }

    companion object {
        private const val TAG = "SelectNumbersFragmentAdapter"
    }
}
