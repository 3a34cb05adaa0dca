/*
 * Binds lottery draw records to RecyclerView cards. Before a record reaches ViewHolder.bind, the
 * adapter swaps any null or empty numbers for a zero placeholder and reports the record to
 * Crashlytics. bind then fills the title, term and detail text, chooses a ball layout by game
 * code, and tags the card with a history URL that the shared click listener reads. updateLotteries
 * replaces the whole list and redraws every row, applying the same placeholder rule up front.
 */
package app.lottery

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.databinding.CardLotteryBinding
import com.norrator.R
import com.norrator.base.GameNumbersAdapter
import com.norrator.base.GameNumbersAdapter.NumbersViewHolder
import com.norrator.room.LotteryNumbers
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * This class adapts [LotteryNumbers] data to a RecyclerView
 * by setting the text fields of each view holder
 * based on the adapter position.
 * Each item's view is tagged with its history page URL and gets the passed in click listener.
 *
 * @property ranked Whether the detail line shows the prize rank instead of the winner count.
 */
class LotteryCardsAdapter @JvmOverloads constructor(
    game: String,
    lotteryList: List<LotteryNumbers>,
    onClickListener: View.OnClickListener,
    private val ranked: Boolean = false
) : GameNumbersAdapter<LotteryNumbers>(game, lotteryList, onClickListener) {

    /**
     * Zero-filled number strings sized per game: five pairs, three, four, or six for any other
     * code, so a record with no numbers still fills the layout that bind chooses. Only the
     * URL-form codes are matched here, so short codes such as D539 fall to the six-pair default.
     */
    private fun placeholderFor(game: String) = when (game) {
        "http://xd539" -> "00 00 00 00 00"
        "http://xl3d/" -> "00 00 00"
        "http://xl4d/" -> "00 00 00 00"
        else -> "00 00 00 00 00 00"
    }

    /**
     * Reads the item from the base class's numbers list, reports an empty record, then binds a
     * copy so the stored item stays unchanged.
     */
    override fun onBindViewHolder(holder: NumbersViewHolder, position: Int) {
        val currentItem = numbers[position]
        // Crashlytics: Log the empty numbers issue
        if (currentItem.numbers.isNullOrEmpty()) {
            FirebaseCrashlytics.getInstance().log("Lottery numbers is empty at position: $position")
            FirebaseCrashlytics.getInstance().recordException(
                IllegalStateException("Lottery numbers are empty for game: $game, term: ${currentItem.term}")
            )
        }
        // takeUnless yields null for a null or empty string, and the elvis then supplies the
        // game's placeholder; for example, an empty record for a three-number game code binds as
        // 00 00 00.
        val safeItem = currentItem.copy(
            numbers = currentItem.numbers.takeUnless { it.isNullOrEmpty() } ?: placeholderFor(game)
        )
        (holder as ViewHolder).bind(game, safeItem, onClickListener, ranked)
    }

    /**
     * Wires the generated card binding into the base holder's nullable view slots, which bind and
     * the base bindNumbers helpers write through.
     */
    class ViewHolder(binding: CardLotteryBinding) : NumbersViewHolder(binding.root) {

        init {
            titleView = binding.title
            dateView = binding.date
            detailView = binding.detail
            number1View = binding.number1
            number2View = binding.number2
            number3View = binding.number3
            number4View = binding.number4
            number5View = binding.number5
            number6View = binding.number6
            specialView = binding.special
        }

        /**
         * Maps both URL-form and short game codes to a page name; any unmatched code, including
         * L649, falls to the six-number page.
         */
        private fun buildHistoryUrl(game: String, date: String): String {
            val gameUrlName = when (game) {
                "http://xd539", "D539"   -> "d539_show"
                "http://xl3d/"           -> "l3d_show"
                "http://xl4d/"           -> "l4d_show"
                "http://xsl638", "SL638" -> "sl638_show"
                else                     -> "l649_show"
            }
            // The second argument fills the dt query parameter without encoding; bind passes the
            // draw term here, not the date.
            return String.format("%s/%s?c=his&m=nt&dt=%s", "https://lottery.com.tw", gameUrlName, date)
        }

        /**
         * Rank labels map to fixed hex colors, and an unlisted label falls back to the same grey
         * as the last entry. A new map is built on every call.
         */
        private fun getRankColor(rank: String): Int = Color.parseColor(
            mapOf(
                "頭獎" to "#FC2D56",
                "貳獎" to "#F09B18",
                "參獎" to "#FDC930",
                "肆獎" to "#B7DD9E",
                "伍獎" to "#709AF6",
                "陸獎" to "#FC8B9E",
                "柒獎" to "#EAA7EA",
                "捌獎" to "#FDC930",
                "玖獎" to "#F09B18",
                "普獎" to "#DDDDDD"
            )[rank] ?: "#DDDDDD"
        )

        /**
         * Shows four orange balls and hides the fifth, sixth and special views. number4View is
         * made visible again because a recycled holder may have had it hidden by bindThreeNumbers.
         * The array needs indexes 0 to 3, or this throws.
         */
        private fun bindFourNumbers(list: Array<String>) {
            specialView?.visibility = View.GONE
            number1View?.text = list[0]
            number1View?.setBackgroundResource(R.mipmap.circle_orange)
            number2View?.text = list[1]
            number2View?.setBackgroundResource(R.mipmap.circle_orange)
            number3View?.text = list[2]
            number3View?.setBackgroundResource(R.mipmap.circle_orange)
            number4View?.text = list[3]
            number4View?.setBackgroundResource(R.mipmap.circle_orange)
            number4View?.visibility = View.VISIBLE
            number5View?.visibility = View.GONE
            number6View?.visibility = View.GONE
        }

        /**
         * Same as the four-number layout but with the fourth ball hidden; the array needs at least
         * three entries.
         */
        private fun bindThreeNumbers(list: Array<String>) {
            specialView?.visibility = View.GONE
            number1View?.text = list[0]
            number1View?.setBackgroundResource(R.mipmap.circle_orange)
            number2View?.text = list[1]
            number2View?.setBackgroundResource(R.mipmap.circle_orange)
            number3View?.text = list[2]
            number3View?.setBackgroundResource(R.mipmap.circle_orange)
            number4View?.visibility = View.GONE
            number5View?.visibility = View.GONE
            number6View?.visibility = View.GONE
        }

        /**
         * Binds this view holder to the given area of a [LotteryNumbers].
         */
        fun bind(
            game: String, lotteryNumbers: LotteryNumbers,
            onClickListener: View.OnClickListener, ranked: Boolean?
        ) {
            // Logs again when called directly with empty numbers; from onBindViewHolder the record
            // has already been given a placeholder.
            if (lotteryNumbers.numbers.isNullOrEmpty()) {
                // Crashlytics: Log when numbers are empty
                FirebaseCrashlytics.getInstance().log("Lottery numbers is empty for term: ${lotteryNumbers.term}")
                FirebaseCrashlytics.getInstance().recordException(
                    IllegalStateException("Lottery numbers are empty for game: $game, term: ${lotteryNumbers.term}")
                )
            }
            // Title
            titleView?.text = lotteryNumbers.date
            // Period
            dateView?.text = itemView.context.getString(R.string.term, lotteryNumbers.term)
            // Winning Numbers
            val thisNumberList = lotteryNumbers.numberList
            // Message
            if (ranked!!) {
                // In ranked mode the winnerCounts field carries the rank label, which is shown as
                // is and colored by getRankColor.
                detailView?.text = lotteryNumbers.winnerCounts
                detailView?.setTextColor(getRankColor(lotteryNumbers.winnerCounts))
            } else {
                // The two digit-game codes use the match-count string, and every other game uses
                // the winner-count string.
                if (game == "http://xl3d/" || game == "http://xl4d/")
                    detailView?.text =
                        itemView.context.getString(R.string.number_match, lotteryNumbers.winnerCounts)
                else
                    detailView?.text =
                        itemView.context.getString(R.string.winning_count, lotteryNumbers.winnerCounts)
                // A count of 0 is shown in black and any other count in red; ? marks a draw not
                // yet settled, and its text is replaced with the pending message.
                when (lotteryNumbers.winnerCounts) {
                    "0" -> detailView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                    "?" -> {
                        detailView?.setTextColor(Color.RED)
                        detailView?.text = itemView.context.getString(R.string.pending_draw)
                    }
                    else -> detailView?.setTextColor(Color.RED)
                }
            }
            // Numbers
            val numbers = thisNumberList
            // Picks the ball layout by game code; bindNumbers, bindNumbersWithSpecial and
            // rebindWithSpecial come from the base holder, and a missing special number shows as
            // 00. A code that matches no branch leaves the number views as the recycled holder
            // last set them.
            when (game) {
                "http://xd539", "D539" -> bindNumbers(numbers)
                "http://xl649", "L649" -> bindNumbersWithSpecial(numbers, lotteryNumbers.special ?: "00")
                "http://xsl638", "SL638" -> rebindWithSpecial(numbers, lotteryNumbers.special ?: "00")
                "http://xl3d/" -> bindThreeNumbers(numbers)
                "http://xl4d/" -> bindFourNumbers(numbers)
            }

            // The click listener is shared by every card, so it tells the cards apart by reading
            // this tag.
            itemView.tag = buildHistoryUrl(game, lotteryNumbers.term)
            itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Inflates without attaching, since RecyclerView adds the view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = CardLotteryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }
    /**
     * Sets the list of [LotteryNumbers] that this adapter will display.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateLotteries(lotteries: List<LotteryNumbers>) {
        // Copies the input into a mutable list so placeholders can be swapped in without touching
        // the caller's list; set inside forEachIndexed replaces an element without changing the
        // size, so the iteration continues normally.
        val safeList = lotteries.toMutableList().apply {
            forEachIndexed { index, item ->
                if (item.numbers.isNullOrEmpty()) {
                    FirebaseCrashlytics.getInstance().log("Lottery numbers is empty at index: $index")
                    FirebaseCrashlytics.getInstance().recordException(
                        IllegalStateException("Lottery numbers are empty for game: $game, term: ${item.term}")
                    )
                    set(index, item.copy(numbers = placeholderFor(game)))
                }
            }
        }

        numbers = safeList
        // Redraws all rows because the whole list is replaced and no per-item diff is computed.
        notifyDataSetChanged()
    }

}
